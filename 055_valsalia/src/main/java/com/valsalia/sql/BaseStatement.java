/*
 * Binds a statement to the table handle that does its work: most operations fetch that handle
 * through getTableHandle, which throws once it is gone, and forward scrollType and cursorName to
 * it. Users of the handle are counted in openCount under handleLock, where incrementOpenCount adds
 * one and closeInternal removes one. The handle is detached and released only when the count falls
 * to zero or below. Each instance also gets a positive id from a shared counter, which
 * getSessionVersion reports.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.RemoteStatement;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

public abstract class BaseStatement extends TableInfo implements RemoteStatement
{
	protected TransactionContext connection;
	/**
	 * Scroll type passed unchanged to the handle's fetch, cursor and count calls; nothing in this
	 * class assigns it.
	 */
	protected int scrollType;
	protected String cursorName  = null;
	/** The connection's lock timeout and character set, taken when the statement opens. */
	protected int lockTimeout;
	protected String charSet;

	protected BaseStatement(TransactionContext _connection, String sql, TableInfo tableInfo, int tableId2,  CacheConfig config)
	{
		super(sql);
		instanceId = nextInstanceId();
		setColumn(tableInfo.getColumn());
		setCatalog(tableInfo.getCatalog());
		setSchema(tableInfo.getSchema());

		this.tableId = tableId2;
		this.lockTimeout = config.lockTimeout;
		this.charSet = config.charSet;
		this.connection = _connection;
	}

	public void setCursorName(String _cursorName)
	{
		this.cursorName = _cursorName;
	}

	public String getCursorName()
	{
		return cursorName;
	}

	public int getSessionVersion()
	{
		return instanceId;
	}

	public ConnectionBase getConnectionObject()
	{
		return connection == null ? null : connection.connection;
	}

	public ConnectionPool getConnection()
	{
		return connection == null ? null : connection.connection.getConnection();
	}

	public TransactionContext getTransactionContext()
	{
		return connection;
	}

	/**
	 * Zeroing the count first makes the following closeInternal take it to -1, which is not above
	 * zero, so the handle is released whatever other users remain.
	 */
	public void reconnect() throws SQLException
	{
		openCount = 0;
		closeInternal(-1);
	}

	//////////////////////////////////////////
	// Implementation for   AbstractTable Operation
	////////////////////////////////////////////////////////////////////////
	public boolean isOpen()
	{
		synchronized (handleLock)
		{
			return tableHandle==null?true:tableHandle.isLocked();
		}
	}

	public String getEncoding()
	{
		// With no handle set the call throws NullPointerException, which is turned into the text
		// CLOSED.
		try
		{
			return tableHandle.getStatusText();
		}
		catch (NullPointerException e)
		{

			return "CLOSED";
		}
	}

	protected int  findColumnIndex(AbstractResultSetImpl r2, String name) throws SQLException
	{
		return getTableHandle().countRows(r2, name);
	}

	protected Row getColumnInfo(AbstractResultSetImpl r2, int columnIndex) throws SQLException
	{
		return getTableHandle().openColumn(r2, columnIndex, cursorName);
	}

	protected void releaseObject(Object co)
	{
		if(tableHandle!=null)tableHandle.evict(co);

	}


	/**
	 * The handle is released before the context is dropped, because closeInternal only makes its
	 * doTransaction call while the context is still set.
	 */
	protected void finalize() throws SQLException
	{
		reconnect();
		this.connection = null;
	}

	/**
	 * Drops one user of the table handle; the last one releases it.
	 */
	protected void closeInternal(int mode) throws SQLException
	{
		AbstractTable handle = null;
		synchronized (handleLock)
		{
			// Example: with two users the count goes from 2 to 1 and the call returns with the
			// handle still attached; the next call takes it to 0 and detaches it.
			openCount--;
			if (openCount > 0)
			{
				return;
			}
			if (tableHandle != null)
			{
				handle = tableHandle;
				tableHandle = null;
			}
		}
		// The field is cleared under the lock, but flushing and setRange run outside it, and only
		// for the caller that detached the handle.
		if (handle != null)
		{
			try
			{
				handle.flushCache(this);
				handle.setRange(tableId, mode);
			}
			finally
			{
				// Runs even when flushing or setRange throws, so the connection's doTransaction
				// call is still made.
				if (connection != null)
				{
					connection.connection.doTransaction(301, this);
				}
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// Routines to transfer the methods to the AbstractTable
	//////////////////////////////////////////////////////////////////////////

	protected int tableId;

	private static transient int instanceCounter = (int)DateUtil.currentMillis() & 0x7fffffff;
	private int instanceId;
	private static final transient Object staticLock = new Object();

	/**
	 * Shared by all instances under staticLock and seeded from the clock masked to a non-negative
	 * int. A counter at 0x7fffffff is reset to 0 and then incremented, giving 1, and a zero seed
	 * also gives 1, so ids are never zero or negative.
	 */
	private static int nextInstanceId() {
		synchronized (staticLock) {
			if (instanceCounter == 0x7fffffff) {
				instanceCounter = 0;
			}
			instanceCounter++;
			return instanceCounter;
		}
	}

	private AbstractTable tableHandle;
	private Object handleLock =  new Object();
	private int openCount = 0;

	/**
	 * Reads the field under handleLock; when it is null the error names the table and carries code
	 * 393216.
	 */
	public AbstractTable getTableHandle() throws SQLException
	{
		synchronized (handleLock)
		{
			if(tableHandle!=null) return tableHandle;
		}
		throw SQLState.SQLException(
			new StringBuffer().append("Failed to access table ")
					.append(getTable())
					.append(" for it has been closed.")
					.toString(),
				393216);
	}

	public void setTableHandle(AbstractTable tableHandle)
	{
		this.tableHandle = tableHandle;
	}

	/**
	 * Statements are equal when they share the same handle object, including both null. A
	 * two-element array of TableInfo and VirtualFile matches when the table names agree ignoring
	 * case and the handle's virtual file equals the array's file.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof BaseStatement)
		{
			return this.tableHandle == ((BaseStatement)obj).tableHandle;
		}
		else if (obj instanceof Object[])
		{
			Object[] ssObj = (Object[]) obj;

			if (tableHandle != null && ssObj.length == 2 &&
				ssObj[0] instanceof TableInfo &&
				ssObj[1] instanceof VirtualFile)
			{
				try
				{
					return getTable().equalsIgnoreCase(((TableInfo)ssObj[0]).getTable())
						&& tableHandle.getVirtualFile().equals(ssObj[1]);
				}
				catch (NullPointerException ex)
				{
					return false;
				}
			}
			return false;
		}
		return false;
	}

	protected int executeWithParams(int keyword, String sql,Object[] arguments) throws SQLException
	{
		return getTableHandle().executeOption(keyword,sql,arguments);
	}

	protected boolean executeSql(String cmd) throws SQLException
	{
		return getTableHandle().isLocked(cmd);
	}

	protected ChunkedSource openCursor(GridBuffer buffer,
		ExpressionNode2 expression, int statementLevelKeyword, boolean distinct
		) throws SQLException
	{
		return getTableHandle().fetchEntry(buffer, expression, statementLevelKeyword,scrollType, cursorName, distinct);
	}

	protected RowListCursor openCursorWithParams(GridBuffer buffer,Object[] values,int[] columnIndexes, int keyword) throws SQLException
	{
		return getTableHandle().fetchChain(buffer,values,columnIndexes,keyword,scrollType,cursorName);
	}

	public int countRows(boolean isRefresh) throws SQLException
	{
		return getTableHandle().openStream(isRefresh, scrollType);
	}

	protected int getFetchedCount() throws SQLException
	{
		return getTableHandle().getColumnCount();
	}

	protected int getOpenCount()
	{
		synchronized (handleLock)
		{
			return this.openCount;
		}
	}

	protected void incrementOpenCount()
	{
		synchronized (handleLock)
		{
			this.openCount++;
		}
	}

	public void hookBefore()
	{
	}
	public void hookAfter()
	{
	}

	protected abstract void processEvent(GridBuffer gridBuffer);

	protected void setMode(int mode) throws SQLException
	{
		getTableHandle().unlock(mode);
	}

	protected void acquireLock() throws SQLException
	{
		getTableHandle().acquireTimed(tableId,1);
	}

	protected void releaseLock() throws SQLException
	{
		getTableHandle().acquireTimed(1, tableId);
	}

	/**
	 * Holds the table lock while the mode is set and entries are counted; the finally releases it
	 * even when the count throws.
	 */
	protected int runLockedCount() throws SQLException
	{
		acquireLock();
		try
		{
			setMode(1);
			return getTableHandle().countEntries(this.getTable(), cursorName);
		}
		finally
		{
			releaseLock();
		}
	}

}
