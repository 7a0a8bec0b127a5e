/*
 * Reads rows live from a ServerRegistry and cells through a ListSource: each cell points the
 * ListSource at the row's channel, then asks it for the column value. No cell is editable.
 */
package com.valsalia.c.monitor;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table model showing one row per server of a ServerRegistry.
 */
public class RecordTableModel extends DefaultTableModel
{
  ServerRegistry recordSource = null;
  ListSource columns = null;

public RecordTableModel(ServerRegistry source,ListSource columns) {
  this.recordSource = source;
  this.columns = columns;
}

public boolean isValueEditable(int rowIndex, int columnIndex) {
  return false;
}

/**
 * The size check and element read share a lock on the vector, so they agree. A row past the end
 * yields "-1". setHandler and getItem run outside that lock on the shared ListSource.
 */
public Object getValueAt(int row,int col) {
	 Vector items = recordSource.getServers();
	 com.dorlafen.msg.AbstractChannel item = null;
     synchronized (items) {
     if (items.size()>row)
       item =(com.dorlafen.msg.AbstractChannel) items.elementAt (row);
   }
  if (item!=null) {
      columns.setHandler(item);
      return columns.getItem(col);
     }
   return "-1";
}

/**
 * A null registry or null list gives zero rows.
 */
public int getRowCount() {
   
  if (recordSource != null && recordSource.getServers() != null )
    return recordSource.getServers().size();
  else
    return 0;
}

public int getColumnCount() {
  return columns.getNames().length;
}

public int getRecordCount() {
  return columns.size();
}

public String getColumnName(int column) {
  return columns.getNames()[column];
}
 

public int getColumnType(int columnIndex) {
  return columns.getIndex(columnIndex);
}

public boolean isCellEditable(int row,int col) {
	return false;
}
}
