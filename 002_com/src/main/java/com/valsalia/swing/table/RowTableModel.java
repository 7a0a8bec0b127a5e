/*
 * Presents a list of rows to a Swing JTable, where each row is either an ObjectList or an
 * Object[]. columnIndexes maps each view column to a slot in the row and in columnNames, so a
 * caller can show a subset of columns or reorder them without copying data. Cells are read and
 * written through that same mapping.
 */
package com.valsalia.swing.table;

import com.valsalia.collect.ObjectList;

import javax.swing.table.AbstractTableModel;

public class RowTableModel extends AbstractTableModel {
	private String[] columnNames = null;
	private ObjectList rows = null;
	private int[]columnIndexes = null;
	public RowTableModel(String[] columnNames, ObjectList rows) {
		this(columnNames,rows,null);
	}
	/**
	 * Without columnIndexes, every name maps to its own slot; with no names either, the model has
	 * no columns. Given {2, 0}, view column 0 shows row slot 2 under columnNames[2].
	 */
	public RowTableModel(String[] columnNames, ObjectList rows,int columnIndexes[]) {
		this.columnNames = columnNames;
		this.rows = rows;
		if (columnIndexes==null) {
			if (columnNames==null) {
				this.columnIndexes = new int[0];
			} else {
				this.columnIndexes = new int[columnNames.length];
				for (int i=0;i<this.columnIndexes.length;i++) this.columnIndexes[i]=i;
			}
		} else {
			this.columnIndexes=columnIndexes;
		}
	}

	public int getColumnCount() { return columnIndexes.length; }
	private int toModelColumn(int column) { return this.columnIndexes[column]; }

	public String getColumnName(int column) {
		return this.columnNames[toModelColumn(column)]; }

	public int getRowCount() { return rows==null?0:rows.size(); }

	public Object getValueAt(int row,int column) {
		column = toModelColumn(column);
		Object r = rows.get(row);
		if (r instanceof ObjectList) {
			return ((ObjectList)r).get(column);
		} else {
			Object combo[] = (Object[])r;
			return combo[column];
		}
	}

	public void setValueAt(Object value,int row,int column) {
		int viewColumn = column;
		column = toModelColumn(column);
		Object r = rows.get(row);
		if (r instanceof ObjectList) {
			((ObjectList)r).set(column,value);
		} else {
			Object combo[] = (Object[])r;
			combo[column] = value;
		}
		// The event carries the view column, which is the one the table knows, not the mapped
		// slot.
		fireTableCellUpdated(row,viewColumn);
	}

	/**
	 * No cell is editable, so JTable never starts an edit; setValueAt is reached only by direct
	 * calls.
	 */
	public boolean isCellEditable(int row,int column) {
		return false;
	}

}
