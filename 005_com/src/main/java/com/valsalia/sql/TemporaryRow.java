/*
 * A row bound to one table and a row key. All table access goes through getTable, which throws an
 * SQLException with code 393216 when no table is bound or when isOpen() returns true. Subclasses
 * supply the key value and column writes. The reads here fall back to a fixed label or to 0
 * instead of throwing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TextSource;

public abstract class TemporaryRow implements RowReader, TextSource {
	private transient AbstractTable table;
	protected transient Object rowKey;

	private AbstractTable getTable() throws SQLException {
		if (table == null)
			throw SqlErrors.createSqlException("Inner error for temporary row", 393216);
		if (table.isOpen())
			throw SqlErrors.createSqlException(
					"Failed to access table " + table.getBaseName() + " for it has been closed.",
					393216);
		return table;
	}

	protected TemporaryRow(AbstractTable boundTable) {
		this.table = boundTable;
	}

	/**
	 * Never throws; an inaccessible table yields the fixed text instead.
	 */
	public String getLabel() {
		try {
			return getTable().getBaseName();
		} catch (SQLException ex) {
			return "a closed table";
		}
	}

	public abstract Object getRowKeyValue();

	/**
	 * The key value from the subclass, converted with NumericBytes.toLong.
	 */
	public long getRowId() {
		return NumericBytes.toLong(getRowKeyValue());
	}

	@Override
	public long getRowNumber() {
		try {
			return getTable().getRecordOffset(getRowKeyValue());
		} catch (SQLException e) {
			return 0;
		}
	}

	public abstract void setAt(long column, Object content) throws SQLException;

	/**
	 * Converts the column to a long and delegates to setAt.
	 */
	public void setValue(Object column, Object content) throws SQLException {
		setAt(NumericBytes.toLong(column), content);
	}

	@Override
	public boolean isExhausted() throws SQLException {
		return getTable().isNull(rowKey);
	}

	@Override
	public Object getFieldValue(ColumnDescriptor field, int columnIndex, String label) throws SQLException {
		return getTable().readField(rowKey, field, columnIndex, label);
	}
}
