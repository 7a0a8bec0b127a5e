/*
 * Gathers the settings and children of a schema node built with type code 3, as a parser feeds it
 * attributes by numeric code and child nodes one at a time. setAttribute and setIntAttribute store
 * the codes they recognise and ignore the rest. addChild sorts each child by its type code into
 * single slots or growable lists, and refuses any code it does not list. Every field is transient
 * and is streamed by hand in one fixed order shared by writeFields and readFields.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexElement extends SchemaNode {
   protected transient boolean ignoreCase;
   protected transient int leftIndex;
   protected transient int rightIndex;
   protected transient String pattern;
   protected transient boolean multiline;
   protected transient String label;
   protected transient boolean enabled2;
   protected transient ContainerDecl primaryChild;
   protected transient SchemaNode firstChild;
   protected transient SchemaNode secondChild;
   protected transient ObjectArrayList branches;
   protected transient AttributeDecl2 defaultChild;
   protected transient ObjectArrayList extraChildren;

   protected ComplexElement(ResultNode src) throws XmlException2 {
      super(src, 3);
      // enabled2 starts as true, so it stays on unless an attribute with code 15 sets it
      // otherwise.
      this.enabled2 = true;
   }

   @Override
   protected void setAttribute(int at, String av) throws XmlException2 {
      switch(at) {
      case 2:
         this.pattern = av;
         return;
      case 5:
         this.label = av;
         return;
      case 11:
         // Boolean attributes (codes 11, 14, 15) are converted with ValueParser.parseBoolean;
         // string codes 2 and 5 are stored as given.
         this.ignoreCase = ValueParser.parseBoolean(av);
         return;
      case 14:
         this.multiline = ValueParser.parseBoolean(av);
         return;
      case 15:
         // Code 15 falls through into an empty default, so nothing else runs after it.
         this.enabled2 = ValueParser.parseBoolean(av);
      default:
      }
   }

   @Override
   protected void setIntAttribute(int at, int v) throws XmlException2 {
      switch(at) {
      // Only codes 12 and 13 are kept, as the left and right index; any other integer attribute is
      // dropped.
      case 12:
         this.leftIndex = v;
         return;
      case 13:
         this.rightIndex = v;
      default:
      }
   }

   @Override
   protected void addChild(SchemaNode sn) throws XmlException2 {
      XmlException2 error;
      // Codes 1 and 8 go to branches without limit. Codes 4, 6 and 7 share the firstChild slot and
      // codes 9 to 12 share secondChild. For example, a code 6 child added after a code 4 child
      // fails with error "1".
      switch(sn.typeCode) {
      case 1:
      case 8:
         if(this.branches == null) {
            // Lists are created on first use, so branches and extraChildren remain null when no
            // such child arrives.
            this.branches = new ObjectArrayList();
         }

         this.branches.append(sn);
         return;
      case 4:
      case 6:
      case 7:
         if(this.firstChild != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         this.firstChild = sn;
         return;
      case 9:
      case 10:
      case 11:
      case 12:
         if(this.secondChild != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         this.secondChild = sn;
         return;
      case 14:
         if(this.defaultChild != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         // Codes 14 and 23 are cast to their declaration classes when stored in their single
         // slots.
         this.defaultChild = (AttributeDecl2)sn;
         return;
      case 21:
         if(this.extraChildren == null) {
            this.extraChildren = new ObjectArrayList();
         }

         this.extraChildren.append(sn);
         return;
      case 23:
         if(this.primaryChild != null) {
            error = new XmlException2(XmlException2.CODE_GENERIC, "1", this.getName() + " doesn\'t allow more than one " + sn.getName());
            throw error;
         }

         this.primaryChild = (ContainerDecl)sn;
         return;
      default:
         // Any type code not listed above is refused with error "3".
         error = new XmlException2(XmlException2.CODE_GENERIC, "3", this.getName() + " doesn\'t allow sub " + sn.getName());
         throw error;
      }
   }

   /**
    * Values are written without names, so this order must match readFields field for field.
    */
   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      os.writeBoolean(this.ignoreCase);
      os.writeInt(this.leftIndex);
      os.writeInt(this.rightIndex);
      SerialUtil.writeString(os, this.pattern);
      os.writeBoolean(this.multiline);
      SerialUtil.writeString(os, this.label);
      os.writeBoolean(this.enabled2);
      os.writeObject(this.primaryChild);
      os.writeObject(this.firstChild);
      os.writeObject(this.secondChild);
      os.writeObject(this.branches);
      os.writeObject(this.defaultChild);
      os.writeObject(this.extraChildren);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      this.ignoreCase = is.readBoolean();
      this.leftIndex = is.readInt();
      this.rightIndex = is.readInt();
      this.pattern = SerialUtil.readString(is);
      this.multiline = is.readBoolean();
      this.label = SerialUtil.readString(is);
      this.enabled2 = is.readBoolean();
      this.primaryChild = (ContainerDecl)is.readObject();
      this.firstChild = (SchemaNode)is.readObject();
      this.secondChild = (SchemaNode)is.readObject();
      this.branches = (ObjectArrayList)is.readObject();
      this.defaultChild = (AttributeDecl2)is.readObject();
      this.extraChildren = (ObjectArrayList)is.readObject();
   }
}
