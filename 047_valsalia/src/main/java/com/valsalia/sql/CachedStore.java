package com.valsalia.sql;

import com.valsalia.concurrent.BlobValue;
import com.valsalia.concurrent.SessionOptions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A table a stream source (CachedCursor) reads rows of by number and writes through: its rows
 * moved to and read into a reader's row buffer, the long values a row refers to, rows inserted,
 * updated and marked deleted for a reader, and its rows as a result set. No table of this
 * release is one (the stream tables are in no file), so it is abstract. Written from CachedCursor.
 */
public abstract class CachedStore extends AbstractRowCursor {
	protected CachedStore(String name, String path, int kind, int mode, int timeout, int options, int cacheLimit) throws SQLException {
		super(name, path, kind, mode, timeout, options, cacheLimit);
	}

	protected abstract boolean seek(int row) throws SQLException;

	protected abstract BlobValue readLongValue(Object table, int length, boolean update, int accessMode) throws SQLException;

	protected abstract boolean writeLongValue(Object column, byte[] value) throws SQLException;

	protected abstract void collectRows(Vector rows) throws SQLException;

	protected abstract ResultSet toResultSet(Vector rows, SessionState owner) throws SQLException;

	protected abstract boolean moveTo(Transaction reader, int row, RowBuffer buffer, int direction, int accessMode) throws SQLException;

	protected abstract RowBuffer createRowBuffer(CachedCursor reader, int size) throws SQLException;

	protected abstract void prepareInsert() throws SQLException;

	protected abstract int insertRow(CachedCursor reader, int[] columns, Object[] values, ExecutionContext batch, SessionOptions options, SessionState owner) throws SQLException;

	protected abstract int updateRow(CachedCursor reader, int row, Object table, Object[] values, Object[] oldValues, int[] columns, boolean delete, SessionOptions options, SessionState owner) throws SQLException;

	protected abstract boolean setRowState(CachedCursor reader, int row, boolean deleted, SessionOptions options, SessionState owner) throws SQLException;

	protected abstract Object getValue(Object record, ColumnRef column, int index, String tag) throws SQLException;

	protected abstract void notifyListener(LobAccessor listener) throws SQLException;
}
