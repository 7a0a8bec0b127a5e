/*
 * Chooses, for one filter condition, between an index lookup and a plain set of row numbers, and
 * returns the matching rows as an item of a cache entry. setParamValue finds a named index in
 * indexTable, opens it through TableFile.openIndex when it is absent and a value is given, and
 * reports the index type. getRecordAt converts the condition's right side into an operand, builds
 * index keys from it, and gets rows from queryExecutor through createIndexCursor. For inverted
 * conditions it re-checks each hit by moving back to the row with restoreState. Subclasses supply
 * the row movement and the row checks.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.data.RangeList;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import java.sql.SQLException;

public abstract class IndexedQueryPlanner extends SqlStatement {
   protected TableFile queryExecutor;
   /**
    * May be null, in which case setParamValue returns 0. getRecordAt calls indexOf on it without a
    * null check, so it must be set before that method runs.
    */
   protected transient HandleTable indexTable = null;
   OpenOptions session;

   protected IndexedQueryPlanner(String key, OpenOptions value) {
      super(key);
      this.session = value;
   }

   /** Whether row (from 1) is one of the source's rows. */
   protected abstract boolean isValidRow(int row) throws SQLException;

   /** Moves back to the row a saveState gave; whether it is there. */
   protected abstract boolean restoreState(byte[] state) throws SQLException;

   /** Moves before the first row (IndexMaintainer.rewindTable). */
   public abstract void beforeFirstRow() throws SQLException;

   /** Moves by offset rows; whether a row is there (IndexMaintainer.skipTableRows). */
   public abstract boolean moveRelative(int offset) throws SQLException;

   // Returns 0 without an index table and 2 when the named index is missing.
   protected int setParamValue(int mode, String indexName, Object[] value) throws SQLException {
      if (this.indexTable == null) {
         return 0;
      } else {
         int position = this.indexTable.indexOf(indexName);
         // A missing index is opened only when a value is given; the lookup is then repeated to
         // get the new position.
         if (position < 0 && value != null) {
            TableFile.openIndex(this, mode, indexName, value, 0);
            position = this.indexTable.indexOf(indexName);
         }

         // Negative positions other than -1 and -2 give 0, e.g. -3 gives 0 while -1 gives 2.
         if (position < 0) {
            return position != -2 && position != -1 ? 0 : 2;
         } else {
            return ((ResultSetBase)this.indexTable.get(position)).getType();
         }
      }
   }

   /**
    * There are three paths. A found index builds an index cursor. Position -1 or -2 with operator 37
    * and a numeric operand looks up a single row. Anything else builds a set of row numbers.
    */
   protected ResultCursor getRecordAt(ColumnDef condition, int mode) throws SQLException {
      // encoding stays null, so toBytes, evaluate, sort and isTrue all receive null as their
      // encoding.
      String encoding = null;
      // The operand is cast to Object[] for operators 40 and 41 and to byte[] for 38, so convert
      // must return those forms for them.
      Object operand = BinaryValue.convert(condition.operator, condition.right, 32, encoding);
      // cacheKey names every cursor returned below, including the empty ones.
      String cacheKey = ColumnDef.serialize(condition, operand);
      Object found = null;
      int position = this.indexTable.indexOf(condition.key);
      if (position != -2 && position != -1) {
         if (position >= 0) {
            byte[][] keys;
            if (condition.operator != 41 && condition.operator != 40) {
               // For 38 the prefix is converted with the index's toBytes. A longer result is cut
               // to the prefix length, while a shorter one means no key can match, so an empty set
               // is returned. Example: a 3-byte prefix converted to 5 bytes keeps the first 3
               // bytes, but converted to 2 bytes gives an empty result. A null conversion skips
               // this check.
               if (condition.operator == 38) {
                  byte[] prefix = (byte[])operand;
                  byte[] converted = ((ResultSetBase)this.indexTable.get(position)).toBytes(prefix, mode, encoding);
                  if (converted instanceof byte[] && prefix.length != converted.length) {
                     if (prefix.length >= converted.length) {
                        return RowIndexSet.empty(cacheKey).getItemAt(condition.escapeChar);
                     }

                     converted = ArrayOps.copyRange(converted, 0, prefix.length);
                  }

                  keys = new byte[][]{converted};
               } else if (condition.operator != 99 && condition.operator != 96) {
                  keys = new byte[][]{((ResultSetBase)this.indexTable.get(position)).toBytes(operand, mode, encoding)};
               } else {
                  // Operators 99 and 96 pass a single null key.
                  keys = new byte[1][];
               }
            } else {
               Object[] values = (Object[])operand;
               if (condition.operator == 41) {
                  // values[0] and values[1] are the two bounds; when evaluating them with 35 does
                  // not give Boolean true, an empty set is returned.
                  Object ordered = ExprUtil.evaluate(35, values[0], values[1], mode, encoding);
                  if (!(ordered instanceof Boolean) || !(Boolean)ordered) {
                     return RowIndexSet.empty(cacheKey).getItemAt(condition.escapeChar);
                  }
               } else if (values.length == 0) {
                  return RowIndexSet.empty(cacheKey).getItemAt(condition.escapeChar);
               }

               keys = new byte[values.length][];

               for(int i = 0; i < values.length; ++i) {
                  keys[i] = ((ResultSetBase)this.indexTable.get(position)).toBytes(values[i], mode, encoding);
               }

               // Sorting happens after conversion, so it orders the byte keys rather than the
               // original values.
               if (condition.operator == 40 && values.length > 1) {
                  ArrayOps.sort(keys, encoding);
               }
            }

            CacheEntry cursor = this.createIndexCursor(position, condition, keys, cacheKey, this.session, this.session.encoding);
            // Every index hit is revisited: restoreState moves to the row from the cursor's bytes.
            // The row is kept only if that row is reached, hasMore is false and the condition
            // evaluates true. The kept rows form a new RowIndexSet with the old cursor's length.
            if (condition.inverted) {
               IntList rows = new IntList(1000);
               cursor.reset();

               while(cursor.hasNext()) {
                  if (this.restoreState(cursor.toBytes()) && !this.hasMore() && ExprUtil.isTrue(condition, mode, encoding)) {
                     rows.add(cursor.toInt());
                  }
               }

               cursor = new RowIndexSet(cacheKey, rows, cursor.length);
            }

            return cursor.getItemAt(condition.escapeChar);
         } else {
            throw ErrorFactory.createException("Inner error on query with index expression", 393216);
         }
      } else if (condition.operator == 37 && operand instanceof Number) {
         // Example: row 5 that isValidRow accepts gives a one-row set, while row 0, a negative row
         // or a rejected row gives an empty one.
         int row = ((Number)operand).intValue();
         CacheEntry cursor;
         if (row >= 1 && this.isValidRow(row)) {
            IntList rows = new IntList(1);
            rows.add(row);
            cursor = new RowIndexSet(cacheKey, rows, condition.escapeChar);
         } else {
            cursor = RowIndexSet.empty(cacheKey);
         }

         return cursor.getItemAt(condition.escapeChar);
      } else {
         RangeList rowSet = null;
         if (operand instanceof Number) {
            // A single number becomes a set over rows 1 to getRowCount(false), built by
            // QueryPlanner.buildRowSet from the operator and the number.
            rowSet = QueryPlanner.buildRowSet(1, this.getRowCount(false), condition.operator, ((Number)operand).intValue());
         } else if (operand instanceof Object[]) {
            Object[] values = (Object[])operand;
            IntList rows = new IntList(values.length);

            // Entries that are not numbers are skipped. For 40 only positive rows that isValidRow
            // accepts are kept; other operators keep every number.
            for(int i = 0; i < values.length; ++i) {
               if (values[i] instanceof Number) {
                  int row = ((Number)values[i]).intValue();
                  if (condition.operator == 40) {
                     if (row > 0 && this.isValidRow(row)) {
                        rows.add(row);
                     }
                  } else {
                     rows.add(row);
                  }
               }
            }

            // Only two shapes build a set: operator 40 with at least one row, or 41 with exactly
            // two rows in non-descending order. For example, 41 with 7 and 3 gives no set and so
            // an empty cursor.
            if ((condition.operator != 40 || rows.getSize() <= 0) && (condition.operator != 41 || rows.getSize() != 2 || rows.get(0) > rows.get(1))) {
               rowSet = null;
            } else if (condition.operator == 40) {
               rowSet = QueryPlanner.buildRowListSet(1, this.getRowCount(false), condition.operator, rows.toArray());
            } else {
               rowSet = QueryPlanner.buildRangeSet(1, this.getRowCount(false), condition.operator, rows.get(0), rows.get(1));
            }
         } else if (condition.operator == 99 || condition.operator == 96) {
            rowSet = new RangeList(5);
            rowSet.addRange(1, this.getRowCount(false));
         }

         CacheEntry cursor;
         if (rowSet == null) {
            cursor = RowIndexSet.empty(cacheKey);
         } else {
            cursor = QueryPlanner.cursorFor(cacheKey, rowSet);
         }

         return cursor.getItemAt(condition.escapeChar);
      }
   }

   /**
    * The default implementation wraps the rows that queryExecutor.findRows returns for the index
    * at position in a RowIndexSet, passing 94 as the third argument.
    */
   protected CacheEntry createIndexCursor(int position, ColumnDef condition, Object[] keys, String cacheKey, OpenOptions options, String cursorName) throws SQLException {
      return new RowIndexSet(cacheKey, this.queryExecutor.findRows((ResultSetBase)this.indexTable.get(position), condition, keys, options, cursorName), 94);
   }
}
