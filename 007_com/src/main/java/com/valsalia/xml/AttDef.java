/*
 * Describes one attribute declaration: its qualified name, a type code, optional enumerated
 * values, a default kind code and a default value. The static name tables turn the type and
 * default-kind codes into keywords by array index. All fields are transient, so custom
 * serialization writes each one by hand, and the hash is cached from the name.
 */
package com.valsalia.xml;

import com.dorlafen.global.NamedObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class AttDef implements NamedObject, Serializable {
   private static final long serialVersionUID = 1L;
   public static final int DEFAULT_IMPLIED = 1;
   public static final int DEFAULT_REQUIRED = 2;
   public static final int DEFAULT_FIXED = 3;
   public static final int TYPE_NMTOKEN = 1;
   public static final int TYPE_NOTATION = 2;
   public static final int TYPE_CDATA = 3;
   public static final int TYPE_ID = 4;
   public static final int TYPE_IDREF = 5;
   public static final int TYPE_IDREFS = 6;
   public static final int TYPE_ENTITY = 7;
   public static final int TYPE_ENTITIES = 8;
   public static final int TYPE_NMTOKEN_ENUM = 9;
   public static final int TYPE_NMTOKENS = 10;
   /**
    * Indexed by type code; slot 0 is null, and TYPE_NMTOKEN_ENUM (9) maps to the same keyword as
    * TYPE_NMTOKEN (1).
    */
   private static final String[] TYPE_NAMES = new String[]{null, "NMTOKEN", "NOTATION", "CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS"};
   private static final String[] DEFAULT_KIND_NAMES = new String[]{null, "#IMPLIED", "#REQUIRED", "#FIXED"};
   private transient QualifiedName qName;
   transient int type;
   transient int defaultKind;
   public transient String defaultValue;
   transient String[] enumValues;
   /**
    * -1 marks the hash as not yet computed.
    */
   private transient int cachedHash = -1;

   public AttDef(QualifiedName qName, int type, String[] enumValues, int defaultKind, String defaultValue) {
      this.qName = qName;
      this.type = type;
      this.enumValues = enumValues;
      this.defaultKind = defaultKind;
      this.defaultValue = defaultValue;
   }

   public String getName() {
      return this.qName.getQualifiedName();
   }

   public final int hashCode() {
      // A name whose hash is negative stays below zero, so it is recomputed on each call; the
      // value returned is the same.
      if (this.cachedHash < 0) {
         this.cachedHash = this.getName().hashCode();
      }

      return this.cachedHash;
   }

   public int getType() {
      return this.type;
   }

   public String getTypeName() {
      return typeNameOf(this.type);
   }

   /**
    * Code 0 gives null and codes outside 0–10 throw ArrayIndexOutOfBoundsException; for example
    * typeNameOf(4) gives "ID".
    */
   public static String typeNameOf(int type) {
      return TYPE_NAMES[type];
   }

   public int getDefaultKind() {
      return this.defaultKind;
   }

   public String getDefaultKindName() {
      return defaultKindNameOf(this.defaultKind);
   }

   /**
    * Same lookup for default kinds: 1 gives "#IMPLIED", 3 gives "#FIXED", 0 gives null and codes
    * above 3 throw.
    */
   public static String defaultKindNameOf(int kind) {
      if (kind == 9) {
         kind = 9;
      }

      return DEFAULT_KIND_NAMES[kind];
   }

   public String getDefaultValue() {
      return this.defaultValue;
   }

   public String[] getEnumValues() {
      return this.enumValues;
   }

   private synchronized void serialize(ObjectOutputStream stream) throws IOException {
      stream.writeObject(this.qName);
      stream.writeInt(this.type);
      stream.writeInt(this.defaultKind);
      XmlUtils.writeNullableString(stream, this.defaultValue);
      stream.writeObject(this.enumValues);
   }

   /**
    * Reads fields in the order serialize writes them; changing one order without the other
    * corrupts the stream.
    */
   private synchronized void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.qName = (QualifiedName)stream.readObject();
      this.type = stream.readInt();
      this.defaultKind = stream.readInt();
      this.defaultValue = XmlUtils.readNullableString(stream);
      this.enumValues = (String[])stream.readObject();
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
      this.serialize(stream);
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.deserialize(stream);
      // Deserialization leaves the transient cachedHash at 0 instead of running its initializer,
      // and 0 would pass the cache check as a real hash, so the sentinel is restored.
      this.cachedHash = -1;
   }
}
