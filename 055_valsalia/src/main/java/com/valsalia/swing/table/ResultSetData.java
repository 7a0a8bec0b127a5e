package com.valsalia.swing.table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The column labels and rows of a result set, read whole when it is built.
 */
public class ResultSetData {
  private final String[] columnNames;
  private final List<Object[]> rows = new ArrayList<>();

  public ResultSetData(ResultSet resultSet) throws SQLException {
    ResultSetMetaData meta = resultSet.getMetaData();
    columnNames = new String[meta.getColumnCount()];
    for (int i = 0; i < columnNames.length; i++)
      columnNames[i] = meta.getColumnLabel(i + 1);
    while (resultSet.next()) {
      Object[] row = new Object[columnNames.length];
      for (int i = 0; i < row.length; i++)
        row[i] = resultSet.getObject(i + 1);
      rows.add(row);
    }
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int column) {
    return rows.get(row)[column];
  }
}
