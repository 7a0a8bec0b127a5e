/*
 * Base for table objects on a connection. Each object gets a number from a shared counter and
 * holds an AbstractTable2 cursor guarded by cursorLock. Scans, counts, statements and truncation
 * are forwarded to that cursor through getCursor, which throws once the cursor is gone. An open
 * count tracks references, and release detaches the cursor only when the count drops to zero or
 * below. A version number is checked against the cursor's revision to decide when subclasses must
 * invalidate cached data. Temporary indexes are built on demand and cached.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.ObjectList;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.aggregate.Converter;
import com.valsalia.global.Clock;
import com.valsalia.global.DottedName;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.sql.common.AbstractJdbcConnection;
import com.valsalia.sql.common.ObjectName;

public abstract class TableBase extends ObjectName implements com.valsalia.msg.GetServerInterface {
	protected TableHandle connection;
	private static final transient Object idLock = new Object();
	/**
	 * Seeded from Clock.currentTime() with the sign bit masked off, so it starts non-negative.
	 */
	private static transient int idCounter = (int) Clock.currentTime() & 0x7fffffff;
	/**
	 * The lock stops two concurrent calls from reading the same value. At MAX_VALUE the counter
	 * resets to 0 before the increment, so the number after MAX_VALUE is 1 and results stay in
	 * 1..MAX_VALUE.
	 */
	private static int nextId() {
		synchronized (idLock) {
			if (idCounter == Integer.MAX_VALUE) {
				idCounter = 0;
			}
			idCounter++;
			return idCounter;
		}
	}

	/**
	 * Gets id of Table object.
	 * 
	 * @return id of this table object.
	 */
	public int getId() {
		return sessionId;
	}

	public AbstractJdbcConnection getConnection() {
		// Null when the table was built without a handle.
		return connection == null ? null : connection.connection;
	}

	public ServiceImpl getServer() {
		return connection == null ? null : connection.connection.getServer();
	}
	/**
	 * Forcefully closes this table object.
	 * 
	 * @throws SQLException
	 */
	public void forceClose() throws SQLException {
		// Zeroing the count first makes release's decrement leave -1, which is not above zero, so
		// the cursor is detached whatever references remain.
		openCount = 0;
		release(-1);
	}

	public boolean isClosed() {
		synchronized (cursorLock) {
			return cursor == null || cursor.isClosed();
		}
	}

	public String getStatus() {
		// A null cursor raises NullPointerException here, which is caught so the method falls
		// through to CLOSED.
		try {
			return (cursor.getLockStatus());
		} catch (NullPointerException e) {
		}
		return "CLOSED";
	}

	public int getCharMode() {
		return charMode;
	}

	/**
	 * Constructor.
	 * 
	 * @param connection
	 *            The owning connection, may be null.
	 * @param path
	 *            The path of current file.
	 * @param object
	 *            Supplies alias, catalog and schema.
	 * @param handle
	 *            The handle passed to the cursor when closing.
	 * @param info
	 *            The connection settings.
	 */
	protected TableBase(TableHandle connection, String path, ObjectName object, int handle, ConnectionInfo info) {
		super(path);
		sessionId = nextId();
		// The mode comes from the handle's commitPolicy, or 0 when there is no handle; object and
		// info must be non-null, since both are read here.
		this.charMode = connection == null ? 0 : connection.commitPolicy;
		setAlias(object.getAlias());
		setCatalog(object.getCatalog());
		setSchema(object.getSchema());
		this.handle = handle;
		this.config = info;
		this.tableName = info.tableName;
		this.connection = connection;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	protected int handle;

	protected ConnectionInfo config;

	protected ColumnValue openScan(ResultGrid expandableIndex, ColumnDef column, int start) throws SQLException {
		// Every cursor call passes this table's config and tableName along with the caller's
		// arguments.
		return getCursor().openRecord(expandableIndex, column, start, config, tableName);
	}

	protected RowCursor openScanWithKeys(ResultGrid expandableIndex, Object[] indexes, int[] columnIndex, int unused) throws SQLException {
		return getCursor().resolveChain(expandableIndex, indexes, columnIndex, unused, config, tableName);
	}

	public int getLength(boolean flag) throws SQLException {
		return getCursor().resolveIndex(flag, config.sizeConfigure);
	}

	protected int executeStatement(int commandType, String type, Object[] sql) throws SQLException {
		return getCursor().executeStatement(commandType, type, sql);
	}

	protected boolean tryUpdate(int maxRows) throws SQLException {
		return getCursor().isWithinLimit(maxRows, config);
	}

	protected int countRows() throws SQLException {
		return getCursor().getCount();
	}

	protected int getOpenCount() {
		synchronized (cursorLock) {
			return openCount;
		}
	}

	protected void incrementOpenCount() {
		synchronized (cursorLock) {
			openCount++;
		}
	}

	protected void notifyChange(Object handle) {
		AbstractTable2 c;
		// The cursor is read under the lock, but its release runs outside it, so cursorLock is not
		// held during that call.
		synchronized (cursorLock) {
			c = cursor;
		}
		if (c != null) {
			c.release(handle);
		}
	}

	protected void finalize() throws SQLException {
		forceClose();
		connection = null;
	}

	/**
	 * Drops one open reference; the last one detaches and closes the cursor.
	 * 
	 * @throws SQLException
	 */
	protected void release(int uid) throws SQLException {
		// Each call decrements the count. With a count of 2, the first call leaves 1 and returns,
		// and the second reaches 0 and closes.
		AbstractTable2 table = null;
		synchronized (cursorLock) {
			openCount--;
			if (openCount > 0) {
				return;
			}
			// The cursor is taken and nulled inside the lock, so only one caller gets it and later
			// getCursor calls throw.
			if (cursor != null) {
				table = cursor;
				cursor = null;
			}
		}
		if (table != null) {
			try {
				table.onStatementClose(this);
				table.release(handle, uid);
			} finally {
				if (connection != null) {
					connection.connection.doTransaction(301, this);
				}
			}
		}
	}

	protected void truncateTo(int index) throws SQLException {
		getCursor().truncate(index);
	}

	public void refreshData() {
		invalidate();
	}

	public void reloadData() {
		invalidate();
	}
	
	protected int scanRange(AbstractRowSet rowSet, DottedName name) throws SQLException {
		return getCursor().resolveColumn(rowSet, name);
	}

	protected ResultColumn openIndex(AbstractRowSet rowSet, int index) throws SQLException {
		return getCursor().lookupColumn(rowSet, index, tableName);
	}

	protected abstract void onInsert(ResultGrid cachedRecord);

	protected abstract ObjectList findRow(Object key, byte[] row) throws SQLException;

	protected abstract boolean matchRow(Object key, byte[] row) throws SQLException;

	protected abstract void invalidate();

	protected int getFetchSize() {
		// Default fetch size; subclasses may override it.
		return 2000;
	}

	/**
	 * The set and cache are created lazily, and lookups happen, under this object's lock. An
	 * index is cached both under its definition and under its text "expression AND condition". A
	 * different definition with the same text reuses the existing index.
	 */
	public synchronized IndexDefinition findOrCreateIndex(BlockCache definition) throws SQLException {
		synchronized (this) {
			if (indexSet == null) {
				indexSet = new IndexSet(this, 0);
				tempCache = new ObjectHashtable();
			}
		}
		IndexDefinition i = (IndexDefinition) tempCache.get(definition);
		if (i == null) {
			// The text key differs from the definition key, so a different definition with equal
			// text reaches the same index on the second lookup.
			StringBuffer s = new StringBuffer();
			Converter.append(s, definition.expression);
			if (definition.condition != null) {
				s.append(" AND ");
				Converter.append(s, definition.condition);
			}
			String s2 = s.toString();
			i = (IndexDefinition) tempCache.get(s2);
			if (i != null) {
				tempCache.put(definition, i);
			} else {
				String text = Converter.toText(definition.expression);
				// Only the expression text is parsed here; the condition is parsed separately onto
				// the filter.
				Object parsed = SqlSelectParser.parseQuery(1, text, config.parseOptions, config.tableName);
				if (definition.condition == null) {
					i = IndexSet.createIndex(4, parsed, config);
				} else {
					FilteredIndex filtered = IndexSet.createFilteredIndex(4, text, parsed, config);
					if (definition.condition != null) {
						filtered.filter.conditionText = Converter.toText(definition.condition);
						filtered.filter.parsedCondition = SqlSelectParser.parseQuery(1, filtered.filter.conditionText, config.parseOptions, config.tableName);
					}
					i = filtered;
				}
				// The new index is attached to the set's context under the label "temporary index"
				// before it is added to indexSet.indexes and cached under both keys.
				IndexBuilder.attach(indexSet.context, this, "temporary index", indexSet, i, i.getKey(), i.getDescriptor());
				indexSet.indexes.add(i);
				tempCache.put(definition, i);
				tempCache.put(s2, i);
			}
		}
		return i;
	}

	public TableHandle getConnectionHandle() {
		return connection;
	}

	protected IndexSet indexSet;
	protected ObjectHashtable tempCache;

	public AbstractTable2 getCursor() throws SQLException {
		synchronized (cursorLock) {
			if (cursor != null) {
				return cursor;
			}
		}
		// Throws instead of returning null, so every method that delegates through here fails once
		// release has detached the cursor.
		throw ErrorFactory.createException("Failed to access table " + asText() + " for it has been closed.", 393216);
	}

	public void setCursor(AbstractTable2 cursor) {
		this.cursor = cursor;
	}

	private int sessionId;
	private AbstractTable2 cursor;
	private Object cursorLock = new Object();
	private int openCount = 0;

	private int charMode;

	/**
	 * Tables are equal when they share the same cursor object, which includes two tables whose
	 * cursors are both null. A three-element array of Integer, ObjectName and VirtualFile matches
	 * when all three hold: charMode equals the integer, the names' text is equal ignoring case,
	 * and the cursor's data source equals the file.
	 */
	public boolean equals(Object obj) {
        if (obj instanceof TableBase) {
			return cursor == ((TableBase) obj).cursor;
		}
		if (obj instanceof Object[]) {
			Object[] a = (Object[]) obj;
			if (cursor != null && a.length == 3
					&& (a[0] instanceof Integer)
					&& (a[1] instanceof ObjectName)
					&& (a[2] instanceof VirtualFile)) {
				try {
					return charMode == ((Integer) a[0]).intValue()
							&& asText().equalsIgnoreCase(((ObjectName) a[1]).asText())
							&& cursor.getDataSource().equals(a[2]);
				} catch (NullPointerException e) {
				}
			}
		}
		return false;
	}

	protected String tableName = null;

	private int version = 0; // 结构性变更的版本号

	protected void bumpVersion() {
		version++;
	}

	protected void setVersion(int versionValue) {
		this.version = versionValue;
	}

	protected void syncVersion() {
		try {
			// E.g. version 3 and revision 4 cause one invalidate, then 4 is stored, so an
			// immediate repeat does nothing. A NullPointerException from a null cursor is
			// swallowed and leaves version unchanged.
			if (cursor.getRevision() != version) {
				invalidate();
				version = cursor.getRevision();
			}
		} catch (NullPointerException e) {
			// cursor already closed
		}
	}
}
