/*
 * Records a schema node's name, ref and type strings and allows only one annotation child. Callers
 * fill the strings through setStringAttribute by position code and pass nested nodes to addChild.
 * The transient fields are saved after the default serialized data and restored in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SelectorElement extends SchemaNode {
  
  protected transient String name, type, ref;
  transient DeclGroup annotation;
  
  protected SelectorElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 21);
  }
  
  /**
   * Codes 2, 26 and 27 fill name, ref and type; values are stored unchanged and other codes are
   * ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      case 26:
        ref = string;
        break;
      case 27:
        type = string;
        break;
    }
  }
  
  protected void addChild(SchemaNode node) throws XmlException {
    // Only kind 23 returns normally; a repeat of it throws with code "1", and every other kind
    // falls through to the throw with code "3".
    switch (node.kind) {
      case 23:
        if (annotation != null) {
          throw new XmlException(787202, "1", new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        annotation = (DeclGroup) node;
        return;
    }
    throw new XmlException(787202, "3", new StringBuffer().append(asText()).append(" doesn't allow sub ").append(node.asText()).toString());
  }
  
 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    com.valsalia.xml.XmlUtils.writeNullableString(s, type);
    com.valsalia.xml.XmlUtils.writeNullableString(s, ref);
    s.writeObject(annotation);
  }
  
  /**
   * The stream order is name, type, ref, which differs from the order in which the fields are
   * declared.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    type = com.valsalia.xml.XmlUtils.readNullableString(s);
    ref = com.valsalia.xml.XmlUtils.readNullableString(s);
    annotation = (DeclGroup) s.readObject();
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
