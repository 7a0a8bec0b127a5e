/*
 * Keeps the attribute declarations of one named element in insertion order in a growable array,
 * and indexes them by name in a map whose values pair each declaration with its position. New
 * attributes go through addAttribute, which rejects a name already present. The binary constructor
 * and writeTo must handle the parent's fields, the array, the map and the count in the same order.
 * The same holds for the stream pair writeFields and readFields.
 */
package com.valsalia.xml;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class AttributeSet extends QName2 {
   public transient AttributeDecl[] attributes;
   transient Map attributesByName;
   transient int count = 0;

   @Override
   public byte nextByte() {
      return -91;
   }

   /**
    * Starts with room for four declarations; addAttribute doubles the array whenever it fills.
    */
   public AttributeSet(QName2 n) throws SQLException {
      super(n);
      this.attributes = new AttributeDecl[4];
      this.attributesByName = new HashMap();
      this.count = 0;
   }

   /**
    * The parent's fields are read first, then the array, the map and the count, which is the order
    * writeTo emits them.
    */
   protected AttributeSet(byte[] src, MutableInt p) throws SQLException {
      super(src, p);
      this.attributes = ((AttributeDecl[])ValueCodec.readValue(src, p, ObjectCodec.getInstance()));
      this.attributesByName = (Map)ValueCodec.readValue(src, p, ObjectCodec.getInstance());
      this.count = BinaryBuffer.decodeInt(src, p);
   }

   public final AttributeDecl[] getAttributes() {
      return this.attributes;
   }

   public final int getAttributeCount() {
      return this.count;
   }

   /**
    * The map entry carries both the position and the declaration; an unknown name gives null.
    */
   public final TypeDefinition findAttribute(String name) {
      return (TypeDefinition)this.attributesByName.get(name);
   }

   /**
    * There is no check against count, so a position at or past count but inside the array returns
    * null.
    */
   public final AttributeDecl getAttributeAt(int pos) {
      return this.attributes[pos];
   }

   public final void addAttribute(AttributeDecl ad) throws SQLException {
      TypeDefinition att = new TypeDefinition(this.count, ad);
      // The put comes first so that a single map call both stores the entry and reports whether
      // the name was already taken.
      Object oldAtt = this.attributesByName.put(ad.getName(), att);
      if(oldAtt == null) {
         if(this.count >= this.attributes.length) {
            // Capacity doubles: with count 4 and length 4 a new array of 8 is made and the four
            // existing entries are copied over.
            AttributeDecl[] grown = new AttributeDecl[this.count * 2];
            System.arraycopy(this.attributes, 0, grown, 0, this.count);
            this.attributes = grown;
         }

         this.attributes[this.count++] = ad;
      } else {
         // The earlier entry is put back before the error, so a rejected duplicate leaves the map
         // as it was.
         this.attributesByName.put(ad.getName(), oldAtt);
         throw SqlErrors.create("err:XQDY0025 attribute \'" + ad.getName() + "\' is already defined for element \'" + this.getName() + "\'.", 787202);
      }
   }

   @Override
   public void writeTo(BinaryBuffer bb) throws SQLException {
      super.writeTo(bb);
      ValueCodec.writeValue(bb, this.attributes);
      ValueCodec.writeValue(bb, this.attributesByName);
      bb.writeCompactInt(this.count);
   }

   private synchronized void writeFields(ObjectOutputStream os) throws IOException {
      os.defaultWriteObject();
      os.writeObject(this.attributes);
      os.writeObject(this.attributesByName);
      os.writeInt(this.count);
   }

   private synchronized void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
      is.defaultReadObject();
      this.attributes = ((AttributeDecl[])is.readObject());
      this.attributesByName = (Map)is.readObject();
      this.count = is.readInt();
   }
}
