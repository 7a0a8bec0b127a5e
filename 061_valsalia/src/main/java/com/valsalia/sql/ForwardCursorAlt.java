package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;

/**
 * The table cursor of a REPEATABLE READ or SERIALIZABLE connection (in no file), written from
 * AbstractConnection.createResultSet, which opens one for isolation 4 and 8 where it opens a
 * CachedScrollResult for 2 (the text table caches a manual transaction's rows in either), and
 * from TableBase, which keeps the open ones (registerCursor, unregisterCursor) and, before
 * another handle writes, moves them onto a CursorListener that is told each record's image
 * before it changes (detachListener, CursorListener.addCursor). Rows the cursor reads afterwards
 * show the image each record had before its first change, so it reads again what it read.
 */
public class ForwardCursorAlt extends CachedScrollResult {

	private CursorListener listener;

	ForwardCursorAlt(ConnectionHandle connectionHandle, String statementId, ConnectionInfo info,
			int resultSetType, DatabaseConfig config) {
		super(connectionHandle, statementId, info, resultSetType, config);
	}

	/** The cursor is kept among its table's open cursors once it has its table. */
	public void setHandle(AbstractTable value) {
		super.setHandle(value);
		if (value instanceof TableBase)
			((TableBase) value).registerCursor(this);
	}

	/** From now on the cursor reads the record images the listener keeps. */
	protected void detachListener(CursorListener listener) {
		this.listener = listener;
	}

	/** Records changed since the cursor began read as they were; its own changes still show. */
	protected void fillRowData(int k, IntBlockBuffer block) throws SQLException {
		CursorListener l = listener;
		if (l != null) {
			for (int i = 0; i < block.count; i++) {
				byte[] image = l.getImage(k + i);
				if (image != null)
					System.arraycopy(image, 0, block.data, i * block.rowSize, block.rowSize);
			}
		}
		super.fillRowData(k, block);
	}

	protected void release(int reason) throws SQLException {
		try {
			super.release(reason);
		} finally {
			if (getRefCount() <= 0 && listener != null) {
				listener.removeCursor(this);
				listener = null;
			}
		}
	}
}
