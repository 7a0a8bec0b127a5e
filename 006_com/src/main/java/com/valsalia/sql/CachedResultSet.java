/*
 * Builds a row set whose columns and rows come from a result held elsewhere. One constructor wraps
 * a native result set and can turn each row value into a named column. The other clones the result
 * of a ResultSource and takes its columns from the clone. openResultSet hands back whichever
 * result set was kept. closeCursor releases the source, then closes that result set and the extra
 * statement, and sets each field to null so a second call finds nothing left to close.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.CloneableResultSet;
import com.valsalia.sql.common.Column;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row set whose columns and rows come from another ResultSet.
 * 
 */
public class CachedResultSet extends AbstractRowSet {

	private ResultSource sourceRows;
	private ResultSet resultSet;
	private JdbcStatement extraResource;

	/**
	 * columnNames, when given, must have no more entries than the array from getRowValues, or
	 * indexing values[i] fails; with null, the raw values become the columns as they are.
	 */
	public CachedResultSet(ConnectionProperties reference, ObjectArrayList columnNames, BaseResultSet nativeResultSet, JdbcStatement extraResource, ConnectionConfig pool, String purpose) {
		super(reference.getDescriptor(), pool);
		setResultSetType(reference.getBufferSize());
		Object[] values = nativeResultSet.getRowValues();
		if (columnNames != null) {
			for (int i = 0; i < columnNames.size(); i++) {
				Column column = ColumnFactory.createColumn(values[i], purpose);
				column.setName((String) columnNames.get(i));
				// The array from getRowValues is overwritten in place, so setColumns receives the
				// named columns in place of the raw values.
				values[i] = column;
			}
		}
		super.setColumns(values, true, purpose);
		this.resultSet = nativeResultSet;
		this.extraResource = extraResource;
	}

	protected CachedResultSet(ConnectionProperties reference, ResultSource rows, ConnectionConfig pool, String purpose) throws SQLException {
		super(reference.getDescriptor(), pool);
		setResultSetType(reference.getBufferSize());
		this.sourceRows = rows;
		// The source result is cloned, and the clone is what closeCursor later closes; sourceRows
		// itself is released instead of closed.
		CloneableResultSet rs = (CloneableResultSet) ((CloneableResultSet) this.sourceRows.getResult()).clone();
		super.setColumns(rs.getRowValues(), true, purpose);
		this.resultSet = rs;
	}

	protected ResultSet openResultSet() throws SQLException {
		return this.resultSet;
	}

	protected void closeCursor(int timeoutSeconds) throws SQLException {
		super.closeCursor(timeoutSeconds);
		try {
			if (this.sourceRows != null) {
				try {
					// The nested finally blocks close the result set and the statement even when
					// release throws; that exception still propagates after them.
					this.sourceRows.release(6, 0);
				} finally {
					this.sourceRows = null;
				}
			}
		} finally {
			if (this.resultSet != null) {
				try {
					// Close errors are swallowed so that the extra statement is still closed; the
					// field is set to null either way.
					this.resultSet.close();
				} catch (SQLException e) {
					// ignore error while close
				} finally {
					this.resultSet = null;
				}
			}
			if (this.extraResource != null) {
				try {
					this.extraResource.close();
				} catch (SQLException e) {
					// ignore error while close
				} finally {
					this.extraResource = null;
				}
			}
		}
	}

}
