/*
 * Holds one schema node's parsed attributes and its nested nodes, and checks which nested nodes it
 * may take. Callers pass a position code and a string to setStringAttribute to fill name, label or
 * typeName. They pass each nested node to addChild, which puts it into one of three slots by its
 * kind. All fields are transient, so Java serialization saves them only through writeObject and
 * readObject, which delegate to writeFields and readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeGroupElement extends SchemaNode {
  
  protected transient String name;

  protected transient String label;

  protected transient String typeName;

  transient DeclGroup annotation;
 
  transient AnnotatedNode wildcard;
  
  transient com.dorlafen.global.ObjectList children;
  
  protected AttributeGroupElement(SchemaAttribute attribute) throws XmlException {
    super(attribute, 15);
  }
 
  /**
   * Position codes other than 2, 5 and 6 are ignored without error; typeName is stored after
   * normalizeString, while name and label are kept as given.
   */
  protected void setStringAttribute(int position, String string) throws XmlException {
    switch (position) {
      case 2:
        name = string;
        break;
      case 5:
        label = string;
        break;
      case 6:
        typeName = normalizeString(string);
        break;
    }
  }
  
  protected void addChild(SchemaNode node) throws XmlException {
    // Kinds 18 and 23 each fill a single slot, and a second node of either kind throws with code
    // "1"; kind 19 may repeat and is collected; any other kind throws with code "3".
    switch (node.kind) {
      case 18:
        if (wildcard != null) {
          throw new XmlException(787202, "1", new StringBuffer().append(asText()).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        wildcard = (AnnotatedNode)node;
        break;
      case 19:
        // The list is created lazily, so children stays null until the first kind 19 node arrives.
        if (children == null) {
          children = new com.dorlafen.global.ObjectList();
        }
        children.add(node);
        break;     
      case 23: 
        if (annotation != null) {
          throw new XmlException(787202, "1", new StringBuffer().append(asText()).append(" ").append(label).append(" doesn't allow more than one ").append(node.asText()).toString());
        }
        annotation = (DeclGroup) node;
        return;
      default:
        throw new XmlException(787202, "3", new StringBuffer().append(asText()).append(" ").append(label).append(" doesn't allow sub ").append(node.asText()).toString());
    }
  }
  
  private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    com.valsalia.xml.XmlUtils.writeNullableString(s, label);
    com.valsalia.xml.XmlUtils.writeNullableString(s, typeName);
    s.writeObject(annotation);
    s.writeObject(wildcard);
    s.writeObject(children);
  }

  /**
   * Reads in exactly the order writeFields writes; reordering either side assigns values to the
   * wrong fields or fails a cast.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    label = com.valsalia.xml.XmlUtils.readNullableString(s);
    typeName = com.valsalia.xml.XmlUtils.readNullableString(s);
    annotation = (DeclGroup) s.readObject();
    wildcard = (AnnotatedNode) s.readObject();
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
