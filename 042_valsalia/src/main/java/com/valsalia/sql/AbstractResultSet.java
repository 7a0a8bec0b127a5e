/*
 * A result-set base that hands nearly all its work to a ConnectionHandle: row counts, row limits,
 * parameters, inserts, binary writes, value reads and column lookup. Column objects are built
 * through the handle the first time they are asked for, then cached by 1-based index. The
 * constructor attaches to the handle and release() detaches it and drops both the handle and the
 * cache.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.NameUtil;

/**
 * Base class of all ResultSet implementation
 */
public abstract class AbstractResultSet extends RowSetBase {

	/**
	 * Slot i holds the column for 1-based index i, so slot 0 is never filled; grown on demand and
	 * set to null in release.
	 */
	protected transient ColumnValue[] columnCache = null;
	protected ConnectionHandle resultSource;

	protected boolean supportsRefresh() throws SQLException {
		return false;
	}
	/**
	 * Grows the cache to index1Based + 1 slots when it is too short, e.g. index 5 with 3 slots
	 * gives 6. It then builds the column through the handle once and reuses it. An out-of-range
	 * index or an SQLException yields null instead of an exception.
	 */
	@Override
	protected ColumnValue getColumn(int index1Based) {
		try {
			if (index1Based >= columnCache.length) {
				columnCache = (ColumnValue[]) ArrayUtil.resize(
						columnCache,0,columnCache.length,index1Based + 1);
			}
			if (columnCache[index1Based] == null) {
				columnCache[index1Based] = resultSource.createColumn(this,index1Based);
			}
			return columnCache[index1Based];
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return null;
		} catch (SQLException se) {
			return null;
		}
	}

	/**
	 * The plain name is tried first. Only on a miss are the pseudo-columns _rowid_ and _LockFlag_
	 * checked, ignoring case, and then namespace-qualified forms retried. The handle returns a
	 * 0-based index, so 2 becomes column 3.
	 */
	@Override
	protected ColumnValue findColumn(String columnName) throws SQLException {
		int idx0 = resultSource.findColumn(this,columnName);
		if (idx0 < 0) {
			if (columnName.equalsIgnoreCase("_rowid_"))
				return getRowIdColumn();
			if (columnName.equalsIgnoreCase("_LockFlag_")) {
				// Records on the lock holder that the lock flag was asked for before the
				// pseudo-column is handed out.
				getLockHolder().lockFlagRequested = true;
				return new LockFlagColumn(this);
			}
			String filterDefaultNS = resultSource.getDatabase().getDefaultNamespace();
			if (resultSource.namespace != null){
				idx0 = resultSource.findColumn(this,NameUtil.applyNamespace(
						NameUtil.qualify(columnName,null),filterDefaultNS));
			}
			// The second retry qualifies with the handle's own namespace and is skipped when that
			// namespace equals the database default.
			if (idx0 < 0 && !NameUtil.isEqual((Object) filterDefaultNS,(Object) resultSource.namespace))
				idx0 = resultSource.findColumn(this,NameUtil.applyNamespace(
						NameUtil.qualify(columnName,resultSource.namespace),filterDefaultNS));
		}
		return idx0 < 0 ? null : getColumn(idx0 + 1);
	}

	protected AbstractResultSet(ConnectionHandle connHandle,String query) {
		super(connHandle.getOwner());
		this.resultSource = connHandle;
		this.setSql(query);
		this.setType(connHandle.getType());
		this.setConcurrency(connHandle.getConcurrency());
		connHandle.attach();
	}

	@Override
	protected abstract int loadRows(int rowIdx[],ResultSet rs) throws SQLException;

	@Override
	protected int setParameter(int sqlPosIndex0,String sqlParamName,
			Object values[]) throws SQLException {
		return resultSource.setParameter(sqlPosIndex0,sqlParamName,values);
	}

	@Override
	protected ValueAccessor getValueAt(ColumnRef columnRef,int rowIdx0) throws SQLException {
		// Reads the raw value through the lock holder, then converts it to the type the column
		// reference asks for.
		ValueAccessor va = resultSource.getValue(getLockHolder(),
				columnRef,rowIdx0,false);
		return va.convert(columnRef.targetType);
	}

	protected ValueAccessor createRow(Object arr[],int arrIdx[],int insPos0)
			throws SQLException {
		return resultSource.insertRow(getLockHolder(),arr,arrIdx,insPos0);
	}

	protected abstract Locker getLockHolder();

	@Override
	public int getRowCount() {
		try {
			// A failed count is reported as 0 rows.
			return countRows(false);
		} catch (SQLException e) {
			return 0;
		}
	}

	@Override
	public int countRows(boolean force) throws SQLException {
		return resultSource.getRowCount(force);
	}

	@Override
	protected int getMaxRows() throws SQLException {
		return resultSource.getMaxRows();
	}

	protected void setRowLimit(int lim) throws SQLException {
		resultSource.setMaxRows(lim);
	}

	protected void setOwnerObject(Object javaObj) {
		if (resultSource != null)
			resultSource.setOwner(javaObj);
	}

	/**
	 * The nested finally blocks make detach run even if releasing locks throws, and clear
	 * resultSource even if detach throws. A second call finds it null and only clears the cache.
	 */
	@Override
	protected void release(int openRefspaceFlag) throws SQLException {
		synchronized (this) {
			if (resultSource != null) {
				try {
					try {
						resultSource.releaseLocks(getLockHolder());
					} finally {
						resultSource.detach(openRefspaceFlag);
					}
				} finally {
					resultSource = null;
				}
			}
			columnCache = null;
		}
	}

	protected boolean setBinary(Object ref,byte blobData[]) throws SQLException {
		return resultSource.setBinary(ref,blobData);
	}

	protected boolean setBinaryValue(Object v,byte blobData[]) throws SQLException {
		return resultSource.setBinaryValue(v,blobData);
	}

	/**
	 * Equality follows the handle: result sets on one handle are equal, and any other object is
	 * compared with the handle itself.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof AbstractResultSet)
			return resultSource.equals(((AbstractResultSet) other).resultSource);
		return resultSource.equals(other);
	}

}
