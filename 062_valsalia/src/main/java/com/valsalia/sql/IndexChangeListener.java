package com.valsalia.sql;

import com.valsalia.concurrent.BaseSession;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.IntArrayList;

import java.sql.SQLException;

/**
 * What a table tells of each change it writes, to keep its indexes (missing from the first commit,
 * written from ExcelTable, which tells it of an insert, a delete and an update with the record's
 * number, values, flags and statement, and of a change taken back as its inverse): the records an
 * index's key matches, and a view of the columns an update writes.
 */
public interface IndexChangeListener {
	IntArrayList createKeys(IndexDefinition index, ColumnDef column, Object[] values, ConnectionInfo info,
			String command) throws SQLException;

	Object createView(BaseSession table, int[] columns, boolean all) throws SQLException;

	void notifyInsert(int record, Object[] values, int flags, String command) throws SQLException;

	void notifyDelete(int record, Object[] values, int flags, String command) throws SQLException;

	void notifyUpdate(Object view, int record, Object[] oldValues, Object[] newValues, int flags, String command)
			throws SQLException;

	void notifyUpdateCommit(int record, Object[] oldValues, Object[] newValues, int flags, String command)
			throws SQLException;
}
