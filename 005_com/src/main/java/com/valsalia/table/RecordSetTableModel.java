/*
 * Shows a RecordSet in a Swing table, mapping the table's 0-based rows and its columns, through
 * columns, to the RecordSet's 1-based indices.
 */
package com.valsalia.table;

import javax.swing.table.DefaultTableModel;

public class RecordSetTableModel extends DefaultTableModel {
	private RecordSet recordSet = null;
	private int[] columns = null;

	public RecordSetTableModel() {
		this(null, null);
	}

	public RecordSetTableModel(RecordSet rs) {
		this(rs, null);
	}

	public RecordSetTableModel(RecordSet rs, int[] columns) {
		this.recordSet = rs;
		if (columns == null) {
			if (this.recordSet != null) {
				// The default mapping is taken from the column count at construction, so columns
				// added later are not shown.
				this.columns = new int[this.recordSet.getColumnCount()];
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

	private int toModelColumn(int columnIndex) {
		return this.columns[columnIndex];
	}

	public String getColumnName(int columnIndex) {
		// View column 0 with mapping {3} asks the RecordSet for column 4.
		columnIndex = toModelColumn(columnIndex) + 1;
		return this.recordSet.getColumnName(columnIndex);
	}

	public int getRowCount() {
		if (this.recordSet == null) {
			return 0;
		}
		return this.recordSet.getRowCount();
	}

	public Object getValueAt(int row, int column) {
		// Reading a cell moves the shared RecordSet cursor to row + 1, and the cursor stays there
		// afterwards.
		this.recordSet.absolute(row + 1);
		column = toModelColumn(column) + 1;
		return this.recordSet.getValue(column);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
