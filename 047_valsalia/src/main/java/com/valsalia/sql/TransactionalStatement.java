package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A statement that holds its row changes until its transaction commits (AccessTable at isolation
 * levels 2, 4 and 8 with commit mode 0): the changes it records, the provisional ids of rows it
 * inserts, and its own view of a row it changed. Written from AccessTable.
 */
public interface TransactionalStatement extends StatementContext {
	/** Records a change: 62 insert, 65 update, 66 delete. */
	void recordChange(int operation, RowChange change) throws SQLException;

	/** A provisional id for a row inserted before commit. */
	byte[] nextRowId() throws SQLException;

	/** Forgets a change that was never applied (rollback). */
	void discardChange(ChangeRecord change) throws SQLException;

	/** The row as this statement sees it: its own pending change of the row, else the row read; null once deleted. */
	Object resolveRow(byte[] rowId, byte[] row) throws SQLException;
}
