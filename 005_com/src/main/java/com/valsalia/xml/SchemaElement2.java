/*
 * Gathers the string, flag and integer attributes of one schema element node, each set by position
 * code, along with its nested nodes and one annotation. String-valued codes come through
 * setStringAttribute, where some values are normalized or parsed, and integer codes through
 * setIntAttribute. addChild accepts six kinds into a shared children list, plus one annotation,
 * and rejects the rest. The transient fields are serialized after the default ones by writeFields
 * and read back in the same order by readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaElement2 extends SchemaNode {

  protected transient boolean nillable, mixed;

  protected transient int minOccurs, scale, formDefault, maxOccurs,
      precision;

  protected transient String identifier, targetNamespace, name, defaultValue,
      typeName, substitutionGroup, typeRef;

  protected transient com.dorlafen.global.ObjectList choices, children;

  protected transient DeclGroup annotation;
  
  protected SchemaElement2(SchemaAttribute attribute) throws XmlException {
    super(attribute, 2);
  }

  protected void setStringAttribute(int position, String string)
      throws XmlException {
    switch (position) {
    case 1:
      identifier = string;
      break;
    case 2:
      name = string;
      break;
    case 3:
      targetNamespace = string;
      break;
    case 5:
      defaultValue = string;
      break;
    case 6:
      // typeName and typeRef pass through normalizeString; the other plain strings are stored as
      // given.
      typeName = normalizeString(string);
      break;
    case 7:
      substitutionGroup = string;
      break;
    case 8:
      typeRef = normalizeString(string);
      break;
    case 11:
      nillable = ParseUtil.parseBoolean(string);
      break;
    case 18:
      // "unbounded" is stored as -1
      if (string.equals("unbounded")) {
        maxOccurs = -1;
        break;
      }
      // Any other text goes to ParseUtil.parseNonNegativeInt, so maxOccurs becomes -1 only for the
      // exact string "unbounded"; the string must be non-null here, since equals is called on it.
      maxOccurs = ParseUtil.parseNonNegativeInt(string);
      break;
    case 19:
      precision = ParseUtil.parseNonNegativeInt(string);
      break;
    case 42:
      mixed = ParseUtil.parseBoolean(string);
      break;
    case 43:
      // Each call with code 43 adds one more normalized entry; the list is created on the first
      // such call.
      if (choices == null)
        choices = new com.dorlafen.global.ObjectList();
      choices.add(normalizeString(string));
      break;
    }
  }

  /**
   * minOccurs arrives here as an integer, while maxOccurs comes as text under code 18 in
   * setStringAttribute.
   */
  protected void setIntAttribute(int position, int value) throws XmlException {
    switch (position) {
    case 4:
      formDefault = value;
      break;
    case 12:
      minOccurs = value;
      break;
    case 13:
      scale = value;
      break;
    }
  }

  protected void addChild(SchemaNode node) throws XmlException {
    // Kinds 3, 15, 16, 17, 20 and 26 may repeat and all go into children; a second kind 23 throws
    // with code "1"; anything else throws with code "3".
    switch (node.kind) {
    case 3:
    case 15:
    case 16:
    case 17:
    case 20:
    case 26:
      if (children == null) {
        children = new com.dorlafen.global.ObjectList();
      }
      children.add(node);
      break;

    case 23:
      if (annotation != null) {
        throw new XmlException(787202, "1", new StringBuffer().append(asText())
            .append(" doesn't allow more than one ").append(node.asText())
            .toString());
      }
      annotation = (DeclGroup) node;
      break;

    default:
      throw new XmlException(787202, "3", new StringBuffer().append(asText())
          .append(" doesn't allow sub ").append(node.asText()).toString());
    }
  }

 private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    s.writeBoolean(nillable);
    s.writeInt(minOccurs);
    com.valsalia.xml.XmlUtils.writeNullableString(s, identifier);
    s.writeInt(scale);
    com.valsalia.xml.XmlUtils.writeNullableString(s, targetNamespace);
    s.writeInt(formDefault);
    com.valsalia.xml.XmlUtils.writeNullableString(s, name);
    s.writeInt(maxOccurs);
    s.writeInt(precision);
    com.valsalia.xml.XmlUtils.writeNullableString(s, defaultValue);
    s.writeBoolean(mixed);
    com.valsalia.xml.XmlUtils.writeNullableString(s, typeName);
    s.writeObject(choices);
    com.valsalia.xml.XmlUtils.writeNullableString(s, substitutionGroup);
    com.valsalia.xml.XmlUtils.writeNullableString(s, typeRef);
    s.writeObject(annotation);
    s.writeObject(children);
  }

  /**
   * Reads in the exact order writeFields writes, which mixes ints, booleans and strings rather
   * than grouping them by type; a change on one side must be matched on the other.
   */
  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    nillable = s.readBoolean();
    minOccurs = s.readInt();
    identifier = com.valsalia.xml.XmlUtils.readNullableString(s);
    scale = s.readInt();
    targetNamespace = com.valsalia.xml.XmlUtils.readNullableString(s);
    formDefault = s.readInt();
    name = com.valsalia.xml.XmlUtils.readNullableString(s);
    maxOccurs = s.readInt();
    precision = s.readInt();
    defaultValue = com.valsalia.xml.XmlUtils.readNullableString(s);
    mixed = s.readBoolean();
    typeName = com.valsalia.xml.XmlUtils.readNullableString(s);
    choices = (com.dorlafen.global.ObjectList) s.readObject();
    substitutionGroup = com.valsalia.xml.XmlUtils.readNullableString(s);
    typeRef = com.valsalia.xml.XmlUtils.readNullableString(s);
    annotation = (DeclGroup) s.readObject();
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
