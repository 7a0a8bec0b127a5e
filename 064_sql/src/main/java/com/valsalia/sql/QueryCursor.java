package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;
import com.valsalia.sql.common.NamedTable;

import java.sql.SQLException;

/**
 * A statement's cursor over the rows of a query on a record table, which sees changes other
 * statements make while it is open. The hooks below let a cursor overlay rows it must see
 * differently (IndexedFilterTable).
 */
public class QueryCursor extends TableStatement {
	public QueryCursor(DbConnection connection, String id, NamedTable statement, int sensitivity,
			StatementOptions options) {
		super(connection, id, statement, sensitivity, options);
	}

	/** The cursor starts reading the table. */
	public void attach(BaseTable table) {
		setHandle(table);
		incRefCount();
		table.attach(this);
	}

	protected int getRowCount(boolean estimate) throws SQLException {
		return fetchCount(!estimate);
	}

	/** Whether the cursor can read rows. */
	protected boolean isReady() {
		return !isClosed();
	}

	/** The rows of a result the cursor sees; all of them here. */
	protected QueryResult filterRows(QueryResult result, Request request, QueryParams query, int options,
			String encoding) throws SQLException {
		return result;
	}

	/** Rows read into request from firstRecordId on, as the cursor sees them. */
	protected void fillFilteredData(int firstRecordId, Request request) throws SQLException {
	}

	/** A record read into buffer, as the cursor sees it; returns its length. */
	public int readFiltered(int recordId, byte[] buffer, int bufferSize) throws SQLException {
		return bufferSize;
	}

	/** Makes an entry's record the current row of request, to test a condition on it. */
	protected void loadEntry(Request request, FilterEntry entry) {
		request.cursor = 0;
		request.count = 1;
		request.recordNumbers[0] = entry.rowid;
		System.arraycopy(entry.data, 0, request.buffer, 0, Math.min(entry.data.length, request.buffer.length));
		request.lengths[0] = entry.data.length;
		request.setState(0, 1);
	}

	/** The table stopped serving this cursor. */
	public void onDetach() {
	}

	/** The cursor let its table go. */
	public void onRelease() {
	}
}
