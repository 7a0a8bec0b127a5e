package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row table's statement for REPEATABLE READ and SERIALIZABLE, as FilteredQuery and
 * FilteredRowSource are for the other tables: while the table hands it a RequestQueue (when another
 * statement changes rows), the rows keep the count and the values they had when the queue was made.
 */
public class StatementListener extends BufferedRowSet {

	/** Null when no queue applies; onOpen and onClose give it back and set it to null. */
	private RequestQueue filter;

	StatementListener(Transaction transaction, String name, ConnectionProperties props, int mode,
			com.valsalia.concurrent.ConnectionConfig config) {
		super(transaction, name, props, mode, config);
	}

	public void setSession(AbstractTable table) {
		super.setSession(table);
		((RowNumberTable) table).addObserver(this);
	}

	/** The table's queue of the rows changed since now. */
	protected void clearCache(RequestQueue handler) {
		this.filter = handler;
	}

	protected int countBaseRows(boolean expand) throws SQLException {
		if (filter == null) {
			return super.countBaseRows(expand);
		}
		return filter.getWaitTimeout();
	}

	protected boolean isBufferEmpty() {
		return super.isBufferEmpty() && (filter == null || filter.isIdle());
	}

	/** A row the queue holds reads the values it had when the queue was made. */
	public Object[] getRecordValues(int absoluteRowNo, Object[] buffer) throws SQLException {
		if (filter != null && absoluteRowNo > 0) {
			TypedKey k = (TypedKey) filter.lookupIndex.get(absoluteRowNo);
			if (k != null) {
				buffer = com.dorlafen.global.ByteArrayUtil.copy(k.keys);
			}
		}
		return super.getRecordValues(absoluteRowNo, buffer);
	}

	public void onOpen() {
		super.onOpen();
		release();
	}

	public void onClose() {
		super.onClose();
		release();
	}

	private void release() {
		if (filter != null) {
			filter.removePending(this);
			filter = null;
			try {
				((RowNumberTable) getSession()).addObserver(this);
			} catch (SQLException e) {
				// ignored, as the other filtered statements do
			}
		}
	}
}
