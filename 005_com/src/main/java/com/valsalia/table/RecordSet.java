/*
 * Holds rows of values and upper-cased column names in memory and walks them with a 1-based cursor
 * in the style of JDBC, where 0 means before the first row. Rows come from a ResultSet or are
 * added directly. The move methods set the cursor, and the getValue and getString methods read the
 * row under it. Name lookups upper-case their argument to match the stored names. While open is
 * false, counts read as zero and moves fail.
 */
package com.valsalia.table;

import com.dorlafen.global.ObjectList;
import com.valsalia.paradox.TextUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RecordSet {
	protected ObjectList rows;
	protected ObjectList columnNames;
	private int cursor;
	private boolean open = true;

	public RecordSet() {
		this.rows = new ObjectList();
		this.columnNames = new ObjectList();
		this.cursor = 0;
	}

	public RecordSet(ResultSet rs) throws SQLException {
		this();
		// JDBC column indices start at 1, hence c + 1.
		int columnCount = rs.getMetaData().getColumnCount();
		for (int c = 0; c < columnCount; c++) {
			addColumn(rs.getMetaData().getColumnName(c + 1));
		}
		loadRows(rs);
	}

	/**
	 * Appends every remaining row of rs as an ObjectList of getObject values, leaving rs past its
	 * last row. Rows already held are kept.
	 */
	public void loadRows(ResultSet rs) throws SQLException {
		int columnCount = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			ObjectList row = new ObjectList();
			for (int c = 0; c < columnCount; c++) {
				row.add(rs.getObject(c + 1));
			}
			this.rows.add(row);
		}
	}

	public String getColumnName(int index) {
		// Valid indices are 1..getColumnCount(). Out-of-range indices, or open being false, give
		// null.
		if ((this.open) && (index > 0) && (index <= getColumnCount())) {
			return this.columnNames.get(index - 1).toString();
		}
		return null;
	}

	public void setColumns(ObjectList columns) {
		this.columnNames.clear();
		for (int i = 0; i < columns.size(); i++)
			addColumn(columns.get(i).toString());
	}

	public void addColumn(String columnName) {
		this.columnNames.add(columnName.toUpperCase());
	}

	public int getColumnCount() {
		if (this.open) {
			return this.columnNames.size();
		}
		return 0;
	}

	public int countRows() {
		if (this.open) {
			return this.rows.size();
		}
		return 0;
	}

	public int getRowCount() {
		return countRows();
	}

	public String getString(int columnIndex) {
		Object obj = getValue(columnIndex);
		if (obj == null)
			return null;
		return obj.toString();
	}

	public Object getValue(int columnIndex) {
		// A cursor of 0 has no current row, so call next, moveFirst or absolute first. Rows read
		// here must be ObjectList instances.
		if ((this.open) && (columnIndex > 0))
			return ((ObjectList) this.rows.get(this.cursor - 1)).get(columnIndex - 1);
		return null;
	}

	public Object getValue(String columnName) {
		// For an unknown name, if indexOf gives -1 the index becomes 0 and the result is null.
		return getValue(this.columnNames.indexOf(columnName.toUpperCase()) + 1);
	}

	public String getStringOr(int columnIndex, String defaultValue) {
		String s = getString(columnIndex);
		if (s == null)
			return defaultValue;
		return s;
	}

	public String getString(String fieldName) {
		return getStringOr(fieldName, null);
	}

	public String getStringOr(String fieldName, String defaultValue) {
		return getStringOr(this.columnNames.indexOf(fieldName.toUpperCase()) + 1, defaultValue);
	}

	public boolean next() {
		return moveNext();
	}

	public boolean moveNext() {
		if (!this.open)
			return false;
		if (this.cursor < countRows()) {
			this.cursor += 1;
			return true;
		}
		return false;
	}

	public boolean moveFirst() {
		if (!this.open)
			return false;
		this.cursor = 1;
		return true;
	}

	public boolean moveLast() {
		if (!this.open)
			return false;
		// With no rows this leaves the cursor at 0.
		this.cursor = countRows();
		return true;
	}

	public boolean previous() {
		return movePrevious();
	}

	public boolean movePrevious() {
		if (!this.open)
			return false;
		if (this.cursor > 1) {
			this.cursor -= 1;
			return true;
		}
		return false;
	}

	public boolean beforeFirst() {
		if (!this.open)
			return false;
		this.cursor = 0;
		return true;
	}

	public int getCursor() {
		return this.cursor;
	}

	public boolean absolute(int row) {
		if (!this.open)
			return false;
		// Only rows 1 through the row count are accepted; any other row leaves the cursor where it
		// was.
		if ((row < 1) || (row > this.rows.size()))
			return false;
		this.cursor = row;
		return true;
	}

	public void addRow(Object row) {
		this.rows.add(row);
	}

	public void insertRow(int row, Object rowData) {
		// Row numbers here are 1-based, like the cursor.
		this.rows.insertAt(row - 1, rowData);
	}

	public void removeRow(int row) {
		this.rows.removeAt(row - 1);
	}

	public void setValue(int row, int column, Object value) {
		((ObjectList) this.rows.get(row - 1)).setAt(column - 1, value);
	}

	public void saveAll(String[][] fieldNameMapper) {
		// Row indices passed to saveRow are 0-based, unlike the cursor. saveRow here always
		// throws, so unless a subclass overrides it, saveAll stops at the first row; with no rows
		// it does nothing.
		for (int i = 0; i < this.rows.size(); i++)
			saveRow(fieldNameMapper, i);
	}

	public void saveRow(String[][] fieldNameMapper, int rowIndex) {
		throw new RuntimeException("saveRowToDb not supported");
	}

	public String[] getColumnNames() {
		String[] titles = new String[getColumnCount()];

		for (int i = 0; i < getColumnCount(); i++) {
			titles[i] = getColumnName(i + 1);
		}
		return titles;
	}

	public String[] getRowStrings() {
		if (this.cursor <= 0)
			return null;
		String[] row = new String[getColumnCount()];
		for (int j = 0; j < getColumnCount(); j++) {
			row[j] = getString(j + 1);
		}
		return row;
	}

	public Object[] getRowValues() {
		if (this.cursor <= 0)
			return null;
		Object[] row = new Object[getColumnCount()];
		for (int j = 0; j < getColumnCount(); j++) {
			row[j] = getValue(j + 1);
		}
		return row;
	}

	public String toString() {
		return format(true);
	}

	public String format(boolean withColumnSeparator) {
		// The cursor is saved and restored so that formatting does not disturb a caller's
		// iteration.
		int oldcur = this.cursor;
		this.cursor = 0;
		String text = "";
		// Each name gets a leading tab and each value a trailing one. For columns A and B and one
		// row (x, null), the text is tab A tab B newline, then x tab tab newline.
		if (withColumnSeparator) {
			for (int i = 0; i < getColumnCount(); i++) {
				text = text + "\t" + getColumnName(i + 1);
			}
			text = text + "\n";
		}

		while (next()) {
			for (int i = 0; i < getColumnCount(); i++) {
				String value = getString(i + 1);
				if (value == null) {
					text = text + "\t";
				} else {
					// Each value goes through TextUtil.replace with a newline as the target and
					// the two characters backslash and n as the replacement.
					char[] arr = TextUtil.replace(value.toCharArray(), "\n"
							.toCharArray(), "\\n".toCharArray());
					text = text + new String(arr) + "\t";
				}
			}

			text = text + "\n";
		}
		this.cursor = oldcur;
		return text;
	}
}
