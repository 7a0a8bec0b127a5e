/*
 * Records one schema node's name and maxOccurs, and accepts at most one type-reference child and
 * one annotation child. Callers set attributes by position code through setStringAttribute and
 * setIntAttribute, and pass nested nodes to addChild, which rejects anything else. The fields are
 * transient, so serialization goes through writeObject and readObject, which add them after the
 * default fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexElement extends SchemaNode {
  
  protected transient String name;
  protected transient int maxOccurs;
  protected transient DeclGroup annotation;
  protected transient SchemaParticle typeReference;
  
  protected ComplexElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 7);
  }
  
  /**
   * Only position 2 is kept; every other code is ignored.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      
    }
  }
  
  /**
   * Only position 17 sets maxOccurs; the value is stored unchecked, and other codes are dropped.
   */
  protected void setIntAttribute(int position, int value) throws XmlException {
    switch (position) {
      
      case 17:
        maxOccurs = value;
        break;
      
    }
  }
  
  /**
   * A second kind 13 or kind 23 child throws with code "1" and leaves the first in place; any kind
   * other than these two throws with code "3".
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
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    s.writeInt(maxOccurs);
    s.writeObject(annotation);
    s.writeObject(typeReference);
  }
  
  /**
   * Must read the fields in the order writeFields writes them: name, maxOccurs, annotation,
   * typeReference.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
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
