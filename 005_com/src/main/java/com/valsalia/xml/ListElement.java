/*
 * Holds one schema node's name, nillable flag and maxOccurs, plus at most one type-reference child
 * and one annotation child. Attributes arrive by position code: strings through
 * setStringAttribute, integers through setIntAttribute. Nested nodes arrive through addChild. The
 * transient fields are written after the default ones by writeFields and read back in the same
 * order by readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ListElement extends SchemaNode {
  
  protected transient boolean nillable;
  protected transient String name;
  protected transient int maxOccurs;
  protected transient DeclGroup annotation;
  protected transient SchemaParticle typeReference;
  
  protected ListElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 31);
  }
  
  /**
   * Position 40 is turned into a boolean by ParseUtil.parseBoolean; position 2 is kept as given;
   * other codes are ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      
      case 40:
        nillable = ParseUtil.parseBoolean(string);
        break;
      
    }
  }
  
  /**
   * Only code 17 is used, so on a new node maxOccurs stays 0 until that code arrives.
   */
  protected void setIntAttribute(int position, int value) throws XmlException {
    switch (position) {
      
      case 17:
        maxOccurs = value;
        break;
      
    }
  }
  
  /**
   * A repeated kind 13 or kind 23 child throws with code "1" and keeps the first; any other kind
   * throws with code "3".
   */
  protected void addChild(SchemaNode node) throws XmlException {
    switch (node.kind) {
      
      case 13:
        if (typeReference != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        typeReference = (SchemaParticle) node;
        break;
      
      case 23:
        if (annotation != null) {
          throw new XmlException(787202,
            "1",
            new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        annotation = (DeclGroup) node;
        break;

      default:
        throw new XmlException(787202, "3", new StringBuffer().append(asText()).append(" doesn't allow sub ").append(node.asText()).toString());
    }
  }
  
 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    s.writeBoolean(nillable);
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    s.writeInt(maxOccurs);
    s.writeObject(annotation);
    s.writeObject(typeReference);
  }
  
  /**
   * The boolean comes first in the stream, then name, maxOccurs and the two child nodes, mirroring
   * writeFields.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    nillable = s.readBoolean();
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    maxOccurs = s.readInt();
    annotation = (DeclGroup) s.readObject();
    typeReference = (SchemaParticle) s.readObject();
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
