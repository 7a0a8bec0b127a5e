/*
 * A read-only Swing table model whose rows are the registry's connections. Its columns and cell
 * values come from a shared column model.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionBase;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class ServerTableModel extends DefaultTableModel {
  ConnectionRegistry source = null;
  ConnectionColumnModel columns = null;

  ServerTableModel(ConnectionRegistry source, ConnectionColumnModel columns) {
    this.source = source;
    this.columns = columns;
  }

  public int getRowCount() {
    // A missing registry or connection list shows as an empty table.
    if (source == null || source.getConnections() == null) {
      return 0;
    }
    return source.getConnections().size();
  }

  public int getColumnCount() {
    return this.columns.getColumnNames().length;
  }

  public String getColumnName(int column) {
    return this.columns.getColumnNames()[column];
  }

  public Class columnType(int column) {
    return this.columns.getColumnClass(column);
  }

  public boolean isEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public Object getValueAt(int row, int column) {
    Vector connections = source.getConnections();

    SessionBase con = null;
    // The bounds check and the read share one lock on the vector, so a row removed at the same
    // time gives the "-1" placeholder instead of an index error.
    synchronized (connections) {
      if (connections.size() > row) {
        con = (SessionBase) connections.elementAt(row);
      }
    }
    if (con != null) {
      // The shared column model is pointed at this row's connection before each read, so reads
      // through it must not overlap.
      columns.setConnection(con);
      return columns.getValueAt(column);
    }
    return "-1";
  }

  public boolean isCellEditable(int row, int column) {
    return false;
  }

}
