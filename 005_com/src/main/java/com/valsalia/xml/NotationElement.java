/*
 * Keeps a schema node's name, public identifier and system identifier, each set by position code,
 * plus at most one annotation child. addChild takes only kind 23 nodes and rejects every other
 * kind. Serialization saves the four transient fields after the default ones and restores them in
 * the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationElement extends SchemaNode {
  
  protected transient String name, publicId, systemId;
  
  protected transient DeclGroup annotation;
  
  protected NotationElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 35);
  }
  
  /**
   * Codes 2, 20 and 44 map to name, publicId and systemId; other codes are ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      case 20:
        publicId = string;
        break;
      case 44:
        systemId = string;
        break;
    }
  }
  
  protected void addChild(SchemaNode node) throws XmlException {
    // Kind 23 returns right after it is stored, so only other kinds reach the throw with code "3";
    // a second kind 23 throws with code "1" instead.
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
    com.valsalia.xml.XmlUtils.writeNullableString(s, publicId);
    com.valsalia.xml.XmlUtils.writeNullableString(s, systemId);
    s.writeObject(annotation);
  }
  
  /**
   * The order must match writeFields: the three strings, then the annotation.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    publicId = com.valsalia.xml.XmlUtils.readNullableString(s);
    systemId = com.valsalia.xml.XmlUtils.readNullableString(s);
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
