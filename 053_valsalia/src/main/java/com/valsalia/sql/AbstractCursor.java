/*
 * Base for table cursors built around a shared TableHandle. Most data operations get the handle
 * through requireHandle and delegate to it, adding this cursor's request options and file path.
 * Opens are counted in openCount under closeLock. releaseHandle lowers the count and, once it
 * reaches zero, detaches and closes the handle and then reports the cursor to its owning
 * connection. Each instance gets an id from a process-wide counter, and getOrCreateIndex keeps a
 * lazily built cache of temporary key indexes.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.engine.ValueConverter;
import com.valsalia.global.NameIndex;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.Database;
import com.valsalia.sql.common.InstanceContext;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.sql.common.TableCursor;

import java.sql.SQLException;

public abstract class AbstractCursor extends ColumnName implements TableCursor
{
    private final static transient Object CLASS_LOCK=new Object();
    /**
     * Seeded from the current time. The cast applies before the mask, so the low 32 bits are kept
     * with the sign bit cleared, which gives a non-negative start.
     */
    private static transient int idCounter= (int) TimeUtil.now() & 0x7fffffff;

    private int id;
    private static int nextId()
    {
        synchronized(CLASS_LOCK)
        {
            // On reaching Integer.MAX_VALUE the counter restarts, so the next id is 1. Ids stay
            // positive but can repeat after a wrap.
            if(idCounter==Integer.MAX_VALUE) idCounter=0;
            return ++idCounter;
        }
    }
    @Override
    public int getId() { return id; }
    @Override
    public Database getDatabase()
    {
        return tableRef==null?null:tableRef.connection;
    }
    @Override
    public InstanceContext getInstanceContext()
    {
        return tableRef==null?null:tableRef.connection.getContext();
    }
    @Override
    public void forceClose() throws SQLException
    {
        // Discards every outstanding open. With openCount forced to 0, the decrement inside
        // releaseHandle leaves it below 1, so the handle is released whatever the count was.
        openCount=0; releaseHandle(-1);
    }

    @Override
    public boolean isClosed() { synchronized(closeLock){ return handle==null||handle.isClosed(); } }
    @Override
    public String getStatus()
    {
    	// A released cursor has no handle, so the NullPointerException from the call becomes the
    	// status text CLOSED.
    	try{ return handle.getStatus(); }catch(NullPointerException ne){ return "CLOSED"; }
    }

    /**
     * Set once from the parent's isolation value, or 0 without a parent. equals compares it with
     * the first element of a three-element key.
     */
    private int columnCount;
    public int getColumnCount()
    {
    	return columnCount;
    }

    protected ConnectionInfo requestOptions;
    protected String filePath=null;
    protected TransactionContext tableRef;
    protected int mode;

    protected IndexUpdater indexCache;
    protected NameIndex indexMap;

    /**
     * Set through setHandle and cleared by releaseHandle. Reads that need a consistent value take
     * closeLock.
     */
    private TableHandle handle; // initially null
    private Object closeLock=new Object();
    /**
     * Number of outstanding opens. releaseHandle closes the handle only when its decrement leaves
     * this at 0 or below.
     */
    private int openCount=0;

    /**
     * column and tf must be non-null because both are read here. parent may be null, which leaves
     * the cursor without a database or context.
     */
    protected AbstractCursor(TransactionContext parent,String tableName,ColumnName column,int mode,ConnectionInfo tf)
    {
        super(tableName);
        this.id=nextId();

        this.columnCount=parent==null?0:parent.isolation;

        this.setLabel(column.getLabel());
        this.setCatalogName(column.getCatalogName());
        this.setSchemaName(column.getSchemaName());
        this.mode=mode;
        this.requestOptions=tf;

        this.filePath=tf.filePath;
        this.tableRef=parent;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    public String getFilePath()
    {
    	return filePath;
    }

    public TransactionContext getTableRef()
    {
    	return tableRef;
    }

    /**
     * Returns the current handle, or throws an SQLException naming the table once the handle has
     * been released. Every delegating method below goes through it.
     */
    public TableHandle requireHandle() throws SQLException
    {
        TableHandle myHandle;
        synchronized(closeLock)
        {
            if((myHandle=handle)!=null) return myHandle;
        }
        throw SQLState.SQLException("Failed to access table "+getTableName()+" for it has been closed.",393216);
    }
    /**
     * Replaces the handle without touching openCount.
     */
    public void setHandle(TableHandle handle)
    {
    	this.handle=handle;
    }

    /**
     * Two cursors are equal when they hold the same handle object, including when both have been
     * released. A three-element array of Integer, ColumnName and VirtualFile matches when the
     * Integer equals columnCount, the table names match ignoring case, and the file equals the
     * handle's file. A NullPointerException during that comparison yields false.
     */
    public boolean equals(Object a)
    {
        if(a instanceof AbstractCursor) return handle==((AbstractCursor)a).handle;
        else if(a instanceof java.lang.Object[])
        {
            java.lang.Object[] idTabPath=(java.lang.Object[])a;
            if(handle!=null&&idTabPath.length==3&&
                (idTabPath[0] instanceof Integer)&&(idTabPath[1] instanceof ColumnName)
               &&(idTabPath[2] instanceof VirtualFile))
                try
                {
                	return columnCount==(Integer)idTabPath[0]&&this.getTableName().equalsIgnoreCase(((ColumnName)idTabPath[1]).getTableName())&&(handle.getFile()).equals(idTabPath[2]);
                }
                catch(NullPointerException ne)
                {
                    return false;
                }
        }
        return false;
    }

    protected int doExecute(int mode,String SQL,java.lang.Object[] markers) throws SQLException
    {
        return requireHandle().execute(mode,SQL,markers);
    }

    protected ValueSource fetchRows(RowSourceBase queryKey,ColumnRef columns,int cursorCount,boolean seekIt) throws SQLException
    {
        return requireHandle().fetchRows(queryKey,columns,cursorCount,requestOptions,filePath,seekIt);
    }

    protected DataSet openCursor(RowSourceBase queryKey,java.lang.Object[] columns,int[] indexes,int cursorCount) throws SQLException
    {
        return requireHandle().openCursor(queryKey,columns,indexes,cursorCount,requestOptions,filePath);
    }

    public int nextSequenceValue(boolean doIt) throws SQLException
    {
        return requireHandle().nextSequenceValue(doIt,requestOptions.timeout);
    }

    protected abstract void setParameters(RowSourceBase queryKey);

    protected abstract boolean writeBytes(java.lang.Object writerMode,byte[] data) throws SQLException;

    protected abstract boolean writeLob(java.lang.Object writerMode,byte[] data) throws SQLException;

    /**
     * closeCursor and dispose are the same operation: both run the subclass's doClose.
     */
    public void closeCursor()
    {
        doClose();
    }
    public void dispose()
    {
        doClose();
    }
    protected abstract void doClose();
    protected int getUpdateCount() throws SQLException
    {
    	return requireHandle().getUpdateCount();
    }

    /**
     * 返回缺省的写块数目
     * @return int
     */
    protected int getMaxRowsPerBatch()
    {
        return 2000;
    }

    protected int getOpenCount()
    {
        synchronized(closeLock) { return openCount; }
    }
    protected void incrementOpenCount()
    {
        synchronized(closeLock) { ++openCount; }
    }
    /**
     * mode is passed to the handle's close as its second argument, after the cursor's own open
     * mode.
     */
    protected void releaseHandle(int mode) throws SQLException
    {
        TableHandle _handle=null;
        synchronized(closeLock)
        {
            --openCount;
            if(openCount>0) return; // 统计着打开次数，为0则关闭
            if(handle!=null)
            {
                // The handle is taken and cleared inside the lock, so only one caller gets it and
                // closes it. detach and close then run outside the lock.
                _handle=handle; handle=null;
            }
        }
        if(_handle!=null)
            try
            {
                _handle.detach(this); _handle.close(this.mode,mode);
            }
            finally
            {
                // Runs even when detach or close throws, so the owning connection hears of the
                // release whenever a handle was taken and a parent exists.
                if(tableRef!=null) tableRef.connection.doTransaction(301,this);
            }
    }

    protected int findIndex(AbstractResultCursor cursor,String expr) throws SQLException
    {
        return requireHandle().findIndex(cursor,expr);
    }
    protected ColumnDescriptor getValue(AbstractResultCursor cursor,int expr) throws SQLException
    {
        return requireHandle().getValue(cursor,expr,filePath);
    }

    protected void applyLimit(int limit) throws SQLException
    {
        requireHandle().applyLimit(limit);
    }

    protected void recordChange(Object command)
    {
        // Changes are dropped once the handle has been released.
        if(handle!=null)
            handle.recordChange(command);
    }


    @Override
    protected void finalize() throws SQLException
    {
        // Releases the handle regardless of the open count, then drops the link to the parent.
        forceClose();
        tableRef=null;
    }

	// temporary index support
	public KeyIndex getOrCreateIndex(KeyEncoder idx) throws SQLException
	{
		// Only the lazy creation of the updater and the map is synchronized. The lookups and
		// inserts below run outside this lock.
		synchronized(this)
		{
			if(indexCache==null)
			{
				indexCache=new IndexUpdater(this,0);
				indexMap=new NameIndex();
			}
		}
		// Looks up first by the encoder object and then by its rendered text. Different encoders
		// with the same key expression and condition therefore share one index.
		KeyIndex impl=(KeyIndex)indexMap.get(idx);
		if(impl==null)
		{
			// The key text is the rendered key expression, followed by AND and the rendered
			// condition when there is one. For example, key x with condition y renders as x AND y.
			StringBuffer sbuf=new StringBuffer();
			ValueConverter.appendExpression(sbuf,idx.keyExpression); if(idx.condition!=null){ sbuf.append(" AND "); ValueConverter.appendExpression(sbuf,idx.condition); }
			String key=sbuf.toString();
			impl=(KeyIndex)indexMap.get(key);
			if(impl!=null)
			{
				// Stores the encoder as an alias, so the next call for it hits the first lookup.
				indexMap.put(idx,impl);
			}
			else
			{
				String expression=ValueConverter.normalize(idx.keyExpression);
				java.lang.Object exp=ExpressionParser.parseExpression(1,expression,requestOptions.properties,requestOptions.filePath);
				java.lang.Object where=null;

				// Without a condition, the parsed key expression alone forms the index. With one,
				// a TempIndexCursor is built that carries both the normalized condition text and
				// its parsed form.
				if(idx.condition==null)
				{
					impl=new ExpressionKeyIndex(exp);
				}
				else
				{
					TempIndexCursor tipl=new TempIndexCursor(expression,exp,SqlTypes.typeOf(idx.keyExpression),IndexUpdater.keyLength(idx.keyExpression,requestOptions.properties),requestOptions,requestOptions.filePath);
					tipl.index.conditionText=ValueConverter.normalize(idx.condition);
					tipl.index.condition=ExpressionParser.parseExpression(1,tipl.index.conditionText,requestOptions.properties,requestOptions.filePath);
					impl=tipl;
				}
				// Binds the new index into the updater before registering it, so an exception here
				// leaves it out of both the index list and the map.
				JoinOrderOptimizer.bindAndRecord(indexCache.handler,this,"temporary index",indexCache,impl,impl.getKeyDefinition(),where);
				indexCache.indexes.add(impl);

				// Stored under both the encoder and the text key.
				indexMap.put(idx,impl); indexMap.put(key,impl);
			}
		}
		return impl;
	}
}
