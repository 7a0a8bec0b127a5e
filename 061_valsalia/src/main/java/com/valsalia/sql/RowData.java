package com.valsalia.sql;

/**
 * A statement's built plan (in no file), written from the plans that extend it (an insert's
 * PreparedRowData, an update's ConditionedRowData) and from the connection, which builds one for
 * each statement of a batch, keeps it beside the statement and runs it: resources are the
 * statement resources the plan was built on, which close gives back with the close code.
 */
abstract class RowData {
	protected transient StatementResources resources;

	protected void close(int ref) {
		if (resources != null)
			try {
				resources.release(ref);
			} finally {
				resources = null;
			}
	}
}
