/*
 * Gives column and row access backed by a StatementContext handle, to which counts, lookups,
 * updates and closing are delegated. The handle creates column objects on first use, and they are
 * cached by ordinal. Name lookups map names to ordinals through the handle, falling back to
 * special names and charset re-encoding. Subclasses supply the row source, row filling and byte
 * updates.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class CachedRowSetBase extends RowBase {
			
	protected transient ColumnInfo[] columnCache = null;	
	protected StatementContext handle;
	
	/**
	 * Returns null both for an ordinal outside the cache and when the handle fails to create the
	 * column, so callers cannot tell these apart.
	 */
	protected com.valsalia.sql.ColumnInfo getColumn(int j) {
		try {
			if (this.columnCache[j] == null) {
				this.columnCache[j] = handle.createColumn(this, j);
			}
			return this.columnCache[j];
		} catch (ArrayIndexOutOfBoundsException aobe) {
			return null;
		} catch (SQLException se) {
			return null;
		}
	}

	protected com.valsalia.sql.ColumnInfo findColumn(String columnName)
			throws SQLException {		
		int ordinal = this.handle.findColumnIndex(this, columnName);
		if (ordinal < 0) {			
            // Special names are tried only after an ordinary lookup fails, and case-insensitively;
            // _LockFlag_ also marks the row source as having asked for the lock flag.
            if (columnName.equalsIgnoreCase("_rowid_")) {
				return getRowIdColumn();
            }
            if (columnName.equalsIgnoreCase("_LockFlag_")) {	
				getRowSource().lockFlagRequested = true;
 				return new LockFlagColumn(this);
 			}
			String columnSurfix = handle.getConnectionSettings().getCharset();
			// Retry the lookup with the name re-encoded between the two charsets.
			if (handle.nameCharset != null) {
				ordinal = handle.findColumnIndex(this, com.valsalia.global.CharsetCodec.decode(com.valsalia.global.CharsetCodec.encode(columnName,
						null), columnSurfix));
			}
			// The second retry encodes with nameCharset instead of null and is skipped when
			// nameCharset equals the connection charset.
			if (ordinal < 0 && !java.util.Objects.equals(columnSurfix, handle.nameCharset)) {
				ordinal = handle.findColumnIndex(this, com.valsalia.global.CharsetCodec.decode(com.valsalia.global.CharsetCodec.encode(columnName,
						handle.nameCharset), columnSurfix));
			}
		}		
		if (ordinal >= 0) {
			return getColumn(ordinal);
		}
		return null;
	}

	/**
	 * Takes type and concurrency from the handle and attaches to it, which close balances by
	 * releasing the row source and closing the handle.
	 */
	protected CachedRowSetBase(StatementContext handle, String schemaName) {
		super(handle.getParent());			
		this.handle = handle;
		setSchemaName(schemaName);
		setType(handle.getType());
		setConcurrency(handle.getConcurrency());		
		handle.attach();
	}
	
	protected abstract int fillRow(int[] columnIndices, java.sql.ResultSet data)
			throws java.sql.SQLException;

	protected int setObject(int index, String column, Object[] value) throws SQLException {		
		return handle.setObject(index, column, value);
	}
	
	protected boolean hasColumn(String columnName)
			throws java.sql.SQLException {
		return handle.hasColumn(columnName);
	}
	
	protected RowValue getRowByKey(RowRef key, int keyType) throws SQLException {
		return handle.findRows(getRowSource(), key, keyType, false).getRow(key.rowKey);
	}
    
    protected RowValue getRowsByKeys(Object[] key, int[] keyType, int keyIndex) throws SQLException {
        return handle.findRowsByKeys(getRowSource(), key, keyType, keyIndex);
    }
	
	/**
	 * Any failure counts as zero rows.
	 */
	public int getSafeRowCount() {
		try {
			return getRowCount(false);
		} catch (SQLException e) {
			return 0;
		}
	}
	
	public int getRowCount(boolean forUpdate ) throws SQLException {
		return handle.getRowCount(forUpdate);
	}

	protected int getColumnCount() throws SQLException {
		return handle.getColumnCount();
	}
	
	protected void setMaxRows(int max) throws SQLException {
		handle.setMaxRows(max);
	}
	
	protected void setOwner(Object owner) {
		if(handle != null) {
			handle.setOwner(owner);
		}
	}
	
	/**
	 * Synchronized and idempotent: the handle is nulled even when release or close throws, so
	 * later calls skip it, and the column cache is dropped as well.
	 */
	protected void close(int updateCount) throws SQLException {		
		synchronized (this) {
			if (handle != null) {								
				try {
					handle.release(getRowSource());		
					handle.close(updateCount);
				} finally {
					handle = null;
				}
			}			
			columnCache = null;		
		}
	}
	
    protected abstract boolean updateBytes(Object key, byte[] value)
            throws SQLException;
    
    protected abstract boolean insertBytes(Object key, byte[] value)
            throws SQLException;
    
	/**
	 * Two row sets are equal when their handles are; any other object is compared with the handle
	 * directly.
	 */
	public boolean equals(Object x) {	
		if (x instanceof CachedRowSetBase) {
			return handle.equals(((CachedRowSetBase)x).handle);
		} else {
			return handle.equals(x);
		}
		
	}
	
	protected int getUpdateCount() throws SQLException {
		return handle.getUpdateCount();
	}
	
	protected void beginUpdate() throws SQLException {
		handle.beginUpdate();
	}
	
	protected void endUpdate() throws SQLException {
		handle.endUpdate();
	}

	protected abstract RowSource getRowSource();
}
