/*
 * Extends a qualified name with an ordered, growable array of attribute declarations and a map
 * from each attribute's text to its entry; addAttribute fills both. The array keeps insertion
 * order and attributeCount marks how many slots are in use, while the map catches a repeated name.
 * State travels two ways: through execute and the byte-array constructor in the codec format, and
 * through writeObject and readObject for Java serialization. Each pair must handle the fields in
 * the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class ElementWithAttributes extends QName { 
  public transient AttributeDecl2[] attributes;
  
  transient Map attributeMap; // attributes
  
  transient int attributeCount = 0;
  
  public byte get2() {
    return -91;
  }
  
  public ElementWithAttributes(QName qname) throws SQLException {
    super(qname);
    attributes = new AttributeDecl2[4];
    attributeMap = new HashMap();
    attributeCount = 0;
  }

  /** Deserializes from the bytes _sb, starting at the position held in _st. */
  protected ElementWithAttributes(byte[] _sb, int[] _st) throws SQLException {
    // Reads the QName part first, then the array, the map and the count, the same order in which
    // execute writes them.
    this(new QName(_sb, _st));
    attributes = (AttributeDecl2[]) com.dorlafen.global.ValueCodec.readBytesWith(_sb, _st, ValueCodec.getInstance());
    attributeMap = (Map) com.dorlafen.global.ValueCodec.readBytesWith(_sb, _st, ValueCodec.getInstance());
    attributeCount = com.dorlafen.global.ByteBuilder.readNumber(_sb, _st);
  }
  
  public final AttributeDecl2[] getAttributes() {
    return attributes;
  }
  
  public final int getAttributeCount() {
    return attributeCount;
  }
  
  public final AttributeDecl getAttributeByName(String string) {
    return (AttributeDecl) attributeMap.get(string);
  }
  
  /**
   * Slots from getAttributeCount() up to the array length are null; an ordinal at or past the
   * length throws ArrayIndexOutOfBoundsException.
   */
  public final AttributeDecl2 getAttributeAt(int ordinal) {
    return attributes[ordinal];
  }
  
  /**
   * The map check comes before the array write, so a duplicate name leaves both the map and the
   * array unchanged; the new entry records the current count as its ordinal.
   */
  public final void addAttribute(AttributeDecl2 newAttr) throws SQLException {
    AttributeDecl entry = new AttributeDecl(attributeCount, newAttr);
    Object duplicate = attributeMap.put(newAttr.asText(), entry);
    if (duplicate != null) {
      attributeMap.put(newAttr.asText(), duplicate); // restore map
      throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer("err:XQDY0025 attribute '")
          .append(newAttr.asText())
          .append("' is already defined for element '").append(asText()).append("'.").toString(), 787202);
    }
    // Doubles the array when it is full: with the initial 4 slots, the fifth attribute finds a
    // count of 4, is copied into a new array of 8 and is stored at index 4.
    if (attributeCount >= attributes.length) { // ensure capacity
      int len = attributeCount * 2;
      AttributeDecl2[] tmp = new AttributeDecl2[len];
      System
          .arraycopy(attributes, 0, tmp, 0, attributeCount);
      attributes = tmp;
    }
    attributes[attributeCount++] = newAttr;
  }
  
  public void execute(com.dorlafen.global.ByteBuilder w) throws SQLException {
    super.execute(w);
    com.dorlafen.global.ValueCodec.writeValue(w, attributes);
    com.dorlafen.global.ValueCodec.writeValue(w, attributeMap);
    w.writeCompactInt(attributeCount);
  }
  
  private synchronized void writeFields(ObjectOutputStream s)
      throws IOException {
    s.defaultWriteObject();
    s.writeObject(attributes);
    s.writeObject(attributeMap);
    s.writeInt(attributeCount);
  }

  private synchronized void readFields(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    s.defaultReadObject();
    attributes = (AttributeDecl2[])s.readObject();
    attributeMap = (Map)s.readObject();
    attributeCount = s.readInt();
  }

  private void writeObject(ObjectOutputStream s) throws IOException {
    writeFields(s);
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    readFields(s);
  }
  
  
}
