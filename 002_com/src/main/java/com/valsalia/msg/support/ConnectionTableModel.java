package com.valsalia.msg.support;

import com.valsalia.msg.channel.AdminProvider;

import javax.swing.table.AbstractTableModel;

/** The connections of a service as table rows, their cells as the provider reads them. */
public class ConnectionTableModel extends AbstractTableModel {
    private final ConnectionList connections;
    private final AdminProvider columns;

    public ConnectionTableModel(ConnectionList connections, AdminProvider columns) {
        this.connections = connections;
        this.columns = columns;
    }

    public int getRowCount() {
        return connections.size();
    }

    public int getColumnCount() {
        return columns.listNames().length;
    }

    public String getColumnName(int column) {
        return columns.listNames()[column];
    }

    public Object getValueAt(int row, int column) {
        return columns.readValue(connections.get(row), column);
    }
}
