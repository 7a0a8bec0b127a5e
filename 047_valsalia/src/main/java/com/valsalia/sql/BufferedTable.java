package com.valsalia.sql;

import com.valsalia.concurrent.BlobValue;
import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A session's handle on a table it reads through the connection's data sources
 * (AbstractConnection.createDataSource, createRecordSource and createStreamSource: LobDriver,
 * TableDriver and CachedCursor, each with a variant by the session's isolation): the table's
 * name, the name it was asked for by (its value source), the access asked for, the session's
 * options, and the table read (its store), which whoever opens the table sets (setTable); with
 * no session, the connection's own reads of a table (AccessDatabaseMetaData.createCursor). The
 * hooks a source that keeps rows or long values of its own overrides (CachedCursor) do nothing
 * here. Written from CachedCursor and AbstractConnection.
 */
public class BufferedTable implements TableCursor {
	protected final SessionState owner;
	private final String name;
	protected final QualifiedName valueSource;
	protected final int access;
	protected final SessionOptions options;
	/** The transaction the reads run in, which the store reads rows for. */
	protected final Transaction cursorState;
	private AbstractRowCursor store;
	/** The store's update count when the rows kept were read (validateCache). */
	private int storeVersion;

	public BufferedTable(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		this.owner = owner;
		this.name = name;
		this.valueSource = valueSource;
		this.access = access;
		this.options = options;
		this.cursorState = owner == null ? new Transaction() : owner.getTransaction();
	}

	public String getName() {
		return name;
	}

	public Object getTable() {
		return store;
	}

	public void setTable(Object table) {
		this.store = (AbstractRowCursor) table;
		this.storeVersion = this.store == null ? 0 : this.store.getUpdateCount();
		clearCache();
	}

	public void release() {
		setTable(null);
	}

	public Object getConnection() {
		return owner == null ? null : owner.connection;
	}

	public String getCatalogName() throws SQLException {
		return owner == null ? null : owner.connection.getCatalog();
	}

	public int getIsolationLevel() {
		return owner == null ? 0 : owner.isolation;
	}

	public Transaction getTransaction() {
		return cursorState;
	}

	/** The table read; an error once none is (closed, or not opened yet). */
	protected AbstractRowCursor getStore() throws SQLException {
		if (store == null)
			throw com.valsalia.global.ConversionErrors.create("Maybe you are trying to access a closed table " + name, 393216);
		return store;
	}

	/** The table's rows, counted to the end when exact. */
	protected int countRows(boolean exact) throws SQLException {
		return getStore().computeRowCount(exact, 0);
	}

	protected boolean isEmpty() throws SQLException {
		return countRows(false) == 0;
	}

	/** Whether a long value's tag, of this total length, refers to a value (an empty one refers to none). */
	protected boolean hasLongValue(int length) {
		return length > 0;
	}

	/** Drops the rows kept once the table was written since they were read. */
	protected void validateCache() throws SQLException {
		int version = getStore().getUpdateCount();
		if (version != storeVersion) {
			storeVersion = version;
			clearCache();
		}
	}

	/** How many rows read a reader keeps (CachedCursor's row cache): the session's table cache limit. */
	protected int getCacheLimit() {
		return options.lockMode;
	}

	protected BlobValue loadLongValue(Object table, byte[] tag) throws SQLException {
		return null;
	}

	protected boolean setLongValue(Object column, byte[] value) throws SQLException {
		return false;
	}

	public void collectRows(Vector rows) throws SQLException {
	}

	public ResultSet toResultSet() throws SQLException {
		return null;
	}

	protected void notifyListener(LobAccessor listener) {
	}

	protected void clearCache() {
	}
}
