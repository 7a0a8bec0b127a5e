/*
 * Presents the ResultSet from openCursor as a row source with its own zero-based cursorPos, -1
 * before the first row and the row count after the last, and mirrors each move on the ResultSet.
 * findColumn looks names up in an index built lazily and cleared by addColumn and initColumns.
 * Moves funnel into skip, which checks bounds; bookmarks and moveTo go through seekRelative with
 * 1-based record numbers.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.SharedState;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class CursorRowSource extends IndexedQuery {
	private ColumnDescriptor[] columns;
	
	private transient SharedState columnIndex = null;
	private transient int cursorPos = -1;

	protected abstract ResultSet openCursor() throws SQLException;
	
	protected CursorRowSource(String dataSource, ExecutionContext context) {
		super(dataSource, context);
		index = new SharedState(25);
		synchronized(index) {
			index.clear();
			index.put("RECNO()",-2);
			index.put("_rowid_",-1);
			handlers = new Object[0];
		}
	}

	@Override
	protected void release(int type) throws SQLException {
		if(listener!=null) {
			listener.close();
			listener = null;
		}
		index = null;
		handlers = null;
	}
	
	protected void addColumn(ColumnDescriptor row) {
		if(columns==null)
			columns = new ColumnDescriptor[1];
		else
			columns = (ColumnDescriptor[])BinarySearch.resize(columns,0,columns.length,columns.length+1);
		// The new descriptor takes the last slot; clearing columnIndex makes the next findColumn
		// rebuild the name index.
		columns[columns.length-1] = new ColumnDescriptor(this,this,columns.length-1,row.getName(),row,row.getType());
		columns[columns.length-1].setLabel(row.getLabel());
		columnIndex = null;
	}

	protected void initColumns(Object[] colDefs, boolean u, String fmt) {
		columnIndex = null;
		columns = new ColumnDescriptor[colDefs.length];
		for (int i = 0; i < columns.length; i++) {
	        ColumnDescriptor desc = ColumnDescriptor.fromColumns(new Object[] {colDefs[i]},fmt)[0];
	        String label = null;
	        // With u set the descriptor's label is used as the name, falling back to its plain
	        // name when the label is null.
	        if(u)
	        	label=desc.getLabel();
	        if(label==null)
	        	label = desc.getName();
	        columns[i] = new ColumnDescriptor(this,this,i, label, desc, desc.getType());
	        columns[i].setLabel(desc.getLabel());
		}
	}

	@Override
	protected ColumnDescriptor findColumn(String name) throws SQLException {
		if (columns == null)
			return null;
		if (columnIndex == null) {
			columnIndex = ColumnDescriptor.buildIndex(columns);
		}
		int columnIndex1 = this.columnIndex.get(name);
		ColumnDescriptor column = null;
		// A negative lookup means the name is unknown; only _rowid_, in any case, then resolves,
		// to the row-id column, and other misses return null.
		if (columnIndex1 < 0) {
			if(name.equalsIgnoreCase("_rowid_")) {
				column = getRowIdColumn();
			}
		} else {
			column = getColumn(columnIndex1);
		}
		return column;
	}
	
	@Override
	protected ColumnDescriptor getColumn(int index) {
		return columns[index];
	}

	@Override
	protected int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public int getRowCount() {
		try {
			return getRowCount(false);
		} catch (SQLException e) {
			return 0;
		}
	}

	@Override
	public int getRowCount(boolean moveRows) throws SQLException {
		ResultSet cur = openCursor();
		// Without a cursor the count is 10000000; otherwise the cursor must be a CommonResultSet.
		if(cur==null) return 10000000;
		return ((com.valsalia.sql.common.CommonResultSet)cur).getRowCount(moveRows);
	}

	@Override
	public void beforeFirst() throws SQLException {
		// The ResultSet is only rewound when this source sits on or past a row; its errors are
		// ignored because cursorPos is reset regardless.
		if(this.cursorPos>=0) {
			try {
				openCursor().beforeFirst();
			} catch (SQLException sqle) {
				/* exception can be ignored */
			}
		}
		this.cursorPos = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		if(this.cursorPos<getRowCount()) {
			try {
				openCursor().afterLast();
			} catch (SQLException sqle) {
				/* exception can be ignored */
			}
		}
		this.cursorPos = getRowCount();
	}

	@Override
	public int getRecordNumber() throws SQLException {
		// Record numbers are 1-based: cursorPos -1 gives 0 and the first row gives 1.
		return cursorPos+1;
	}
	
	@Override
	public byte[] getBookmark() throws SQLException {
		return ArrayUtil.intToBytes(getRecordNumber());
	}

	@Override
	public boolean moveToBookmark(byte[] ccc) throws SQLException {
		return seekRelative(ArrayUtil.bytesToInt(ccc));
	}

	@Override
	public boolean moveTo(ScrollableCursor obj) throws SQLException {
		return seekRelative(obj.getCurrentRowId());
	}
	
	/**
	 * offset is a target record number: from record 5, target 3 rewinds to record 0 and skips 3,
	 * while target 7 skips 2 forward.
	 */
	private boolean seekRelative(int offset) throws SQLException {
		int newPos = offset;
		if(newPos<getRecordNumber()) {
			beforeFirst();
		}
		return skip(newPos-getRecordNumber());
	}
	
	@Override
	public boolean skip(int offset) throws SQLException {
		if(offset==1) {
			// Stepping forward onto what the count says is the last row, as from record 9 of 10,
			// first asks for an exact count.
			if(getRecordNumber()+1==getRowCount()) {
				/* we need to know whether the last row exists exactly */
				getRowCount(true);
			}
		}
		int newPos = this.cursorPos+offset;
		// In range, cursorPos and the ResultSet move by the same offset; out of range the source
		// parks before the first or after the last row and returns false.
		if(newPos>=0 && newPos<getRowCount()) {
			this.cursorPos = newPos;
			ResultSet cur = openCursor();
			return cur.relative(offset);
		} else {
			if(newPos<0)
				this.beforeFirst();
			else
				this.afterLast();
			return false;
		}
	}

	/** The cursor's ResultSet.rowDeleted; before the first row no row is deleted. */
	@Override
	public boolean isDeleted() throws SQLException {
		if(cursorPos<0) return false;
		return openCursor().rowDeleted();
	}

	@Override
	public Object getValue(ColumnDescriptor col, int actualColType, String colName) throws SQLException {
		if(cursorPos<0) return null;
		ResultSet cr = openCursor();
		// Descriptor positions are 0-based while ResultSet columns are 1-based.
		return cr.getObject(col.getIndex()+1);
	}
}
