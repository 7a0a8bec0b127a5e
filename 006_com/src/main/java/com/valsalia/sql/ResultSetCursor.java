/*
 * Moves a cursor over rows held by the ExtendedTable returned from getSession, and reads, inserts,
 * updates and deletes those rows by delegating to that table. Each BlockArray keeps three fields
 * in step: rowNo, position (the offset inside the loaded window) and state (the number of rows in
 * that window). moveRelative steps inside the window when it can and otherwise falls back to
 * moveTo, which seeks through the table. When config.cacheMode is 4096, single-row forward seeks
 * are kept in rowCache, and updateRow, rowAt and reloadState drop entries so that old rows are not
 * returned.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Row set designed for use by the SQL engine
 */
public class ResultSetCursor extends AbstractStatement {
	/*
	 * Key: row position (int), value: cached BlockArray
	 */
	private IntObjectMap rowCache = new IntObjectMap();

	protected ResultSetCursor(Transaction tx,String tableName,
			ConnectionProperties prop, int access,ConnectionConfig cfg) {
		super(tx,tableName, prop, access, cfg);
	}

	protected ExtendedTable getHandler() throws SQLException {
		return (ExtendedTable) getSession();
	}
	protected boolean moveToRow(int i) throws SQLException {
		if(i<0) return false;
		return getHandler().hasRow(i);
	}
	protected RegionHandle openRegion(Object dbh,byte[] filter) throws SQLException{
		// The filter bytes carry the row id. A negative id, a refusal from doRelease or a failed
		// load each give null rather than an exception.
		int rowId=ByteUtils.toInt(filter);
		if(rowId<0 || !doRelease(rowId)) return null;
		try{
			return getHandler().loadBlock(dbh, rowId, false, config.lockTimeout);
		}catch(SQLException ignore){
			return null;
		}
		
	}

	protected boolean applyWrite(Object blockToDelete, byte[] locatePoint) throws SQLException {
		return getHandler().deleteBlock(blockToDelete,
				ByteUtils.toInt(locatePoint));
	}

	protected int getPosition(BlockArray ra) throws SQLException {
		return ra.rowNo;
	}

	protected void resetPosition(BlockArray ra){
		ra.rowNo=0;
		ra.position = 0;
		ra.state = 0;
	}
	protected void moveAfterLast(BlockArray ra) throws SQLException {
		// fetchNext(false) is taken as the last row number, so the cursor lands one row past it
		// with an empty window.
		ra.rowNo = fetchNext(false) + 1;
		ra.position = 0; // reset cache
		ra.state = 0;
	}
	protected boolean moveRelative(BlockArray ra, int relRow)
			throws SQLException {
		// When stepping onto the row just after the last fetched one, one more row is fetched
		// first. Error 721152 from that fetch is tolerated; any other error propagates.
		if (relRow == 1 && 
				getPosition(ra) + 1 == fetchNext(false)) {
			try {
				fetchNext(true);
			} catch (SQLException e) {
				if (e.getErrorCode() != 721152)
					throw e;
			}
		}
		int newRow = ra.rowNo + relRow;

		// Rewinds rowNo to the first row of the window. Example: rowNo 12, position 2 and state 5
		// give a window of rows 10 to 14. relRow 1 stays cached at position 3, while relRow 4
		// targets row 16 and goes to moveTo.
		ra.rowNo = ra.rowNo- ra.position;
		if(newRow>=(ra.rowNo+ra.state) ||  ra.rowNo>newRow) return moveTo(newRow, ra, ra.state);

		ra.position = (newRow-ra.rowNo);
		ra.rowNo = newRow;

		return true; // cached result
	}

	protected boolean moveTo(int rowno, BlockArray ra, int dir)
			throws SQLException { 
		if (rowno < 1) {
			resetPosition(ra);
			return false;
		}
		// A row beyond fetchNext(true) is out of range unless doRelease accepts it. In that case
		// the cursor parks after the last row.
		if (!doRelease(rowno)
				&& rowno > fetchNext(true)) {
			moveAfterLast(ra);
			return false;
		}
		// the row cache is only used in this mode
		if (config.cacheMode == 4096) {
			refreshIfStale();
			BlockArray save = (BlockArray) rowCache.get(rowno);
			if (save != null) {
				ra.copyFrom(save);
				return true;
			}
			if (dir == 1) {
				boolean ret = getHandler().seek(handle, rowno, ra, dir,config);
				// Only single-row results are cached, each in a separate row array, so that later
				// moves of ra leave the saved copy apart.
				if (ra.state == 1) {// cache it
					save = getHandler().newRowArray(this, 1);
					save.copyFrom(ra);
					if( rowCache.getCount()>getDefaultTimeout() ) rowCache.clear();
					rowCache.put(save.blockOffset(0),save);
				}
				return ret;
			}
		}
		return getHandler().seek(handle, rowno, ra, dir, config);
	}

	protected int loadRows(Column[] refCols, ResultSet rs) throws SQLException {
		// extract rowset from the cursor
		ExtendedTable tbl = getHandler();
		tbl.beginLoad();
		int no = 0;
		Object[] items = new Object[refCols.length];
		boolean tz=false;
		Calendar cal = config.calendar;
		// The items array is reused for every row. Columns are read by their 1-based JDBC index,
		// in refCols order.
		while (rs.next()) {
			for (int ii = 0; ii < refCols.length; ii++) {
				Object value = rs.getObject(ii + 1);
				if (value instanceof java.util.Date 
						&& cal!=null) {
					// java.sql.Date and java.sql.Time are checked before the general case. Any
					// other java.util.Date, such as a Timestamp, goes to convertDateTime.
					if ( value instanceof java.sql.Date ) {
						value = DateUtil.convertDate((java.sql.Date) value,
								cal, tz);						
					}else if(value instanceof java.sql.Time){
						value = DateUtil.convertTime((java.sql.Time) value,
								cal, tz);											
					}else{
						value = DateUtil.convertDateTime((java.util.Date) value,
								cal, tz);
					}
				}
				items[ii] = value;
			}
			tbl.insert(this, refCols, items, null, config,this.name);
			no++;
		}
		return no;
	}

	protected int insertRow(Column[] cols, Object[] values, ColumnFilter cf)
			throws SQLException {
		return getHandler().insert(this, cols, values, cf,
				config,this.name);
	}

	protected boolean updateRow(int blockId, Object colIndex, Object[] fn, Object[] fv, int[] vt,
			boolean raise) throws SQLException {
		// The cached copy is dropped before the write, so moveTo cannot return the old row.
		invalidateRow(blockId);
		return getHandler().update(this, blockId,
				colIndex, fn, fv, vt, raise, config, this.name);
	}

	protected boolean rowAt(int blockid, boolean seek) throws SQLException {
		// Same invalidation as in updateRow, done before the row is removed.
		invalidateRow(blockid);
		return getHandler().removeRow(this, blockid, seek,
				config, this.name);
	}

	protected Object getCachedValue(BlockArray ra, ObjectColumn field,
			int maxlen, String encoding) throws SQLException {
		// Row 0 is the position before the first row, so there is nothing to read.
		if (getPosition(ra) == 0)
			return null;
		try{
			// these column types are read directly, without caching
			if ((maxlen & 1) != 0
					&& (  field.getSqlType() == 12
						|| field.getSqlType() == 1)
					&& config.lobMode == 2)
				return getHandler().readValue(ra.blocks[ra.position],
						field, maxlen, encoding);
			// cleared marks which cells of the current row already hold a value, so each cell is
			// read from its block at most once.
			if (!ra.cleared[ra.position][field.getIndex()]) {
				ra.values[ra.position][field.getIndex()] = getHandler().readValue(
						ra.blocks[ra.position], field, maxlen,encoding);
				ra.cleared[ra.position][field.getIndex()] = true;
			}
			return ra.values[ra.position][field.getIndex()];
		}catch(NullPointerException e){
			 throw ErrorFactory.create(	"You are trying to access a closed table "+describe(),
					  393216);
		}
	}

	protected void bindGrid(AbstractGrid ceb) {
		try {
			// Event errors are swallowed, so binding never fails the caller.
			getHandler().fireEvent(ceb);
		} catch (SQLException ignore) {
		}
	}
	protected void invalidateRow(int blockId){
		rowCache.remove(blockId);
	}
	protected void reloadState(){
		rowCache.clear();		
	}
}
