/*
 * Column metadata for an xBase table field, adding the one-letter field type, the field's byte
 * offset and position, and a blob flag to the shared column description. When a column is built
 * from raw name bytes, its SQL type, currency flag and blob flag are all derived from the type
 * letter. Values are not stored here: setRow binds a row source, getValue fetches through it and
 * keeps the result, and getPriorValue returns that result later.
 */
package com.valsalia.sql.dbf;

import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.RowInterface;
import com.valsalia.sql.TableMetaData;
import com.valsalia.util.TextUtil;

import java.sql.SQLException;

final class DBFColumn extends ColumnMetaData {
   private transient boolean blob;
   private char typeCode;
   private int position;
   private transient int offset;
   private transient RowInterface row;
   /**
    * Last value returned by getValue; null until the first read.
    */
   private Object priorValue;

   private DBFColumn(TableMetaData table, char typeCode, int fieldNumber, String name, int type, boolean nullable, int offset, boolean currency, int size, int position, int scale, boolean blob, String encoding) {
      super(table, fieldNumber, name, type, nullable, currency, size, scale, encoding);
      this.blob = false;
      this.typeCode = 0;
      this.position = 0;
      this.offset = 0;
      this.row = null;
      this.priorValue = null;
      this.typeCode = typeCode;
      this.offset = offset;
      this.position = position;
      this.blob = blob;
   }

   protected DBFColumn(TableMetaData table, char typeCode, int fieldNumber, byte[] nameBytes, boolean nullable, int offset, int size, int position, int scale, String encoding) {
      // Decodes the name bytes with the column's encoding; currency is set only for type 'Y' (code
      // 89).
      this(table, typeCode, fieldNumber, TextUtil.decodeBytes(nameBytes, encoding), sqlTypeOf(typeCode), nullable, offset, typeCode == 89, size, position, scale, isBlobType(typeCode), encoding);
   }

   /**
    * The copy shares metadata and alias but starts with no bound row and no prior value, so setRow
    * must be called on it before any read.
    */
   public Object clone() {
      ColumnMetaData copy = new DBFColumn(this.getTableMetaData(), this.typeCode, this.getFieldNumber(), this.getName(), this.getType(), this.isNullable(), this.offset, this.isCurrency(), this.getSize(), this.position, this.getScale(), this.blob, this.getEncoding());
      copy.setAlias(this.getAlias());
      return copy;
   }

   /**
    * Unlike clone, this also takes over the source's bound row; the source must be a DBFColumn or
    * the cast fails.
    */
   protected void copyFrom(ColumnMetaData source) {
      super.copyFrom(source);
      DBFColumn column = (DBFColumn)source;
      this.typeCode = column.typeCode;
      this.offset = column.offset;
      this.position = column.position;
      this.blob = column.blob;
      this.row = column.row;
   }

   protected int getOffset() {
      return this.offset;
   }

   public int getPosition() {
      return this.position;
   }

   /**
    * Ignores both arguments and returns whatever the last getValue call fetched.
    */
   public Object getPriorValue(int index, String charSet) throws SQLException {
      return this.priorValue;
   }

   /**
    * Maps the type letter to a java.sql.Types value: for example, 'N' and 'F' both give NUMERIC
    * (2), 'M' gives VARCHAR (12) and 'T' gives TIMESTAMP (93). Any unlisted letter returns the
    * fixed value in the default branch.
    */
   protected static final int sqlTypeOf(char typeCode) {
      switch(typeCode) {
      case '0':
         return -2;
      case 'B':
         return 8;
      case 'C':
         return 1;
      case 'D':
         return 91;
      case 'F':
      case 'N':
         return 2;
      case 'G':
      case 'P':
         return 2000;
      case 'I':
         return 4;
      case 'L':
         return -7;
      case 'M':
         return 12;
      case 'T':
         return 93;
      case 'Y':
         return 1111;
      default:
         return -19720829;
      }
   }

   public char getTypeKey() {
      return this.typeCode;
   }

   /**
    * setRow must have been called first; the bound row decides how the field is read.
    */
   public Object getValue(int index, String charSet) throws SQLException {
      this.priorValue = this.row.getValue(this, index);
      return this.priorValue;
   }

   protected boolean isBlob() {
      return this.blob;
   }

   /**
    * Letters G and P are blobs that sqlTypeOf maps to JAVA_OBJECT, while M is a blob mapped to
    * VARCHAR.
    */
   protected static final boolean isBlobType(char typeCode) {
      return typeCode == 'M' || typeCode == 'G' || typeCode == 'P';
   }

   protected void setRow(RowInterface row) throws SQLException {
      this.row = row;
   }
}
