/*
 * Gives lookups by column name over an in-memory list of row arrays. On its first lookup, a column
 * gets a hash map from each cell's string form to either a row position or a negative key into the
 * shared positions map. That map holds the row list for values that occur more than once.
 * findAllRows, findFirstRow and the findRowMatching methods read this encoding, and the matching
 * methods also filter candidates by comparing further columns. addIndex sorts the rows and drops
 * every column map, so the maps are rebuilt against the new order.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.SqlErrors;

public class TableIndex {
	private String tableName;
	private String[] _columns;
	private com.dorlafen.global.ObjectIntHashMap columnIndex;
	private com.dorlafen.global.ObjectArrayList rows;
	private transient com.dorlafen.global.ObjectIntHashMap[] mapPerColumn;
	private com.dorlafen.global.IntKeyHashMap positions = new com.dorlafen.global.IntKeyHashMap();
	private String encoding;

	/**
	 * Counts down from -1, and each value seen a second time takes the next key, so the first such
	 * key is -2.
	 */
	private transient int tempCounter = -1;
	private int getColumnIndex(String columnName) throws SQLException {
		// Any negative result is treated as an unknown column and reported as an SQLException.
		int index = columnIndex.get(columnName);
		if (index < 0)
			throw SqlErrors.create(
					"Table " + tableName + " has not column " + columnName,
					213249);
		return index;
	}


	private int nextTempKey() {
		// Locking positions gives concurrent callers distinct keys.
		synchronized (positions) {
			--tempCounter;
			return tempCounter;
		}
	}

	public TableIndex(String _tname, String[] _columns,
			com.dorlafen.global.ObjectArrayList rows, String psd) {
		super();
		this.tableName = _tname;
		this._columns = _columns;
		this.columnIndex = com.dorlafen.global.ObjectIntHashMap.fromArrayWithIdentity(_columns, true);
		// A null row list becomes an empty one, so every lookup on it finds nothing.
		this.rows = rows == null ? new com.dorlafen.global.ObjectArrayList() : rows;
		this.encoding = psd;
	}

	public void addIndex(String[] columnNames) throws SQLException {
		int[] ix = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			ix[i] = getColumnIndex(columnNames[i]);
		}
		// The rows are reordered in place, which makes stored positions stale; clearing
		// mapPerColumn makes findKeyIndex rebuild the maps.
		rows.sortByKeys(ix, encoding);
		mapPerColumn = null;
	}

	private Object[] getRow(int recordPosition) throws SQLException {
		return (Object[]) rows.get(recordPosition);
	}

	private Object getValue(int recordPosition, int columnPosition) throws SQLException {
		Object[] row = getRow(recordPosition);
		return row[columnPosition];
	}

	public int getInt(int recordPosition, String columnName) throws SQLException {
		return com.dorlafen.global.ValueConverter.toInt(
				getValue(recordPosition, getColumnIndex(columnName)), encoding);
	}

	public short getShort(int recordPosition, String columnName) throws SQLException {
		return com.dorlafen.global.ValueConverter.toShort(
				getValue(recordPosition, getColumnIndex(columnName)), encoding);
	}

	public String getString(int recordPosition, String columnName) throws SQLException {
		return com.dorlafen.global.ValueConverter.toStringValue(
				getValue(recordPosition, getColumnIndex(columnName)), encoding);
	}

	// negative keys above Integer.MIN_VALUE point to lists of row positions
	private synchronized void indexValue(com.dorlafen.global.ObjectIntHashMap map, Object value,
			int recordPosition) throws SQLException {
		// Example: value "a" in rows 3, 7 and 9. Row 3 stores 3. Row 7 finds 3, stores {3,7} under
		// key -2 and remaps "a" to -2. Row 9 appends to give {3,7,9}. A result of
		// Integer.MIN_VALUE is handled as absent.
		int oldIndex = map.get(value);
		if (oldIndex < 0) {
			if (oldIndex > Integer.MIN_VALUE) {
				int[] _is = (int[]) positions.get(oldIndex);
				_is = com.dorlafen.global.ArrayUtil.appendInt(_is, recordPosition);
				positions.put(oldIndex, _is);
			} else {
				map.put(value, recordPosition);
			}
		} else {
			int[] _is = new int[] { oldIndex, recordPosition };
			int newIndex = nextTempKey();
			positions.put(newIndex, _is);
			map.put(value, newIndex);
		}
	}
	
	/**
	 * Stored cells and probe values go through the same string conversion, so values with equal
	 * string forms match each other.
	 */
	private Object normalizeKey(Object v) throws SQLException {
		return com.dorlafen.global.ValueConverter.toStringValue(v, encoding);
	}

	private synchronized int findKeyIndex(String columnName, Object value) throws SQLException {
		int columnPosition = getColumnIndex(columnName);
		// Each column's map is built on demand, with a capacity of 1.5 times the row count; for
		// example, 100 rows give 150.
		if(mapPerColumn==null)mapPerColumn = new com.dorlafen.global.ObjectIntHashMap[_columns.length];
		com.dorlafen.global.ObjectIntHashMap map = this.mapPerColumn[columnPosition];
		if(map==null){
			map = new com.dorlafen.global.ObjectIntHashMap(rows.size()*3/2,true);
			this.mapPerColumn[columnPosition]= map;
			for(int i=0;i<rows.size();i++){
				Object value2 = getValue(i,columnPosition);
				this.indexValue(map,normalizeKey(value2),i);
			}
		}
		return map.get(normalizeKey(value));
	}

	public int[] findAllRows(String columnName, Object value) throws SQLException {
		int oldIndex = findKeyIndex(columnName, value);
		// A non-negative key is one row, a negative key above Integer.MIN_VALUE names a list, and
		// Integer.MIN_VALUE gives an empty array.
		if (oldIndex < 0) {
			if (oldIndex > Integer.MIN_VALUE) {
				return (int[]) positions.get(oldIndex);
			} else {
				return JdbcTypes.EMPTY_INTS;
			}
		} else {
			return new int[] { oldIndex };
		}
	}

	public int findFirstRow(String columnName, Object value) throws SQLException {
		int recordPosition = findKeyIndex(columnName, value);
		// For a multi-row value the first listed position is returned; a single position or
		// Integer.MIN_VALUE is returned unchanged.
		if (recordPosition < 0 && recordPosition > Integer.MIN_VALUE) {
			int[] _is = (int[]) positions.get(recordPosition);
			return _is[0];
		} else {
			return recordPosition;
		}
	}

	private boolean matches(int recordPosition, int columnPosition, Object value)
			throws SQLException {
		Object cellValue = getValue(recordPosition, columnPosition);
		// Compares with operator code 1036, and anything other than Boolean.TRUE, including null,
		// counts as no match.
		Object result = com.valsalia.expression.Expressions.compare(
				1036, cellValue, value,
				8, encoding);
		return result == Boolean.TRUE;
	}

	public int findRowMatching(String indexColumn, Object indexKey, String columnName,
			Object value) throws SQLException {
		int recordPosition = findKeyIndex(indexColumn, indexKey);
		// Among several candidates, the first in list order whose column matches wins.
		// Integer.MIN_VALUE from the index lookup is passed back as it is, not as -1.
		if (recordPosition < 0) {
			if (recordPosition > Integer.MIN_VALUE) {
				int[] ix = (int[]) positions.get(recordPosition);
				int columnPosition = getColumnIndex(columnName);
				for (int i = 0; i < ix.length; i++) {
					if (matches(ix[i], columnPosition, value)) {
						return ix[i];
					}
				}
			} else {
				return recordPosition;
			}
		} else {
			int columnPosition = getColumnIndex(columnName);
			if (matches(recordPosition, columnPosition, value)) {
				return recordPosition;
			}
		}
		// -1 means the index value was found but no candidate row matched.
		return -1;
	}

	public int findRowMatchingBoth(String indexColumnName, Object indexValue,
			String columnName1, Object value1, String columnName2,
			Object value2) throws SQLException {
		// Works like findRowMatching, but each candidate has to match both columns; && skips the
		// second comparison when the first fails.
		int recordPosition = findKeyIndex(indexColumnName, indexValue);
		if (recordPosition < 0) {
			if (recordPosition > Integer.MIN_VALUE) {
				int[] ix = (int[]) positions.get(recordPosition);
				int columnIndex1 = getColumnIndex(columnName1);
				int columnIndex2 = getColumnIndex(columnName2);
				for (int i = 0; i < ix.length; i++) {
					if (matches(ix[i], columnIndex1, value1)
							&& matches(ix[i], columnIndex2, value2)) {
						return ix[i];
					}
				}
			} else {
				return recordPosition;
			}
		} else {
			if (matches(recordPosition, getColumnIndex(columnName1), value1)
					&& matches(recordPosition, getColumnIndex(columnName2), value2)) {
				return recordPosition;
			}
		}
		return -1;
	}
}
