/*
 * Serves a fully materialized table, made of an array of ColumnInfo descriptors and a list of
 * Object[] rows, through the JDBC ResultSet interface as a read-only cursor. The cursor index
 * rowPosition is -1 before the first row, 0..size-1 on a row, and size after the last. next,
 * previous, relative, first, last and in-range absolute all move through moveCursor, which loads
 * currentRow or clears it at either end. Getters fetch the cell through getCurrentValue, which
 * also records it for wasNull, then pass it to TypeConverter together with the column name;
 * name-based overloads first resolve a 1-based index with findColumn. Custom writeObject and
 * readObject stream the type, schema name, columns and cell values, and readObject rebuilds the
 * transient cursor state and the name index.
 */
package com.valsalia.sql.common;

import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * A memory ResultSet.
 */
public class MemoryResultSet implements ResultSet, Serializable {
   
    /**
     * Changing this value makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID=1;

   /**
    * The Columns.
    */
    private String schemaName = null;
    /**
     * JDBC column n (1-based) is columns[n-1]. The array is held by reference: clone() hands the
     * same array to the copy, getColumns() returns it directly, and the name index is built from
     * it.
     */
    private ColumnInfo[] columns;

   /**
    * The rows.
    */
      private ObjectList rows = null;

   /**
    * The current row
    */
      private transient Object[] currentRow = null;

   /**
    * The fetch direction.
    */
      private transient int fetchDirection = FETCH_FORWARD;


   /**
    * The resultset type of this ResultSet.
    */
      private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

   /**
    * Some warnings on the ResultSet.
    */
      private transient SQLWarning warnings = null;

      /**
       * Stored by the constructor and only passed on by clone(). writeObject does not write it, so
       * a deserialized instance holds 0 here.
       */
      private int options = 0;

   /**
    * the map columnName to columnIndex in metaData
    */
      private transient NameIndex columnIndex = null;

   /**
    * Closed ?
    */
      private boolean closed = false;

   /**
    * Statement
    */
      private transient Statement statement = null;

   /**
    * The current row position.
    */
      private transient int rowPosition = -1;

   /**
    * The last value.
    */
      private Object lastValue = null;

      /**
       * Name overloads like this one resolve the label with findColumn first, so an unknown name
       * fails with 213249 before any cursor or value check runs.
       */
      public BigDecimal getBigDecimal(String colName, int scale) throws SQLException {
          return getBigDecimal(findColumn(colName), scale);
      }

      /**
       * A negative scale is rejected before the cell is read, so this error is raised even when
       * the cursor is not on a row.
       */
      public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
          if (scale < 0) {
              throw SQLState.SQLException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
          }
          // Java evaluates arguments left to right, so getCurrentValue runs first. Its checks for
          // the cursor position and the index therefore fire before getColumnName indexes the
          // columns array without a guard.
          return TypeConverter.toScaledDecimal(getCurrentValue(columnIndex), scale, getColumnName(columnIndex));
      }

      public InputStream getUnicodeStream(int columnIndex) throws SQLException {
          return TypeConverter.toUnicodeStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public InputStream getUnicodeStream(String colName) throws SQLException {
          return getUnicodeStream(findColumn(colName));
      }

   /**
    * Getter
    */
      public String getSchemaName() {
         return schemaName;
      }

      /**
       * Returns the live array, not a copy. Writing into it changes this result set and every
       * clone made from it.
       */
      public ColumnInfo [] getColumns() {
          return columns;
      }

      /**
       * Converts the 1-based JDBC index to an array slot. With three columns, index 0 reads
       * columns[-1] and index 4 reads columns[3]. Both cases become SQLException 217346 instead of
       * an unchecked exception.
       */
      protected ColumnInfo getColumn(int index) throws SQLException {
          try {
              return columns[index - 1];
          } catch (ArrayIndexOutOfBoundsException e) {
              throw SQLState.SQLException("Invalid column index: " + index, 217346);
          }
      }

      /**
       * Tries the label as given. If that misses and a schema name is set, it tries a second form
       * of the label. The 0-based slot is then turned into a JDBC column number.
       */
      public int findColumn(String columnLabel) throws SQLException {
        try {
             int indice = columnIndex.indexOf(columnLabel);
             // The second lookup runs only when the first one missed and schemaName is non-null.
             // It rebuilds the label through TypeConverter, first to bytes and then back to a
             // string using schemaName, and searches the index again.
             if (indice < 0 && schemaName != null) {
               indice = columnIndex.indexOf(TypeConverter.toStringValue(TypeConverter.toBytes(columnLabel,null),schemaName));
             }
             if (indice < 0)
             {
                throw SQLState.SQLException("Invalid column name: " + columnLabel, 213249);
             }
             // NameIndex positions are 0-based and JDBC columns are 1-based, so a match at slot 0
             // returns column 1.
             return 1+indice;
          } catch(NullPointerException e) {
             throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
          }
      }

      public int rowCount(boolean all_) throws SQLException {
         return rows.size();
      }

      protected void setResultSetType(int resultSetType) {
         this.resultSetType = resultSetType;
      }

      /**
       * The first warning becomes the head of the chain. Later ones go through setNextWarning,
       * which appends to the end of the existing chain. The whole chain is dropped by
       * clearWarnings, which the cursor moves call.
       */
      public void addWarning(SQLWarning warn) {
         if (warnings==null) {
             warnings = warn;
         }else{
             warnings.setNextWarning(warn);
         }
      }
      

      /**
       * Takes the column array and row list by reference without copying. Each row element must be
       * an Object[] laid out like columns, because moveCursor and writeObject cast every element
       * to Object[].
       */
      public MemoryResultSet(ColumnInfo[] columnsArray, ObjectList data, int options,String schemaName_)
      {
          columns = columnsArray;
          rows = data;
          this.options = options;
          this.schemaName = schemaName_;
          // -1 is the before-first position, so the first next() adds 1 and lands on row 0.
          rowPosition = -1;  //important
          // Built after columns is assigned, because the index is derived from it. findColumn
          // needs it to be present.
          columnIndex = ColumnInfo.createIndex(columns);
      }

      /**
       * The copy shares the columns array, the row list and the name index with this instance. It
       * starts with its own constructor defaults: cursor before first, not closed, no statement or
       * warnings, and a resultSetType of TYPE_SCROLL_INSENSITIVE.
       */
      public Object clone() {
          MemoryResultSet mrs = new MemoryResultSet(columns, rows, options,schemaName);
          // Replaces the index the constructor just built with this instance's index, so both
          // objects resolve names through the same NameIndex object.
          mrs.columnIndex = this.columnIndex; //shared
          return mrs;
      }

      /**
       * The boolean passed is computed from getConcurrency, which in this class always returns
       * CONCUR_READ_ONLY, so it is always true here.
       */
      public java.sql.ResultSetMetaData getMetaData() throws SQLException {
          return new com.valsalia.sql.common.MetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE,columns);
      }

      /**
       * Unlike getColumn, this does not convert an out-of-range index into SQLException. The
       * getters call getCurrentValue before this method, so a bad index or an off-row cursor is
       * normally reported there first.
       */
      private String getColumnName(int columnIndex) throws SQLException {
          return columns[columnIndex - 1].getName();
      }


      public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
          return TypeConverter.toAsciiStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public java.io.InputStream getAsciiStream(String colName) throws SQLException {
          return getAsciiStream(findColumn(colName));
      }

      public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
          return TypeConverter.toBigDecimal(getCurrentValue(columnIndex), getColumnName(columnIndex) );
      }

      public java.math.BigDecimal getBigDecimal(String colName) throws SQLException {
          return getBigDecimal(findColumn(colName));
      }

      public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
          return TypeConverter.toBinaryStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public java.io.InputStream getBinaryStream(String colName) throws SQLException {
          return getBinaryStream(findColumn(colName));
      }

      public boolean getBoolean(int columnIndex) throws SQLException {
          return TypeConverter.toBoolean(getCurrentValue(columnIndex));
      }

      public boolean getBoolean(String colName) throws SQLException {
          return getBoolean(findColumn(colName));
      }

      public byte getByte(int columnIndex) throws SQLException {
          return TypeConverter.toByte(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public byte getByte(String colName) throws SQLException {
          return getByte(findColumn(colName));
      }

      public byte[] getBytes(int columnIndex) throws SQLException {
          return TypeConverter.toBytes(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public byte[] getBytes(String colName) throws SQLException {
          return getBytes(findColumn(colName));
      }

      public java.sql.Date getDate(int columnIndex) throws SQLException {
          return TypeConverter.toDate(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public java.sql.Date getDate(String colName) throws SQLException {
         return getDate(findColumn(colName));
      }

      public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
         return TypeConverter.toDateInCalendar(getCurrentValue(columnIndex), cal,getColumnName(columnIndex));
      }

      public java.sql.Date getDate(String colName, java.util.Calendar cal) throws SQLException {
         return getDate(findColumn(colName),cal);
      }

      public double getDouble(int columnIndex) throws SQLException {
          return TypeConverter.toDouble(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public double getDouble(String colName) throws SQLException {
         return getDouble(findColumn(colName));
      }

      public float getFloat(int columnIndex) throws SQLException {
          return TypeConverter.toFloat(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public float getFloat(String colName) throws SQLException {
         return getFloat(findColumn(colName));
      }

      public int getInt(int columnIndex) throws SQLException {
          return TypeConverter.toInt(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public int getInt(String colName) throws SQLException {
         return getInt(findColumn(colName));
      }

      public long getLong(int columnIndex) throws SQLException {
          return TypeConverter.toLong(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public long getLong(String colName) throws SQLException {
         return getLong(findColumn(colName));
      }

      /**
       * Picks the Java representation from the column's declared SQL type, not from the class of
       * the stored value. getColumn validates the index before anything else is read.
       */
      public Object getObject(int columnIndex) throws SQLException {
         int type_ = getColumn(columnIndex).getType();
         switch(type_)
         {
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case 1113:
            case 1114:
            case 1117:
                 return getBytes(columnIndex);
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
                 return getBigDecimal(columnIndex);
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                 return getString(columnIndex);
            case 1115:
                 return getCharacter(columnIndex);
            case java.sql.Types.DATE:
                 return getDate(columnIndex);
            case java.sql.Types.TIME:
                 return getTime(columnIndex);
            case java.sql.Types.TIMESTAMP:
                 return getTimestamp(columnIndex);
            default:
                 break;
         }//end switch

          // For the types below, a null cell is returned as null at this point. The boxing calls
          // that follow, such as new Byte(getByte(...)), therefore only ever see a non-null value.
          Object obj = getCurrentValue(columnIndex);
          if (obj == null) {
             return obj;
          }

          switch (type_) {
              case java.sql.Types.BOOLEAN:
              case java.sql.Types.BIT:
                   // Returns the shared Boolean constants instead of allocating new Boolean
                   // objects.
                   return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
              case java.sql.Types.TINYINT:
                   return new Byte(getByte(columnIndex));
              case java.sql.Types.SMALLINT:
              case 1116:
                   return new Short(getShort(columnIndex));
              case java.sql.Types.INTEGER:
                   // INTEGER, BIGINT, FLOAT and DOUBLE pass the value already fetched straight to
                   // the object converters instead of going through a primitive getter.
                   return TypeConverter.toIntegerObject(obj, getColumnName(columnIndex));
              case java.sql.Types.BIGINT:
                   return TypeConverter.toLongObject(obj, getColumnName(columnIndex));
              case java.sql.Types.REAL:
                   return new Float(getFloat(columnIndex));
              case java.sql.Types.FLOAT:
              case java.sql.Types.DOUBLE:
                   return TypeConverter.toDoubleObject(obj, getColumnName(columnIndex));
              case java.sql.Types.JAVA_OBJECT:
                   // For JAVA_OBJECT, a byte[] cell is handed to TypeConverter.toJavaObject. Any
                   // other stored object is returned as it is.
                   if (obj instanceof byte[]) {
                      return TypeConverter.toJavaObject(  (byte[])obj);
                   } else {
                      return obj;
                   }
              case java.sql.Types.BLOB:
                   // For BLOB, a raw byte[] cell is returned unchanged. Only other values are
                   // converted through getBlob.
                   if (obj instanceof byte[]) {
                       return obj;
                   }
                   return getBlob(columnIndex);
              case java.sql.Types.CLOB:
                   // For CLOB, a char[] cell is returned as the raw array. Other values go through
                   // getClob.
                   if (obj instanceof char[]) {
                       return obj;
                   }
                   return getClob(columnIndex);

              // Any type not listed returns the stored object unchanged, whatever its class.
              default:
                   return obj;
          }
      }

      public Object getObject(String colName) throws SQLException {
         return getObject(findColumn(colName));
      }

      public short getShort(int columnIndex) throws SQLException {
          return TypeConverter.toShort(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public short getShort(String colName) throws SQLException {
         return getShort(findColumn(colName));
      }

      public String getString(int columnIndex) throws SQLException {
          return  TypeConverter.toStringValue(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public Character getCharacter(int columnIndex) throws SQLException {
          return  TypeConverter.toCharacter(getCurrentValue(columnIndex));
      }

      public String getString(String colName) throws SQLException {
         return getString(findColumn(colName));
      }

      public java.sql.Time getTime(int columnIndex) throws SQLException {
          return TypeConverter.toTime(getCurrentValue(columnIndex), getColumnName(columnIndex));
      }

      public java.sql.Time getTime(String colName) throws SQLException {
         return getTime(findColumn(colName));
      }

      public java.sql.Time getTime(String colName, java.util.Calendar cal) throws SQLException {
         return getTime(findColumn(colName),cal);
      }

      public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
         return TypeConverter.toTimeInCalendar(getCurrentValue(columnIndex), cal,getColumnName(columnIndex));
      }

      public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
         return TypeConverter.toTimestamp(getCurrentValue(columnIndex),getColumnName(columnIndex));
      }

      public java.sql.Timestamp getTimestamp(String colName) throws SQLException {
         return getTimestamp(findColumn(colName));
      }

      public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
         return TypeConverter.toTimestampInCalendar(getCurrentValue(columnIndex),cal,getColumnName(columnIndex));
      }

      public  java.sql.Timestamp getTimestamp(String colName,java.util.Calendar cal) throws SQLException {
         return getTimestamp(findColumn(colName),cal);
      }

      /**
       * Some other methods for this ResultSet.
       */
      public void close() throws SQLException {
         // Only sets the flag. The rows and columns stay in place, and isClosed reports the flag.
         this.closed = true;
      }

      protected void finalize() {
          columns = null;
          rows = null;
          columnIndex = null;
          warnings = null;
      }

      /**
       * Called only from moveCursor in this class, so after close() every cursor step that goes
       * through moveCursor fails with 147456.
       */
      private void checkNotClosed() throws SQLException {
         if (this.closed) {
          throw SQLState.SQLException("Failed to access a closed resultSet.",147456);
         }
      }

      public boolean wasNull() throws SQLException
      {
         // lastValue is written by getCurrentValue on every getter call. wasNull therefore
         // describes the most recent cell read, and it is true before any read, since lastValue
         // starts null.
         return  lastValue == null;
      }

      public java.lang.String getCursorName() throws SQLException
      {
          throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.",393216);
      }

      public SQLWarning getWarnings() throws SQLException
      {
          return warnings;
      }

      public void clearWarnings() throws SQLException
      {
          this.warnings = null;
      }

      public void setFetchDirection(int direction) throws SQLException 
      {
         // On a TYPE_FORWARD_ONLY result set, only FETCH_FORWARD passes this check. Otherwise the
         // switch accepts the three JDBC direction constants and rejects any other int with
         // 139299.
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType && ResultSet.FETCH_FORWARD != direction) {
             throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.",139299);
         }
         switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
            {
               this.fetchDirection = FETCH_FORWARD;
            }
            break;
            default:
            {
               throw SQLState.SQLException("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",139299);
            }
         }
      }

      public int getFetchDirection() throws SQLException
      {
         return fetchDirection;
      }

      public void setFetchSize(int rows) throws SQLException
      {
         // Only a negative size is rejected.
         if ( rows < 0 )
         {
            throw SQLState.SQLException("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " + rows + ".",139299);
         }
      }

      public int getFetchSize() throws SQLException
      {
         return rows.size();
      }

      public void insertRow() throws SQLException
      {
          throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.",139264);
      }

      public void deleteRow() throws SQLException
      {
          throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.",139264);
      }

      public void refreshRow() throws SQLException
      {
      }

      public void updateRow() throws SQLException
      {
          throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.",139264);
      }

      public void cancelRowUpdates() throws SQLException
      {
      }

      public void moveToInsertRow() throws SQLException
      {
          throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",139264);
      }

      public void moveToCurrentRow() throws SQLException
      {
      }

      public java.sql.Statement getStatement() throws SQLException
      {
          // statement is transient, so it is null after deserialization until setStatement is
          // called again.
          return statement;
      }

      public void setStatement(Statement statement) {
          this.statement = statement;
      }

      public int getRow() throws SQLException
      {
          // This is rowPosition + 1: 0 before the first row and 1..size on a row. At the
          // after-last position it is 0.
          return rowPosition >= rows.size() ? 0 : rowPosition + 1;
      }

      public boolean isBeforeFirst() throws SQLException
      {
         // Requires at least one row. With an empty list, the start position -1 is not reported as
         // before-first.
         return rowPosition < 0 && rows.size() > 0;
       }

      public boolean isAfterLast() throws SQLException
      {
          // With three rows, only position 3 counts as after-last. With no rows, it becomes true
          // once a next() has moved the position from -1 to 0.
          return rowPosition >= rows.size();
      }

      /**
       * The before-first state. currentRow is cleared so that getCurrentValue fails until the
       * cursor lands on a row again.
       */
      private void resetCursor() throws SQLException
      {
          rowPosition = -1;
          currentRow = null;
      }
      /**
       * The after-last state is position rows.size(). A later step of -1 from here lands exactly
       * on the last row, which last() and previous() rely on.
       */
      private void moveToEnd() throws SQLException
      {
          rowPosition = rows.size();
          currentRow = null;         
      }

      public boolean isFirst() throws SQLException
      {
          // getRow() is 1 only when rowPosition is 0, so an empty or off-row cursor is never
          // first.
          return getRow() == 1;
      }

      public boolean isLast() throws SQLException
      {
          // Without this guard, an empty list would report the before-first position as last,
          // because -1 equals size-1 when there are no rows.
          if (rowPosition < 0) {
             return false;
          }
          return rowPosition == rows.size()-1;
      }

      public void beforeFirst() throws SQLException
      {
         // If the cursor is already at -1, nothing happens. A forward-only result set that has not
         // moved therefore does not throw here.
         if (rowPosition != -1) {
             if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
                 throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",139264);
             }
           clearWarnings();
           resetCursor();
           currentRow = null;
         }
      }

      public void afterLast() throws SQLException
      {
         // Unlike beforeFirst, the forward-only check always runs, even if the cursor is already
         // after the last row.
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
             throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         clearWarnings();
         moveToEnd();
         currentRow = null;
      }

      public boolean first() throws SQLException
      {
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
           throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         // Resetting to -1 and stepping by 1 lands on row 0. With no rows, the step reaches 0,
         // which equals size, so moveCursor parks the cursor after the last row and returns false.
         resetCursor();
         return this.moveCursor(1);
      }

      public boolean last() throws SQLException
      {
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
             throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         // From position size, a step of -1 lands on size-1. With no rows, the result is -1, so
         // moveCursor resets the cursor and returns false.
         moveToEnd();
         return this.moveCursor(-1);
      }

      public boolean absolute(int row) throws SQLException
      {
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
            throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         // JDBC row numbers are 1-based or negative from the end, so 0 has no meaning here and is
         // rejected with 139264.
         if (row == 0) {
            throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).",139264);
         }
         clearWarnings();
         int newRowPos = 0;
         if (row > 0){
           newRowPos = row -1;
         } else{
           // Negative rows count back from the end. With five rows, -1 gives position 4, the last
           // row, and -6 gives -1.
           newRowPos = rows.size() + row;
         }
         if (newRowPos >= 0 && newRowPos < rows.size()) {
             // moveCursor takes a relative step, so the target is turned into a difference. Going
             // from position 1 to target 3 passes a step of 2.
             return this.moveCursor(newRowPos - rowPosition);
         } else {
            // A target before the start parks the cursor before the first row. A target past the
            // end parks it after the last row. Neither case goes through moveCursor or its closed
            // check.
            if (newRowPos < 0){
              this.resetCursor();
            } else {
              this.moveToEnd();
            }
            return false;
         }

      }

      public boolean next() throws SQLException
      {
         // next() has no forward-only check, so it works for every result set type. Warnings tied
         // to the previous row are cleared before moving.
         clearWarnings();
         return this.moveCursor(1);
      }

      public boolean previous() throws SQLException
      {
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
           throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         clearWarnings();
         return moveCursor(-1);
      }

      /**
       * The parameter rows shadows the row list field. Inside this method it is the step count. A
       * step of 0 keeps and reloads the current row, but from before-first it resets the cursor
       * and returns false.
       */
      public boolean relative(int rows) throws SQLException
      {
         if (ResultSet.TYPE_FORWARD_ONLY == resultSetType) {
           throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",139264);
         }
         clearWarnings();
         return moveCursor(rows);
      }

      public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
         // Reads up to length bytes with a single read call, then passes the buffer to
         // updateObject, which in this class throws. The stream has already been read by the time
         // the exception arrives.
         byte [] b = new byte[length];
         try {
             x.read(b,0,length);
         } catch(java.io.IOException ioe) {
             throw SQLState.SQLException(ioe.toString(),139264);
         }
         this.updateObject(columnIndex,b);
      }

      public void updateAsciiStream(String colName, java.io.InputStream x, int length) throws SQLException {
         this.updateAsciiStream(this.findColumn(colName), x, length);
      }

      public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
         this.updateObject(columnIndex,x);
      }

      public void updateBigDecimal(String colName, java.math.BigDecimal x) throws SQLException {
         this.updateBigDecimal(this.findColumn(colName),x);
      }

      public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
         // Same pattern as the ASCII variant: the stream is read into a buffer of length bytes
         // before updateObject is reached.
         byte [] b = new byte[length];
         try {
             x.read(b,0,length);
         } catch(java.io.IOException ioe) {
             throw SQLState.SQLException(ioe.toString(),139264);
         }
         this.updateObject(columnIndex,b);
      }

      public void updateBinaryStream(String colName, java.io.InputStream x, int length) throws SQLException {
         this.updateBinaryStream(this.findColumn(colName),x,length);
      }

      public void updateBoolean(int columnIndex, boolean x) throws SQLException {
         this.updateObject(columnIndex,x?Boolean.TRUE:Boolean.FALSE);
      }

      public void updateBoolean(String colName, boolean x) throws SQLException {
         this.updateBoolean(this.findColumn(colName),x);
      }

      public void updateByte(int columnIndex, byte x) throws SQLException {
         this.updateObject(columnIndex,new Byte(x));
      }

      public void updateByte(String colName, byte x) throws SQLException {
         this.updateByte(this.findColumn(colName),x);
      }

      public void updateBytes(int columnIndex, byte[] x) throws SQLException {
         this.updateObject(columnIndex,x);
      }

      public void updateBytes(String colName, byte[] x) throws SQLException {
         this.updateBytes(this.findColumn(colName),x);
      }

      public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
         // Reads up to length chars into a char[] with one read call before delegating to
         // updateObject.
         char [] c = new char[length];
         try {
             x.read(c,0,length);
         } catch(java.io.IOException ioe) {
             throw SQLState.SQLException(ioe.toString(),139264);
         }
         this.updateObject(columnIndex,c);
      }

      public void updateCharacterStream(String columnName, java.io.Reader reader, int length) throws SQLException {
         this.updateCharacterStream(this.findColumn(columnName),reader,length);
      }

      public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
         this.updateObject(columnIndex,x);
      }

      public void updateDate(String colName, java.sql.Date x) throws SQLException {
         this.updateDate(this.findColumn(colName),x);
      }

      public void updateDouble(int columnIndex, double x) throws SQLException {
         this.updateObject(columnIndex,TypeConverter.boxDouble(x));
      }

      public void updateDouble(String colName, double x) throws SQLException {
         this.updateDouble(this.findColumn(colName),x);
      }

      public void updateFloat(int columnIndex, float x) throws SQLException {
         this.updateObject(columnIndex,new Float(x));
      }

      public void updateFloat(String colName, float x) throws SQLException {
         this.updateFloat(this.findColumn(colName),x);
      }

      public void updateInt(int columnIndex, int x) throws SQLException {
         this.updateObject(columnIndex,TypeConverter.boxInt(x));
      }

      public void updateInt(String colName, int x) throws SQLException {
         this.updateInt(this.findColumn(colName),x);
      }

      public void updateLong(int columnIndex, long x) throws SQLException {
         this.updateObject(columnIndex,TypeConverter.boxLong(x));
      }

      public void updateLong(String colName, long x) throws SQLException {
         this.updateLong(this.findColumn(colName),x);
      }

      public void updateNull(int columnIndex) throws SQLException {
         this.updateObject(columnIndex,null);
      }

      public void updateNull(String colName) throws SQLException {
         this.updateNull(this.findColumn(colName));
      }

      /**
       * Every typed, named and stream update in this class ends here. All of them therefore fail
       * with 139264, unless a subclass overrides this method.
       */
      public void updateObject(int columnIndex, Object x) throws SQLException {
         throw SQLState.SQLException("ResultSet is not updatable.",139264);
      }

      public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
         // Only Numbers that are not already BigDecimal are rescaled. An Integer with scale 2 goes
         // through toScaledDecimal, while a BigDecimal or a String is passed on unchanged.
         if ( x instanceof Number && !(x instanceof BigDecimal) ) {
            x=TypeConverter.toScaledDecimal(x, scale, getColumnName(columnIndex));
         }
         this.updateObject(columnIndex,x);
      }

      public void updateObject(String colName, Object x) throws SQLException {
         this.updateObject(this.findColumn(colName),x);
      }

      public void updateObject(String colName, Object x, int scale) throws SQLException {
         this.updateObject(this.findColumn(colName),x,scale);
      }

      public void updateShort(int columnIndex, short x) throws SQLException {
         this.updateObject(columnIndex,new Short(x));
      }

      public void updateShort(String colName, short x) throws SQLException {
         this.updateShort(this.findColumn(colName),x);
      }

      public void updateString(int columnIndex, String x) throws SQLException {
         this.updateObject(columnIndex,x);
      }

      public void updateString(String colName, String x) throws SQLException {
         this.updateString(this.findColumn(colName),x);
      }

      public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
          this.updateObject(columnIndex,x);
      }

      public void updateTime(String colName, java.sql.Time x) throws SQLException {
         this.updateTime(this.findColumn(colName),x);
      }

      public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
         this.updateObject(columnIndex,x);
      }

      public void updateTimestamp(String colName, java.sql.Timestamp x) throws SQLException {
         this.updateTimestamp(this.findColumn(colName),x);
      }

      public int getConcurrency() throws SQLException
      {
           // Constant. It also sets the flag that getMetaData passes to MetaDataImpl.
           return ResultSet.CONCUR_READ_ONLY;
      }

      public int getType() throws SQLException
      {
          // After deserialization this always returns TYPE_SCROLL_INSENSITIVE, because readObject
          // overwrites whatever type was stored.
          return resultSetType;
      }

      public boolean rowUpdated() throws SQLException
      {
         return false;
      }

      public boolean rowInserted() throws SQLException
      {
         return false;
      }

      public boolean rowDeleted() throws SQLException
      {
         return false;
      }

      // Implementation for interface Serializable
      // write serialible MemoryResultSet
      private void writeObject(ObjectOutputStream s) throws IOException {
         // Stream layout, in order: type int, schema name, column count, each ColumnInfo, row
         // count, then rowCount times columnCount cell values in row order. readObject reads
         // exactly this sequence, so the two methods must change together. defaultWriteObject is
         // never called, so fields such as options, closed and lastValue are not written.
         try {
            switch(getType()) {
                // TYPE_SCROLL_SENSITIVE is written as TYPE_SCROLL_INSENSITIVE. Every other type is
                // written as it is.
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                  s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                  break;
                default:
                  s.writeInt(getType());
            }// switch
            s.writeObject(getSchemaName());
            int columnCount = columns.length;
            s.writeInt(columnCount);
            for (int i = 0; i < columnCount; ++i) {
               s.writeObject(columns[i]);
            }
            //write the rows.
            int rowCount = rows.size();
            s.writeInt(rowCount);
            for (int i = 0; i < rowCount; i++) {
               // Each row is cast to Object[], and only its first columnCount cells are written
               // through SerialValues. A row shorter than columns would throw here.
               Object [] row = (Object[]) rows.get(i);
               for (int j=0; j<columnCount; j++) {
                  SerialValues.writeValue(s,row[j]);
               }
            }
         } catch(SQLException sqle) {
            // Serialization may throw only IOException, so the SQLException from getType is
            // rewrapped. Only its message is kept.
            throw new IOException(sqle.getMessage());
         }
      }

     private void readObject(ObjectInputStream s)
                    throws IOException, ClassNotFoundException {
           // This read must still happen: it consumes the stored type int so that the reads after
           // it stay aligned with the stream.
           setResultSetType(s.readInt());
           //a deserialized ResultSet is always TYPE_SCROLL_INSENSITIVE
           setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
           schemaName = (String)s.readObject();
           int columnCount = s.readInt();
           // A fresh array is sized from the stored count and filled in the same order writeObject
           // used.
           columns       = new ColumnInfo[columnCount];
           for (int i = 0; i < columnCount; ++i) {
              columns[i] = (ColumnInfo)s.readObject();
           }
           //read the rows.
           int rowCount = s.readInt();
           // The list is created with the stored row count, and each row is rebuilt as an Object[]
           // of columnCount cells.
           rows = new ObjectList(rowCount);
           for (int i = 0; i < rowCount; i++) {
               Object [] row = new Object[columnCount];
               for(int j=0; j<columnCount; j++) {
                  row[j] = SerialValues.readValue(s);
               }//end j
               rows.add((Object)row);
           }//end row
           // Deserialization does not run this class's constructor or field initializers, so
           // transient ints come back as 0. A rowPosition of 0 would claim the cursor is on row 0
           // while currentRow is null. Both values are therefore set explicitly, and the name
           // index is rebuilt from the restored columns.
           fetchDirection = ResultSet.FETCH_FORWARD;
           rowPosition = -1;  //important
           //construct it after init columns.
           columnIndex = ColumnInfo.createIndex(columns);
     }

   /**
    * Serial move cursor.
    * there're 3 cases: 1. inner; 2. before first; 3. after last
    */
   private synchronized boolean moveCursor(int step) throws SQLException
   {
      // The closed check comes first, so a closed result set fails before the position changes.
      checkNotClosed();
      // The position moves first and is normalized afterward. From row 1 of three rows, a step of
      // 5 gives 6, which becomes 3 (after last). A step of -5 gives -4, which becomes -1 (before
      // first).
      rowPosition += step;
      if (rowPosition >= 0 && rowPosition < rows.size()) {
         // currentRow caches the row array, so getters index it directly without going back to the
         // list.
         currentRow = (Object[])rows.get(rowPosition);
         return true;
      } else {
         // Any overshoot collapses to exactly -1 or size, so the next step in the other direction
         // starts from the edge. For example, previous() from past the end lands on the last row.
         if (rowPosition < 0){
            resetCursor();
         } else {
            moveToEnd();
         }
         return false;
      }
   }

   /**
    * Shared by every getter. It reads the cell from the cached row and records it for wasNull.
    */
   private Object getCurrentValue(int columnIndex) throws SQLException {
      try {
         // lastValue is updated only on a successful read. A failing call leaves the previous
         // value for wasNull.
         lastValue = currentRow[columnIndex-1];
         return lastValue;
      } catch(NullPointerException e){
         // currentRow is null before the first row, after the last, and on a fresh or deserialized
         // instance, so any getter called there ends up in this error.
         throw SQLState.SQLException("Please move the cursor to a data row first!",139264);
      } catch(ArrayIndexOutOfBoundsException e){
         // The row array is 0-based, so index 0 reads currentRow[-1]. With three columns, index 4
         // reads currentRow[3]. Both are reported as 217346.
         throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
      }
   }

    public java.sql.Array getArray(int i) throws SQLException
    {
        // No conversion is done: the cell must already be a java.sql.Array or null. Anything else
        // fails, and the message includes its class name and value.
        Object obj = getCurrentValue(i);
        if (obj == null) {
           return null;
        } else if (obj instanceof java.sql.Array) {
           return ( (java.sql.Array) obj);
        }
        throw SQLState.SQLException("Failed to get a java.sql.Array object from " + obj.getClass().getName()
              +": " + obj ,139264);
    }
    //getArray(String columnName)
    public Array getArray(String colName) throws SQLException
    {
       return getArray(findColumn(colName));
    }
    //getBlob(int i)
    public Blob getBlob(int columnIndex) throws SQLException
    {
          return TypeConverter.toBlob(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    public Blob getBlob(String colName) throws SQLException
    {
        return getBlob(findColumn(colName));
    }

    //getCharacterStream(int columnIndex)
    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        return TypeConverter.toCharacterStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    //getCharacterStream(String colName)
    public java.io.Reader getCharacterStream(String colName) throws SQLException {
        return getCharacterStream(findColumn(colName));
    }


   /**
    * getClob(int i)
    */
   public Clob getClob(int columnIndex) throws SQLException
    {
       return TypeConverter.toClob(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    public Clob getClob(String colName) throws SQLException
    {
        return getClob(findColumn(colName));
    }

    /**
     * Same rule as getArray: null and existing Ref instances pass through, and every other value
     * is rejected.
     */
    public Ref getRef(int i) throws SQLException {
        Object value = getCurrentValue(i);
        if(value == null) {
            return null;
        }
        if(value instanceof Ref) {
            return (Ref)value;
        }
        throw SQLState.SQLException("Failed to get a java.sql.Ref value  from " + value.getClass().getName()
              +": " + value ,139264);
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    /*********** Map and URL overloaded methods     *************/
    public Object getObject(int i, Map map) throws SQLException
    {
        // Only type name is supported
        String typeName = getColumn(i).getTypeName();
        // The map is checked only for the column's type name as a key. The mapped class is not
        // used, and the value comes from getObject(i).
        if(map.containsKey(typeName)) { //if the map contain the type, return it directly
            return getObject(i);
        }else
            throw SQLState.SQLException("No type mapping defined for" + typeName + " data type.",139264);
    }

    public Object getObject(String colName, Map map) throws SQLException
    {
        return getObject(findColumn(colName), map);
    }

    public URL getURL(int columnIndex) throws SQLException
    {
          return TypeConverter.toURL(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    public URL getURL(String columnName) throws SQLException
    {
        return getURL(findColumn(columnName));
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        this.updateObject(columnIndex,x);
    }

    public void updateRef(String colName, Ref x) throws SQLException
    {
        updateRef(findColumn(colName), x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        this.updateObject(columnIndex,x);
    }

    public void updateBlob(String colName, Blob x) throws SQLException {
        updateBlob(findColumn(colName), x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        this.updateObject(columnIndex,x);
    }
    public void updateClob(String colName, Clob x) throws SQLException
    {
        updateClob(findColumn(colName), x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        this.updateObject(columnIndex,x);
    }

    public void updateArray(String colName, Array x) throws SQLException {
        updateArray(findColumn(colName), x);
    }

    /*********** JDBC 4 methods *************/
    public boolean isClosed() throws SQLException {
        // Reflects only the flag set by close().
        return closed;
    }

    public int getHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * Chooses a getter or converter by the requested class, then checks the result against that
     * class. Requesting UUID.class falls through to getObject; if that returns a String, the
     * isInstance check raises 139264.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == Integer.class) {
            value = TypeConverter.toIntegerObject(getCurrentValue(columnIndex), getColumnName(columnIndex));
        } else if (type == Long.class) {
            value = TypeConverter.toLongObject(getCurrentValue(columnIndex), getColumnName(columnIndex));
        } else if (type == Double.class) {
            value = TypeConverter.toDoubleObject(getCurrentValue(columnIndex), getColumnName(columnIndex));
        } else if (type == Short.class) {
            // These four types box a primitive getter result, so the null test comes first. That
            // keeps a SQL NULL as Java null instead of a boxed value.
            value = getCurrentValue(columnIndex) == null ? null : new Short(getShort(columnIndex));
        } else if (type == Byte.class) {
            value = getCurrentValue(columnIndex) == null ? null : new Byte(getByte(columnIndex));
        } else if (type == Float.class) {
            value = getCurrentValue(columnIndex) == null ? null : new Float(getFloat(columnIndex));
        } else if (type == Boolean.class) {
            value = getCurrentValue(columnIndex) == null ? null : Boolean.valueOf(getBoolean(columnIndex));
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == byte[].class) {
            value = getBytes(columnIndex);
        } else if (type == java.sql.Date.class) {
            value = getDate(columnIndex);
        } else if (type == java.sql.Time.class) {
            value = getTime(columnIndex);
        } else if (type == java.sql.Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else if (type == Blob.class) {
            value = getBlob(columnIndex);
        } else if (type == Clob.class) {
            value = getClob(columnIndex);
        } else if (type == URL.class) {
            value = getURL(columnIndex);
        } else {
            value = getObject(columnIndex);
        }
        // A null value skips the check, and type.cast(null) returns null for every requested type.
        if (value != null && !type.isInstance(value)) {
            throw SQLState.SQLException("Failed to convert " + value.getClass().getName() + " to " + type.getName(), 139264);
        }
        return type.cast(value);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    /**
     * National-character variants reuse the plain getters. Stored strings are returned the same
     * way whether or not the column is national.
     */
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        // This, getRowId and getSQLXML always throw SQLFeatureNotSupportedException. Their name
        // overloads resolve the name first, so an unknown name is reported as an invalid column
        // instead.
        throw new java.sql.SQLFeatureNotSupportedException("NClob values are not supported");
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    /**
     * These one-line JDBC 4 update variants all funnel into updateObject(int, Object). Unlike the
     * int-length stream overloads, they pass the stream or reader object along without reading
     * from it.
     */
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { updateRowId(findColumn(columnLabel), x); }
    public void updateNString(int columnIndex, String x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNString(String columnLabel, String x) throws SQLException { updateNString(findColumn(columnLabel), x); }
    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException { updateNClob(findColumn(columnLabel), x); }
    public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException { updateNClob(findColumn(columnLabel), x, length); }
    public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException { updateNClob(findColumn(columnLabel), x); }
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { updateSQLXML(findColumn(columnLabel), x); }
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { updateNCharacterStream(findColumn(columnLabel), x, length); }
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { updateNCharacterStream(findColumn(columnLabel), x); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { updateAsciiStream(findColumn(columnLabel), x, length); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { updateAsciiStream(findColumn(columnLabel), x); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { updateBinaryStream(findColumn(columnLabel), x, length); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { updateBinaryStream(findColumn(columnLabel), x); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { updateCharacterStream(findColumn(columnLabel), x, length); }
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { updateCharacterStream(findColumn(columnLabel), x); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { updateBlob(findColumn(columnLabel), x, length); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { updateBlob(findColumn(columnLabel), x); }
    public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException { updateClob(findColumn(columnLabel), x, length); }
    public void updateClob(int columnIndex, java.io.Reader x) throws SQLException { this.updateObject(columnIndex, x); }
    public void updateClob(String columnLabel, java.io.Reader x) throws SQLException { updateClob(findColumn(columnLabel), x); }

    /**
     * Only unwraps to this object itself. Any class or interface that this instance implements is
     * returned by cast, and every other request fails with 139264.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
    }

    /**
     * Consistent with unwrap: true exactly when unwrap would return this object instead of
     * throwing.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
