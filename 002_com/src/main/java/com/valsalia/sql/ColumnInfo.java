/*
 * Describes one result column, with a name and a type name on top of the shared column base, and
 * turns lists of such columns into bytes and back. serialize writes a count and then each column
 * through writeFields. deserialize reads the count and fills new empty columns through readFields,
 * so the two field methods must read and write the same fields in the same order. The name and
 * type name are transient, so they travel only in this field format and not through default
 * serialization. toString renders a column as its name, its SQL type name and, for some type
 * codes, a size in brackets.
 */
package com.valsalia.sql;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.sql.common.SqlTypes;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class ColumnInfo extends com.valsalia.sql.common.ColumnBase {
   private transient String columnName;
   private transient String typeName;
   private static final long FORMAT_VERSION = 2L;

   public String getColumnName() {
      return this.columnName;
   }

   public void setColumnName(String columnName) {
      this.columnName = columnName;
   }

   public String getTypeName() {
      return this.typeName;
   }

   /**
    * The display size is set from precision, so a column built here reports the same value for
    * both until setDisplaySize is called.
    */
   public ColumnInfo(int sqlType, int precision, int scale, String typeName) {
      this.setSqlType(sqlType);
      this.setPrecision(precision);
      this.setDisplaySize(precision);
      this.setScale(scale);
      this.typeName = typeName;
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      if (this.columnName != null) {
         buffer.append(this.columnName);
         buffer.append(' ');
      }

      // If the type name lookup throws, the exception is swallowed and the string holds only the
      // name and any size suffix.
      try {
         buffer.append(SqlTypes.getSqlTypeName(this.getSqlType(), this.isSigned()));
      } catch (SQLException e) {
         ;
      }

      // Types -3, -2, 1 and 12 get their precision as one number, e.g. precision 20 gives "(20)".
      // Types 2 and 3 get precision and scale, each left out when negative: precision 10 with
      // scale 2 gives "(10,2)", and precision -1 with scale 2 gives "(,2)".
      switch(this.getSqlType()) {
      case -3:
      case -2:
      case 1:
      case 12:
         buffer.append("(" + this.getPrecision() + ")");
         break;
      case 2:
      case 3:
         buffer.append("(");
         if (this.getPrecision() >= 0) {
            buffer.append(this.getPrecision());
         }

         if (this.getScale() >= 0) {
            buffer.append(",");
            buffer.append(this.getScale());
         }

         buffer.append(")");
      }

      return buffer.toString();
   }

   /**
    * A null descriptor leaves the column at its defaults; deserialize relies on this to get a
    * blank column for readFields to fill.
    */
   protected ColumnInfo(com.valsalia.sql.common.ColumnInfo descriptor) {
      this.copyFrom(descriptor);
   }

   /**
    * Copies the base fields and takes the descriptor's alias as the column name; typeName is not
    * copied, and a null descriptor changes nothing.
    */
   public void copyFrom(com.valsalia.sql.common.ColumnInfo descriptor) {
      if (descriptor != null) {
         super.copyFrom(descriptor);
         this.columnName = descriptor.getAlias();
      }
   }

   /**
    * Reads length bytes of data from start, in the format serialize writes, and returns the
    * columns in the order they were written. Any IOException, such as a truncated stream or a
    * class the filter refuses, is rethrown as an SQLException with code 139264.
    */
   public static AbstractObjectList deserialize(byte[] data, int start, int length) throws SQLException {
      com.valsalia.collect.ObjectList list = new com.valsalia.collect.ObjectList();

      try {
         ByteArrayInputStream bais = new ByteArrayInputStream(data, start, length);
         ObjectInputStream ois = new ObjectInputStream(bais);
         // The default values are the driver's own classes and JDK values only.
         ois.setObjectInputFilter(java.io.ObjectInputFilter.Config.createFilter("com.valsalia.**;java.lang.*;java.math.*;java.util.*;java.sql.*;java.time.*;!*"));
         // A count of zero or less reads no columns and returns an empty list.
         int count = ois.readInt();

         for(int i = 0; i < count; ++i) {
            ColumnInfo col = new ColumnInfo((com.valsalia.sql.common.ColumnInfo)null);
            col.readFields(ois);
            list.add(col);
         }

         return list;
      } catch (IOException e) {
         throw ErrorFactory.wrapException("Invalid data", e, 139264);
      }
   }

   /**
    * Every item in columns must be this ColumnInfo class, or the cast throws a ClassCastException
    * that is not wrapped. The output holds the stream header, the count, and then each column's
    * fields.
    */
   public static byte[] serialize(AbstractObjectList columns) throws SQLException {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
         ObjectOutputStream oos = new ObjectOutputStream(baos);
         oos.writeInt(columns.getCount());

         for(int i = 0; i < columns.getCount(); ++i) {
            ColumnInfo col = (ColumnInfo)columns.get(i);
            col.writeFields(oos);
         }

         // Flushing pushes the stream's buffered block data into baos; without it the returned
         // array could miss the last fields.
         oos.flush();
         return baos.toByteArray();
      } catch (IOException e) {
         throw ErrorFactory.wrapException("Invalid data", e, 139264);
      }
   }

   /**
    * The default value is written only after a true flag, so readers must check the flag first;
    * the name and type name are written as objects so that null values survive.
    */
   private void writeFields(ObjectOutputStream oos) throws IOException {
      oos.writeInt(this.getSqlType());
      oos.writeInt(this.getPrecision());
      oos.writeInt(this.getDisplaySize());
      oos.writeInt(this.getScale());
      oos.writeInt(this.getNullable());
      oos.writeBoolean(this.isSigned());
      oos.writeBoolean(this.hasDefaultValue());
      if (this.hasDefaultValue()) {
         oos.writeObject(this.getDefaultValue());
      }

      oos.writeBoolean(this.isAutoIncrement());
      oos.writeBoolean(this.isCaseSensitive());
      oos.writeObject(this.getColumnName());
      oos.writeObject(this.getTypeName());
   }

   /**
    * Reads in exactly the order writeFields writes, so a change to one method needs the same
    * change to the other. A missing class becomes an IOException that carries only the message.
    */
   private void readFields(ObjectInputStream ois) throws IOException {
      try {
         this.setSqlType(ois.readInt());
         this.setPrecision(ois.readInt());
         this.setDisplaySize(ois.readInt());
         this.setScale(ois.readInt());
         this.setNullable(ois.readInt());
         this.setSigned(ois.readBoolean());
         // When the flag is false, no object is read and the column keeps its current default
         // value.
         if (ois.readBoolean()) {
            this.setDefaultValue(ois.readObject());
         }

         this.setAutoIncrement(ois.readBoolean());
         this.setCaseSensitive(ois.readBoolean());
         this.setColumnName((String)ois.readObject());
         this.typeName = (String)ois.readObject();
      } catch (ClassNotFoundException e) {
         throw new IOException(e.getMessage());
      }
   }
}
