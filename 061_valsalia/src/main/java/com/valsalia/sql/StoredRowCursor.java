package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * RowSource over a LockingTableBase. setData supplies a bookmark and parameters; then hasMore,
 * fetch and rowCount go to the table after checking that it is open. A closed table raises 393216,
 * except in rowCount, which returns 0.
 */
public class StoredRowCursor implements RowSource {
	private transient LockingTableBase handle;
	private LockingTableBase getCheckedHandle() throws SQLException {
		if (handle.isClosed()) {
			throw SQLState.SQLException(
					"Failed to access table " +	handle.getDisplayName() + " for it has been closed.",
					393216);
		} else {
			return handle;
		}
	}	
	
	
	public transient byte []bookmark;
	public byte[] getBookmark() {return bookmark;}
	public int rowCount() {
		try {
			return getCheckedHandle().rowCountAt(bookmark);
		} catch (SQLException x) {
			return 0;
		}
	}
	
	public StoredRowCursor(LockingTableBase handle) {
		this.handle = handle;
	}
	
	public void setData(byte[] bookmark, Object []param) {
		this.bookmark = bookmark;
		// hasMore and fetch pass this param, which is null until setData is called.
		this.param = param;
	}
	private transient Object []param;
	
	public boolean hasMore() throws SQLException {
		return getCheckedHandle().hasNext(param);
	}
	public Object fetch(ColumnDef of, int x, String k) throws SQLException {
		return getCheckedHandle().fetchValue(param, of, x, k);
	}
}
