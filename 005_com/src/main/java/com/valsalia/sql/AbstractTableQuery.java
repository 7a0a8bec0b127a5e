/*
 * Wraps a table handle for one named query and passes row queries, updates, counts and column
 * lookups to it through getHandle. The handle is either set directly or built on first use from
 * the function call held in the payload's query result. lock guards the handle and the open count.
 * releaseHandle drops the handle only once the count falls to zero or below, then closes it and
 * notifies the owner's connection. A scan engine and an index cache are created together on first
 * use and back the temporary indexes, each cached under both its column object and its rendered
 * text.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ResultSource;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.FunctionCall;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractTableQuery extends QualifiedName implements ResultSource {
	private int openMode;
	private int fetchSize;
	private StorageConfig options;
	protected String tableName = null;
	protected AbstractTransactionalConnection owner;
	private AbstractTable handle;
	private Object lock = new Object();
	private int openCount = 0;
	private int instanceId;
	private ScanCursor engine;
	private ObjectHashMap indexCache;
	private static final transient Object idLock = new Object();

	private int changeCount = 0;
	/**
	 * Seeded from the clock and masked with Integer.MAX_VALUE so the starting value is never
	 * negative.
	 */
	private static transient int idCounter = (int) DateUtils.currentMillis() & Integer.MAX_VALUE;

	/**
	 * Hands out ids under idLock; once the counter reaches Integer.MAX_VALUE it resets to 0, so
	 * ids run from 1 to Integer.MAX_VALUE and then start again at 1.
	 */
	private static int nextId() {
		synchronized (idLock) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	public int getId() {
		return instanceId;
	}

	@Override
	public AbstractChannel getChannel() {
		return owner == null ? null : owner.connection;
	}

	@Override
	public ConnectionPool getPool() {
		return owner == null ? null : owner.connection.getPool();
	}

	@Override
	public void cancel() throws SQLException {
		// Forcing the count to zero makes the decrement in releaseHandle leave -1, which is not
		// above zero, so the handle is dropped however many opens were counted.
		openCount = 0;
		releaseHandle(-1);
	}

	@Override
	public boolean isExpired() {
		synchronized (lock) {
			return handle == null || handle.isOpen();
		}
	}

	@Override
	public String getPassword() {
		// A null handle surfaces here as NullPointerException and is reported as the text CLOSED.
		try {
			return handle.getStatusText();
		} catch (NullPointerException e) {
			return "CLOSED";
		}
	}

	public int getOpenMode() {
		return openMode;
	}

	/**
	 * Copies the given qualified name, then replaces its name part with operation; openMode is the
	 * owner's transaction mode, or 0 without an owner, and options must not be null because its
	 * charset seeds tableName.
	 */
	protected AbstractTableQuery(AbstractTransactionalConnection owner, String operation, QualifiedName name, int size, StorageConfig options) {
		super(null);
		copyFrom(name);
		setName(operation);
		this.instanceId = nextId();
		openMode = owner == null ? 0 : owner.transactionMode;
		setFetchSize(size);
		this.options = options;
		this.tableName = options.charset;
		this.owner = owner;
	}

	public StorageConfig getOptions() {
		return options;
	}

	public AbstractTransactionalConnection getOwner() {
		return owner;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * The unsynchronized first check returns an existing handle at once; otherwise, under lock, a
	 * payload that is a query result wrapping a function call is evaluated with the options'
	 * prefetch count and charset, and a table result is prepared for that query result and kept.
	 * Every other case throws an SQLException saying the table is closed.
	 */
	public AbstractTable getHandle() throws SQLException {
		if (handle != null)
			return handle;
		synchronized (lock) {
			if (handle == null && getPayload() instanceof AbstractQueryResult) {
				AbstractQueryResult sq = (AbstractQueryResult) getPayload();
				if (sq.getPayload() instanceof FunctionCall) {
					Object o = ((FunctionCall) sq.getPayload()).evaluate(options.prefetchCount, options.charset);
					if (o instanceof AbstractTable) {
						handle = (AbstractTable) o;
						handle.prepareResult(sq, 10, fetchSize, 0, options, false);
					}
				}
			}
			if (handle != null)
				return handle;
		}
		throw SqlErrors.createSqlException("Failed to access table " + getLabel() + " for it has been closed.", 393216);
	}

	public void setHandle(AbstractTable handle) {
		this.handle = handle;
	}

	@Override
	public boolean equals(Object obj) {
		// Two queries are equal when they hold the same handle instance, which includes both
		// holding none.
		if (obj instanceof AbstractTableQuery) {
			return handle == ((AbstractTableQuery) obj).handle;
		}
		if (obj instanceof Object[]) {
			Object[] o = (Object[]) obj;
			// An array of exactly mode, name and file matches when the mode equals openMode, the
			// labels match ignoring case and the handle's file equals the path; a
			// NullPointerException along the way yields false.
			if (handle != null && o.length == 3 && o[0] instanceof Integer && o[1] instanceof QualifiedName && o[2] instanceof ResourcePath) {
				try {
					return openMode == ((Integer) o[0]).intValue()
							&& getLabel().equalsIgnoreCase(((QualifiedName) o[1]).getLabel()) && handle.getFile().equals(o[2]);
				} catch (NullPointerException e) {
					return false;
				}
			}
		}
		return false;
	}

	protected int executeUpdate(int type, String sql, Object[] params) throws SQLException {
		return getHandle().executeUpdate(type, sql, params);
	}

	protected AbstractCursor prepareQuery(ResultCursor rc, Condition criteria) throws SQLException {
		return getHandle().queryRows(this, rc, criteria, options, tableName);
	}

	protected AbstractRowCursor prepareBatch(ResultCursor rc, Object[] arrays, int[] columns) throws SQLException {
		return getHandle().queryChain(this, rc, arrays, columns, options, tableName);
	}

	public long getRowCount(boolean deleted) throws SQLException {
		return getHandle().fetch(deleted, options.lockTimeout);
	}

	protected int fetchCount() throws SQLException {
		return getHandle().getColumnCount(this);
	}

	protected int getOpenCount() {
		synchronized (lock) {
			return openCount;
		}
	}

	protected void incrementOpenCount() {
		synchronized (lock) {
			openCount++;
		}
	}

	/**
	 * Without a handle nothing happens; otherwise the handle releases the locks held by item.
	 */
	protected void pushValue(Object item) {
		if (handle != null)
			handle.releaseLocksOwnedBy(item);
	}

	@Override
	protected void finalize() throws SQLException {
		cancel();
		owner = null;
	}

	/**
	 * Decrements the open count and returns while it stays positive; for example two opens and one
	 * release leave 1 and keep the handle. At zero or below the field is cleared inside the lock,
	 * so other threads see no handle, and the detached handle is closed outside it.
	 */
	protected void releaseHandle(int mode) throws SQLException {
		AbstractTable handle;
		synchronized (lock) {
			openCount--;
			if (openCount > 0)
				return;
			handle = this.handle;
			this.handle = null;
		}
		if (handle != null) {
			try {
				handle.closeQuery(this);
				handle.setLevel(getFetchSize(), mode);
			} finally {
				// Sits in finally so the owner's connection gets event 301 even when closing or
				// setting the level throws.
				if (owner != null)
					owner.connection.handleEvent(301, this);
			}
		}
		// Reached only when the count is not positive; clearing the payload keeps getHandle from
		// rebuilding a handle from the old query result.
		setPayload(null);
	}

	protected void setTimeout(int timeout) throws SQLException {
		getHandle().setIsolation(timeout);
	}

	public void closeResources() {
		doClose();
	}

	public void closeAll() {
		doClose();
	}

	protected DbValue getColumn(CompoundName column) throws SQLException {
		return getHandle().findColumn(this, column);
	}

	protected ColumnDescriptor createResult(AbstractQueryResult action, int index, DbValue col) throws SQLException {
		// Integer.MIN_VALUE means the caller has no index, so the handle looks it up from the
		// column.
		if (index == Integer.MIN_VALUE)
			index = getHandle().indexOfColumn(col);
		return getHandle().createSelect(action, action, index, col, tableName, options);
	}

	protected final DbValue getColumnAt(int index) throws SQLException {
		return getHandle().getColumnAt(this, index);
	}

	protected abstract void bindStatement(ResultCursor cursor);

	protected abstract LockHandle createRowSource(Object expression, Object TO_DO) throws SQLException;

	protected abstract boolean isSame(Object o1, Object o2) throws SQLException;

	protected abstract void doClose();

	protected int getChunkSize() {
		return 2000;
	}

	/**
	 * Engine and index cache are created together in one block synchronized on this rather than on
	 * lock, so any caller of getEngine can then use indexCache.
	 */
	protected ScanCursor getEngine() throws SQLException {
		if (engine == null) {
			synchronized (this) {
				if (engine == null) {
					engine = new ScanCursor(this);
					indexCache = new ObjectHashMap();
				}
			}
		}
		return engine;
	}

	/**
	 * Looks up the column object first, then its rendered text, so different column objects with
	 * the same expressions share one index. On a full miss a new index is built, registered with
	 * the engine and cached under both keys.
	 */
	public AbstractIndexCursor getTempIndex(ByteArrayComparator column, StorageConfig options) throws SQLException {
		ScanCursor engine = getEngine();
		AbstractIndexCursor index = (AbstractIndexCursor) indexCache.get(column);
		if (index == null) {
			// The text key is the data expression, followed by AND and the meta expression when
			// meta is present.
			StringBuffer buf = new StringBuffer();
			ExpressionOps.appendValue(buf, column.getData());
			if (column.getMeta() != null) {
				buf.append(" AND ");
				ExpressionOps.appendValue(buf, column.getMeta());
			}
			String name = buf.toString();
			index = (AbstractIndexCursor) indexCache.get(name);
			if (index != null) {
				indexCache.put(column, index);
			} else {
				String data = ExpressionOps.toLiteralString(column.getData());
				Object o = com.valsalia.sql.ParserContext.parseExpression(1, data, options.prefetchCount, options.charset);
				// With meta present and an options kind other than 8, an indexed cursor is built
				// and its temporary index gets the meta text and its parsed form; otherwise a
				// plain element is created from the parsed data expression.
				if (column.getMeta() != null && options.kind != 8) {
					IndexedCursor indexCursor = ScanCursor.newElement(engine, 4, data, o, options);
					if (column.getMeta() != null) {
						indexCursor.tempIndex.sourceName = ExpressionOps.toLiteralString(column.getMeta());
						indexCursor.tempIndex.setMeta(com.valsalia.sql.ParserContext.parseExpression(1,
								indexCursor.tempIndex.sourceName, options.prefetchCount, options.charset));
					}
					index = indexCursor;
				} else
					index = ScanCursor.createElement(engine, 4, data, o, options);
				CacheUtil.resolveIndexExpr(null, this, "temporary index", null, index, index.getTempKey(), index.getTempValue(), options);
				engine.cursors.add(index);
				indexCache.put(column, index);
				indexCache.put(name, index);
			}
		}
		return index;
	}

	protected void incrementChangeCount() {
		changeCount++;
	}

	protected void setChangeCount(int changeCount) {
		this.changeCount = changeCount;
	}

	/**
	 * When the handle's change count differs from the last one seen, subclass state is closed and
	 * the new count recorded; a null handle throws NullPointerException, which is swallowed, so
	 * nothing happens.
	 */
	protected void refreshIfChanged() {
		try {
			if (handle.getChangeCount() != changeCount) {
				doClose();
				changeCount = handle.getChangeCount();
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	public final ResultSet getResultSet() throws SQLException {
		return getHandle().queryAll(tableName);
	}

	protected abstract boolean positionCursor(ResultCursor cursor, boolean forward) throws SQLException;

	protected abstract boolean locate(Object key, boolean exact) throws SQLException;

	protected abstract Object lookup(Object key, Object context, Object[] values, Object[] params, int[] columns, boolean flag)
			throws SQLException;
}
