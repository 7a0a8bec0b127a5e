/*
 * Exposes a list of rows, each either an ObjectList or an Object[], as a Swing table model.
 * columns maps each view column to a field index used for both the row and columnNames.
 */
package com.valsalia.table;

import com.dorlafen.global.ObjectList;

import javax.swing.table.AbstractTableModel;

public class ArrayTableModel extends AbstractTableModel {
	private String[] columnNames = null;
	private ObjectList rows = null;
	private int[] columns = null;

	public ArrayTableModel(String[] columnNames, ObjectList rows) {
		this(columnNames, rows, null);
	}

	public ArrayTableModel(String[] columnNames, ObjectList rows, int[] columns) {
		this.columnNames = columnNames;
		this.rows = rows;
		// Without a mapping each column shows itself, e.g. three names give {0, 1, 2}; no names
		// give zero columns.
		if (columns == null) {
			if (columnNames != null) {
				this.columns = new int[columnNames.length];
				for (int i = 0; i < this.columns.length; i++) {
					this.columns[i] = i;
				}
			} else {
				this.columns = new int[0];
			}
		} else {
			this.columns = columns;
		}
	}

	public int getColumnCount() {
		return this.columns.length;
	}

	private int toModelColumn(int c) {
		return this.columns[c];
	}

	public String getColumnName(int column) {
		return this.columnNames[toModelColumn(column)];
	}

	public int getRowCount() {
		return this.rows == null ? 0 : this.rows.size();
	}

	public Object getValueAt(int row, int column) {
		column = toModelColumn(column);
		Object o = this.rows.get(row);
		if ((o instanceof ObjectList)) {
			return ((ObjectList) o).get(column);
		}
		return ((Object[]) o)[column];
	}

	public void setValueAt(Object value, int row, int column) {
		int index = toModelColumn(column);
		Object o = this.rows.get(row);
		if ((o instanceof ObjectList)) {
			((ObjectList) o).replaceAt(index, value);
		}
		else {
			((Object[]) o)[index] = value;
		}

		// Fires with the view column, while the write used the mapped index; e.g. with columns {2,
		// 0}, view column 0 writes field 2.
		fireTableCellUpdated(row, column);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
