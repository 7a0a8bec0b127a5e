package com.valsalia.swing.table;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model over the rows of a ResultSetData.
 */
public class ResultSetTableModel extends AbstractTableModel {
  private final ResultSetData data;

  public ResultSetTableModel(ResultSetData data) {
    this.data = data;
  }

  public int getRowCount() {
    return data.getRowCount();
  }

  public int getColumnCount() {
    return data.getColumnNames().length;
  }

  public String getColumnName(int column) {
    return data.getColumnNames()[column];
  }

  public Object getValueAt(int row, int column) {
    return data.getValueAt(row, column);
  }
}
