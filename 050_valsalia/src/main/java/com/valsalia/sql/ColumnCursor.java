package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.ExecutionContext;

/**
 * Reads one column result, chosen by blobIndex from the context's blobs.
 */
class ColumnCursor extends CursorRowSource {
	protected int blobIndex;

	private SubqueryResult resultSet;

	protected ColumnCursor(int column, ExecutionContext context) {
		super("", context);

		this.blobIndex = column;
	}

	//! \brief カーソルを開く
	//!
	@Override
	protected ResultSet openCursor() throws SQLException {
		return resultSet.resultSet;
	}

	/**
	 * Must run before openCursor, which returns the bound entry's result set.
	 */
	protected void bind(CursorContext context, String is_readonly) {
		super.initColumns(context.rowCache, false, is_readonly);

		resultSet = context.context.blobs[blobIndex];
	}

	//! \brief カーソルを閉じる
	//!
	//! @param how 閉じる条件の識別子
	//!
	@Override
	protected void release(int how) throws SQLException {
		super.release(how);
	}
}
