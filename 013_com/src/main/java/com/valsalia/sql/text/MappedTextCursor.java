/*
 * Moves a 1-based row position over a text table whose rows a MappedTextReader indexes, and
 * answers column lookups and value reads by handing that position to the reader. Row 0 means
 * before the first row and row count + 1 means after the last. Each absolute or relative move goes
 * through moveToRow, which asks the reader whether the row exists and may block until the reader's
 * background scan reaches it. Column accessors are built once per column by the reader and then
 * cached. The cursor borrows the reader's connection and session cache on construction and hands
 * them back when it closes the reader.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.NameReference;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.cursor.Bookmark;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.ColumnExpression;
import com.valsalia.sql.Expression;
import com.valsalia.sql.ValuesExpression;
import com.valsalia.table.TableInfo;

import java.sql.SQLException;

class MappedTextCursor extends TableCursor {

   private MappedTextReader reader;
   /**
    * Current 1-based row: 0 is before the first row and row count + 1 is after the last.
    */
   private int rowIndex = 0;
   /**
    * Maps each ColumnDefinition to the accessor built for it, so repeated lookups of one column
    * share one accessor.
    */
   private ObjectMap cache = new ObjectMap();
   /**
    * Passed back to the reader's release when this cursor closes it.
    */
   private int handleIndex;
   private String charset;


   /**
    * Returns the number of columns the reader registered, which the reader's constructor stores in
    * tableInfo.pageIndex.
    */
   protected int getRowLimit() throws SQLException {
      return this.reader.tableInfo.pageIndex;
   }

   /**
    * Builds or reuses the accessor for a column given by index or by definition. Integer.MIN_VALUE
    * as the index means the index is unknown and is looked up from the definition. An index out of
    * range or a failed open yields null instead of an exception.
    */
   protected Expression getColumnAccessor(int index, ColumnDefinition column) {
      Expression accessor = null;

      try {
         if(column == null) {
            column = this.reader.getColumn(index);
         }

         if(column != null) {
            accessor = (Expression)this.cache.get(column);
            if(accessor == null) {
               if(index == Integer.MIN_VALUE) {
                  index = this.reader.indexOfColumn(column);
               }

               accessor = this.reader.openCursor(this, this, index, column, this.charset);
               this.cache.put(column, accessor);
            }
         }
      } catch (ArrayIndexOutOfBoundsException ignored) {
         ;
      } catch (SQLException ignored) {
         ;
      }

      return accessor;
   }

   /**
    * Tries the name as given, then the pseudo-columns _rowid_ and _values_. It then recodes the
    * name into the reader's charset, from no source charset when the cursor has a charset, and
    * from the cursor's charset when that differs from the reader's. A simple name that still
    * misses and has a leading or trailing blank is retried trimmed, so " price " can find price;
    * otherwise the result is null.
    */
   protected Expression findColumnRef(NameReference ref) throws SQLException {
      ColumnDefinition col = this.reader.findColumn(ref);
      if(col == null) {
         if(ref.matches("_rowid_")) {
            return this.getRowIdExpression();
         }

         if(ref.matches("_values_")) {
            return new ValuesExpression(this);
         }

         if(this.charset != null) {
            col = this.reader.findColumn(ref.recode((String)null, this.reader.charset));
         }

         if(col == null && !ObjectUtil.equalValues(this.reader.charset, this.charset, true)) {
            col = this.reader.findColumn(ref.recode(this.charset, this.reader.charset));
         }
      }

      if(col != null) {
         return this.getColumnAccessor(Integer.MIN_VALUE, col);
      } else {
         // Retry with surrounding blanks removed from a simple name.
         return ref.getPartCount() == 1 && ref.getLastPart().length() > 0 && (ref.getLastPart().charAt(0) == ' ' || ref.getLastPart().charAt(ref.getLastPart().length() - 1) == ' ')?this.findColumnByName(ref.getLastPart().trim()):null;
      }
   }

   /**
    * Takes over the reader's connection and session cache; closeReader copies them back.
    */
   protected MappedTextCursor(TableInfo table, MappedTextReader reader, int handleIndex, ConnectionConfig options) throws SQLException {
      super(table.getTableName(), options);
      this.setAlias(table.getAlias());
      this.reader = reader;
      this.handleIndex = handleIndex;
      this.charset = options.charset;
      this.connection = reader.connection;
      this.sessionCache = reader.sessionCache;
   }

   /**
    * Total row count: the reader waits until any background scan has ended and throws its error if
    * the scan failed.
    */
   public int getCurrentPosition() throws SQLException {
      return this.reader.getRowCount();
   }

   /**
    * Gives the full row count whether or not an exact count is asked for.
    */
   public int getLimit(boolean exact) throws SQLException {
      return this.getCurrentPosition();
   }

   protected boolean ensureRow(int row) throws SQLException {
      return this.reader.ensureRows(row);
   }

   public void setAfterLast() throws SQLException {
      this.rowIndex = this.getCurrentPosition() + 1;
   }

   public void setBeforeFirst() throws SQLException {
      this.rowIndex = 0;
   }

   /**
    * Encodes the current row number as bytes; moveToBytes decodes them and moves back to that row.
    */
   public byte[] getRowBytes() throws SQLException {
      return ByteUtil.toBytes(this.getRowNumber());
   }

   public int getRowNumber() throws SQLException {
      return this.rowIndex;
   }

   public boolean moveToBytes(byte[] rowBytes) throws SQLException {
      return this.moveToRow(ByteUtil.toInt(rowBytes));
   }

   public boolean moveTo(Bookmark bookmark) throws SQLException {
      return this.moveToRow(bookmark.getRow());
   }

   public boolean moveRelative(int offset) throws SQLException {
      return this.moveToRow(this.rowIndex + offset);
   }

   /**
    * Out-of-range targets clamp and return false. Below 1 leaves the cursor before the first row,
    * and past the last indexed row leaves it after the last. For example, moveRelative(-5) from
    * row 3 targets -2 and ends before the first row.
    */
   protected boolean moveToRow(int row) throws SQLException {
      if(row < 1) {
         this.setBeforeFirst();
         return false;
      } else if(!this.reader.ensureRows(row)) {
         this.setAfterLast();
         return false;
      } else {
         this.rowIndex = row;
         return true;
      }
   }

   /**
    * The expression must be a ColumnExpression; its column's field is read as text from the
    * current row.
    */
   public Object getValue(Expression expression, int type, String encoding) throws SQLException {
      return this.reader.readValue(this.rowIndex, ((ColumnExpression)expression).getColumn(), encoding);
   }

   /**
    * The reader is detached under the lock, so concurrent closes release it at most once, and the
    * release itself runs outside the lock.
    */
   protected void closeReader(int mode) throws SQLException {
      MappedTextReader closing = null;
      synchronized(this) {
         if(this.reader != null) {
            this.reader.connection = this.connection;
            this.reader.sessionCache = this.sessionCache;
            closing = this.reader;
            this.reader = null;
         }
      }

      if(closing != null) {
         closing.release(this.handleIndex, mode);
      }

   }

   /**
    * Returns each field of the current row as a string, with empty fields as null.
    */
   public Object[] getValues(int mode, String encoding) throws SQLException {
      return this.reader.readRowValues(this.rowIndex, mode, encoding);
   }

}
