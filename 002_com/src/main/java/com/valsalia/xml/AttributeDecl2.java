/*
 * Holds one schema declaration with code 15: setStringValue fills its name, kind and default value
 * from attribute codes, and addChild collects nested components by their codes. writeFields and
 * readFields carry the state in a fixed order.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeDecl2 extends SchemaComponent {
  protected transient String name;
  protected transient String kind;
  protected transient String defaultValue;
  transient Annotation type;
  transient NotationDecl notation;
  transient ObjectList children;

  protected AttributeDecl2(Context context) throws XmlException {
    super(context, 15);
  }

  /**
   * Codes map as 2 to name, 5 to kind and 6 to the default value, which is stored after
   * normalizeValue; other codes are ignored, and a repeated code overwrites the earlier value.
   */
  protected void setStringValue(int attributeType, String value) throws XmlException {
    switch (attributeType) {
    case 2: this.name = value; break;
    case 5: this.kind = value; break;
    case 6: this.defaultValue = normalizeValue(value); break;
    }
  }

  /**
   * Child code 23 is kept as type and 18 as notation, and a second one of either throws error "1";
   * code 19 may repeat; any other code throws error "3".
   */
  protected void addChild(SchemaComponent child) throws XmlException {
    switch (child.code) {
    case 23: {
      if (type==null) {
        type = (Annotation)child;
        break;
      }
      throw new XmlException(2, "1",
                             getName()+" "+kind+" doesn't allow more than one "+child.getName());
    }
    case 19: {
      // The list is created on the first code-19 child, so children stays null when there is none.
      if (children==null) {
        children = new ObjectList();
      }
      children.add(child);
      break;
    }
    case 18: {
      if (notation==null) {
        notation = (NotationDecl)child;
        break;
      }
      throw new XmlException(2, "1",
                             getName()+" doesn't allow more than one "+child.getName());
    }
    default:
      throw new XmlException(2, "3",
                             getName()+" "+kind+" doesn't allow sub "+child.getName());
    }
  }

  /**
   * The fields are transient, so default serialization skips them; readFields must read them in
   * exactly this order.
   */
  private synchronized void writeFields(ObjectOutputStream out) throws IOException {
    XmlUtil.writeNullableString(out,name);
    XmlUtil.writeNullableString(out,kind);
    XmlUtil.writeNullableString(out,defaultValue);
    out.writeObject(type);
    out.writeObject(notation);
    out.writeObject(children);
  }

  private synchronized void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
    name = XmlUtil.readNullableString(in);
    kind = XmlUtil.readNullableString(in);
    defaultValue = XmlUtil.readNullableString(in);
    type = (Annotation) in.readObject();
    notation = (NotationDecl) in.readObject();
    children = (ObjectList) in.readObject();
  }
}
