package com.valsalia.sql.admin;

import com.valsalia.sql.common.SessionBase;

/**
 * Table model used to show on server administration server side.
 *
 */
public interface ConnectionColumnModel {
  /**
   * getValueAt reads from the connection set here, so this must be called first.
   */
  public void setConnection(SessionBase connection);

  public String[] getColumnNames();

  public Class getColumnClass(int columnIndex);

  public boolean isCellEditable(int rowIndex, int columnIndex);

  public Object getValueAt(int rowIndex);

}
