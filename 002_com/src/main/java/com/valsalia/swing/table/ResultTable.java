/*
 * Holds a result set's column names and all its rows in memory, and walks the rows with a 1-based
 * cursor in which position 0 is before the first row. The constructor that takes a ResultSet reads
 * the column names into currentRow, upper-cased. It then copies every row into rows as an
 * ObjectList of getObject values. Name lookups upper-case their argument as well, so they ignore
 * case.
 */
package com.valsalia.swing.table;

import com.valsalia.collect.ObjectList;
import com.valsalia.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the rows of a ResultSet in memory and walks them with a 1-based cursor.
 */
public class ResultTable {
	protected ObjectList rows;
	protected ObjectList currentRow;
	private int rowIndex;
	private boolean valid;

	public ResultTable() {
		super();
		this.valid = true;
		this.rows = new ObjectList();
		this.currentRow = new ObjectList();
		this.rowIndex = 0;
	}

	public ResultTable(ResultSet rs) throws SQLException {
		this();
		int cols = rs.getMetaData().getColumnCount();
		for (int i = 0; i < cols; i++) {
			addCell(rs.getMetaData().getColumnName(i + 1));
		}
		loadRows(rs);
	}

	/**
	 * Appends rows after any already held, reading as many values per row as the result set
	 * reports, without checking that count against the header.
	 */
	public void loadRows(ResultSet rs) throws SQLException {
		int len = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			ObjectList row = new ObjectList();
			for (int i = 0; i < len; i++) {
				row.add(rs.getObject(i + 1));
			}
			rows.add(row);
		}
	}

	/**
	 * Reads the header name at a 1-based column; a column out of range gives null.
	 */
	public String getCurrentString(int column) {
		if (!valid || column <= 0 || column > getColumnCount()) {
			return null;
		}
		return currentRow.get(column - 1).toString();
	}

	/**
	 * Replaces the header with each value's toString, upper-cased through addCell.
	 */
	public void setCurrentRow(ObjectList v) {
		currentRow.clear();
		for (int i = 0; i < v.size(); i++) {
			addCell(v.get(i).toString());
		}
	}

	public void addCell(String columnName) {
		currentRow.add(columnName.toUpperCase());
	}

	public int getColumnCount() {
		return valid ? currentRow.size() : 0;
	}

	public int getRowCount() {
		return valid ? rows.size() : 0;
	}

	public int countRows() {
		return getRowCount();
	}

	public String getStringAt(int column) {
		Object s = getObjectAt(column);
		if (s == null) {
			return null;
		} else {
			return s.toString();
		}
	}

	/**
	 * Reads from the row under the cursor with 1-based columns; a column of 0 or less gives null.
	 */
	public Object getObjectAt(int column) {
		if (!valid || column <= 0) {
			return null;
		}
		return ((ObjectList)rows.get(rowIndex - 1)).get(column - 1);
	}

	/**
	 * A name whose indexOf gives -1 maps to column 0, which getObjectAt turns into null.
	 */
	public Object getObjectByName(String columnName) {
		return getObjectAt(currentRow.indexOf(columnName.toUpperCase()) + 1);
	}

	public String getStringOrDefault(int column, String nullValue) {
		String s = getStringAt(column);
		return (s != null ? s : nullValue);
	}

	public String getStringByName(String columnName) {
		return getStringByNameOrDefault(columnName, null);
	}

	public String getStringByNameOrDefault(String columnName, String nullValue) {
		return getStringOrDefault(currentRow.indexOf(columnName.toUpperCase()) + 1, nullValue);
	}

	public boolean next() {
		return nextRow();
	}

	public boolean nextRow() {
		if (!valid) {
			return false;
		}
		if (rowIndex < getRowCount()) {
			rowIndex++;
			return true;
		}
		return false;
	}

	public boolean first() {
		if (!valid || getRowCount() == 0) {
			return false;
		}
		rowIndex = 1;
		return true;
	}

	/**
	 * With no rows this sets the cursor to 0, before the first row, yet still returns true.
	 */
	public boolean last() {
		if (!valid) {
			return false;
		}
		rowIndex = getRowCount();
		return true;
	}

	public boolean previous() {
		return previousRow();
	}

	public boolean previousRow() {
		if (!valid) {
			return false;
		}
		if (rowIndex > 1) {
			rowIndex--;
			return true;
		}
		return false;
	}

	public boolean beforeFirst() {
		if (!valid) {
			return false;
		}
		rowIndex = 0;
		return true;
	}

	public int getRowPosition() {
		return rowIndex;
	}

	/**
	 * Unlike last and beforeFirst, this accepts only the position of an existing row, from 1 to
	 * the row count.
	 */
	public boolean setRowPosition(int row) {
		if (!valid) {
			return false;
		}
		if (row >= 1 && row <= rows.size()) {
			rowIndex = row;
			return true;
		}
		return false;
	}

	public void addRow(Object row) {
		rows.add(row);
	}

	/**
	 * Hands the object to rows.insert at the 0-based slot rowIndex - 1, so it is added at that
	 * position rather than replacing the row there.
	 */
	public void setRowAt(int rowIndex, Object object) {
		rows.insert(rowIndex - 1, object);
	}

	public void removeRow(int rowIndex) {
		rows.remove(rowIndex - 1);
	}

	public void setCellAt(int rowIndex, int columnIndex, Object cell) {
		ObjectList list = (ObjectList)rows.get(rowIndex - 1);
		list.put(columnIndex - 1, cell);
	}

    /**
     * Calls saveRowToDb for each row, and saveRowToDb throws. So any table with rows fails on the
     * first one, while an empty table returns quietly.
     */
    public void saveRowsToDb(String[][] originalTable){
        for (int i = 0; i < this.rows.size(); i++) {
            saveRowToDb(originalTable, i);
        }
    }

    public void saveRowToDb(String[][] originalTable, int rowIndex){
        throw new RuntimeException("saveRowToDb not supported");
    }

	/**
	 * Returns the column names as String[].
	 */
	public String[] toStringArray() {
		String ss[] = new String[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			ss[i] = getCurrentString(i + 1);
		}
		return ss;
	}

	public String[] getRowStringArray() {
		// Before the first row there is no current row, so this returns null.
		if (rowIndex <= 0) {
			return null;
		}
		String ss[] = new String[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			ss[i] = getStringAt(i + 1);
		}
		return ss;
	}

	public Object[] getRowObjects() {
		if (rowIndex <= 0) {
			return null;
		}
		Object ss[] = new Object[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			ss[i] = getObjectAt(i + 1);
		}
		return ss;
	}

	/**
	 * Dumps all rows as tab-separated text.
	 */
	public String toString() {
		return formatTable(true);
	}

	/**
	 * Walks every row from the start with next, then puts the caller's cursor back. Each header
	 * cell is preceded by a tab, and each data cell is followed by one. A line break inside a cell
	 * is written as backslash-n, so each row stays on one line. Headers A and B with the row (1,
	 * null) give "\tA\tB\n1\t\t\n".
	 */
	public String formatTable(boolean withHeaderRow) {
		int oldIndex = rowIndex;
		rowIndex = 0;
		String s = "";
		if (withHeaderRow) {
			for (int i = 0; i < getColumnCount(); i++) {
				s += "\t" + getCurrentString(i + 1);
			}
			s += "\n";
		}
		while (next()) {
			for (int i = 0; i < getColumnCount(); i++) {
				String cell = getStringAt(i + 1);
				if (cell == null) {
					s += "\t";
				} else {
					char ss[] = cell.toCharArray();
					ss = StringUtil.replaceChars(ss, "\n".toCharArray(), "\\n"
												 .toCharArray());
					s += new String(ss) + "\t";
				}
			}
			s += "\n";
		}
		rowIndex = oldIndex;
		return s;
	}
}
