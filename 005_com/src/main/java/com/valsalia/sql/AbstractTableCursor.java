/*
 * Adapts a TableCursor to the query-result interface. Most members cast the inherited dataSource
 * to TableCursor and delegate to it, passing the current row state when the call acts on the
 * present row. Bookmarks and filter keys are reduced to long row numbers and checked through one
 * shared helper.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExternalSorter;

public abstract class AbstractTableCursor extends AbstractQueryResult {
	protected boolean isSupported() throws SQLException {
		return getSession().isCacheable(getContext());
	}
	public void beforeFirst() throws SQLException {
		((TableCursor) dataSource).rewindCursor(getRowState());
	}
	public void afterLast() throws SQLException {
		((TableCursor) dataSource).moveAfterLast(getRowState());
	}
	public boolean move(long quantity) throws SQLException {
		return ((TableCursor) dataSource).skipRows(getRowState(), quantity);
	}
	/**
	 * The bookmark is turned into a row number by NumericBytes and checked with mask 1, the same
	 * mask applyFilter uses.
	 */
	public boolean acceptValue(Object bookmark) throws SQLException {
		return checkRowFlag(NumericBytes.toLong(bookmark), 1);
	}
	public boolean applyFilter(com.valsalia.data.RowCursor key2) throws SQLException {
		return checkRowFlag(key2.getCurrentLong(), 1);
	}
	/**
	 * Both acceptValue and applyFilter end here, and fetchPage's result is returned unchanged.
	 */
	protected boolean checkRowFlag(long row, int mask) throws SQLException {
		return ((TableCursor) dataSource).fetchPage(row, getRowState(), mask);
	}
	protected int fetchRowCount(DbValue[] columns, ResultSet data) throws SQLException {
		return ((TableCursor) dataSource).loadResultSet(columns, data);
	}
	/**
	 * The row number from insertRow is boxed, because the method returns an Object.
	 */
	protected Object executeInternal(DbValue[] columns, Object[] values, ResultHolder keyHolder) throws SQLException {
		return ValueConverter.newLong(((TableCursor) dataSource).insertRow(columns, values, keyHolder));
	}
	public Object getFieldValue(ColumnDescriptor column, int type, String charset) throws SQLException {
		return ((TableCursor) dataSource).readColumnValue(getRowState(), (ColumnWrapper) column, type, charset);
	}
	/**
	 * Stores the current row's position, not its values, as a long field in data at offset.
	 */
	protected void writeBytes(ExternalSorter writer, byte[] data, int offset) throws SQLException {
		writer.writeLongField(getRowState().getPosition(), data, offset);
	}
	/**
	 * Passes all three arguments unchanged to the superclass.
	 */
	protected AbstractTableCursor(TableCursor source, String relation, StorageConfig config) {
		super(source, relation, config);
	}
}
