/*
 * Read-only Swing table model with one row per connection in a registry. Column names, types and
 * cell values come from a table source: for each cell it points the source at that row's
 * connection, then asks the source for the column's value.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionBase;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class ResultTableModel extends DefaultTableModel{
  ConnectionRegistry connections = null;
  ConnectionTableSource source = null;
  ResultTableModel(ConnectionRegistry connections,ConnectionTableSource source){
    this.connections = connections;
    this.source = source;
  }

  public int getRowCount() {
    // Zero rows when there is no registry or its connection vector is null.
    return ((connections==null||connections.getConnections() == null)?0:connections.getConnections().size());
  }

  public int getColumnCount() {
    return source.getColumnNames().length;
  }

  public String getColumnName(int columnIndex) {
    return source.getColumnNames()[columnIndex];
  }

  public Class getColumnType(int columnIndex) {
    return source.getColumnClass(columnIndex);
  }

  public boolean isEditable(int row,int col) {
    return false;
  }

  public Object getValueAt(int row, int col) {
    Vector vect = connections.getConnections();
    ConnectionBase pc = null;
    // Locking the shared vector keeps the size check and the fetch consistent; a row that has
    // since vanished yields "-1".
    synchronized(vect){
      if (vect.size() > row)
        pc = (ConnectionBase)vect.elementAt(row);
    }
    if (pc == null)
      return "-1";
    // The source holds one current connection, so it must be set before the value is read.
    source.setConnection(pc);
    return source.getValueAt(col);
  }

  public boolean isCellEditable(int row,int col) {
    return false;
  }
}
