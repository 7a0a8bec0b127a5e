/*
 * Base for statements bound to one table, holding the owning TransactionManager, the settings and
 * a lazily resolved AbstractTable. Updates, selects, column lookups and counts are all forwarded
 * through getTable. Opens are counted under tableLock, and release detaches and releases the table
 * only when the count runs out, then notifies the session. Each instance also keeps a lazily
 * created cursor of temporary indexes and a version number that clears subclass caches when the
 * table's open count changes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;
import com.dorlafen.msg.Participant;
import com.dorlafen.msg.Session;
import java.sql.DatabaseMetaData;
import com.dorlafen.sql.Column;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;

public abstract class TableStatementBase extends Expression implements Participant{

	private static final transient Object classLock=new Object();
	private static transient int idCounter = (int)StringUtil.currentTime()&0x7fffffff;
	/**
	 * Ids run from 1 to Integer.MAX_VALUE and then wrap: a counter at MAX_VALUE resets to 0 and
	 * the call returns 1. The starting value is the current time masked to a non-negative int.
	 */
	private static int nextId() {
		synchronized (classLock) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			idCounter++;
			return idCounter;
		}
	}

	private int statementId;

	/** The value a result set's current column was last set to. */
	private Object value;

	public void setValue(Object value) {
		this.value = value;
	}

	public int getStatementId() {
		return statementId;
	}

	public Session getConnection() {
		// Null when no TransactionManager was given; otherwise the session that owns it.
		return this.connection==null?null:this.connection.owner;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return this.connection==null?null:this.connection.owner.getMetaData();
	}

	public void forceClose() throws SQLException {
		// Setting the count to 0 makes release's decrement land at -1, so the table is detached
		// however many opens were counted.
		this.openCount = 0;
		this.release(-1);
	}
	
	public boolean isClosed() {

		synchronized (this.tableLock) {
			return table == null || table.isClosed();
		}
	}

	public String getState() {
		// A null table shows up as the NullPointerException caught here and is reported as CLOSED.
		try {
			return this.table.getStatusText();
		} catch (NullPointerException nx) {
			return "CLOSED";
		}
	}

	public int getType() {
		return this.type;
	}

	private int type;
	private ConnectOptions settings;
	protected String tableName = null;

	protected TransactionManager connection;
	private int fetchSize;
	private volatile AbstractTable table;
	private Object tableLock = new Object();
	private int openCount = 0;

	private volatile ResultCursor indexCache;
	private ObjectMap tempIndexes;
	private int version = 0;

	protected TableStatementBase(TransactionManager b, String tableName, Expression tbs,
			int fetchSize, ConnectOptions settings) {
		// copyFrom runs first so setName can override the copied name. tableName then takes
		// settings.encoding, the charset executeSelect and createCursor are handed, not the
		// tableName parameter.
		super(null);
		this.copyFrom(tbs);
		setTableName(tableName);
		this.statementId = nextId();
		this.type = b == null ? 0 : b.mode;
		this.setFetchSize(fetchSize);
		this.settings = settings;
		this.tableName=settings.encoding;

		this.connection = b;
	}

	public ConnectOptions getSettings() {
		return settings;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public TransactionManager getOwner() {
		return this.connection;
	}

	// ============================ properties ================
	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public AbstractTable getTable() throws SQLException {
		// The fast path reads the volatile field without the lock. Under the lock, a missing table
		// is built only when the source is an AbstractResultSet whose own source is an IndexPlan
		// evaluating to an AbstractTable; that table is then prepared for insertion.
		if (table != null) {
			return table;
		}

		synchronized (this.tableLock) {
			if (table == null && this.getSource() instanceof AbstractResultSet) {
				AbstractResultSet rs = (AbstractResultSet) this.getSource();
				if (rs.getSource() instanceof IndexPlan) {
					Object res = ((IndexPlan) rs.getSource()).evaluate(settings.mode,
							settings.encoding);
					if (res instanceof AbstractTable) {
						AbstractTable prepared = (AbstractTable) res;
						prepared.prepareInsert(rs, 10, fetchSize, 0, settings, false);
						this.table = prepared;
					}
				}
			}
			if (this.table != null) {
				return this.table;
			}
		}
		// Reached when no table is set and none could be derived, including after release has
		// cleared it.
		throw ExceptionFactory.create("Failed to access table " + this.getName()
				+ " for it has been closed.", 0x60000);
	}

	public void setTable(AbstractTable table) {
		this.table = table;
	}

	/** The result set whose function gives this statement its table (set through setOwner), or null. */
	private transient Object source;

	public Object getSource() {
		return source;
	}

	protected void setReference(Object source) {
		this.source = source;
	}


	public boolean equals(Object obj) {
		// Two statements are equal when they share the same table instance, including both being
		// null. An Object[] of {Integer, Expression, FileObject} matches on type, case-insensitive
		// name and table file. A null table or a null name gives false.
		if (obj instanceof TableStatementBase) {
			return this.table == ((TableStatementBase) obj).table;
		} else if (obj instanceof Object[]) {
			Object[] _obj = ((Object[]) obj);
			if (this.table != null && _obj.length == 3
					&& _obj[0] instanceof Integer
					&& _obj[1] instanceof Expression && _obj[2] instanceof FileObject) {
				try {
					return this.type == ((Integer) _obj[0]).intValue()
							&& this.getName().equalsIgnoreCase(
									((Expression) _obj[1]).getName())
							&& this.table.getFile().equals(_obj[2]);
				} catch (NullPointerException nx) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Executes an updating statement on the underlying table.
	 */
	protected int doUpdate(int style, String statement, Object[] values) throws SQLException {

		return this.getTable().executeUpdate(style, statement, values);
	}

	protected AbstractColumn execQuery(ResultStore resultHolder,FilterCondition bi) throws SQLException{

	return this.getTable().executeSelect(this,resultHolder,bi,this.settings,this.tableName);
	}

	protected ByteCursor prepareBatch(ResultStore fetcher, Object[] filters, int[] order) throws SQLException{

	return this.getTable().executeSelectMulti(this,fetcher,filters,order,this.settings,this.tableName);
	}

	public long getRowCount(boolean calcRecordCount) throws SQLException{return getTable().computeOffset(calcRecordCount,this.settings.lockTimeout);}

	protected int getFlags() throws SQLException{return this.getTable().getFieldCount(this);}

	protected int getOpenCount(){synchronized(this.tableLock) { return this.openCount;}}

	protected void incOpenCount(){synchronized(this.tableLock) { this.openCount++;}}

	protected void addWarning(Object warning){if (this.table!=null) this.table.releaseLocksOf(warning);}

	/**
	 * forceClose runs before connection is cleared, so release can still post its message to the
	 * session.
	 */
	protected void finalize() throws SQLException{forceClose();this.connection=null;}

	/**
	 * Each call undoes one incOpenCount, and only the call that brings the count to zero or below
	 * takes the table. The table is cleared under tableLock but released outside it. The 301
	 * message is posted in finally even if releasing fails. The source is dropped only on that
	 * final call.
	 */
	protected void release(int closeMode) throws SQLException{

		AbstractTable table=null;
		synchronized(this.tableLock) {
			this.openCount--;
			if (this.openCount>0) return;
			if (this.table!=null) {
				table=this.table;
				this.table=null;
			}
		}
		if (table!=null) {
			try {
				table.registerCursor(this);
				table.release(this.getFetchSize(),closeMode);
			}finally {
				if(this.connection!=null)this.connection.owner.post(301, this);
			}
		}
		this.setReference(null);
	}

	protected void setLimit(int position) throws SQLException{this.getTable().setPosition(position);}
	
	public void refresh(){this.clearCache();}
	
	public void invalidate(){this.clearCache();}
	
	protected Column getColumnInfo(ColumnRef colRef) throws SQLException{
		return this.getTable().findColumn(this,colRef);
	}

	protected ResultValue fetchResult(AbstractResultSet rs,int bufferIndex,Column field)throws SQLException{
	
	// Integer.MIN_VALUE means no buffer index was given, so the table looks up the field's
	// position.
	if(bufferIndex==Integer.MIN_VALUE){
		bufferIndex=this.getTable().indexOfColumn(field);
	}
	return this.getTable().createCursor(rs,rs,bufferIndex,field,this.tableName,this.settings);
	}

	protected final Column getColumnName(int index) throws SQLException{

	return this.getTable().getColumnAt(this,index);
	}
	
	protected abstract boolean executeWith(ResultStore store,boolean reserved)throws SQLException;
	
	protected abstract boolean processFlag(Object rowId,boolean reserved)throws SQLException;

	protected abstract Object fetchRows(Object keys,Object values,Object[] assignTo,Object[] trim,int[] count,boolean modes)throws SQLException;
	
	protected abstract void executeStatement(ResultStore currentRecord);
	
	protected abstract LockHandle executeQuery(Object keys,Object values)throws SQLException;
	
	protected abstract boolean matchKeys(Object keys,Object values)throws SQLException;
	
	protected abstract void clearCache();
	
	protected int getTimeout()	{return 2000;}

	protected ResultCursor getIndexCache() throws SQLException{

	// Double-checked creation on this. tempIndexes is created together with the cursor, so
	// getTempIndex must call this method before it reads the map.
	if(this.indexCache==null){
		synchronized(this){
			if(this.indexCache==null){
				this.tempIndexes=new ObjectMap();
				this.indexCache=new ResultCursor(this);
			}
		}
	}
	return indexCache;
	}
	public CacheableEntry getTempIndex(ByteArrayComparator comparator,ConnectOptions options) throws SQLException{

	ResultCursor cursor=this.getIndexCache();
	// Looks up first by comparator object, then by its expression text joined with AND, so
	// different comparators with equal expressions share one entry. A hit found by text is also
	// stored under the comparator.
	CacheableEntry cacher=(CacheableEntry)this.tempIndexes.get(comparator);
	if(cacher==null){
		StringBuffer buffer=new StringBuffer();
		Operators.appendValue(buffer,comparator.getExpressionValue());
		if(comparator.getSecondValue()!=null){
			buffer.append(" AND ");
			Operators.appendValue(buffer,comparator.getSecondValue());
		}
		String idxName=buffer.toString();
		cacher=(CacheableEntry)this.tempIndexes.get(idxName);
		if(cacher!=null){
			this.tempIndexes.put(comparator,cacher);
		}else{
			String sql=Operators.toSqlString(comparator.getExpressionValue());
			Object expr=QueryParser.parseSelect(1,sql, options.mode, options.encoding);
			// With a second value and a driverType other than 8, a two-expression entry is made,
			// and its index receives the second expression as text and in parsed form. Otherwise a
			// single-expression node is made and no second value is applied.
			if(comparator.getSecondValue()!=null&&options.driverType!=8){
				cacher=ResultCursor.createEntry(cursor,4,sql,expr,options);
				if(comparator.getSecondValue()!=null){
					((DerivedIndexTable)cacher).index.secondExpression=Operators.toSqlString(comparator.getSecondValue());
					((DerivedIndexTable)cacher).index.setSecondValue(QueryParser.parseSelect(1,((DerivedIndexTable)cacher).index.secondExpression, options.mode, options.encoding));
				}
			}else{
				cacher=ResultCursor.createNode(cursor,4,sql,expr,options);
			}
			// A new entry is bound to the cursor, queued in its pending list and stored under both
			// keys, so the next call finds it by either.
			CursorUtil.bindIndexExpressions(cursor.fetcher,this,"temporary index" ,cursor,cacher,cacher.getKey(),cacher.getValue(),options);
			cursor.pending.add(cacher);
			this.tempIndexes.put(comparator,cacher);
			this.tempIndexes.put(idxName,cacher);
		}
	}
	return cacher;
	}

	protected void incVersion(){
		this.version++;
	}
	protected void setVersion(int type){

		this.version=type;
	}
	/**
	 * When the table's open count differs from the stored version, subclass caches are cleared and
	 * the version catches up. With no table, the NullPointerException is swallowed and nothing
	 * changes.
	 */
	protected void checkVersion(){

		try{
			if(this.table.getOpenCount()!=this.version){
				this.clearCache();
				this.version=this.table.getOpenCount();
			}
		}catch(NullPointerException nx){}
	}

	public final java.sql.ResultSet getResultSet() throws SQLException{return this.getTable().openRecords(this.tableName);}
	
	
}
