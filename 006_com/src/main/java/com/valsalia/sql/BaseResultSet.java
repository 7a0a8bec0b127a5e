/*
 * A result set that hands nearly all its work to its AbstractStatement, including column lookup,
 * row counting, cursor creation, region locking and closing. Column values are cached per Column
 * in rowCache: createColumn resolves the Column, then returns the cached ColumnFactory or reads
 * and stores one. findColumn resolves a name, with pseudo columns and retries qualified by table
 * and statement name. closeCursor ends the link by nulling statement and rowCache.
 */
package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RegionHandle;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The specific <code>ResultSet</code> of database driver.
 */
public abstract class BaseResultSet extends ParamEncoder{
	/**
	 * ColumnFactory per Column, filled by createColumn and set to null by closeCursor.
	 */
	private ObjectHashtable rowCache=new ObjectHashtable();
	protected AbstractStatement statement;
	/**
	 * Do the result set marks to prompt empty result set.
	 */
	protected boolean isEmptyResult() throws SQLException{
		return false;
	}
	/**
	 * Returns null when no Column is found, or when the statement throws
	 * ArrayIndexOutOfBoundsException or SQLException, since both are swallowed. A column that is
	 * passed in skips the index lookup.
	 */
	protected ColumnFactory createColumn(int columnIndex,Column column){
		ColumnFactory col=null;
		try{
			if(column==null){
				column=statement.getColumnAt(this,columnIndex);
			}
			if(column!=null){
				// The statement reads each Column at most once for this cache; a second call with
				// the same Column returns the stored factory.
				col=(ColumnFactory)rowCache.get(column);
				if(col==null){
					col=statement.readColumnValue(this,columnIndex,column);
					rowCache.put(column,col);
				}
			}
		}catch(ArrayIndexOutOfBoundsException indexEx){
		}catch(SQLException indexEx){}
		return col;
	}
	protected ColumnFactory columnAt(int columnIndex){
		return createColumn(columnIndex,null);
	}
	/** The statement's table's column count, as columnAt reads its columns; 0 when it can't be read. */
	protected int getColumnCount(){
		try{
			return statement.getSession().getColumnCount();
		}catch(SQLException e){
			return 0;
		}
	}
	/**
	 * Looks the name up as given first. Only when that fails does it check the three pseudo column
	 * names, then retry with qualified names. Returns null if nothing matches.
	 */
	protected ColumnFactory findColumn(KeyWrapper ci) throws SQLException{
		Column column=statement.getColumnInfo(this,ci);
		if(column==null){
			if(ci.equalsIgnoreCase2("_rowid_"))
				return getRowIdColumn();
			else if(ci.equalsIgnoreCase2("_LockFlag_")){
				// Asking for the lock-flag pseudo column marks the grid dirty.
				getGrid().dirty=true;
				return new LockFlagColumn(this);
			}else if(ci.equalsIgnoreCase2("_values_"))
				return new ValuesTable(this);

			String tableName=statement.getSession().getTableName();
			// The first retry qualifies the name with the session table name and runs only when
			// the statement has a name.
			if(statement.name!=null)
				column=statement.getColumnInfo(this,ci.qualify(null,tableName));
			// The second retry also qualifies with the statement name, and runs only when
			// Equality.matches finds the table name and statement name differ.
			if(column==null&&!com.dorlafen.global.Equality.matches(tableName,statement.name,true))
				column=statement.getColumnInfo(this,ci.qualify(statement.name,tableName));
		}
		if(column!=null)
			return createColumn(Integer.MIN_VALUE,column);
		else
			return null;
	}
	/**
	 * Copies settings from the statement before binding to it. Each result set built raises the
	 * statement's open count.
	 */
	protected BaseResultSet(AbstractStatement statement,String qualifier){
		super(null);
		copyFrom(statement);
		setAlias(qualifier);
		this.statement=statement;
		statement.incrementOpenCount();
	}
	protected abstract int probeRow(Column[] columns,ResultSet rs)throws SQLException;
	/** The table under this result set's statement. */
	public AbstractTable getSessionTable()throws SQLException{
		return statement.getSession();
	}
	/** The index rows of the table under this result set's statement (DatabaseMetaData.getIndexInfo, getPrimaryKeys). */
	protected com.dorlafen.global.ObjectArrayList getIndexInfo(int fetchMode, boolean unique, String charset) throws SQLException {
		return getSessionTable().getIndexInfo(fetchMode, unique, charset);
	}
	protected int matchIndex(int type,String sql,Object[] parameters)throws SQLException{
		return statement.executeUpdate(type,sql,parameters);
	}

	/**
	 * Whether the table holds its index map, so an UPDATE or DELETE reads its target through this
	 * result set (ColumnKeys.prepareBatchUpdate), as the sibling release binds an indexed target
	 * (007 AbstractResultSet.hasBuffer).
	 */
	protected boolean isUpdatable()throws SQLException{
		return statement.getSession().indexMap!=null;
	}
	protected SequenceCursor openCursor(ColumnCondition condition,int type)throws SQLException{
		return createCursor(condition,type);
	}
	protected SequenceCursor createCursor(ColumnCondition condition,int type)throws SQLException{
		// condition must not be null; its defaultWidth sizes the cursor.
		return statement.openRows(getGrid(),condition,type).createCursor(condition.defaultWidth);
	}
	protected SequenceCursor createCursor(Object[] keyValues,int[] col,int type)throws SQLException{
		return statement.fetchChain(getGrid(),keyValues,col,type);
	}
	public int getRowCount(){
		// A SQLException turns into 0, so 0 means either no rows or a failed fetch.
		try{
			return countRows(false);
		}catch(SQLException sex){
			return 0;
		}
	}
	public int countRows(boolean forCallStatement) throws SQLException{
		return statement.fetchNext(forCallStatement);
	}
	protected int getTotalRows()throws SQLException{
		return statement.getRowCount();
	}
	protected void releaseRows(int start)throws SQLException{
		statement.releaseRows(start);
	}
	protected void notifySession(Object status){
		if(statement!=null)
			statement.notifySession(status);
	}
	protected void closeCursor(int type)throws SQLException{
		// The grid is bound before closeSession so the session closes with this result set's grid.
		// The finally clears statement even when closeSession throws. A later call skips the
		// statement work and only clears rowCache.
		synchronized(this){
			if(statement!=null){
				try{
					statement.bindGrid(getGrid());
					statement.closeSession(type);
				}finally{
					statement=null;
				}
			}
			rowCache=null;
		}
	}
	protected RegionHandle lockRegion(Object nonBlockingLock,byte[] rowId)throws SQLException{
		return statement.openRegion(nonBlockingLock,rowId);
	}
	protected boolean tryLock(Object nonBlockingLock, byte[] rowId) throws SQLException {
		return statement.applyWrite(nonBlockingLock,rowId);
	}
	public boolean equals(Object obj){
		// The field is read once, so the null check and the comparison see the same statement.
		AbstractStatement statement=this.statement;
		if(statement==null)
			return this==obj;
		// Two result sets are equal when their statements are equal. A result set also equals its
		// own statement object, and once closed it equals only itself.
		if(obj instanceof BaseResultSet){
			return statement.equals(((BaseResultSet)obj).statement);
		}else{
			return statement.equals(obj);
		}
	}
	protected abstract AbstractGrid getGrid();
	/** Whether the current row is locked, as the _LockFlag_ pseudo column reports it. */
	public abstract boolean isLocked() throws SQLException;
	protected void collectBindings(int isDoublePK,ObjectArrayList columns,ObjectArrayList columns2,int alterType,boolean allAlter,boolean count) throws SQLException{
		statement.getSession().rebalanceIndexes(this,isDoublePK,columns,columns2,alterType,allAlter,count);
	}
	protected final int alterStub(boolean doClose, String connectionUrl, String cred, boolean isOpening, KeyDescriptor[] columns, int paramType, int flags, ConnectionConfig govCfg) throws SQLException{
		return 0;
	}
}
