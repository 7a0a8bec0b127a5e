package com.valsalia.swing.table;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the rows of a result set, read only.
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
