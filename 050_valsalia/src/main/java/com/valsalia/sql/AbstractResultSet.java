/*
 * Exposes one BaseTable2 as a result set. Column lookups, row counts, positioning, cursors and
 * value writes are forwarded to cursorSource, and column descriptors are cached by index in
 * columnCache. The constructor copies the table's name, result set type and concurrency and
 * increments its open count. release hands the cursor back to the table, closes the handle, and
 * drops both the table link and the cache. Subclasses supply readRow and getCursor, the BufferKey
 * passed to every cursor call.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.global.BinarySearch;
import com.valsalia.sql.common.NameUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractResultSet extends ParamQuery implements ResultReader {

	/**
	 * Filled lazily and indexed by column position. It grows on demand, is cleared by release, and
	 * is left out of serialization.
	 */
	protected transient ColumnDescriptor[] columnCache = null;
	
	protected BaseTable2 cursorSource;
	
	/**
	 * Returns the descriptor of the column at the given index, creating it on first use.
	 * null if the column cannot be resolved.
	 */
	@Override
	protected ColumnDescriptor getColumn(int index) {
		try {
			if (columnCache==null) {
				if (cursorSource==null) {
					return null;
				}
				// Sized to index+1 so the first lookup fits. For index -1 this is max(0,0)=0, the
				// growth check below is skipped, columnCache[-1] throws
				// ArrayIndexOutOfBoundsException, and null is returned.
				columnCache = new ColumnDescriptor[Math.max(index+1,0)];
			}
			if (index>=columnCache.length) {
				columnCache = (ColumnDescriptor[]) BinarySearch.resize(columnCache,0,columnCache.length,index+1);
			}
			if (columnCache[index]==null) {
				// A SQLException from the table becomes null, and the slot stays empty, so the
				// next call for this index asks the table again.
				columnCache[index]=cursorSource.getField(this,index);
			}
			return columnCache[index];
		}catch(ArrayIndexOutOfBoundsException x) {
			return null;
		}catch(SQLException x) {
			return null;
		}
	}
	
	
	/**
	 * 將指定欄位如果不存在則意味著要鎖定(用_LockFlag_）.
	 * null 表示不存在, 否則是一個合法的欄位描述。
	 */
	@Override
	protected ColumnDescriptor findColumn(String columnName) throws SQLException {
		int index = cursorSource.indexOfField(this, columnName);
			if (index<0) {
				// The special names are checked only after the plain lookup fails, so a real
				// column named _rowid_ or _LockFlag_ takes precedence.
				if (columnName.equalsIgnoreCase("_rowid_")) {
					return getRowIdColumn();
				}
				
				if(columnName.equalsIgnoreCase("_LockFlag_")){
					// Side effect: resolving this name marks the cursor as locked before any value
					// is read.
					getCursor().locked = true;
					return new LockFlagColumn(this);
				}
				
				// retry with the column name qualified by the table name and alias
				String tableNameAndAlias = cursorSource.getTableName();
				
				// Each retry re-qualifies the name with the table name. This one runs only when an
				// alias is set, and the next only when the table name and alias differ. Each runs
				// only if the earlier lookups still gave a negative index.
				if (cursorSource.alias!=null) {
					index = cursorSource.indexOfField(this, NameUtil.qualify(NameUtil.unqualify(columnName,null),tableNameAndAlias));
				}
				if (index<0) {
					if (!NameUtil.isEqual((Object) tableNameAndAlias, (Object) cursorSource.alias)) {
						index = cursorSource.indexOfField(this, NameUtil.qualify(NameUtil.unqualify(columnName,cursorSource.alias),tableNameAndAlias));
					}
				}	
			}
			
			return index<0? null : getColumn(index);
	}
	
	
	/** The id of the table the result reads (BaseTable2.getId). */
	public int getId() {
		return cursorSource.getId();
	}

	@Override
	public String getCatalogName() {
		return cursorSource.getCatalogName();
	}

	@Override
	public String getSchemaName() {
		return cursorSource.getSchemaName();
	}

	/** Whether rows can be changed through it: its table was opened in a writable access mode. */
	protected boolean isUpdatable() {
		return com.valsalia.concurrent.AccessPolicy.isWritable(cursorSource.mode);
	}

	protected AbstractResultSet(BaseTable2 source, String stmt) {
		super(source.getTableName());
		cursorSource = source;
		setAlias(stmt);
		setResultSetType(source.getResultSetType());
		setConcurrency(source.getConcurrency());
		source.incrementOpenCount();
	}
	
	@Override
	protected abstract int readRow(int[] pos, ResultSet rs) throws SQLException;
	
	@Override
	protected int indexStatus(int paramIndex, String s, Object[] schema) throws SQLException {
		return cursorSource.executeUpdate(paramIndex, s, schema);
	}
	@Override
	protected ScrollableCursor getValueSet(Condition criteria, int positionBase0) throws SQLException {
		return cursorSource.openCursor(getCursor(),criteria,positionBase0,false).sliceAt(criteria.priority);
	}
	protected ScrollableCursor getValueSetFromArrays(Object[] schema, int[] utilArray, int positionBase0) throws SQLException {
		return cursorSource.executeQuery(getCursor(),schema,utilArray,positionBase0);
	}

	@Override
	public int getRowCount() {
		try{
			return getRowCount(false);
		}catch(SQLException x){		
		}
		// Reached only when getRowCount(false) throws; the SQLException is swallowed, so a failed
		// fetch reports 0 rows, the same as an empty result.
		return 0;
	}
	
	@Override
	public int getRowCount(boolean fetchAll) throws SQLException {
		return cursorSource.fetchBlock(fetchAll);
	}
	
	@Override
	protected int getUpdateCount() throws SQLException {
		return cursorSource.getUpdateCount();
	}

	protected void setPosition(int positionBase0) throws SQLException {
		cursorSource.updateStatus(positionBase0);
	}
	
	protected void releaseResource(Object schema) {
		if (cursorSource!=null) {
			 cursorSource.releaseValue(schema);
		}		
	}
	
	protected abstract BufferKey getCursor();

	/** A column's value in the current row, as the columns a table builds for it read it (ResultReader). */
	@Override
	public Object readValue(ColumnDescriptor column, int mode, String encoding) throws SQLException {
		return getValue(column, mode, encoding);
	}

	@Override
	public boolean hasMore() throws SQLException {
		return isActive();
	}

	/** Whether the current row holds a row: one not deleted. */
	public boolean isActive() throws SQLException {
		return !isDeleted();
	}
	
	@Override
	protected void release(int flag) throws SQLException {
		synchronized (this) {
			if (cursorSource!=null) {
				try {
					cursorSource.initStatement(getCursor());
					cursorSource.closeHandle(flag);
				}finally {
					// Cleared in finally, so a failed close still leaves the set released and a
					// repeated release skips the table calls.
					cursorSource=null;
				}
				
			}
			columnCache = null;
		}
	}
	
	protected boolean setBytesIfPresent(Object schema, byte[] data) throws SQLException {
		return cursorSource.writeValue(schema,data);
	}

	protected boolean setBytes(Object schema, byte[] data) throws SQLException {
		return cursorSource.readValue(schema,data);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof AbstractResultSet) {
			return cursorSource.equals(((AbstractResultSet)other).cursorSource);
		}
		return cursorSource.equals(other);
	}
}
