/*
 * Describes one column of a sheet: its name, kept as a String or raw bytes, a constant error code
 * later handed to the table column, and SQL type metadata from the ColumnSpec base. The
 * definition-based constructor copies the spec from a ColumnDefinition and then, by SQL type, does
 * one of three things: fixes the storage size, normalizes numeric precision and scale on the
 * definition itself, or builds a US-locale date formatter. An unknown type throws. The copy
 * constructor duplicates all of this but gives the copy its own formatter and parse position.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnDefinition;

import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

class CellValue extends com.valsalia.sql.common.ColumnSpec {
   /**
    * Either a String or a byte[]; decodeString casts any value that is not a String to byte[].
    */
   private Object value = null;
   int const_error;
   Object array;
   /**
    * Set, together with parsePosition, only for the three date and time types; null for every
    * other column.
    */
   private SimpleDateFormat dateFormat;
   private ParsePosition parsePosition;

   public String getString() {
      return this.decodeString((String)null);
   }

   /**
    * A String value is returned as is; only a byte value goes through CharsetCodec with the given
    * encoding, which getString passes as null.
    */
   public String decodeString(String encoding) {
      return this.value instanceof String?(String)this.value:com.valsalia.global.CharsetCodec.decode((byte[])this.value, encoding);
   }

   public void setValue(Object newValue) throws SQLException {
      if(newValue instanceof String || newValue instanceof byte[])
         this.value = newValue;
      else {
         // A char[] is converted through ObjectFormat.fromChars. Any other type, null included,
         // throws with code 139264.
         if(!(newValue instanceof char[]))
            throw SQLState.SQLException(new StringBuffer().append("Inner error: unexpected index name object type ").append(com.valsalia.global.ObjectFormat.describe(newValue, null)).toString(), 139264);
         this.value = com.valsalia.global.ObjectFormat.fromChars((char[])newValue);
      }

   }

   /**
    * Spec for a column built from a bare value: SQL type 2000, nullability 1 and size 4, with no
    * definition consulted.
    */
   protected CellValue(Object value, int constError) {
      this.setSqlType(2000);
      this.setNullability(1);
      this.setSize(4);
      this.value = value;
      this.const_error = constError;
   }

   protected CellValue(CellValue source) {
      this.copySpecFrom(source);
      this.value = source.value;
      this.const_error = source.const_error;
      this.array = source.array;
      // The copy gets its own clone of the formatter, because SimpleDateFormat keeps mutable state
      // that two columns must not share.
      if(source.dateFormat != null) {
         this.dateFormat = (SimpleDateFormat)source.dateFormat.clone();
         this.parsePosition = new ParsePosition(0);
      }

   }

   protected CellValue(ColumnDefinition definition) throws SQLException {
      this.initFrom(definition);
      // The name is stored before the switch so that the unsupported-type message can include it.
      this.value = definition.columnName;
      switch(this.getSqlType()) {
      case -7:
      case 16:
         this.setSize(1);
         break;
      case -5:
         this.setSize(8);
         break;
      case -4:
      case -1:
      case 2000:
      case 2004:
      case 2005:
         this.setSize(4);
         break;
      case -3:
      case -2:
      case 1:
      case 12:
         break;
      // Worked cases: precision 0 with length 0 becomes 10, and scale is then clipped to 9 if it
      // is 10 or more. Precision 5 with scale 5 and length 3 becomes 6; with length 8 it becomes
      // 8. Length always ends equal to precision.
      case 2:
      case 3:
         if(definition.getPrecision() > 0) {
            if(definition.getPrecision() <= definition.getScale()) {
               if(definition.getLength() <= definition.getScale()) {
                  definition.setPrecision(definition.getScale() + 1);
               } else {
                  definition.setPrecision(definition.getLength());
               }
            }
         } else if(definition.getLength() <= 0) {
            definition.setPrecision(10);
         } else {
            definition.setPrecision(definition.getLength());
         }

         if(definition.getScale() >= definition.getPrecision()) {
            definition.setScale(definition.getPrecision() - 1);
         }

         definition.setLength(definition.getPrecision());
         break;
      case 4:
         this.setSize(4);
         break;
      // Sets the definition's type to 8, then falls through to take the 8-byte size.
      case 6:
         definition.setType(8);
      case 8:
         this.setSize(8);
         break;
      case 7:
         this.setSize(4);
         break;
      case 91:
      case 92:
      case 93:
         String pattern = definition.pattern;
         if(pattern == null) {
            switch(this.getSqlType()) {
            case 91:
               pattern = "yyyy-MM-dd";
               break;
            case 92:
               pattern = "HH:mm:ss";
               break;
            case 93:
               pattern = "yyyy-MM-dd HH:mm:ss";
            }
         }

         // Size is the pattern's byte count in the platform charset, so the default date pattern
         // gives 10.
         this.setSize(pattern.getBytes().length);

         try {
            this.dateFormat = new SimpleDateFormat(pattern, Locale.US);
         } catch (IllegalArgumentException e) {
            // A pattern SimpleDateFormat rejects becomes an SQLException with code 270337 that
            // keeps the cause.
            throw SQLState.SQLException((String)null, e, 270337);
         }

         this.parsePosition = new ParsePosition(0);
         break;
      default:
         throw SQLState.SQLException(new StringBuffer().append(this.value).append(" has an unsupported SQL type.").toString(), 139264);
      }

   }
}
