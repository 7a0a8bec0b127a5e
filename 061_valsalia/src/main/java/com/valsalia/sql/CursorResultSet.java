/*
 * Scrollable cursor over a TableBase that keeps its place in a ByteBuffer window of fetched rows.
 * position is a 1-based row number: 0 means before the first row and count + 1 after the last,
 * while start indexes the current row within the window. Relative moves stay in the window when
 * the target row is loaded and otherwise refill it through loadRows. Locking, updates, scans, bulk
 * loads from another ResultSet and lazily cached column reads go to the table with the handle's
 * config and alias.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CursorResultSet extends AbstractTableHandle {
	protected TableBase getCursor() throws SQLException {
		return (TableBase) getHandle();
	}
	protected boolean moveTo(int offset) throws SQLException {
		// Negative offsets report false without touching the table.
		if (offset < 0) return false;
		return getCursor().isLocked(offset);
	}	
	
	protected boolean tryPut(Object ss, int rowIndex) throws SQLException {
		// Accepts 0 through the approximate count, and a lock failure becomes false rather than an
		// exception; with 10 rows, rowIndex 11 returns false at once.
		if (rowIndex < 0 || rowIndex > fetchCount(false)) return false;
		try {
			getCursor().acquireLock(ss, rowIndex, false, info.lockTimeout);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	protected boolean putAt(Object ss, int offset) throws SQLException {
		return getCursor().unlockRow(ss, offset);
	}
	
	public void fetchInto(Vector tmpBuffer) throws SQLException {
		if (!isClosed()) getCursor().fillRows(tmpBuffer);
	}
	
	protected CursorResultSet(ConnectionHandle connectionHandle, 
			String fse, ConnectionInfo fs, int perFile, 
			DatabaseConfig info
	) {
		super(connectionHandle, fse, fs, perFile, info);
	}

	public ResultSet getResult() throws SQLException {
		Vector offsetBuffer = new Vector();
		fetchInto(offsetBuffer);
		return getCursor().fetchResultSet(offsetBuffer, alias);
	}
	
	protected int getPosition(ByteBuffer buffer) throws SQLException {
		return ((Buffer)buffer).position;
	}
	protected void resetPosition(ByteBuffer buffer) {
		((Buffer)buffer).position = 0;
        buffer.start = 0;
        buffer.count = 0;
	}

	protected void moveAfterLast(ByteBuffer buffer) throws SQLException {
		((Buffer)buffer).position = fetchCount(false) + 1;
		buffer.start = 0;
        buffer.count = 0;
	}

	protected boolean moveRelative(ByteBuffer buffer, int diff) throws SQLException {
		// stepping onto the last known row asks for the exact count once
		if (diff == 1 && getPosition(buffer) + 1 == fetchCount(false)) {
			try {
				fetchCount(true);
			} catch (SQLException e) {
				// Only error 721152 from the exact count is ignored; any other error is rethrown.
				if (e.getErrorCode() != 721152) throw e;
			}
		}
		int newRow = ((Buffer)buffer).position + diff;
		
		((Buffer)buffer).position = ((Buffer)buffer).position - buffer.start;
		// Example: start 2 and position 7 give a first row of 5; with count 10 and diff 3, row 10
		// lies in 5..14, so start becomes 5 and position 10 without a reload.
		if (newRow < ((Buffer)buffer).position + buffer.count
				&& ((Buffer)buffer).position <= newRow) {
			buffer.start = newRow - ((Buffer)buffer).position;
			((Buffer)buffer).position = newRow;
			return true;
		} else {
			return moveToRow(newRow, buffer, buffer.capacity);
		}
	}
	
	protected boolean moveToRow(int index, ByteBuffer buffer,
			int size) throws SQLException 
	{
		// Below row 1 the cursor goes before the first row.
		if (index < 1) {
			resetPosition(buffer);
			return false;
		}
		// The exact count is only computed when the approximate one is exceeded; past both, the
		// cursor goes after the last row.
		if (index > fetchCount(false) 
				&& index > fetchCount(true)
		) {
			moveAfterLast(buffer);
			return false;
		}
		return getCursor().loadRows(owner, index, buffer, size, info.lockTimeout);
	}
	/**
	 * Each ResultSet row fills param from columns 1..n and has its date and time values shifted by
	 * the config calendar when one is set. Each row is then written with one updateRows call,
	 * reusing param, and the number of rows read is returned.
	 */
	protected int loadFrom(int []fileSelection, ResultSet rs) throws SQLException {
		TableBase table = getCursor();
		table.prepareLoad();
		int n = 0;
		Object []param = new Object[fileSelection.length];
		boolean isGMT = false;
		Calendar fix = info.calendar;
		while (rs.next()) {
		    for (int i = 0; i < fileSelection.length; i++) {
		        Object value = rs.getObject(i + 1);
		        if (value instanceof Date
		    	     && fix != null
		        ) {
		        	// java.sql.Date and Time are tested first because both extend java.util.Date;
		        	// Timestamp and other Date values go to adjustTimestamp.
		        	if (value instanceof java.sql.Date)
		        		value = TimeUtil.adjustDate((java.sql.Date) value, fix, isGMT);
		        	else if (value instanceof Time)
		        		value = TimeUtil.adjustTime((Time) value, fix, isGMT); 
		        	else
		        		value = TimeUtil.adjustTimestamp((Date) value, fix, isGMT); 
		        }
		        param[i] = value;
		    }
			table.updateRows(this, fileSelection, param, null, info, alias);
		    ++n;
		}
		return n;
	}
	protected int update(int[] fileSelection, Object [] param,
			Object []oldValue) throws SQLException {
		return getCursor().updateRows(this, fileSelection, param, oldValue, info, alias);
	}
	protected boolean updateRowValues(ByteBuffer buffer, int offset,
			int[] outerFiles, Object [] expressions,
			Object [] values, int []ratio, boolean filter
	) throws SQLException {
		return getCursor().scanRows(this, offset,
				buffer, outerFiles, expressions, values, ratio, filter, info, alias);
	}
	protected boolean refresh(int offset, boolean refreshAll) throws SQLException {
		return getCursor().prepareScan(this, offset, refreshAll, info, alias);
	}
	protected Object getValue(ByteBuffer buffer, IndexColumn f
			, int fvt, String encode
	) throws SQLException {
		// Before the first row there is no value.
		if (getPosition(buffer) == 0) return null;
		
		try {
			// such values are read directly and not kept in the row cache
			if (f.ordinal >= buffer.fetched[0].length
				|| ((fvt & 1) != 0 
					&& (f.getSqlType() == Types.VARCHAR || f.getSqlType() == Types.CHAR)
					&& info.encodingMode == 2)
			)
				return getCursor().readValue(
						buffer.data, buffer.start * buffer.rowSize, f, fvt, 
						encode
						);
			// Other columns are read once per row slot and column, kept in values and marked in
			// fetched.
			if (!buffer.fetched[buffer.start][f.ordinal]) {
				buffer.values[buffer.start][f.ordinal] = 
					getCursor().readValue(
					buffer.data, buffer.start * buffer.rowSize, f, fvt, 
					encode
				);
				buffer.fetched[buffer.start][f.ordinal] = true;
			}
			return buffer.values[buffer.start][f.ordinal];
		} catch (NullPointerException e) {
			throw SQLState.SQLException(
					"You are trying to access a closed table.", 
					393216);
		}
	}
	
	protected void dispatch(BaseRowStore ss) {
		try {
			// Errors while releasing the buffer are ignored.
			getCursor().releaseBuffer(ss);
		} catch (SQLException e) {
		}
	}
}
