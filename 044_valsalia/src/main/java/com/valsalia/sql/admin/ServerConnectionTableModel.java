package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionBase;

import javax.swing.table.AbstractTableModel;

/**
 * One row per connection of a service, its cells as the column model gives them.
 */
class ServerConnectionTableModel extends AbstractTableModel {
  private final ConnectionRegistry registry;
  private final ConnectionColumnModel columns;

  ServerConnectionTableModel(ConnectionRegistry registry, ConnectionColumnModel columns) {
    this.registry = registry;
    this.columns = columns;
  }

  public int getRowCount() {
    return registry.getConnections().size();
  }

  public int getColumnCount() {
    return columns.getColumnNames().length;
  }

  public String getColumnName(int column) {
    return columns.getColumnNames()[column];
  }

  public Class getColumnClass(int column) {
    return columns.getColumnClass(column);
  }

  public boolean isCellEditable(int row, int column) {
    return columns.isCellEditable(row, column);
  }

  public Object getValueAt(int row, int column) {
    synchronized (columns) {
      columns.setConnection((SessionBase) registry.getConnections().elementAt(row));
      return columns.getValueAt(column);
    }
  }
}
