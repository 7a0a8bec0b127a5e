/*
 * Represents one statement's view of a shared BaseTable handle, tied to a connection, statement
 * options and a generated id. The handle and its user count are guarded by handleLock: incRefCount
 * adds a user, and releaseHandle removes one and, when none are left, clears the handle under the
 * lock, then detaches and closes it outside the lock and sends transaction 301 on the connection
 * channel. Most data operations forward to getHandle, which throws once the handle is cleared.
 * getIndex builds temporary indexes per condition and caches them, and a sync version compared
 * with the handle's version tells subclasses when to drop their row caches.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.expr.SqlWriter;
import com.valsalia.msg.MessageChannel;
import com.valsalia.msg.MessageServer;
import com.valsalia.msg.TransactionMember;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.util.BoundedCache;
import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

public abstract class TableReference extends NamedTable implements TransactionMember
{
	/**
	 * drops all references and releases the table handle
	 */
	public void forceClose() throws SQLException
	{
		synchronized(handleLock)
		{
			// Zeroing the count makes the decrement in releaseHandle go below 1, so the handle is
			// closed however many users were registered.
			refCount = 0;
		}
		releaseHandle(-1);
	}

	public boolean isClosed()
	{
        boolean result = false;

        synchronized(handleLock)
        {
		    result = (handle == null || handle.isClosed());
        }

        return result;
	}

	public String getStatus()
	{
		try
		{
			// A null handle raises NullPointerException here, which is reported as "CLOSED".
			return handle.getStatus();
		}
		catch(NullPointerException e)
		{
			return "CLOSED";
		}
	}

	public int getConnectionHash()
	{
		return connectionHash;
	}

	/**
	 * 1 when this statement's changes go to its connection's transaction log.
	 */
	public int getLogLevel()
	{
		return settings.logLevel;
	}

	/**
	 * Slot of the table among the owners of index entries, after its columns.
	 */
	public int getOwnerIndex() throws SQLException
	{
		return getHandle().getTableIndex();
	}
    
    protected TableReference(DbConnection connection, String tableName, NamedTable configuration, int openMode, StatementOptions settings)
    {
        super(tableName);
        tableId = nextId();
        // Without a connection the hash is 0, which equals() then compares against.
        connectionHash = connection == null ? 0 : connection.hash;
        setCatalog(configuration.getCatalog());
        setSchema(configuration.getSchema());
        setAlias(configuration.getAlias());
        this.openMode = openMode;
        this.settings = settings;
        this.description = settings.description;
		this.connection = connection;
    }
    
    public void setDescription(String s)
    {
    	this.description = s;
    }
    	
    public String getDescription()
    {
    	return this.description;
    }
    
    public DbConnection getConnection()
    {
    	return this.connection;
    }
    
    private int tableId;
    
	private static final transient Object idLock = new Object();
	/**
	 * Seeded from the clock and masked to stay non-negative.
	 */
	private static transient int idCounter = (int)System.currentTimeMillis() & Integer.MAX_VALUE;

	private static int nextId()
	{
		synchronized(idLock)
		{
			// Wrapping to 0 keeps ids positive; the first id after a wrap is 1, so ids can repeat.
			if(idCounter == Integer.MAX_VALUE)
			{
				idCounter = 0;
			}
			return ++idCounter;
		}
	}

	public int getId()
	{
		return tableId;
	}

	public MessageChannel getLink()
	{
		return connection == null ? null : connection.channel;
	}

	public MessageServer getServer()
	{
		return connection == null ? null : connection.channel.getServer();
	}
    
    public BaseTable getHandle() throws SQLException
    {
        synchronized(handleLock)
        {
            if (handle == null)
                throw SqlErrors.create("Failed to access table " + getName() + " for it has been closed.", 393216);

            return handle;
        }
    }

    public void setHandle(BaseTable handle) {
        synchronized(handleLock)
        {
            this.handle = handle;
        }
    }
    
	public boolean equals(Object obj)
	{
		if(obj instanceof TableReference)
		{
			// Two references are equal when they share the same handle object, including when both
			// handles are null.
			return handle == ((TableReference)obj).handle;
		}
		else if(obj instanceof Object[])
		{
			Object[] od = (Object[])obj;

			// The array form is {connection hash as Integer, NamedTable, pool key}; names
			// compare case-insensitively and a null inside yields false.
			if(handle != null && od.length == 3 && (od[0] instanceof Integer) && (od[1] instanceof NamedTable) && (od[2] instanceof String))
			{
				try
				{
					// A null name or key inside the array ends in NullPointerException and is
					// reported as false.
					return connectionHash == ((Integer)od[0]).intValue() && getName().equalsIgnoreCase(((NamedTable)od[1]).getName()) && handle.getKey().equals(od[2]);
				}
				catch(NullPointerException e)
				{
					return false;
				}
			}
		}

		return false;
	}
	
	protected int executeUpdate(int ensureCapacity, String query, Object[] params) throws SQLException
	{
		return getHandle().executeUpdate(ensureCapacity, query, params);
	}
	
	protected QueryResult queryRows(Callback rb, QueryParams where, int openMode) throws SQLException
	{
		return getHandle().query(rb, where, openMode, settings, description);
	}

	protected BatchResult batchRows(Callback rb, Object[] listRows, int[] indices, int length) throws SQLException
	{
		return getHandle().batch(rb, listRows, indices, length, settings, description);
	}

	public int fetchCount(boolean strictScan) throws SQLException
	{
		return getHandle().getRowCount(strictScan, settings.lockTimeout);
	}

	protected boolean isSupported(int recordHash) throws SQLException
	{
		return getHandle().isSupported(recordHash, settings);
	}

	protected int getRowTotal() throws SQLException
	{
		return getHandle().getRowTotal();
	}
	
	protected int getRefCount()
	{
		synchronized(handleLock)
		{
			return refCount;
		}
	}
    
    /**
     * increments the number of users of this table
     */
    protected void incRefCount()
    {
        synchronized(handleLock)
        {
            ++refCount;
        }
    }

    protected void notifyHandle(Object notifier)
    {
        BaseTable current;
        synchronized(handleLock)
        {
            current = handle;
        }
        if (current != null) {
            current.notifyChange(notifier);
        }
    }
    
    protected void finalize() throws SQLException
    {
    	// Runs forceClose when the object is finalized, so the handle is closed even if the
    	// reference is still counted as in use.
    	forceClose();
    	connection = null;
    }

	/**
	 * decrements the reference count and closes the handle once no user is left
	 */
	protected void releaseHandle(int closeMode) throws SQLException
	{
        BaseTable old = null;

        synchronized(handleLock)
        {
            // refCount can reach 0 or go negative here; any value up to 0 lets the close proceed.
            --refCount;
            if(refCount > 0)
            {
            	return;
            }

            if(handle != null)
            {
                old = handle;
                handle = null;
            }
        }

        // Detach and close run outside handleLock. The nested finally blocks make close run even
        // if detach throws, and send the channel notice even if close throws.
        if(old != null)
        {
            try
            {
                try
                {
                    old.detach(this);
                }
                finally
                {
                    old.close(openMode, closeMode);
                }
            }
            finally
            {
                if (connection != null)
                    connection.channel.doTransaction(301, this);
            }
        }
	}

	protected void setMaxRows(int rowLimit) throws SQLException
	{
		getHandle().setMaxRows(rowLimit);
	}

	public void close()
	{
		// Clears only the row cache; the handle and reference count stay as they are.
		clearRowCache();
	}

	public void dispose()
	{
		// Same effect as close(): only the row cache is cleared.
		clearRowCache();
	}
    
	protected abstract void unregister(Callback rb);

	protected abstract LockHandle fetchRow(Object field, byte[] recordData) throws SQLException;

	protected abstract boolean updateBlob(Object stickerURI, byte[] data) throws SQLException;

	protected abstract void clearRowCache();
    
    protected int getFetchSize()
    {
        // Caps the row cache in CachedTableReference; once exceeded, the cache is cleared.
        return 2000;
    }
    
    protected int getKeyIndex(TableReference keyInfo, String fetchOrder) throws SQLException
    {
        return getHandle().getKeyIndex(keyInfo, fetchOrder);
    }
	
	protected ColumnInfo getKeyRange(TableReference keyInfo, int index) throws SQLException
	{
		return getHandle().getKeyRange(keyInfo, index, description);
	}
	
	public Index getIndex(ExclusiveRecord condition) throws SQLException
	{
		// Only the lazy creation of the fetcher and cache is synchronized; lookups and inserts
		// below run outside this lock.
		synchronized(this)
		{
			if(indexes == null)
			{
				indexes = new ResultFetcher(this, 0);
				indexCache = new BoundedCache();
			}
		}

		// Indexes are cached under two keys: the condition object, and the SQL text of its
		// expression with " AND " and the filter appended, so an equal condition held in a
		// different object reuses the same index.
		Index sharedIndex = (Index)indexCache.get(condition);
		if(sharedIndex == null)
		{
			// comparable text of the condition, used as a second cache key
			StringBuffer result = new StringBuffer();
			SqlWriter.append(result, condition.expression);
			if(condition.filter != null)
			{
				result.append(" AND ");
				SqlWriter.append(result, condition.filter);
			}
			String simpleName = result.toString();
			sharedIndex = (Index)indexCache.get(simpleName);
			if(sharedIndex != null)
			{
				// Records the condition object too, so the next call hits on the first lookup.
				indexCache.put(condition, sharedIndex);
			}
            else
            {
                String sql = SqlWriter.toSql(condition.expression);
                Object selection = SqlUtil.parse(1, sql, settings.parseMode, settings.description);
                // Without a filter a plain handler is built; with one, a TempIndex is given the
                // filter SQL and its parsed expression.
                if(condition.filter == null)
                {
                    sharedIndex = ResultFetcher.createHandler(4, selection, settings);
                }
                else
                {
                    TempIndex index = ResultFetcher.createRowSink(4, sql, selection, settings);
                    if(condition.filter != null)
                    {
                        index.definition.filterSql = SqlWriter.toSql(condition.filter);
                        index.definition.filterExpression = SqlUtil.parse(1, index.definition.filterSql, settings.parseMode, settings.description);
                    }
                    sharedIndex = index;
                }
                // Binds the new index to the shared fetcher and registers it as a listener, then
                // stores it under both keys.
                IndexBuilder.bind(indexes.handler, this, "temporary index", indexes, sharedIndex, sharedIndex.getExpression(), sharedIndex.getFilter());
				indexes.listeners.add(sharedIndex);
				indexCache.put(condition, sharedIndex);
				indexCache.put(simpleName, sharedIndex);
			}
		}

		return sharedIndex;
	}
	
	protected ResultFetcher indexes;
	protected BoundedCache indexCache;
	private int syncVersion=0;
	private Object handleLock = new Object();
	private BaseTable handle;
    private int refCount = 0;
	protected int openMode;
	protected DbConnection connection;
	private int connectionHash;
	protected StatementOptions settings;
	protected String description=null;

    protected void incVersion()
    {
    	// Bumping the local version makes the next checkVersion see a mismatch whenever it differs
    	// from the handle's version.
    	syncVersion++;
    }
    
    protected void setVersion(int v)
    {
    	syncVersion=v;
    }
    
    protected void checkVersion()
    {
    	try
    	{
        	// Example: local version 3 and handle version 5 clear the row cache and set the local
        	// version to 5; equal versions leave the cache intact.
        	if(handle.getVersion()!=this.syncVersion)
        	{
        		this.clearRowCache();
        		this.syncVersion=handle.getVersion();
        	}
    	}catch(NullPointerException npe){} // handle already released
    }
    
}
