/*
 * Stores one schema leaf node's name and value, each set by position code, and refuses every child
 * node. Both strings and the children list are transient; writeFields saves them after the default
 * serialized fields and readFields restores them.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class EnumerationElement extends SchemaNode {
  
  protected transient String name;
  
  protected transient String value;
  
  transient com.dorlafen.global.ObjectList children;
  
  protected EnumerationElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 25);
  }
  
  /**
   * Only codes 30 and 31 are kept; other positions are ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 30:
        name = string;
        break;
      case 31:
        value = string;
        break;
    }
  }
  
  /**
   * A child of any kind throws with code "3", so this node is always a leaf.
   */
  protected void addChild(SchemaNode node) throws XmlException {
    throw new XmlException(787202, "3", new StringBuffer().append(asText()).append(" doesn't allow sub ").append(node.asText()).toString());
  }
  
 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    com.valsalia.xml.XmlUtils.writeNullableString(s, value);
    s.writeObject(children);
  }
  
  /**
   * Reads name, value and children in the order writeFields writes them.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    value = com.valsalia.xml.XmlUtils.readNullableString(s);
    children = (com.dorlafen.global.ObjectList) s.readObject();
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
