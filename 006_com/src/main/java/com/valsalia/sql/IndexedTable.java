/*
 * Holds an in-memory table of Object[] rows addressed by row number and column name, and finds
 * rows by value through per-column hash indexes built lazily. Cells and lookup values both pass
 * through convertKey, so matching is on their string form under charset. An index maps a value to
 * its row number, or, when several rows share it, to a negative id whose row array lives in
 * multiRows. createIndex re-sorts the rows and drops every index, so the next lookup rebuilds
 * them.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.RowUtil;

public class IndexedTable {
	private String charset;

	private String tableName;
	private String[] columnNames;
	private ObjectIntHashtable columnIndex;
	private ObjectArrayList rows;
	private ObjectIntHashtable[] indexes;
	private IntObjectMap multiRows = new IntObjectMap();
	/**
	 * Pre-decremented by nextIndexId, so group ids run -2, -3 and onward and never collide with
	 * row numbers.
	 */
	private transient int indexCounter = -1;
	
	// -------------------
	private int findColumn(String name) throws SQLException {
		// A negative result means the name is not a column and is reported with code 213249.
		int colNo = columnIndex.get(name);
		if (colNo<0) {
			throw ErrorFactory.create("Table " + tableName + " has not column " + name,
					213249);
		}
		return colNo;
	}

	private int nextIndexId() {
		synchronized (multiRows) {
			return --indexCounter;
		}
	}

	// -------------------
	// public

	public IndexedTable(String tableName, String[] columnNames, ObjectArrayList rows, String charset) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.columnIndex = ObjectIntHashtable.fromArrayIdentity(columnNames,true);
		this.rows = (rows == null ? new ObjectArrayList() : rows);
		this.charset = charset;
	}
	
	public void createIndex(String[] cn)throws SQLException{
		int[] columns=new int[cn.length];
		for(int i=0;i<columns.length;i++){
			columns[i]=findColumn(cn[i]);
		}
		// Row numbers change with the sort, so cached indexes are discarded here.
		rows.sortBy(columns, charset);
		indexes = null;
	}

	private Object[] getRow(int row) throws SQLException {
		return (Object[]) rows.get(row);
	}

	private Object getCell(int row, int column) throws SQLException {
		return getRow(row)[column];
	}

	public int getInt(int row, String columnName) throws SQLException {
		return Equality.toInt(getCell(row, findColumn(columnName)), charset);
	}
	
	public short getShort(int row, String columnName) throws SQLException {
		return Equality.toShort(getCell(row, findColumn(columnName)), charset);
	}	

	public String getString(int row, String columnName) throws SQLException {
		return Equality.toStringValue(getCell(row, findColumn(columnName)), charset);
	}

	// Rows sharing a key are kept under a negative id in multiRows.
	private synchronized void addToIndex(ObjectIntHashtable index, Object key, int row)
			throws SQLException {
		// Integer.MIN_VALUE from get is handled as no entry yet. Example: value A at rows 0, 3, 5.
		// Row 0 is stored directly. Row 3 finds 0, so {0,3} goes into multiRows under id -2 and A
		// maps to -2. Row 5 finds -2 and is appended, giving {0,3,5}.
		int doc = index.get(key);
		if (doc < 0) {
			if (doc > Integer.MIN_VALUE) {
				int[] c = (int[]) multiRows.get(doc);
				c = ByteArrayUtil.appendInt(c, row);
				multiRows.put(doc, c);
			} else {
				index.put(key, row);
			}
		} else {
			int[] cas = new int[] { doc, row };
			int indexId = nextIndexId();
			multiRows.put(indexId, cas);
			index.put(key, indexId);
		}
	}

	private Object convertKey(Object key)
			throws SQLException {
		return Equality.toStringValue(key, charset);
	}

	private synchronized int lookupIndex(String columnName, Object value)
			throws SQLException {
		int column = findColumn(columnName);
		// The index array is allocated on first use. Each column's index is built on its first
		// lookup and sized at one and a half times the row count.
		if (indexes == null) {
			indexes = new ObjectIntHashtable[columnNames.length];
		}
		ObjectIntHashtable index;
		index = indexes [column];
		if (index == null) {
			index = new ObjectIntHashtable(rows.size() * 3 / 2, true);
			indexes[column] = index;

			// Add all rows.
			for (int i = 0; i < rows.size(); i++) {
				Object cell = getCell(i, column);

				Object newCell = convertKey(cell);
				addToIndex(index, newCell, i);
			}
		}
		Object idfk=convertKey(value);
		return index.get(idfk);
	}

	public int[] findRows(String columnName, Object value) throws SQLException {
		int found = lookupIndex(columnName, value);
		// A group id returns the multiRows array itself, Integer.MIN_VALUE returns an empty array,
		// and any other value is a single row.
		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				return (int[]) multiRows.get(found);
			} else {
				return DefaultKeyHolder.EMPTY_INT_ARRAY;
			}
		} else {
			return new int[] { found };
		}
	}

	public int findFirstRow(String columnName, Object value) throws SQLException {
		int found = lookupIndex(columnName, value);
		// For a shared value this returns the first row of its group. Otherwise the lookup result
		// passes through, Integer.MIN_VALUE included.
		if (found < 0 && found > Integer.MIN_VALUE) {
			return ((int[]) multiRows.get(found))[0];
		} else {
			return found;
		}
	}

	private boolean matchCell(int row, int condColumn, Object condValue)
			throws SQLException {
		// True only when RowUtil.compare returns Boolean.TRUE; any other result counts as no
		// match.
		return RowUtil.compare(
				1036, getCell(row, condColumn), condValue,8, charset)==Boolean.TRUE;
	}
	
	/**
	 * Finds the first row whose cn1 equals vl1 and whose cn2 equals vl2.
	 * 
	 * @return the row number, or a negative value if no row matches
	 * @throws SQLException
	 */
	public int findRowWhere(String cn1, Object vl1, String cn2,
			Object vl2) throws SQLException {
		int found = lookupIndex(cn1, vl1);

		// Candidates for cn1 are checked against cn2 in stored order. -1 means candidates existed
		// but none matched, while an absent cn1 value returns Integer.MIN_VALUE.
		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				int[] conditions = ((int[]) multiRows.get(found));
				int condColumn = findColumn(cn2);
				for (int j = 0; j < conditions.length; j++) {
					if (matchCell(conditions[j], condColumn, vl2)) {
						return conditions[j];
					}
				}
				return -1;
			} else {
				return found;
			}
		} else {
			int condColumn = findColumn(cn2);
			if (matchCell(found, condColumn, vl2))
				return found;
			else
				return -1;
		}
	}
	
	public int findRowWhereBoth(String cn1, Object vl1, String cn2,
			Object vl2,String cn2b, Object vl2b) throws SQLException {
		// Same lookup as findRowWhere, with every candidate checked against both further
		// conditions.
		int found = lookupIndex(cn1, vl1);

		if (found < 0) {
			if (found > Integer.MIN_VALUE) {
				int[] conditions = ((int[]) multiRows.get(found));
				int condColumn = findColumn(cn2);
				int column2= findColumn(cn2b);
				for (int j = 0; j < conditions.length; j++) {
					if (matchCell(conditions[j], condColumn, vl2) 
							&& matchCell(conditions[j], column2, vl2b)) {
						return conditions[j];
					}
				}
				return -1;
			} else {
				return found;
			}
		} else {
			int condColumn = findColumn(cn2);
			int column2= findColumn(cn2b);
			if (matchCell(found, condColumn, vl2) && matchCell(found, column2, vl2b))
				return found;
			else
				return -1;
		}
	}	
}
