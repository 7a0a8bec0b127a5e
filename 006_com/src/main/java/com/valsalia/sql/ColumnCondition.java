/*
 * Evaluates a condition node and compares encoded key bytes against bound values for index
 * searches. The kind field picks how readValue folds the operand into a Boolean and how toSql
 * renders the condition. The operator codes inherited from the parent drive the byte comparisons.
 * The evaluateSearch and searchCompare families compare one key slice with an array of bound byte
 * arrays and return flag bits built from FLAG_ONE to FLAG_EIGHT; evaluateRow combines those flags
 * across the key parts of one row. coerceOperand rewrites the operator and operand in place for
 * DOUBLE columns before searching.
 */
package com.valsalia.sql;

public class ColumnCondition extends com.valsalia.data.RowSource {
   public static final int KIND_NONE = 0;
   public static final int KIND_LIST = 1;
   public static final int KIND_LIST_ALT = 2;
   public static final int KIND_LIST_ORDERED = 3;
   public static final int KIND_SINGLE = 4;
   /**
    * Selects the branch taken in readValue and toSql; the KIND_ constants give its values 0 to 4.
    */
   public int kind;
   public boolean enabled = false;
   public boolean resolved;
   public String columnName;
   public int defaultWidth = 80;
   /**
    * When nonzero, toSql writes it as a character followed by '&' before the rest of the
    * condition.
    */
   public int prefixChar;
   /**
    * Bits of the search results below: several operators yield 9, which is FLAG_ONE with
    * FLAG_EIGHT, and evaluateRow tests FLAG_ONE and FLAG_TWO.
    */
   public static final int FLAG_ONE = 1;
   public static final int FLAG_TWO = 2;
   public static final int FLAG_FOUR = 4;
   public static final int FLAG_EIGHT = 8;

   /**
    * Kinds 1 to 3 treat operand as an Object[] and return FALSE at the first element that converts
    * to false for this row, TRUE otherwise, so an empty array yields TRUE. Kind 4 converts the
    * single operand, and other kinds use the parent's evaluation.
    */
   public Object readValue(int row, String locale) throws java.sql.SQLException {
      switch (this.kind) {
      case 1:
      case 2:
      case 3: {
         Object[] arr = (Object[]) operand;
         for (int i = 0; i < arr.length; i++) {
            if (! com.dorlafen.global.Equality.toBoolean(com.valsalia.data.RowUtil.convert(arr[i], row, locale), locale)) {
               return java.lang.Boolean.FALSE;
            }
         }
         return java.lang.Boolean.TRUE;
      }

      default: {
         return super.readValue(row, locale);
      }

      case 4: {
         return com.dorlafen.global.Equality.toBoolean(com.valsalia.data.RowUtil.convert(operand, row, locale), locale);
      }
      }
   }

   /**
    * op, left and right go to the parent; resolved starts false and enabled keeps its false
    * default.
    */
   public ColumnCondition(int kind, int op, Object left, Object right, String columnName, int prefixChar) {
      super(op, left, right);
      this.kind = kind;
      this.columnName = columnName;
      this.prefixChar = prefixChar;
      this.resolved = false;
   }

   /**
    * For kinds 1 and 2, obj must be a RowCodec, which appends itself after the column name. Kind 3
    * writes the operator char, column, '&' and obj; kind 4 writes only the operator char and
    * column. Other kinds switch on the operator: 1093 leaves out obj, 1071 appends the condition
    * itself, and the rest add '&' and obj.
    */
   public static String toSql(com.valsalia.sql.ColumnCondition cond, Object obj) {
      StringBuffer sb = new StringBuffer(64);
      if (cond.prefixChar != 0) {
         sb.append((char) cond.prefixChar);
         sb.append('&');
      }
      switch (cond.kind) {
      default:
         switch (cond.operator) {
         case 1093: {
            sb.append((char) cond.operator);
            com.valsalia.data.RowUtil.append(sb, cond.columnName);
            break;
         }
         case 1071: {
            com.valsalia.data.RowUtil.append(sb, cond);
            break;
         }
         default: {
            sb.append((char) cond.operator);
            com.valsalia.data.RowUtil.append(sb, cond.columnName);
            sb.append('&');
            com.valsalia.data.RowUtil.append(sb, obj);
         }
         }
         break;

      case 1:
      case 2: {
         sb.append(cond.columnName);
         ((RowCodec) obj).appendTo(sb);
         break;
      }

      case 3: {
         sb.append((char) cond.operator);
         sb.append(cond.columnName);
         sb.append('&');
         com.valsalia.data.RowUtil.append( sb, obj);
         break;
      }

      case 4: {
         sb.append((char) cond.operator);
         sb.append(cond.columnName);
         break;
      }
      }
      return sb.toString();
   }

   /**
    * Maps a comparison result r and an operator code to flag bits, with 0 for unhandled operators.
    * Traced for op 1033: r=5 gives 1, r=-3 gives 4 and r=0 gives 9. With r=0, op 1031 gives 4 and
    * op 1032 gives 2. Op 1037 counts r == Integer.MAX_VALUE like 0, and op 1035 gives 1 for any
    * nonzero r.
    */
   public static final int compareCode(int r, int op) {
      switch (op) {
      case 1036:
      case 1082: {
         return r==0 ? 1 : (r>0 ? 2 : 4);
      }
      case 1037: {
         return r ==0 ||  r == java.lang.Integer.MAX_VALUE? 1:  r >0 ? 2:4;
      }
      case 1035: {
         return  r!=0?1:0;
      }
      case 1033: {
         if ( r > 0) {
            return 1;
         }
         return r != 0 ? 4 : 9;
      }
      case 1034: {
         if ( r < 0) {
            return 1;
         }
         return r != 0 ? 2 : 9;
      }
      case 1031: {
         return r >0 ? 1: 4;
      }
      case 1032: {
        return r<0 ? 1:2;
      }
      default: {
         return 0;
      }
      }
   }

   /**
    * Same mapping with FLAG_TWO and FLAG_FOUR swapped, for descending key parts: op 1036 with r=5
    * gives 4 here instead of 2, and op 1033 with r=-3 gives 2 instead of 4. The results 1, 9 and 0
    * are unchanged.
    */
   public static final int negatedCompareCode(int r, int op) {
      switch (op) {
      case 1036:
      case 1082: {
         return  ( r==0 ? 1 : (r>0 ? 4 : 2));
      }
      case 1037: {
         return r==0 ||  ( r == java.lang.Integer.MAX_VALUE)? 1:  ( r>0 ? 4:2);
      }
      case 1035: {
         return  (r!=0)?1:0;
      }
      case 1033: {
         if ( (r>0)) {
            return 1;
         }
         return r != 0 ? 2 : 9;
      }
      case 1034: {
         if ( (r<0)) {
            return 1;
         }
         return r != 0 ? 4 : 9;
      }
      case 1031: {
         return  (r>0 ? 1: 2);
      }
      case 1032: {
        return  (r<0 ? 1:4);
      }
      default: {
         return 0;
      }
      }
   }

   /**
    * Builds the decimal 0, then scale-1 zeros, then maxScale: with maxScale 5 and scale 3 the text
    * is "0.005". A scale of 1 or less gives "0.5" because the loop does not run.
    */
   private static java.math.BigDecimal makeScaleDecimal(int maxScale, int scale) {
      StringBuffer buffer = new StringBuffer(scale + 2);
      buffer.append('0');
      buffer.append('.');
      for (int i = 1;  (i < scale); i++) {
         buffer.append('0');
      }
      buffer.append(""+maxScale);
      return new java.math.BigDecimal(buffer.toString());
   }

   /**
    * Acts only when operand is a DbValue holding a Column of type DOUBLE with getIndex() above 0,
    * which becomes the scale for makeScaleDecimal; otherwise value comes back unchanged. It
    * mutates cond, so a later call sees operator 1031, 1032 or 1078 and takes the default case.
    */
   protected final static Object coerceOperand(com.valsalia.sql.ColumnCondition cond, Object value, int i, String column) throws java.sql.SQLException {
      com.valsalia.sql.Column col=null;
      if(cond.operand instanceof com.valsalia.data.DbValue && (((com.valsalia.data.DbValue)cond.operand).getValue() instanceof Column))col= (Column)((com.valsalia.data.DbValue)cond.operand).getValue();

      if ((col instanceof Column)  &&  (col.getSqlType() == java.sql.Types.DOUBLE)  &&  (col.getIndex() > 0)) {
         switch (cond.operator) {
         // Ops 1033 and 1034 become 1031 and 1032, with value shifted by applyOperator 1052 or
         // 1051 against bd. For example, getIndex() 2 gives bd 0.05.
         case 1033:
         case 1034: {
            java.math.BigDecimal bd = makeScaleDecimal(5, col.getIndex());
            value = com.valsalia.data.RowUtil.applyOperator( cond.operator == 1033? 1052: 1051, value, bd, i, column);
            // The Parameter branch below tests the new code, and 1031 pairs with 1052 just as 1033
            // did above.
            cond.operator = (cond.operator == 1033? 1031: 1032);
            if (cond.operand instanceof com.valsalia.data.Parameter) {
               cond.operand = new com.valsalia.data.RowSource( cond.operator == 1031? 1052: 1051, value, bd);
            }
            else {
               cond.operand = value;
              }
            break;
         }
         // Ops 1036, 1037 and 1082 turn into op 1078 over a two-element array, built with 1052
         // first and 1051 second. The 1078 case of evaluateSearch_ checks those two elements in
         // that order.
         case 1036:
         case 1037:
         case 1082: {
            java.math.BigDecimal bd = makeScaleDecimal(5, col.getIndex());
            value = new Object[] {com.valsalia.data.RowUtil.applyOperator( 1052, value, bd, i, column), com.valsalia.data.RowUtil.applyOperator( 1051, value, bd, i, column)};
            cond.operator = 1078;
            if (cond.operand instanceof com.valsalia.data.Parameter) {
               cond.operand = new Object[] {new com.valsalia.data.RowSource( 1052, value, bd), new com.valsalia.data.RowSource( 1051, value, bd)};
            }
            else {
               cond.operand = value;
            }
            break;
         }
         default: {
            break;
         }
      }
   }
      return value;
   }

   public final static int evaluateSearch(boolean reverse, byte[] value, int offset, int length, byte[][] bytes, int op, Object obj) throws java.sql.SQLException {
      // Starts at the middle entry (bytes.length - 1) / 2 over the whole array, comparing the
      // slice of value at offset with the given length.
      return  evaluateSearch_(reverse, value, offset, length, bytes, op, obj, (bytes.length - 1) / 2, 0, bytes.length - 1);
   }

   public final static int evaluateSearchWithFields(boolean reverse, byte[] value, com.valsalia.sql.IntRange offsetLength, byte[][] fields, int op, Object obj) throws java.sql.SQLException {
      // Same as evaluateSearch, with offsetLength.start as the offset and offsetLength.end passed
      // as the length.
      return  evaluateSearch_(reverse, value, offsetLength.start, offsetLength.end, fields, op, obj, (fields.length - 1) / 2, 0, fields.length - 1);
   }

   public final static int evaluateSearchAt(byte[] indexBytes, int offset, KeyLayout index, int i, byte[][] fields, int op, Object obj) throws java.sql.SQLException {
      // Compares key part i of a packed index row. Its slice starts at offset plus
      // index.offsets[i] and is index.lengths[i] long, and its descending flag swaps the FLAG_TWO
      // and FLAG_FOUR results.
      return  evaluateSearch_(index.descending[i], indexBytes, offset + index.offsets[i], index.lengths[i], fields, op, obj, (fields.length - 1) / 2, 0, fields.length - 1);
   }

   /**
    * Op 1093 yields 1 before any compare. mid, start and end carry the recursion state for ops
    * 1078 and 1081.
    */
   private final static int evaluateSearch_(boolean reverse, byte[] value, int offset, int length, byte[][] bytes, int op, Object obj, int mid, int start, int end) throws java.sql.SQLException {
      if (op == 1093) {
         return 1;
      }
      int r = com.dorlafen.global.ByteArrayUtil.compare(value, offset, length, bytes[mid]);
      switch (op) {
      case 1071: {
         // For 1071, a compare result of 0 or Integer.MAX_VALUE passes the copied slice and obj to
         // RowSource.evaluate, and only Boolean TRUE gives 1. Any other result gives 2 or 4 by the
         // sign of r, swapped when reverse is set.
         if (r==0 ||  (r == java.lang.Integer.MAX_VALUE)) {
            if (((Object[]) obj).length == 1) {
               obj = ((Object[])obj)[0];
            }
            Object oo = com.valsalia.data.RowSource.evaluate(com.dorlafen.global.ByteArrayUtil.copyRange(value, offset, length),  ((Object[])obj),96, null);
            return (oo instanceof java.lang.Boolean)  && ( (java.lang.Boolean)oo).booleanValue()? 1:0;
         }
         return  r>0? (reverse?4:2):(reverse?2:4);
      }
      case 1078: {
         // Range check: not below the first bound, then not above the last one
         if (r == 0) {
            return 1;
         }
         // Traced with bounds {10, 20}: value 15 is above 10 at mid 0, recurses to mid 1, is below
         // 20 and gets 1. Value 5 gets 4 at once. Value 25 passes mid 0 and gets 2 at mid 1. With
         // reverse set, 4 and 2 swap.
         if (mid < end) {
            if (r >= 0) {
               return evaluateSearch_(reverse, value, offset, length, bytes, op, obj, mid + 1, start, end);
            }
            return reverse ? 2 : 4;
         }
         if (r <= 0) {
            return 1;
         }
         return reverse ? 4 : 2;
      }
      case 1081: {
            // Binary search over the sorted key list
            if (r != 0) {
               if (r > 0) {
                  start = mid + 1;
               }
               else {
                  end = mid - 1;
               }
               // Traced with keys {a, c, e}: b moves from mid 1 to mid 0, and start then passes
               // end. It stops with r > 0 at mid 0, which gives 0 because a later entry exists. f
               // ends at the last entry and gets 2 (4 when reverse), and a value before a gets 4.
               // The next != mid test stops the search when the midpoint cannot move.
               int next = (start + end) / 2;
               if (start <= end && next != mid) {
                  return evaluateSearch_(reverse, value, offset, length, bytes, op, obj, next, start, end);
               }
            }
            return (r == 0)?1:    (r > 0)
                ?((mid <  bytes.length - 1)?0:      (reverse?4:2) )
                :((mid > 0) ? 0 : (reverse ? 2 : 4));

      }
      default: {
         return reverse? negatedCompareCode(r, op):compareCode(r, op);
      }
      }
   }

   public static int evaluateRow(byte[] indexBytes, com.valsalia.sql.ColumnSource table, com.valsalia.sql.KeyFilter index, com.valsalia.sql.KeyLayout token) throws java.sql.SQLException {
      // Uses the filter's parallel arrays of column indexes, operators, bound values and operands,
      // starting at offset 0.
      return  evaluateRow(indexBytes, 0, table, index.columnIndexes, index.operators, index.keyValues, index.operands, token);
   }

   public static int evaluateRow(byte[] indexBytes, int offset, com.valsalia.sql.ColumnSource table, int[] outColIndexes, int[] outOps, byte[][][] outByteArrays, Object[] outObjects, com.valsalia.sql.KeyLayout token) throws java.sql.SQLException {
      // level starts with FLAG_ONE, and a result is ORed in only for the column equal to
      // table.getPrecision(0). A result without FLAG_ONE clears that bit and stops the loop;
      // level-- does this because it is bit 0. A result with FLAG_TWO also stops the loop.
      // Example: ret 9 on that column makes level 9, and a later ret of 4 on another column turns
      // it into 8.
      int level = FLAG_ONE;for (int i = 0; i < outColIndexes.length; i++) {
         int ret =  evaluateSearchAt(indexBytes, offset, token, i, outByteArrays[i], outOps[i], outObjects[i]);
         if (outColIndexes[i] == table.getPrecision(0)) {
            level |= ret;
         }
         if ( (ret & FLAG_ONE) == 0) {
            if ( (level & FLAG_ONE) != 0) {
               level--;
            }
            break;
         }
         if ( (ret & FLAG_TWO) != 0) {
            break;
         }
      }
      return level;
   }

   public final static int searchCompare(byte[] value, int offset, int length, byte[][] bytes, int op) throws java.sql.SQLException {
      // Same search as evaluateSearch with reverse fixed to false.
      return  searchCompare_(value, offset, length, bytes,op,(bytes.length - 1) / 2, 0, bytes.length - 1);
   }

   private final static int searchCompare_(byte[] value, int offset, int length, byte[][] bytes, int op, int mid, int start, int end) throws java.sql.SQLException {
      if (op == 1093) {
         return 1;
      }
      int r = com.dorlafen.global.ByteArrayUtil.compare(value, offset, length, bytes[mid]);
      switch (op) {
      case 1071: {
         // Unlike evaluateSearch_, a compare of 0 or Integer.MAX_VALUE gives 1 here without
         // evaluating any operand.
         if (r==0 ||  (r == java.lang.Integer.MAX_VALUE)) {
            return 1;
         }
         return  r>0? 2:4;
      }

      case 1078: {
         // Range check: not below the first bound, then not above the last one
         if (r == 0) {
            return 1;
         }
         if (mid < end) {
            if (r >= 0) {
               return searchCompare_(value, offset, length, bytes, op, mid + 1, start, end);
            }
            return 4;
         }
         if (r <= 0) {
            return 1;
         }
         return 2;
      }

      case 1081: {
        // Binary search over the sorted key list
        if (r != 0) {
           if (r > 0) {
              start = mid + 1;
           }
           else {
              end = mid - 1;
           }
           int next = (start + end) / 2;
           if (start <= end && next != mid) {
              return searchCompare_(value, offset, length, bytes, op, next, start, end);
           }
        }
        return (r == 0)?1:    (r > 0)
            ?((mid <  bytes.length - 1)?0:    2 )
            :((mid > 0) ? 0 :  4);

      }
      default: {
         return compareCode(r, op);
      }
      }
   }

}
