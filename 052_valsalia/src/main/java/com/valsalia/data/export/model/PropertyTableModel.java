/*
 * Holds name/value pairs for a two-column Swing table. They are stored flat in one list, with row
 * r at indices 2r and 2r+1. Constructors seed rows from names or from name/value arrays, and each
 * ends with a blank row. setValueAt asks for another blank row once both cells of the edited row
 * are filled, so the table keeps a blank line to type into. Names given with a non-empty value
 * become fixed, which makes their rows read-only. toProperties turns the rows back into a
 * Properties object.
 */
package com.valsalia.data.export.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PropertyTableModel implements TableModel {
	/**
	 * Flat pair storage: the name of row r sits at index 2r and its value at 2r+1. Every accessor
	 * computes indices this way through COLUMN_COUNT.
	 */
	private List rows = new ArrayList(); 

	/**
	 * Names whose rows isCellEditable reports as read-only. Only addEntries fills this list, and
	 * clear does not empty it.
	 */
	private List fixedNames = new ArrayList(); 

	private static final int COLUMN_COUNT = 2; 

	/**
	 * Read only by isCellEditable, and only after the fixed-name check has passed.
	 */
	private boolean editable = true; 

	public void clear() {
		rows.clear();
	}

	public boolean isValid() {
		return true;
	}

	public Properties toProperties() {
		Properties props = new Properties();

		// The first occurrence of a key wins: rows a=1 then a=2 give a=1. Rows with an empty name
		// or value, such as the trailing blank row, are dropped.
		for (int i = 0; i < this.rows.size(); i += 2) {
			String key = (String) rows.get(i);
			String value = (String) rows.get(i + 1);
			if (key.equals("") || value.equals("")) {
				;
			} else if (props.containsKey(key)) {
			} else {
				props.put(key, value);
			}
		}
		return props;
	}

	public PropertyTableModel() {
		addRow("", "");
	}

	public PropertyTableModel(String[] names) {
		addNames(names);
	}

	/**
	 * Each name gets an empty value and stays editable. A blank row closes the list.
	 */
	public void addNames(String[] names) {
		for (int i = 0; i < names.length; i++) {
			addRow(names[i], "");
		}

		addRow("", "");
	}

	public PropertyTableModel(String[] names, String[] values) {
		addEntries(names, values);
	}

	/**
	 * values must be at least as long as names, since values[i] is read for every i. A null value
	 * becomes "" and leaves the name editable, while a non-empty value marks the name fixed.
	 */
	public void addEntries(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			String value = values[i];
			if (value != null && value.length() > 0) {
				this.fixedNames.add(names[i]);
			}

			if (value == null) {
				value = "";
			}

			addRow(names[i], value);
		}

		addRow("", "");
	}

	/**
	 * Integer division of the flat list. The list size stays even because rows are only added and
	 * set in pairs.
	 */
	public int getRowCount() {
		return rows.size() / 2;
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Name";
		} else if (columnIndex == 1) {
			return "Value";
		} else if (columnIndex >= COLUMN_COUNT) {
			throw new IllegalArgumentException(
					"PropertyTableMode's column count is lower than "
							+ COLUMN_COUNT);
		} else {
			return "AAA";
		}
	}

	/**
	 * Lazily cached String class, shared by all instances. getColumnClass reports String for every
	 * column.
	 */
	static Class stringClass;


	public Class getColumnClass(int columnIndex) {
		return stringClass == null ? (stringClass = classForName("java.lang.String"))
				: stringClass;
	}

	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The name cell of the row decides. A fixed name locks both cells of its row, whatever
		// editable says, and this lookup runs before the column bounds check.
		String name = (String) getValueAt(rowIndex, 0);

		if (fixedNames.indexOf(name) >= 0) {
			return false;
		}

		if (columnIndex >= COLUMN_COUNT) {
			throw new IllegalArgumentException(
					"PropertyTableMode's column count is lower than "
							+ COLUMN_COUNT);
		}
		return editable;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex >= COLUMN_COUNT) {
			throw new IllegalArgumentException(
					"PropertyTableMode's column count is lower than "
							+ COLUMN_COUNT);
		}

		// For example, row 3, column 1 reads index 3*2+1 = 7.
		return this.rows.get(rowIndex * COLUMN_COUNT + columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex >= COLUMN_COUNT) {
			throw new IllegalArgumentException(
					"PropertyTableMode's column count is lower than "
							+ COLUMN_COUNT);
		}
		this.rows.set(rowIndex * COLUMN_COUNT + columnIndex, aValue);

		// Checked after the write. The blank row requested here is skipped by addRow when the last
		// row already has an empty name.
		if ((!rows.get(rowIndex * COLUMN_COUNT).equals(""))
				&& (!rows.get(rowIndex * COLUMN_COUNT + 1).equals(""))) {
			addRow("", "");
		}
	}

	/**
	 * Appends a pair unless the current last row, at index size-2, has the same name. The "> 0"
	 * test skips the check while the list holds one row or none. Example: with rows [a,1,"",""],
	 * index is 2 and its name "" matches, so a new blank row is not added.
	 */
	private void addRow(String name, String value) {
		int index = rows.size() - COLUMN_COUNT;
		if (index > 0) {
			if (((String) rows.get(index)).equals(name))
				return;
		}

		rows.add(name);
		rows.add(value);
	}

	/**
	 * No listener is kept, so views receive no change events from this model.
	 */
	public void addTableModelListener(TableModelListener l) {
	}

	public void removeTableModelListener(TableModelListener l) {
	}

	/**
	 * Rethrows the checked exception as an Error, so callers need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
