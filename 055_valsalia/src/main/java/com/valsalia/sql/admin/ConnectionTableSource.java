/*
 * Contract for a one-row view of a connection: set the connection, then read column names, types,
 * editability and per-column values.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionBase;

public interface ConnectionTableSource {

    public void setConnection(ConnectionBase connection);

    public String[] getColumnNames();

    public Class getColumnClass(int col);

    public boolean isCellEditable(int row, int col);

    public Object getValueAt(int col);
}
