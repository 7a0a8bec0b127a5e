/*
 * Adapts a list of rows to a Swing table model, where each row is either an ObjectArrayList or an
 * Object[]. columnMap picks which source column each visible column shows. Cells are reported as
 * not editable, yet setValueAt still writes through to the row and fires a cell update.
 */
package com.valsalia.swing.table;

import com.dorlafen.global.ObjectArrayList;

import javax.swing.table.AbstractTableModel;

public class RowTableModel extends AbstractTableModel {

	private String[] columnNames = null;

	private ObjectArrayList rows = null;

	private int[] columnMap = null;

	public RowTableModel(String[] columnNames, ObjectArrayList rows) {
		this(columnNames, rows, null);
	}

	public RowTableModel(String[] columnNames, ObjectArrayList rows,
			int[] columnMap) {
		this.columnNames = columnNames;
		this.rows = rows;
		// Without a map, columns show in source order; with no names either, the model has zero
		// columns.
		if (columnMap == null) {
			if (columnNames != null) {
				this.columnMap = new int[columnNames.length];
				for (int i = 0; i < this.columnMap.length; i++)
					this.columnMap[i] = i;
			} else
				this.columnMap = new int[0];
		} else
			this.columnMap = columnMap;
	}

	public int getColumnCount() {
		// The count comes from the map, so a map can show fewer columns or repeat one.
		return columnMap.length;
	}

	private int mapColumn(int column) {
		return columnMap[column];
	}

	// 实现接口抽象类中的抽象函数
	public String getColumnName(int column) {
		return columnNames[mapColumn(column)];

	}

	// 实现接口抽象类中的另一个抽象函数
	// 返回表中行数
	public int getRowCount() {
		// A null row list counts as empty.
		return rows == null ? 0 : rows.size();
	}

	// 实现接口抽象类中的另一个抽象函数
	// 取得row行，和column列数的的数据对象
	public Object getValueAt(int row, int column) {
		int realColumn = mapColumn(column);
		Object r = rows.get2(row);
		// Any row that is not an ObjectArrayList is cast to Object[].
		if (r instanceof ObjectArrayList)
			return ((ObjectArrayList) r).get2(realColumn);
		else
			return ((Object[]) r)[realColumn];
	}

	public void setValueAt(Object value, int row, int column) {
		int realColumn = mapColumn(column);
		Object r = rows.get2(row);
		if (r instanceof ObjectArrayList)
			((ObjectArrayList) r).set(realColumn, value);
		else
			((Object[]) r)[realColumn] = value;
		fireTableCellUpdated(row, column);
	}

	// 设置表格中的每个单元格默认是不可编辑的
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
