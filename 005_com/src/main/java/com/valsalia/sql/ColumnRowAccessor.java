/*
 * Reads values by column name from a list of rows, each an Object[] in columnNames order. It finds
 * rows by key through per-column hash indexes that are built lazily on the first lookup. Keys are
 * compared as strings converted with the charset. An index entry is one of three things: a row
 * index, which is zero or more; a negative group id whose row-index array lives in lock; or
 * Integer.MIN_VALUE, which the code treats as no row.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueConverter;
import com.valsalia.value.ExpressionOps;

public class ColumnRowAccessor {
	/**
	 * A map of column name to column index
	 */
	private ColumnMap columnIndex;
	/**
	 * Table name
	 */
	private String tableName;
	/**
	 * Names of all columns of contained table
	 */
	private String[] columnNames;
	/**
	 * Row cache
	 */
	private ObjectList rows;
	/**
	 * Per-column maps of key value to a row index, or to the negative id of a row index group kept in lock.
	 */
	private ColumnMap[] indexes;
	/**
	 * Row index groups of keys shared by several rows, keyed by negative ids. Also guards nextRowIndex.
	 */
	private IntHashMap lock = new IntHashMap();
	/**
	 * Starts at -1, so the first group id handed out is -2, and ids stay negative and apart from
	 * row indexes.
	 */
	private transient int nextRowIndex = -1;
	/**
	 * An unknown name throws SQLException 213249 instead of yielding a negative index.
	 */
	private int indexOfColumn(String columnName) throws SQLException {
		int i = columnIndex.get(columnName);
		if (i < 0) {
			throw SqlErrors.createSqlException("Table " + tableName + " has not column " + columnName, 213249);
		}
		return i;
	}
	private int nextIndex() {
		synchronized (lock) {
			nextRowIndex--;
			return nextRowIndex;
		}
	}

	private String charset;

	public ColumnRowAccessor(String tableName, String[] columnNames, ObjectList rowSource, String charset) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		columnIndex = ColumnMap.of(columnNames, true);
		rows = rowSource == null ? new ObjectList() : rowSource;
		this.charset = charset;
	}
	/**
	 * Sorts rows by the named columns in order. The indexes are dropped because they hold row
	 * positions that the sort moves.
	 */
	public void selectColumns(String[] columns) throws SQLException {
		int[] ints = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ints[i] = indexOfColumn(columns[i]);
		}
		rows.sort(ints, charset);
		indexes = null;
	}
	private Object[] getRow(int index) throws SQLException {
		return (Object[]) rows.get(index);
	}
	private Object getValue(int rowIndex, int columnIndex) throws SQLException {
		Object[] flags = getRow(rowIndex);
		return flags[columnIndex];
	}
	public int getInt(int rowIndex, String columnName) throws SQLException {
		return ValueConverter.toInt(getValue(rowIndex, indexOfColumn(columnName)), charset);
	}
	public short getShort(int rowIndex, String columnName) throws SQLException {
		return ValueConverter.toShort(getValue(rowIndex, indexOfColumn(columnName)), charset);
	}
	public String getString(int rowIndex, String columnName) throws SQLException {
		return ValueConverter.toString2(getValue(rowIndex, indexOfColumn(columnName)), charset);
	}
	/**
	 * Example: row 0 with key a finds MIN_VALUE, so a maps to 0. Row 5 with a finds 0, so {0,5} is
	 * stored in lock under new id -2 and a maps to -2. Row 7 with a finds -2, and the group
	 * becomes {0,5,7}.
	 */
	private synchronized void addToIndex(ColumnMap index, Object key, int rowIndex) throws SQLException {
		int i = index.get(key);
		if (i < 0) {
			if (i > Integer.MIN_VALUE) {
				int[] ints = (int[]) lock.get(i);
				ints = ArrayUtil.append(ints, rowIndex);
				lock.put(i, ints);
			} else {
				index.put(key, rowIndex);
			}
		} else {
			//Second row for this key: move both rows into a new group
			int[] ints = new int[] { i, rowIndex };
			i = nextIndex();
			lock.put(i, ints);
			index.put(key, i);
		}
	}
	private Object convertKey(Object value) throws SQLException {
		return ValueConverter.toString2(value, charset);
	}
	/**
	 * Builds the column's index on first use with capacity rows*3/2 (150 for 100 rows) from every
	 * row's value, then looks up the key converted the same way. Synchronized so that two callers
	 * do not build one index at once.
	 */
	private synchronized int findRowIndex(String columnName, Object key) throws SQLException {
		int i = indexOfColumn(columnName);
		if (indexes == null) {
			indexes = new ColumnMap[columnNames.length];
		}
		ColumnMap index = indexes[i];
		if (index == null) {
			index = new ColumnMap(rows.size() * 3 / 2, true);
			indexes[i] = index;
			for (int row = 0; row < rows.size(); row++) {
				addToIndex(index, convertKey(getValue(row, i)), row);
			}
		}
		return index.get(convertKey(key));
	}
	public int[] findRows(String columnName, Object key) throws SQLException {
		//Find row indexes of table on target column.
		int found = findRowIndex(columnName, key);
		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				return (int[]) lock.get(found);
			} else {
				//No row has this key
				return SqlTypes.EMPTY_INTS;
			}
		}
		//In fact, index of row of table
		return new int[] { found };
	}
	/**
	 * Returns the first-added row of a group, the single row index, or Integer.MIN_VALUE when no
	 * row has the key.
	 */
	public int findFirstRow(String columnName, Object key) throws SQLException {
		int found = findRowIndex(columnName, key);
		if (found < 0 && found > Integer.MIN_VALUE) {
			return ((int[]) lock.get(found))[0];
		}
		return found;
	}
	/**
	 * Applies operator 1036 to the stored cell and value; only a Boolean.TRUE result counts as a
	 * match.
	 */
	private boolean matchesValue(int rowIndex, int columnIndex, Object value) throws SQLException {
		return ExpressionOps.applyOperator(1036, getValue(rowIndex, columnIndex), value, 8, charset) == Boolean.TRUE;
	}
	/**
	 * Returns the first row with the key whose second column matches. The result is
	 * Integer.MIN_VALUE when the key is absent, but -1 when rows have the key and none of them
	 * matches.
	 */
	public int findRowMatching(String columnName, Object key, String columnName2, Object value) throws SQLException {
		int found = findRowIndex(columnName, key);
		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				int[] ints = (int[]) lock.get(found);
				int k = indexOfColumn(columnName2);
				for (int i = 0; i < ints.length; i++) {
					if (matchesValue(ints[i], k, value)) {
						return ints[i];
					}
				}
			} else {
				//No row has this key
				return found;
			}
		} else {
			if (matchesValue(found, indexOfColumn(columnName2), value)) {
				return found;
			}
		}
		return -1;
	}
	/**
	 * Same as the four-argument form, except that both extra columns must match.
	 */
	public int findRowMatching(String columnName, Object key, String columnName2, Object value, String columnName3, Object value2) throws SQLException {
		int found = findRowIndex(columnName, key);
		int i;
		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				int[] ints = (int[]) lock.get(found);
				int k = indexOfColumn(columnName2);
				int j = indexOfColumn(columnName3);
				for (i = 0; i < ints.length; i++) {
					if (matchesValue(ints[i], k, value) && matchesValue(ints[i], j, value2)) {
						return ints[i];
					}
				}
			} else {
				//No row has this key
				return found;
			}
		} else {
			if (matchesValue(found, indexOfColumn(columnName2), value) && matchesValue(found, indexOfColumn(columnName3), value2)) {
				return found;
			}
		}
		return -1;
	}
}
