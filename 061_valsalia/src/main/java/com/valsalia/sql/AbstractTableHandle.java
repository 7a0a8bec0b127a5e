/*
 * Wraps an opened AbstractTable for one slot of a ConnectionHandle, giving it a process-wide id,
 * an alias and the DatabaseConfig it was opened with. Statements, cursors, counts, index lookups
 * and flushes are forwarded to the table through getHandle. Users are counted under handleLock:
 * incRef adds one, and release drops one. When none remain, release detaches the table, lets it
 * finish updates and free the slot, and sends event 301 to the owner's link. Once the table is
 * detached, getHandle throws SQLException 393216, so every forwarding method then fails the same
 * way.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.ManagedTable;

import java.sql.SQLException;

public abstract class AbstractTableHandle extends ConnectionInfo implements ManagedTable {
	
	private transient static final Object idLock = new Object();
	/**
	 * Seeded from the current time, masked to a non-negative int.
	 */
	private static transient int idCounter = 
		(int) (TimeUtil.currentTime() & Integer.MAX_VALUE);
	
	private static int nextId() {
		synchronized (idLock) {
			// Wraps before incrementing, so ids stay in 1..Integer.MAX_VALUE: after MAX_VALUE the
			// next id is 1.
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			idCounter++;
			return idCounter;
		}
	}

	private int id;
	public int getId() {return id;}
	/**
	 * Null when the handle has no owner, as after finalize.
	 */
	public ConnectionBase getLink() {return owner == null ? null : owner.link;}
	public ConnectionInfo getDatabaseInfo() {return owner == null ? null : owner.link.getInfo();}
	public void forceClose() throws SQLException {
		// Zeroing the count makes release's decrement reach -1, so the table is detached even
		// while other users still hold references; reason -1 is passed on to the table.
		refCount = 0;
		release(-1);
	}
	public boolean isClosed() {
		synchronized (handleLock) {
			return handle == null || handle.isClosed();
		}
	}
	public String getStatus() {
		try {
			// A null handle raises NullPointerException here, which is reported as CLOSED.
			return handle.getLockState();
		} catch (NullPointerException x) {
			return "CLOSED";
		}
	}
	
	protected AbstractTableHandle(ConnectionHandle connectionHandle, String fse, ConnectionInfo fs, int tableIndex, DatabaseConfig info) {
		// The table name comes from fse, and home, catalog and schema are copied from fs; info
		// must be non-null because its default alias is read.
		super(fse);
		id = nextId(); 
		setHome(fs.getHome());
		setCatalog(fs.getCatalog());
		setSchema(fs.getSchema());
		slot = tableIndex;
		this.info = info;
		this.alias = info.defaultAlias;
		owner = connectionHandle;
	}

	protected DatabaseConfig info;
	protected String alias = null;

	public void setAlias(String value) {
		alias = value;
	}
	/**
	 * Alias last set by {@link #setAlias(String)}, else the configured default alias.
	 */
	public String getAlias() {return alias;}

	protected ConnectionHandle owner;
	protected int slot;
	public ConnectionHandle getConnection() {return owner;}


	private AbstractTable handle;
	public AbstractTable getHandle() throws SQLException {
		synchronized (handleLock) {
			if (handle != null)
				return handle;
		}
		throw SQLState.SQLException(
				"Failed to access table " + getTableName() + " for it has been closed.",
				393216);
	}
	public void setHandle(AbstractTable value) {
		handle = value;
	}
	
	private Object handleLock = new Object();
	/**
	 * Another {@link AbstractTableHandle} is equal when it shares the same table;
	 * an <code>Object[2]</code> of {@link ConnectionInfo} and {@link FileEntry}
	 * is equal when both the table name and the file entry match.
	 */
	public boolean equals(Object obj) {
		// Compares the underlying tables by identity, so two handles that are both closed count as
		// equal.
		if (obj instanceof AbstractTableHandle) 
			return handle == ((AbstractTableHandle)obj).handle;
		if (obj instanceof Object[]) {
			Object []p = (Object[]) obj;
			// Needs an open handle; a NullPointerException from the name or column lookup yields
			// false.
			if (handle != null && p.length == 2
					&& p[0] instanceof ConnectionInfo && p[1] instanceof FileEntry) {
				try {
					return getTableName().equalsIgnoreCase(
							((ConnectionInfo) p[0]).getTableName()) 
							&& handle.getColumnInfo().equals(p[1]);
				} catch (NullPointerException e) {
					return false;
				}
			}
		}
		return false;
	}
	
	protected int execute(int type, String sql, Object []param) throws SQLException {
		return getHandle().executeStatement(type, sql, param);
	}
	protected IndexCursor openCursor(BaseRowStore ss, ColumnRef outerFile,
			int pow, boolean expectMatched
	) throws SQLException {
		return 
			getHandle().openRowCache(ss, outerFile, pow, info, alias, expectMatched);
	}
	protected IndexedCursor openWithParams(BaseRowStore ss, Object []param,
			int [] targetIndex, int innerFile
	) throws SQLException {
		return getHandle().lookupJoin(ss, param, targetIndex, innerFile, info, alias);
	}

	public int fetchCount(boolean exact) throws SQLException {
		// The config's lock timeout is passed with the count request; exact is passed through
		// unchanged.
		return getHandle().countRecords(exact, info.lockTimeout);
	}
	
	protected int getCountValue() throws  SQLException {
		return getHandle().getRowCount();
	}

	protected abstract void dispatch(BaseRowStore ss);
	/**
	 * Number of users, read and incremented under handleLock; release may take it to zero or
	 * below.
	 */
	private int refCount = 0;
	protected int getRefCount() {
		synchronized (handleLock) {return refCount;}
	}
	protected void incRef() {
		synchronized (handleLock) {refCount++;}
	}
	
	protected void notifyHandle(Object tr) {
		// Reads the field once so a concurrent release cannot null it between the check and the
		// call.
		AbstractTable h = handle;
		if (h != null) h.evict(tr);
	}

	protected void finalize() throws SQLException {
		// Detaches the table when the handle is collected, then drops the owner.
		forceClose();
		owner = null;
	}

	public void onOpen() {
	}
	public void onClose() {
	}

	/**
	 * Drops one reference; the last one detaches and closes the underlying table.
	 */
	protected void release(int reason) throws SQLException {
		AbstractTable buf = null;
		synchronized (handleLock) {
			// With two users, the first call leaves one and returns; the second reaches zero and
			// detaches the table.
			if (--refCount > 0)
				return;
			if (handle != null) {
				buf = handle;
				// The field is cleared inside the lock and the table is closed after leaving it,
				// so onUpdate and release on the table run without handleLock held.
				handle = null;
			}
		}
		if (buf != null) {
			try {
				buf.onUpdate(this);
				buf.release(slot, reason);
			} finally {
				// The owner's link is notified even when onUpdate or release throws.
				if (owner != null)
					owner.link.notifyEvent(301, this);
			}
		}
	}
	protected void flush(int pow) throws SQLException {
		getHandle().flushIfDirty(this);
	}

	protected int findColumn(AbstractTableRow rd, String fileSelection) throws SQLException {
		return getHandle().getIndexCount(rd, fileSelection);
	}
	protected ColumnDef getRow(AbstractTableRow rd, int pos) throws SQLException {
		return getHandle().openIndex(rd, pos, alias);
	}

	/** The settings the handle's table was opened with, which a row of it reads by. */
	protected DatabaseConfig getDefaultValues() {
		return info;
	}

	/** The flags an evaluation over the handle's rows is given (DatabaseConfig.flags). */
	protected int getFlags() {
		// Yields 0 when no config was given.
		return info == null ? 0 : info.flags;
	}
}
