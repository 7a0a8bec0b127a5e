/*
 * Implements a JDBC ResultSet whose rows come from a RemoteClient. Cursor moves either step
 * through a local row cache (next, previous and relative via moveCursor) or jump to an absolute
 * position (first, last, absolute, beforeFirst, afterLast, refreshRow and deleteRow via seekRow),
 * and a jump leaves at most one row cached. Typed getters read the cursor row from rowCache
 * through getColumnValue, which records the raw value for wasNull, and convert it with
 * ValueConverter or SqlTypeUtil. Update methods funnel into updateObject(int, Object), which flags
 * the column in updatedColumns and stores the value in updateValues until updateRow or insertRow
 * passes both arrays to the RemoteClient and rereads the row. Methods taking a column name resolve
 * it with findColumn and delegate to the 1-based index overload.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.AbstractJsonNode;
import com.dorlafen.sql.ResultColumn;
import com.dorlafen.sql.ResultSetMetaDataImpl;
import com.dorlafen.sql.SqlTypeUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Scrollable ResultSet over the rows of a result set the server keeps open (its RemoteClient). Rows are read into rowCache. cacheOffset indexes the
 * cursor row inside that cache, and rowIndex counts the cursor row from 0 across the whole result,
 * so getRow() is rowIndex + 1. A CONCUR_UPDATABLE result holds one row at a time. Its pending
 * column changes collect in updatedColumns and updateValues until updateRow or insertRow hands
 * them to the RowSource.
 */
public class RemoteResultSet implements ResultSet {

	  // transient fields
	   private transient ObjectIntHashMap columnMap = null;
	   /**
	    * Owning statement. It supplies the default Calendar for the date, time and timestamp
	    * getters and the Connection for getHoldability, and getStatement returns it. When it is
	    * null, getCalendar returns null and getHoldability falls back to HOLD_CURSORS_OVER_COMMIT.
	    */
	   private transient SocketDriverStatement statement = null;
	   /**
	    * Turned on by updateObject once a column has a pending value, and turned off by
	    * clearUpdates. While it is false, updateRow returns without contacting the RemoteClient
	    * and clearUpdates leaves the arrays alone.
	    */
	   private transient boolean updatable;
	   /**
	    * One flag per column, indexed from 0. It is allocated only for CONCUR_UPDATABLE results
	    * and stays null otherwise. updateObject turns the resulting NullPointerException into the
	    * "not updatable" SQLException.
	    */
	   private transient boolean[] updatedColumns = null;
	   /**
	    * Pending values, indexed like updatedColumns but one slot longer than the column count.
	    * updateRow and insertRow pass the whole array to the RemoteClient.
	    */
	   private transient Object[] updateValues = null;
	   /**
	    * Number of rows that moveCursor requests on a forward refetch. The constructor makes it 10
	    * when given zero or less, and 1 for CONCUR_UPDATABLE results, so such a result never
	    * caches more than the row being edited.
	    */
	   private transient int fetchSize;
	   /**
	    * Rows from the last fetch or seek, each an array of column values read 0-based by
	    * getColumnValue. It is null before the first move and empty when a move or seek lands
	    * where there is no row.
	    */
	   private transient Object[][] rowCache = null; // Row cache
	   /**
	    * Cursor position across the whole result. It starts at -1, meaning before the first row,
	    * so getRow() returns 0 until the cursor moves.
	    */
	   private transient int rowIndex = -1; // 0 based
	   /**
	    * Index of the cursor row inside rowCache. moveCursor may push it outside the cache to
	    * trigger a refetch, and Integer.MIN_VALUE marks the insert row.
	    */
	   private transient int cacheOffset = 0; // Current offset within cache
	   /**
	    * Starts at -1 and is written only by moveToInsertRow. restoreInsertRow copies it back into
	    * cacheOffset.
	    */
	   private transient int savedRow = -1;
	   // Cache offset saved while on the insert row
	   private transient int fetchDirection = FETCH_FORWARD;
	   
	   /**
	    * All fetching, positioning, row edits, warnings and row-state queries go through this
	    * client, and close() closes it.
	    */
	   private RemoteClient rowSource;
	   /**
	    * Supplies the column descriptors, the concurrency and the cursor name. The column count
	    * sizes the update arrays and the name index.
	    */
	   private ResultInfo resultInfo;
	   
	   /**
	    * Reported by getType and checked by setFetchDirection. It stays scroll-insensitive unless
	    * setResultType changes it, and cursor movement never reads it.
	    */
	   private int resultType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	   /**
	    * Raw value from the most recent successful getColumnValue on any column. wasNull tests
	    * only this field.
	    */
	   private Object lastValue = null;
	   /**
	    * Set once by close(). After that, further close() calls return at once and isClosed
	    * reports true.
	    */
	   private boolean closed = false;
	   
	   
	   /**
	    * @return the calendar of the owning statement, or null if there is no statement.
	    */
	public Calendar getCalendar(){
	      // The Calendar returned here is what the getDate, getTime and getTimestamp overloads
	      // without a calendar pass on, null included.
	      if (null != statement){
	         return statement.getCalendar();
	      }else{
	         return null;
	      }
	   }

	   /**
	    * A fetch size of zero or less becomes 10. For CONCUR_UPDATABLE results it is forced to 1
	    * and the update arrays are sized from info.columns.
	    */
	   RemoteResultSet(RemoteClient rs, SocketDriverStatement statement, ResultInfo info, int fetchSize) throws SQLException {
	      this.rowSource = rs;
	      this.statement = statement;
	      resultInfo = info;
	      this.fetchSize = fetchSize;
	      if (this.fetchSize <= 0) {
	         this.fetchSize = 10;
	      }
	      // getConcurrency reads resultInfo.concurrency, so resultInfo must be assigned above
	      // before this test runs.
	      if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
	         this.fetchSize = 1;
	         updatedColumns = new boolean[info.columns.length];
	         updateValues = new Object[info.columns.length + 1];
	      }

	      // Builds the map that findColumn searches, keyed by column name and holding 0-based
	      // positions.
	      columnMap = ResultColumn.buildIndex(info.columns);
	   }
	   
	/**
	 * This only changes what getType reports and what setFetchDirection checks. Neither moveCursor
	 * nor seekRow consults it.
	 */
	protected void setResultType(int resultSetType){
	      this.resultType = resultSetType;
	   }
	   
	   /**
	    * Reads 1-based column i of the cached cursor row. Errors are sorted by the runtime
	    * exception they raise. A null cache or a null row means no row was fetched yet. An index
	    * failure is blamed on the column only when cacheOffset lies inside the cache. Otherwise
	    * the cursor is off the rows, for example after next() returned false (empty cache, offset
	    * 0) or on the insert row (offset Integer.MIN_VALUE).
	    */
	   private Object getColumnValue(int i) throws SQLException {
	        try{
	            // lastValue changes only when the read succeeds, so after a failed read wasNull
	            // still describes the previous value.
	            lastValue = rowCache[cacheOffset][i - 1];
	            return lastValue;
	        }catch(NullPointerException e)
	        {
	            throw SqlErrors.create("Please move the cursor to a data row first!", 139264);
	        }
	        catch(ArrayIndexOutOfBoundsException e)
	        {
	            // With the row offset in range, the column index must be what overflowed. For
	            // example, column 0 gives index -1 and column 5 of a 4-column row gives index 4,
	            // and both report an invalid column index.
	            if(cacheOffset >= 0 && cacheOffset < rowCache.length)
	                throw SqlErrors.create("Invalid column index: " + i, 217346);
	            else
	                throw SqlErrors.create("Please move the cursor to a data row first!", 139264);
	        }
	    }
	   
	   
	   /**
	    * Moves the cursor by moveBy rows and refetches only when the new offset leaves the cache.
	    * If more than one row is cached, offset is length - 1 for forward and backward moves
	    * alike, and the fetch starts at cacheOffset minus offset. With 10 cached rows,
	    * next() from offset 9 gives cacheOffset 10, offset 9 and fetchRows(1, 10). With one row
	    * cached or no cache yet, offset stays 0, so next() asks for fetchRows(1, fetchSize) and
	    * previous() asks for fetchRows(-1, 1). Backward moves always fetch a single row.
	    */
	   private synchronized boolean moveCursor(int moveBy) throws SQLException {
		      // The offset moves first so the range test sees the target position. relative(0) on
		      // a cached row therefore needs no fetch.
		      cacheOffset += moveBy;
		      // A refetch happens on the first move, when there is no cache yet, or whenever the
		      // target offset falls outside the cached rows, including an empty cache where every
		      // offset is out of range.
		      if (rowCache == null || cacheOffset < 0 || cacheOffset >= rowCache.length) {
		         int offset = 0;
		         if (rowCache != null && rowCache.length > 1) {
		            offset = rowCache.length - 1;
		         }

		         // Example of a forward jump past the window: relative(3) at offset 8 of 10 cached
		         // rows gives cacheOffset 11 and offset 9, so this calls fetchRows(2, fetchSize).
		         // A target offset that is still negative asks for a single row.
		         rowCache = rowSource.fetchRows(cacheOffset - offset, (cacheOffset >= 0) ? fetchSize : 1);
		         // After any refetch, the cursor row is the first row returned, whichever
		         // direction the move went.
		         cacheOffset = 0;
		      }

		      // rowIndex follows the move even when no row came back. After next() runs past the
		      // last of 5 rows, getRow() reports 6.
		      rowIndex += moveBy;
		      // A move inside the cache returns true without contacting the RemoteClient. An empty
		      // fetch means the cursor has left the rows.
		      return (rowCache.length > 0);
		   }
	   
	   /**
	    * Positions the RemoteClient absolutely and rebuilds rowCache as a one-row cache holding
	    * its current row, or as an empty cache when there is no row there. A count of 0 resets to
	    * before the first row and returns false. A positive count is a 1-based row number, and for
	    * a negative count rowIndex is taken from the end. With 20 rows, a successful seekRow(-3)
	    * sets rowIndex to 20 + -3 = 17, so getRow() returns 18.
	    */
	   private synchronized boolean seekRow(int count) throws SQLException {
		      boolean result;
		      if (count == 0) {
		         result = false;
		         // Position 0 never asks moveTo. It resets the RemoteClient and puts rowIndex back
		         // at -1.
		         rowSource.reset();
		         rowIndex = -1;
		      } else {
		         result = rowSource.moveTo(count);
		         if (result) {
		            rowIndex = (count > 0) ? count - 1 : getRowCount() + count;
		         } else { // absolute(n) arrived at the end of rowset
		            // When the move fails, rowIndex becomes the last row's index whatever count
		            // was, so getRow() then equals the row count.
		            rowIndex = getRowCount() - 1;
		         }
		      }
		      // Every seek leaves the cursor at offset 0. This also replaces the Integer.MIN_VALUE
		      // insert-row marker without restoring savedRow.
		      cacheOffset = 0;

		      if (result) {
		         // The one-slot array is reused when the cache already has that shape, so repeated
		         // seeks allocate only when coming from a multi-row, empty or missing cache.
		         if (rowCache == null || rowCache.length != 1) {
		            rowCache = new Object[1][];
		         }
		         rowCache[0] = rowSource.currentRowValues();
		      } else { // Invalid row position
		         // With an empty cache, getColumnValue reports that the cursor is not on a row,
		         // and the next moveCursor refetches because every offset is out of range.
		         rowCache = new Object[0][];
		      }

		      return (result);
		   }

		   /**
		    * Re-seeks to getRow() when the cache is null or holds more than one row, and leaves a
		    * one-row or empty cache as it is. This makes the RemoteClient's position agree with
		    * rowIndex before a row query or edit. For example, after next() fetched 10 rows and
		    * three more next() calls moved within them, getRow() is 4 and seekRow(4) reloads just
		    * that row. With no cache, getRow() is 0 and the seek is a reset.
		    */
		   private void refreshCurrentRow() throws SQLException {
		      if (rowCache == null || rowCache.length > 1) {
		         seekRow(getRow());
		      }
		   }

		   private int getRowCount() throws SQLException {
		      // Asked of the RemoteClient on each call. seekRow uses it to turn a negative
		      // position, or a failed move, into a rowIndex.
		      return rowSource.rowTotal();
		   }

		   private String getColumnName(int i) throws SQLException {
		      // Takes a 1-based index and reads getCatalogName of that column descriptor. The
		      // getters read the value first in their argument lists, so a bad index is reported
		      // by getColumnValue before this array access runs.
		      return resultInfo.columns[i - 1].getCatalogName();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
		 */
		public BigDecimal getBigDecimal(String colname, int scale) throws SQLException {
		      // Name lookup happens before any row access, so an unknown name fails even when the
		      // cursor is on no row.
		      int i = findColumn(colname);
		      return getBigDecimal(i, scale);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBigDecimal(int, int)
		 */
		public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		      // A negative scale is rejected before the cursor row is read, so this error wins
		      // even when no row is current.
		      if(scale < 0)
		         throw SqlErrors.create("The scale value of ResultSet.getBigDecimal should >=0", 139299);
		      // The scaling itself is done by ValueConverter on the raw cached object.
		      return ValueConverter.toScaledBigDecimal(getColumnValue(columnIndex), scale, getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getUnicodeStream(int)
		 */
		public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		      // Unicode streams are produced by the same conversion as ASCII streams. No separate
		      // character handling happens here.
		      return getAsciiStream(columnIndex);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
		 */
		public InputStream getUnicodeStream(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getUnicodeStream(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getMetaData()
		 */
		public ResultSetMetaData getMetaData() throws SQLException {
		      // The flag passed is true for every concurrency other than CONCUR_UPDATABLE. A new
		      // metadata object is built on each call from the same column descriptors.
		      return new ResultSetMetaDataImpl(getConcurrency() != CONCUR_UPDATABLE, resultInfo.columns);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#findColumn(java.lang.String)
		 */
		public int findColumn(String colname) throws SQLException {
		      // The map holds 0-based positions, and a negative result means the name is absent.
		      int i = columnMap.get(colname);
		      if (i < 0) {
		         throw SqlErrors.create("Invalid column name: " + colname, 213249);
		      } else {
		         // Converts to JDBC's 1-based numbering, so the first column's stored 0 comes back
		         // as 1.
		         return i + 1;
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getAsciiStream(int)
		 */
		public InputStream getAsciiStream(int columnIndex) throws SQLException {
		      return SqlTypeUtil.toInputStream(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
		 */
		public InputStream getAsciiStream(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getAsciiStream(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBigDecimal(int)
		 */
		public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		      // Unlike the scaled overload above, no scale check or scale argument applies.
		      // ValueConverter gets only the value and the column name.
		      return ValueConverter.toBigDecimal(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
		 */
		public BigDecimal getBigDecimal(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getBigDecimal(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBinaryStream(int)
		 */
		public InputStream getBinaryStream(int columnIndex) throws SQLException {
		      return ValueConverter.toInputStream(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
		 */
		public InputStream getBinaryStream(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getBinaryStream(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBoolean(int)
		 */
		public boolean getBoolean(int columnIndex) throws SQLException {
		      return ValueConverter.toBoolean(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBoolean(java.lang.String)
		 */
		public boolean getBoolean(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getBoolean(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getByte(int)
		 */
		public byte getByte(int columnIndex) throws SQLException {
		      return ValueConverter.toByte(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getByte(java.lang.String)
		 */
		public byte getByte(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getByte(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBytes(int)
		 */
		public byte[] getBytes(int columnIndex) throws SQLException {
		      return ValueConverter.toBytes(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBytes(java.lang.String)
		 */
		public byte[] getBytes(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getBytes(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDate(int)
		 */
		public Date getDate(int columnIndex) throws SQLException {
		      // Uses the statement's Calendar, null when there is no statement, and the calendar
		      // overload passes it on unchanged.
		      return getDate(columnIndex, getCalendar());
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDate(java.lang.String)
		 */
		public Date getDate(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getDate(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDouble(int)
		 */
		public double getDouble(int columnIndex) throws SQLException {
		      return ValueConverter.toDoubleWithFormats(getColumnValue(columnIndex), getColumnName(columnIndex), null);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDouble(java.lang.String)
		 */
		public double getDouble(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getDouble(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getFloat(int)
		 */
		public float getFloat(int columnIndex) throws SQLException {
		      return ValueConverter.toFloat(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getFloat(java.lang.String)
		 */
		public float getFloat(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getFloat(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getInt(int)
		 */
		public int getInt(int columnIndex) throws SQLException {
		      return ValueConverter.toInt(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getInt(java.lang.String)
		 */
		public int getInt(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getInt(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getLong(int)
		 */
		public long getLong(int columnIndex) throws SQLException {
		      return ValueConverter.toLong(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getLong(java.lang.String)
		 */
		public long getLong(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getLong(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getObject(int)
		 */
		public Object getObject(int columnIndex) throws SQLException {
		      // The cached object is returned without conversion, so its Java type is whatever the
		      // RemoteClient put in the row.
		      return getColumnValue(columnIndex);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getObject(java.lang.String)
		 */
		public Object getObject(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getObject(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getShort(int)
		 */
		public short getShort(int columnIndex) throws SQLException {
		      return ValueConverter.toShort(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getShort(java.lang.String)
		 */
		public short getShort(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getShort(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getString(int)
		 */
		public String getString(int columnIndex) throws SQLException {
		      return ValueConverter.toStringValue(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getString(java.lang.String)
		 */
		public String getString(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getString(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTime(int)
		 */
		public Time getTime(int columnIndex) throws SQLException {
		      // Same calendar rule as getDate(int): the statement's Calendar, or null.
		      return getTime(columnIndex, getCalendar());
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTime(java.lang.String)
		 */
		public Time getTime(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getTime(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
		 */
		public Time getTime(String colname, Calendar cal) throws SQLException {
		      int i = findColumn(colname);
		      return getTime(i, cal);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTimestamp(int)
		 */
		public Timestamp getTimestamp(int columnIndex) throws SQLException {
		      // Same calendar rule as getDate(int): the statement's Calendar, or null.
		      return getTimestamp(columnIndex, getCalendar());
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTimestamp(java.lang.String)
		 */
		public Timestamp getTimestamp(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getTimestamp(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
		 */
		public Timestamp getTimestamp(String colname, Calendar cal) throws SQLException {
		      int i = findColumn(colname);
		      return getTimestamp(i, cal);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#close()
		 */
		public void close() throws SQLException {
		      if (!closed) {
		         // The flag is set before the RemoteClient is closed, so a second close() returns
		         // at once even if the first call threw.
		         closed = true;
		         SQLException ex = null;
		         rowSource.close();
		         if (ex != null) {
		            throw ex;
		         }
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#isClosed()
		 */
		public boolean isClosed() throws SQLException {
		      return closed; 
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#wasNull()
		 */
		public boolean wasNull() throws SQLException {
		      // Only the raw cached object is tested. A column whose value converts to 0 or false
		      // still reports false here unless the object itself was null.
		      return (lastValue == null);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getCursorName()
		 */
		public String getCursorName() throws SQLException {
			// The name comes only from resultInfo, and a null name raises an SQLException instead
			// of returning null.
			if(resultInfo.cursorName != null)
			      return resultInfo.cursorName;
			else
			   throw SqlErrors.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);	
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getWarnings()
		 */
		public SQLWarning getWarnings() throws SQLException {
		      // Warnings live in the RemoteClient, and clearWarnings below also goes there.
		      return rowSource.warnings();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#clearWarnings()
		 */
		public void clearWarnings() throws SQLException {
		      rowSource.clearWarnings();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#next()
		 */
		public synchronized boolean next() throws SQLException {
		    // moveCursor is synchronized on the same object, so this lock is simply re-entered.
		    return moveCursor(1);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getConcurrency()
		 */
		public int getConcurrency() throws SQLException {
			// Concurrency is fixed by resultInfo. The constructor, setFetchSize, getMetaData and
			// moveToInsertRow all branch on it.
			return resultInfo.concurrency;
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
		 */
		public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		      // The calendar is passed as given, null included, with true as the last argument, as
		      // in the time and timestamp getters below.
		      return ValueConverter.toDateWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex), null, true);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
		 */
		public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		      return ValueConverter.toTimeWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex), null,  true);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
		 */
		public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		      return ValueConverter.toTimestampWithCalendar(getColumnValue(columnIndex), cal, getColumnName(columnIndex), null,  true);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
		 */
		public Date getDate(String colname, Calendar cal) throws SQLException {
		      int i = findColumn(colname);
		      return getDate(i, cal);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getCharacterStream(int)
		 */
		public Reader getCharacterStream(int columnIndex) throws SQLException {
		      // Character streams come from SqlTypeUtil, the same helper used for ASCII streams,
		      // Blob, Clob, NClob and URL values.
		      return SqlTypeUtil.toCharacterStream(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
		 */
		public Reader getCharacterStream(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getCharacterStream(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getArray(int)
		 */
		public Array getArray(int columnIndex) throws SQLException {
		      Object value = getColumnValue(columnIndex);
		      // A null column value comes back as a null Array. Any other non-Array object raises
		      // an error naming its class and value.
		      if (value == null || value instanceof Array)
		         return (Array) value;
		      else
		         throw SqlErrors.create("Failed to get a java.sql.Array object from " + value.getClass().getName() + ": " + value,
		               139264);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getArray(java.lang.String)
		 */
		public Array getArray(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getArray(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBlob(int)
		 */
		public Blob getBlob(int columnIndex) throws SQLException {
		      return SqlTypeUtil.toBlob(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getBlob(java.lang.String)
		 */
		public Blob getBlob(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getBlob(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getClob(int)
		 */
		public Clob getClob(int columnIndex) throws SQLException {
		      return SqlTypeUtil.toClob(getColumnValue(columnIndex), getColumnName(columnIndex));
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getClob(java.lang.String)
		 */
		public Clob getClob(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getClob(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getRef(int)
		 */
		public Ref getRef(int columnIndex) throws SQLException {
		      Object value = getColumnValue(columnIndex);
		      // Same rule as getArray: null passes, a Ref is returned as is, and any other type is
		      // an error naming its class.
		      if (value == null || value instanceof Ref)
		         return (Ref) value;
		      else
		         throw SqlErrors.create("Failed to get a java.sql.Ref value  from " + value.getClass().getName() + ": " + value,
		               139264);
		   }
		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getRef(java.lang.String)
		 */
		public Ref getRef(String colname) throws SQLException {
		      int i = findColumn(colname);
		      return getRef(i);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getObject(int, java.util.Map)
		 */
		public Object getObject(int columnIndex, Map<String,Class<?>> map) throws SQLException {
		   // The type map is ignored, and the cached object is returned as getObject(int) does.
		   return getColumnValue(columnIndex);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
		 */
		public Object getObject(String colname, Map<String,Class<?>> map) throws SQLException {
		      int i = findColumn(colname);
		      return getObject(i,map);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#setFetchDirection(int)
		 */
		public void setFetchDirection(int direction) throws SQLException {
		      // For a forward-only result only FETCH_FORWARD gets past this check. Because the
		      // check reads resultType, it follows setResultType.
		      if ((resultType == ResultSet.TYPE_FORWARD_ONLY) && !(direction == ResultSet.FETCH_FORWARD)) {
		         throw SqlErrors.create("the result set type is TYPE_FORWARD_ONLY.", 139299);
		      }
		      switch (direction) {
		      case FETCH_FORWARD:
		      case FETCH_REVERSE:
		      case FETCH_UNKNOWN:
		         // Every accepted direction is stored as FETCH_FORWARD, so getFetchDirection
		         // reports FETCH_FORWARD after any successful call. Cursor movement never reads
		         // this field.
		         fetchDirection = FETCH_FORWARD;
		         break;
		      default:
		         throw SqlErrors.create("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE " +
		               "or ResultSet.FETCH_UNKNOWN", 139299);
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getFetchDirection()
		 */
		public int getFetchDirection() throws SQLException {
		      return fetchDirection;
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#setFetchSize(int)
		 */
		public void setFetchSize(int rows) throws SQLException {
		      // A size of zero or less is ignored and the old size is kept. An updatable result
		      // stays at 1 whatever is asked. A new size takes effect at the next refetch in
		      // moveCursor and does not change the current cache.
		      if (rows > 0) {
		         fetchSize = rows;
		         if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
		            fetchSize = 1;
		         }
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getFetchSize()
		 */
		public int getFetchSize() throws SQLException {
		      return fetchSize;
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#insertRow()
		 */
		public void insertRow() throws SQLException {
		      // The whole updateValues array is sent as it stands. Afterwards a null or multi-row
		      // cache is replaced by a re-seek to getRow().
		      rowSource.insertRow(updateValues);
			  refreshCurrentRow();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#deleteRow()
		 */
		public void deleteRow() throws SQLException {
		      // After the delete, the cursor is re-seeked to the same row number, so the cache
		      // then holds whatever row the RemoteClient finds there, or none.
		      rowSource.deleteCurrentRow();
		      seekRow(getRow());
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#refreshRow()
		 */
		public void refreshRow() throws SQLException {
		      // Rereads the current row by seeking to its number. This also drops any multi-row
		      // cache, so later moves start from a one-row window.
		      seekRow(getRow());
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#updateRow()
		 */
		public void updateRow() throws SQLException {
		      // With no pending change, updateRow returns without contacting the RemoteClient.
		      if (updatable) {
		         // The RemoteClient must stand on the cursor row before updateCurrentRow applies
		         // the flagged columns.
		         refreshCurrentRow();
		         rowSource.updateCurrentRow(updatedColumns, updateValues);
		         // Reached only when updateCurrentRow returns normally. If it throws, the pending
		         // values stay in place.
		         clearUpdates();
		         // The re-seek loads the row as it reads after the update.
		         seekRow(getRow());
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#cancelRowUpdates()
		 */
		public void cancelRowUpdates() throws SQLException {
		      // Integer.MIN_VALUE in cacheOffset is the insert-row marker set by moveToInsertRow.
		      // On any other position the pending values are dropped.
		      if (cacheOffset == Integer.MIN_VALUE) {
		         throw SqlErrors.create("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
		      } else {
		         clearUpdates();
		      }
		   }

		   /**
		    * Runs only while updatable is true. The flag is turned off before the loop, and only
		    * flagged slots are reset, so every other slot of updateValues keeps its value.
		    */
		   private void clearUpdates() throws SQLException {
		      if (updatable) {
		         updatable = false;
		         try {
		            for (int i = 0; i < updatedColumns.length; i++) {
		               if (updatedColumns[i]) {
		                  updatedColumns[i] = false;
		                  updateValues[i] = null;
		               }
		            }
		         } catch (NullPointerException e) { // Not updatable.
		            throw SqlErrors.create("ResultSet is not updatable.", 139264);
		         }
		      }
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#moveToInsertRow()
		 */
		public void moveToInsertRow() throws SQLException{
		      // Read-only results are rejected. A second call while already on the insert row
		      // returns early and keeps the first saved offset.
		      if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) { // Read only.
		         throw SqlErrors.create("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
		      } else if (cacheOffset == Integer.MIN_VALUE) { // Already on the insert row.
		         return;
		      } else {
		         // Warnings and pending edits of the current row are cleared before the switch.
		         // cancelRowUpdates sees a normal offset here because the insert-row case returned
		         // above.
		         clearWarnings();
		         cancelRowUpdates();
		         // The offset is saved first so that moveToCurrentRow can bring the cursor back to
		         // the same cached row.
		         savedRow = cacheOffset;
		         cacheOffset = Integer.MIN_VALUE;
		      }

		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#moveToCurrentRow()
		 */
		public void moveToCurrentRow() throws SQLException {
		      // For other concurrencies the call does nothing.
		      if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
		         restoreInsertRow();
		      }
		   }

		   /**
		    * Restores the saved offset only when on the insert row, then drops pending values
		    * either way. moveToCurrentRow therefore also discards edits made on an ordinary row.
		    */
		   private void restoreInsertRow() throws SQLException {
		      if (cacheOffset == Integer.MIN_VALUE) {
		         cacheOffset = savedRow;
		      }
		      clearUpdates();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getStatement()
		 */
		public Statement getStatement() throws SQLException {
		      return statement;
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#isBeforeFirst()
		 */
		public boolean isBeforeFirst() throws SQLException {
		      // Each position test first re-seeks when a multi-row cache is present, because moves
		      // served from the cache do not move the RemoteClient. Several next() calls inside
		      // one window are an example.
		      refreshCurrentRow();
		      return rowSource.isBeforeFirst();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#isAfterLast()
		 */
		public boolean isAfterLast() throws SQLException {
		      // Same re-seek as isBeforeFirst, so the answer describes the cursor row rather than
		      // the end of the last fetched window.
		      refreshCurrentRow();
		      return rowSource.isAfterLast();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#isFirst()
		 */
		public boolean isFirst() throws SQLException {
		      refreshCurrentRow();
		      return rowSource.isFirst();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#isLast()
		 */
		public boolean isLast() throws SQLException {
		      refreshCurrentRow();
		      return rowSource.isLast();
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#beforeFirst()
		 */
		public void beforeFirst() throws SQLException {
		      // seekRow treats position 0 as a reset: rowIndex becomes -1, the cache becomes empty
		      // and the result is false.
		      seekRow(0);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#afterLast()
		 */
		public void afterLast() throws SQLException {
		      // Integer.MAX_VALUE is passed as a row number beyond any real row. If moveTo fails
		      // there, seekRow sets rowIndex to the last index.
		      seekRow(Integer.MAX_VALUE);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#first()
		 */
		public boolean first() throws SQLException {
		      // On success rowIndex becomes 0, so getRow() reports 1.
		      return seekRow(1);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#getRow()
		 */
		public int getRow() throws SQLException {
		      // Derived only from rowIndex, which moveCursor and seekRow keep up to date. Before
		      // any move it is 0.
		      return rowIndex + 1;
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#last()
		 */
		public boolean last() throws SQLException {
		      // -1 addresses the last row, so with 20 rows a successful call sets rowIndex to 19.
		      return seekRow(-1);
		   }

		   /* (non-Javadoc)
		 * @see java.sql.ResultSet#absolute(int)
		 */
		public boolean absolute(int row) throws SQLException {
		      // Positive, negative and zero rows all go to seekRow, which treats 0 as beforeFirst.
		      return seekRow(row);
		   }
	   
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#previous()
	 */
	public boolean previous() throws SQLException {
	      // From the first cached row, the target offset -1 is out of range, and moveCursor
	      // fetches one row.
	      return moveCursor(-1);
	   }
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#relative(int)
	 */
	public boolean relative(int rows) throws SQLException {
	      // Uses the cached window rather than an absolute seek. relative(2) at offset 3 of 10
	      // cached rows moves to offset 5 without a fetch.
	      return moveCursor(rows);
	   }

	      /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
	      // length must not be negative here, since it sizes the array; the no-length overload
	      // avoids this path. length bytes are read until filled or the stream ends.
	      byte[] data = new byte[length];
	      try{
	         int off = 0;
	         // Loops because one read may return fewer bytes than asked. It stops at length bytes
	         // or when read returns 0 or -1, and unfilled slots stay zero, so a 10-byte request on
	         // a 6-byte stream yields 6 data bytes followed by 4 zeros.
	         for (int n; off < length && (n = x.read(data, off, length - off)) > 0;) off += n;
	      }catch(java.io.IOException e){
	         // I/O failures surface as an SQLException from SqlErrors.wrap, and nothing is queued.
	         throw SqlErrors.wrap(e, 139264);
	      }
	      // The pending value is the byte[] itself, not the stream.
	      updateObject(columnIndex, data);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
	 */
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
	      int columnIndex = findColumn(columnName);
	      updateAsciiStream(columnIndex, x, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal)
	 */
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
	      updateBigDecimal(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
	      byte[] data;
	      try{
	         if (length < 0) {
	            // Unknown length: read the stream to its end.
	            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
	            // The stream is read in 8192-byte chunks until read returns -1, so it is fully
	            // consumed before the value is queued.
	            byte[] buffer = new byte[8192];
	            int n;
	            while ((n = x.read(buffer)) != -1) {
	               out.write(buffer, 0, n);
	            }
	            data = out.toByteArray();
	         } else {
	            // A known length reads until that many bytes are filled or the stream ends.
	            data = new byte[length];
	            int off = 0;
	            for (int n; off < length && (n = x.read(data, off, length - off)) > 0;) off += n;
	         }
	      }catch(java.io.IOException e){
	         throw SqlErrors.wrap(e, 139264);
	      }
	      // Both branches queue a byte[], so the RemoteClient never receives the stream.
	      updateObject(columnIndex, data);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
	 */
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
	      updateBinaryStream(findColumn(columnName), x, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBoolean(int, boolean)
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	      // Queued as a Boolean. Like the other primitive wrappers, this passes the boxed value to
	      // updateObject with no conversion toward the column's type.
	      updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
	 */
	public void updateBoolean(String columnName, boolean x) throws SQLException {
	      updateBoolean(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateByte(int, byte)
	 */
	public void updateByte(int columnIndex, byte x) throws SQLException {
	      // Primitive updates box the value and queue it as is. Type conversion happens only in
	      // the SQLType overloads at the end of the class.
	      updateObject(columnIndex, new Byte(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
	 */
	public void updateByte(String columnName, byte x) throws SQLException {
	      updateByte(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBytes(int, byte[])
	 */
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
	 */
	public void updateBytes(String columnName, byte[] x) throws SQLException {
	      updateBytes(findColumn(columnName), x);

	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
	 */
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
	      // The characters end up in a char[], and that array, not a String, becomes the pending
	      // value.
	      char[] c;
	      try{
	         if (length < 0) {
	            // Unknown length: read the reader to its end.
	            java.io.CharArrayWriter out = new java.io.CharArrayWriter();
	            char[] buffer = new char[8192];
	            int n;
	            while ((n = x.read(buffer)) != -1) {
	               out.write(buffer, 0, n);
	            }
	            c = out.toCharArray();
	         } else {
	            c = new char[length];
	            int off = 0;
	            for (int n; off < length && (n = x.read(c, off, length - off)) > 0;) off += n;
	         }
	      }catch(java.io.IOException e){
	         throw SqlErrors.wrap(e, 139264);
	      }
	      updateObject(columnIndex, c);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
	 */
	public void updateCharacterStream(String columnName, java.io.Reader readerValue, int length) throws SQLException {
	      updateCharacterStream(findColumn(columnName), readerValue, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
	 */
	public void updateDate(int columnIndex, Date x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
	 */
	public void updateDate(String columnName, Date x) throws SQLException {
	      updateDate(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDouble(int, double)
	 */
	public void updateDouble(int columnIndex, double x) throws SQLException {
	      updateObject(columnIndex, new Double(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
	 */
	public void updateDouble(String columnName, double x) throws SQLException {
	      updateDouble(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateFloat(int, float)
	 */
	public void updateFloat(int columnIndex, float x) throws SQLException {
	      updateObject(columnIndex, new Float(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
	 */
	public void updateFloat(String columnName, float x) throws SQLException {
	      updateFloat(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateInt(int, int)
	 */
	public void updateInt(int columnIndex, int x) throws SQLException {
	      updateObject(columnIndex, new Integer(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateInt(java.lang.String, int)
	 */
	public void updateInt(String columnName, int x) throws SQLException {
	      updateInt(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateLong(int, long)
	 */
	public void updateLong(int columnIndex, long x) throws SQLException {
	      updateObject(columnIndex, new Long(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateLong(java.lang.String, long)
	 */
	public void updateLong(String columnName, long x) throws SQLException {
	      updateLong(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNull(int)
	 */
	public void updateNull(int columnIndex) throws SQLException {
	      // A null pending value still sets the column's flag, which is how updateCurrentRow can
	      // tell it apart from an untouched column.
	      updateObject(columnIndex, null);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNull(java.lang.String)
	 */
	public void updateNull(String columnName) throws SQLException {
	      updateNull(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
	      // Re-seeks first when the cache is missing or holds several rows, so the edit concerns
	      // the row the RemoteClient stands on. An updatable result normally holds one row, so no
	      // seek happens there.
	      refreshCurrentRow();
	      try {
	         // Converts to a 0-based slot, so column 1 is slot 0. Column 0 gives -1 and lands in
	         // the index branch, which adds the 1 back for its message.
	         columnIndex--;
	         // A read-only result has null arrays, so this store raises the NullPointerException
	         // caught below.
	         updatedColumns[columnIndex] = true;
	         updateValues[columnIndex] = x;
	         // Set only after both stores succeed, so a failed call never leaves updateRow
	         // believing something is pending.
	         updatable = true;
	      }catch (NullPointerException e) { // Not updatable.
		         throw SqlErrors.create("ResultSet is not updatable.", 139264);
	      }catch(ArrayIndexOutOfBoundsException e) {
	           throw SqlErrors.create("An incorrect columnIndex:" + (++columnIndex) + ".", 217346);
		}
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
	 */
	public void updateObject(int columnIndex,Object x, int scale) throws SQLException {
	      // scale has two readings. For a Number other than BigDecimal it is the decimal scale
	      // passed to toScaledBigDecimal. For a Reader or InputStream it is the length to read,
	      // with a negative value meaning to the end. BigDecimal values and all other objects are
	      // queued unchanged.
	      if (x instanceof Number) {
	         if (!(x instanceof BigDecimal)) {
	            x = ValueConverter.toScaledBigDecimal(x, scale, getColumnName(columnIndex));
	         }
	         updateObject(columnIndex, x);
	      } else if (x instanceof java.io.Reader) {
	         // The Reader is read into a char[] using scale as its length.
	         updateCharacterStream(columnIndex, (java.io.Reader) x, scale);
	      } else if (x instanceof java.io.InputStream) {
	         // The InputStream is read into a byte[] using scale as its length.
	         updateBinaryStream(columnIndex, (java.io.InputStream) x, scale);
	      } else {
	         updateObject(columnIndex, x);
	      }
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
	 */
	public void updateObject(String columnName, Object x) throws SQLException {
	      updateObject(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
	 */
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
	      updateObject(findColumn(columnName), x, scale);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateShort(int, short)
	 */
	public void updateShort(int columnIndex, short x) throws SQLException {
	      updateObject(columnIndex, new Short(x));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateShort(java.lang.String, short)
	 */
	public void updateShort(String columnName, short x) throws SQLException {
	      updateShort(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateString(int, java.lang.String)
	 */
	public void updateString(int columnIndex, String x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
	 */
	public void updateString(String columnName, String x) throws SQLException {
	      updateString(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
	 */
	public void updateTime(int columnIndex, Time x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
	 */
	public void updateTime(String columnName, Time x) throws SQLException {
	      updateTime(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
	 */
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
	 */
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
	      updateTimestamp(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getType()
	 */
	public int getType() throws SQLException {
		return resultType;
	   }
	
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#rowUpdated()
	 */
	public boolean rowUpdated() throws SQLException {
	      // Re-seeks as isBeforeFirst does before asking the RemoteClient, so the answer refers to
	      // the cursor row. The same holds for rowInserted and rowDeleted.
	      refreshCurrentRow();
	      return rowSource.isRowUpdated();
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#rowInserted()
	 */
	public boolean rowInserted() throws SQLException {
	      refreshCurrentRow();
	      return rowSource.isRowInserted();
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#rowDeleted()
	 */
	public boolean rowDeleted() throws SQLException {
	      refreshCurrentRow();
	      return rowSource.isRowDeleted();
	   }
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getURL(int)
	 */
	public URL getURL(int columnIndex) throws SQLException {
	      return SqlTypeUtil.toUrl(getColumnValue(columnIndex), getColumnName(columnIndex));
	   }
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getURL(java.lang.String)
	 */
	   public URL getURL(String columnName) throws SQLException {
	      return getURL(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
	 */
	   public void updateRef(int columnIndex, Ref x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
	 */
	   public void updateRef(String columnName, Ref x) throws SQLException {
	      updateRef(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(int, java.sql.Blob)
	 */
	   public void updateBlob(int columnIndex, Blob x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.sql.Blob)
	 */
	   public void updateBlob(String columnName, Blob x) throws SQLException {
	      updateBlob(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
	 */
	   public void updateClob(int columnIndex, Clob x) throws SQLException {
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob)
	 */
	   public void updateClob(String columnName, Clob x) throws SQLException {
	      updateClob(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
	 */
	   public void updateArray(int columnIndex, Array x) throws SQLException {
	      updateObject(columnIndex, x);
	   }
	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array)
	 */
	public void updateArray(String columnName, Array x) throws SQLException {
	      updateArray(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#unwrap(java.lang.Class)
	 */
	   public <T> T unwrap(Class<T> iface) throws SQLException{
	               try{
	                        // Class.cast succeeds for any type this object implements, such as
	                        // ResultSet. Every other class turns into an SQLException.
	                        return iface.cast(this);
	                    }catch(ClassCastException cce) {
	                        throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
	                      }
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#isWrapperFor(java.lang.Class)
	 */
	   public boolean isWrapperFor(Class<?> iface) throws SQLException{
	       // A null class yields false instead of an exception.
	       return (iface != null && iface.isInstance(this));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getRowId(int)
	 */
	   public RowId getRowId(int columnIndex) throws SQLException {
	      // RowId reads always fail whatever the column holds, while updateRowId queues the value
	      // like any other object.
	      throw SqlErrors.create("ResultSet.getRowId(int columnIndex) isn't supported now.", 40960);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getRowId(java.lang.String)
	 */
	public RowId getRowId(String columnName) throws SQLException{
	      return getRowId(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
	 */
	public void updateRowId(int columnIndex, RowId x) throws SQLException{
	      updateObject(columnIndex, x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId)
	 */
	public void updateRowId(String columnName, RowId x) throws SQLException{
	      updateRowId(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getHoldability()
	 */
	public int getHoldability() throws SQLException{
	      // Holdability comes from the statement's connection. With no statement or no connection,
	      // HOLD_CURSORS_OVER_COMMIT is reported.
	      if (statement != null) {
	         Connection conn = statement.getConnection();
	         if (conn != null) {
	            return conn.getHoldability();
	         }
	      }
	      return  HOLD_CURSORS_OVER_COMMIT;
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNString(int, java.lang.String)
	 */
	public void updateNString(int columnIndex, String nString) throws SQLException{
	      updateObject(columnIndex, nString);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String)
	 */
	public void updateNString(String columnName, String nString) throws SQLException{
	      updateNString(findColumn(columnName), nString);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(int, java.sql.NClob)
	 */
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException{
	      updateObject(columnIndex, nClob);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob)
	 */
	public void updateNClob(String columnName, NClob nClob) throws SQLException{
	      updateNClob(findColumn(columnName), nClob);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNClob(int)
	 */
	public NClob getNClob(int columnIndex) throws SQLException{
	      return SqlTypeUtil.toNClob(getColumnValue(columnIndex), getColumnName(columnIndex));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNClob(java.lang.String)
	 */
	public NClob getNClob(String columnName) throws SQLException{
	      return getNClob(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getSQLXML(int)
	 */
	public SQLXML getSQLXML(int columnIndex) throws SQLException{
	         // SQLXML reads always fail, while updateSQLXML still queues the given object through
	         // updateObject.
	         throw SqlErrors.create("ResultSet.getSQLXML( columnIndex) isn't supported now.", 40960);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getSQLXML(java.lang.String)
	 */
	public java.sql.SQLXML getSQLXML(String columnName) throws SQLException{
	      return getSQLXML(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateSQLXML(int, java.sql.SQLXML)
	 */
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException{
	        updateObject(columnIndex, xmlObject);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML)
	 */
	public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException{
	      updateSQLXML(findColumn(columnName), xmlObject);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNString(int)
	 */
	public String getNString(int columnIndex) throws SQLException{
	      // The national-character getters reuse the plain String and Reader conversions.
	      return getString(columnIndex);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNString(java.lang.String)
	 */
	public String getNString(String columnName) throws SQLException{
	      return getNString(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNCharacterStream(int)
	 */
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException{
	      return getCharacterStream(columnIndex);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
	 */
	public java.io.Reader getNCharacterStream(String columnName) throws SQLException{
	      return getCharacterStream(findColumn(columnName));
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long)
	 */
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException{
	      // The long length is narrowed with an int cast before delegating, so -1L stays -1 and
	      // selects the read-to-end branch.
	      updateCharacterStream(columnIndex, x, (int) length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long)
	 */
	public void updateNCharacterStream(String columnName, java.io.Reader reader, long length) throws SQLException{
	      // Resolves the name and passes the long length through updateCharacterStream(int,
	      // Reader, long), which applies the same int cast.
	      updateCharacterStream(findColumn(columnName), reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long)
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException{
	      // The int overload allocates a buffer of exactly the cast length before reading.
	      updateAsciiStream(columnIndex, x, (int) length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long)
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException{
	      // Cast to int, so a negative length still means reading the stream to its end.
	      updateBinaryStream(columnIndex, x, (int) length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long)
	 */
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException{
	      updateCharacterStream(columnIndex, x,(int) length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long)
	 */
	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException{
	      updateAsciiStream(findColumn(columnName), x, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long)
	 */
	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException{
	      updateBinaryStream(findColumn(columnName), x, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long)
	 */
	public void updateCharacterStream(String columnName, java.io.Reader reader, long length) throws SQLException{
	      updateCharacterStream(findColumn(columnName), reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream, long)
	 */
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException{
	        // Blob streams are queued as byte[] through updateBinaryStream.
	        updateBinaryStream(columnIndex, inputStream, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream, long)
	 */
	public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException{
	        updateBlob(findColumn(columnName), inputStream, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(int, java.io.Reader, long)
	 */
	public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException{
	        // Clob readers are queued as char[] through updateCharacterStream.
	        updateCharacterStream(columnIndex, reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader, long)
	 */
	public void updateClob(String columnName, java.io.Reader reader, long length) throws SQLException{
	        updateCharacterStream(findColumn(columnName), reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(int, java.io.Reader, long)
	 */
	public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException{
	        // NClob readers take the Clob path, so they also become char[].
	        updateClob(columnIndex, reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader, long)
	 */
	public void updateNClob(String columnName, java.io.Reader reader, long length) throws SQLException {
	        updateNClob(findColumn(columnName), reader, length);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader)
	 */
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
	       // -1L asks updateCharacterStream to read the Reader until it ends.
	       updateNCharacterStream(columnIndex, x, -1L);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader)
	 */
	public void updateNCharacterStream(String columnName, java.io.Reader reader) throws SQLException {
	        updateNCharacterStream(findColumn(columnName), reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream)
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException{
	       // A null stream is queued directly as null. A non-null stream is read to its end as raw
	       // bytes by the binary overload.
	       if (x == null) {
	            updateObject(columnIndex, null);
	        } else {
	            updateBinaryStream(columnIndex, x);
	        }
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream)
	 */
	public void updateBinaryStream(int columnIndex,	InputStream inputStream) throws SQLException {
	        // -1 selects the read-to-end branch of updateBinaryStream.
	        updateBinaryStream(columnIndex,	inputStream, -1);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader)
	 */
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
	        // -1 selects the read-to-end branch of updateCharacterStream.
	        updateCharacterStream(columnIndex, x, -1);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream)
	 */
	public void updateAsciiStream(String columnName, InputStream x) throws SQLException{
	         updateAsciiStream(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream)
	 */
	public void updateBinaryStream(String columnName, InputStream x) throws SQLException{
	      updateBinaryStream(findColumn(columnName), x);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader)
	 */
	public void updateCharacterStream(String columnName, java.io.Reader reader) throws SQLException{
	         updateCharacterStream(findColumn(columnName), reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream)
	 */
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException{
	         // Without a length, the Blob stream is read completely into a byte[].
	         updateBinaryStream(columnIndex, inputStream);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream)
	 */
	public void updateBlob(String columnName, InputStream inputStream) throws SQLException{
		         updateBlob(findColumn(columnName), inputStream);
		   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(int, java.io.Reader)
	 */
	public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException{
	         // Without a length, the Clob reader is read completely into a char[].
	         updateCharacterStream(columnIndex, reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader)
	 */
	public void updateClob(String columnName, java.io.Reader reader) throws SQLException{
	         updateClob(findColumn(columnName), reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(int, java.io.Reader)
	 */
	public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException{
	        updateClob(columnIndex, reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader)
	 */
	public void updateNClob(String columnName, java.io.Reader reader) throws SQLException{
	         updateNClob(findColumn(columnName), reader);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getObject(int, java.lang.Class)
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException{
	         Object x = getColumnValue(columnIndex);
	         try{
	            // Class.cast lets null through, so a null column value returns null for any type.
	            // No conversion is attempted, so an Integer value requested as Long fails.
	            return type.cast(x);
	         }catch(ClassCastException cce) {
	             throw SqlErrors.create("Unable to cast to " + type.toString(), 217353);
	           }
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#getObject(java.lang.String, java.lang.Class)
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException{
	        return getObject(findColumn(columnLabel), type);
	   }

	   /* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(int, java.lang.Object, java.sql.SQLType, int)
	 */
	public void updateObject(int columnIndex, Object targetObject, SQLType targetSqlType, int scaleOrLength) throws SQLException {
	        // Converts targetObject toward the Java type matching targetSqlType's vendor type
	        // number, then passes the result and scaleOrLength to the three-argument updateObject.
	        // A null object skips conversion and is queued as null. For binary types, LONGVARCHAR,
	        // BLOB and CLOB, a stream or Reader returns early through the stream methods, where
	        // scaleOrLength is the length. Types without a case keep the object as given.
	        if (targetObject != null) {
	            Object newObject = null;
	            // 1113-1118 and 1132-1134 are driver-specific type codes
	            switch (targetSqlType.getVendorTypeNumber()) {
	                case Types.BIT :
	                    if (!(targetObject instanceof Boolean)) {
	                        // Non-Boolean values are converted, and a Boolean passes through as
	                        // is.
	                        targetObject = ValueConverter.toBooleanObject(targetObject, getColumnName(columnIndex));
	                    }
	                    break;
	                    
	                case Types.TINYINT :
	                    if (!(targetObject instanceof Byte)) {
	                        newObject = new Byte(ValueConverter.toByte(targetObject, getColumnName(columnIndex)));
	                        targetObject = newObject;
	                    }
	                    break;
	                    
	                case Types.BIGINT :
	                    // BIGINT always goes through the converter, even when the value is already
	                    // a Long.
	                    targetObject = ValueConverter.toLongObject(targetObject, getColumnName(columnIndex));
	                    break;

	                case Types.LONGVARBINARY :
	                case Types.VARBINARY :
	                case Types.BINARY :
	                case 1113 :
	                case 1114 :
	                case 1117 :

	                    // A stream is read with scaleOrLength as its length, negative meaning to
	                    // the end, and the early return skips the byte[] conversion below.
	                    if (targetObject instanceof InputStream) {
	                        updateBinaryStream(columnIndex, (InputStream) targetObject, scaleOrLength);
	                        return;
	                    }

	                    if(!(targetObject instanceof byte[])){
	                        targetObject = ValueConverter.toBytes(targetObject, getColumnName(columnIndex));
	                    }
	                    break;
	                    
	                case Types.LONGVARCHAR :
	                    // A Reader is read as characters. Any other value falls through into the
	                    // CHAR and VARCHAR case and becomes a String.
	                    if (targetObject instanceof Reader) {
	                        updateCharacterStream(columnIndex, (Reader) targetObject, scaleOrLength);
	                        return;
	                    }
	                case Types.CHAR :
	                case Types.VARCHAR :
	                    if (!(targetObject instanceof String)) {
	                        targetObject = ValueConverter.toStringValue(targetObject, getColumnName(columnIndex));
	                    }
	                    break;

	                case Types.NUMERIC :
	                case Types.DECIMAL :
	                    if (!(targetObject instanceof BigDecimal)) {
	                        // Here scaleOrLength is the decimal scale. The SQLType overload
	                        // without a scale passes 0 for NUMERIC and DECIMAL.
	                        targetObject = ValueConverter.toScaledBigDecimal(targetObject, scaleOrLength, getColumnName(columnIndex));
	                    }
	                    break;
	                    
	                case Types.INTEGER :
	                    // INTEGER always converts, even when the value is already an Integer.
	                    targetObject = ValueConverter.toIntegerObject(targetObject, getColumnName(columnIndex));
	                    break;
	                    
	                case Types.SMALLINT :
	                case 1116 :
	                    if (!(targetObject instanceof Short)) {
	                        newObject = new Short(ValueConverter.toShort(targetObject, getColumnName(columnIndex)));
	                        targetObject = newObject;
	                    }
	                    break;

	                case Types.FLOAT :
	                case Types.DOUBLE :
	                    // FLOAT and DOUBLE both map to Double, following JDBC's double-precision
	                    // FLOAT, while REAL below maps to Float.
	                    if(!(targetObject instanceof Double)){
	                      targetObject = ValueConverter.toDoubleObject(targetObject, getColumnName(columnIndex), null);
	                    }
	                    break;

	                case Types.REAL :
	                    if (!(targetObject instanceof Float)) {
	                        targetObject = ValueConverter.toFloatObject(targetObject, getColumnName(columnIndex));
	                    }
	                    break;

	                case Types.DATE :
	                    if (!(targetObject instanceof Date)) {
	                        targetObject = ValueConverter.toDateWithFormats(targetObject, getColumnName(columnIndex), null);
	                    }
	                    break;

	                case Types.TIME :
	                    if (!(targetObject instanceof Time)) {
	                        targetObject = ValueConverter.toTimeWithFormats(targetObject, getColumnName(columnIndex), null);
	                    }
	                    break;

	                case Types.TIMESTAMP :
	                    if (!(targetObject instanceof Timestamp)) {
	                        targetObject = ValueConverter.toTimestampWithFormats(targetObject, getColumnName(columnIndex), null);
	                    }
	                    break;

	                case 1115 :
	                    if (!(targetObject instanceof Character)) {
	                        targetObject = ValueConverter.toCharacter(targetObject);
	                    }
	                    break;

	                case 1118 :
	                case Types.JAVA_OBJECT :
	                    // For these types the value always goes to ValueConverter.deserialize,
	                    // whatever its class.
	                    targetObject = ValueConverter.deserialize(targetObject);
	                    break;

	                case 1132 :
	                case 1133 :
	                case 1134 : {
	                     // JSON node objects and Strings are kept as they are. Anything else is
	                     // replaced by its String form.
	                     if (! (targetObject instanceof AbstractJsonNode)) {
	                         if (! (targetObject instanceof String)) {
	                             targetObject = ValueConverter.toStringValue(targetObject, getColumnName(columnIndex));
	                         }
	                     }
	                }
	                break;

	                case Types.BLOB :

	                    if (targetObject instanceof InputStream) {
	                        // A stream goes through updateBlob and so ends up as a byte[]. byte[]
	                        // and Blob values stay as given, and other values become a Blob via
	                        // SqlTypeUtil.
	                        updateBlob(columnIndex, (InputStream) targetObject, scaleOrLength);
	                        return;
	                    }
	                    if (!(targetObject instanceof byte[]) && !(targetObject instanceof Blob)) {
	                        targetObject = SqlTypeUtil.toBlob(targetObject, getColumnName(columnIndex));
	                    }
	                    break;

	                case Types.CLOB :

	                    if (targetObject instanceof Reader) {
	                        // A Reader goes through updateClob and ends up as a char[]. char[] and
	                        // Clob values are kept, and other values become a Clob.
	                        updateClob(columnIndex, (Reader) targetObject, scaleOrLength);
	                        return;
	                    } else if (!(targetObject instanceof char[]) && !(targetObject instanceof Clob)) {

	                        targetObject = SqlTypeUtil.toClob(targetObject, getColumnName(columnIndex));
	                    }
	                    break;

	                case Types.SQLXML :
	                    if (!(targetObject instanceof String)) {
	                        // SQLXML values are always queued as a String.
	                        targetObject = ValueConverter.toStringValue(targetObject, getColumnName(columnIndex));
	                    }
	                    break;

	                default :
	                    break;
	            }           
	        }
	        // The three-argument overload still turns any Number other than BigDecimal into a
	        // scaled BigDecimal. An INTEGER value converted to Integer above is therefore queued
	        // as a BigDecimal with scaleOrLength as its scale.
	        updateObject(columnIndex, targetObject, scaleOrLength);
	        
	    }

	    @Override
	    public void updateObject(
	        String columnLabel,
	        Object targetObject,
	        SQLType targetSqlType,
	        int scaleOrLength)
	        throws SQLException{
	        // The label is resolved first, so an unknown name fails before any conversion runs.
	        updateObject(findColumn(columnLabel), targetObject, targetSqlType, scaleOrLength);

	    }

	    @Override
	    public void updateObject(
	        int columnIndex,
	        Object targetObject,
	        SQLType targetSqlType)
	        throws SQLException{
	    // Without an explicit scale, NUMERIC and DECIMAL default to 0 and every other type to -1.
	    // The stream branches read -1 as "until the end", so updateObject(1, "12.7",
	    // JDBCType.DECIMAL) converts with scale 0.
	    int typeNumber = targetSqlType.getVendorTypeNumber();
	    updateObject(columnIndex, targetObject, targetSqlType, 
	                 (typeNumber == Types.NUMERIC || typeNumber == Types.DECIMAL) ? 0 : -1);
	    }

	    @Override
	    public void updateObject(
	        String columnLabel,
	        Object targetObject,
	        SQLType targetSqlType)
	        throws SQLException{
	        // Resolves the label and uses the default scale chosen by the index overload above.
	        updateObject(findColumn(columnLabel),targetObject, targetSqlType);
	    }
	}
