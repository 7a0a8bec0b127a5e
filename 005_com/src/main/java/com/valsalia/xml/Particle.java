/*
 * Collects one schema particle's occurrence bounds, name, flags and default value, and sorts its
 * nested nodes into single-node slots and two lists. setStringAttribute and setIntAttribute take
 * position codes from callers. addChild dispatches on each child's kind: some kinds may repeat,
 * while each slot holds at most one node. Every field is transient, so writeObject appends them
 * after the default serialized fields through writeFields, and readObject reads them back in the
 * same order through readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class Particle extends SchemaNode {
  
  protected transient boolean abstractFlag;
  protected transient int minOccurs;
  protected transient int maxOccurs;
  protected transient String name;
  protected transient boolean fixedFlag;
  protected transient String defaultValue;
  /**
   * A new node counts as required until position 15 says otherwise; readFields also restores this
   * flag from the stream.
   */
  protected transient boolean required = true; // elements are considered 'required' by default
  protected transient DeclGroup annotation;
  protected transient SchemaNode content, compositor;
  protected transient com.dorlafen.global.ObjectList children;
  protected transient EntityDecl constraint;
  protected transient com.dorlafen.global.ObjectList listChildren;
  
  protected Particle(SchemaAttribute attribute) throws XmlException {
    super(attribute, 3);
  }
  
  /**
   * Positions 11, 14 and 15 are turned into booleans by ParseUtil.parseBoolean; positions 2 and 5
   * are stored as given; unlisted codes are ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      
      case 5:
        defaultValue = string;
        break;
      
      case 11:
        abstractFlag = ParseUtil.parseBoolean(string);
        break;
      
      case 14:
        fixedFlag = ParseUtil.parseBoolean(string);
        break;
      
      case 15:
        required = ParseUtil.parseBoolean(string);
        break;
    }
  }
  
  /**
   * minOccurs and maxOccurs are stored as given and stay 0 on a new node until they are set.
   */
  protected void setIntAttribute(int position, int value) throws XmlException {
    switch (position) {
      
      case 12:
        minOccurs = value;
        break;
      
      case 13:
        maxOccurs = value;
        break;
      
    }
  }
  
  /**
   * Kinds 1 and 8 share the children list and kind 21 has its own list; both lists are created on
   * first use and accept repeats.
   */
  protected void addChild(SchemaNode node) throws XmlException {
    switch (node.kind) {
      
      case 1:
      case 8:
        if (children == null) {
          children = new com.dorlafen.global.ObjectList();
        }
        children.add(node);
        break;
      
      // These three kinds share one content slot, so a kind 6 child after a kind 4 child throws
      // with code "1", just as a second kind 4 would.
      case 4:
      case 6:
      case 7:
        if (content != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        content = node;
        break;
      
      case 21:
        if (listChildren == null) {
          listChildren = new com.dorlafen.global.ObjectList();
        }
        listChildren.add(node);
        break;
      
      // Kinds 9 to 12 likewise share the single compositor slot.
      case 9:
      case 10:
      case 11:
      case 12:
        if (compositor != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        compositor = node;
        break;
      
      case 14:
        if (constraint != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        constraint = (EntityDecl) node;
        break;
      
      case 23:
        if (annotation != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        annotation = (DeclGroup) node;
        break;

      // Any kind not listed above throws with code "3".
      default:
        throw new XmlException(787202, "3", new StringBuffer().append(asText()).append(" doesn't allow sub ").append(node.asText()).toString());
    }
  }
  
 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    s.writeBoolean(abstractFlag);
    s.writeInt(minOccurs);
    s.writeInt(maxOccurs);
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    s.writeBoolean(fixedFlag);
    com.valsalia.xml.XmlUtils.writeNullableString(s, defaultValue);
    s.writeBoolean(required);
    s.writeObject(annotation);
    s.writeObject(content);
    s.writeObject(compositor);
    s.writeObject(children);
    s.writeObject(constraint);
    s.writeObject(listChildren);
  }
  
  /**
   * Reads the primitive and string fields in their written order, then the six object fields; any
   * change must be made on both sides.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    abstractFlag = s.readBoolean();
    minOccurs = s.readInt();
    maxOccurs = s.readInt();
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    fixedFlag = s.readBoolean();
    defaultValue = com.valsalia.xml.XmlUtils.readNullableString(s);
    required = s.readBoolean();
    annotation = (DeclGroup) s.readObject();
    content = (SchemaNode) s.readObject();
    compositor = (SchemaNode) s.readObject();
    children = (com.dorlafen.global.ObjectList) s.readObject();
    constraint = (EntityDecl) s.readObject();
    listChildren = (com.dorlafen.global.ObjectList) s.readObject();
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    s.defaultWriteObject();
    writeFields(s);
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    readFields(s);
  }
 
}
