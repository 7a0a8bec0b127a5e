/*
 * Supplies the cells of a single connection row for an admin table. setConnection picks the
 * ConnectionBase, and getValueAt maps a column index to one of its properties in the order of
 * getColumnNames. No cell is editable.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionBase;

import java.sql.SQLException;

class ConnectionTableModel implements ConnectionTableSource {

    /**
     * Must be set through setConnection before getValueAt, which dereferences it for every column
     * from 0 to 6.
     */
    protected ConnectionBase connection;

    public void setConnection(ConnectionBase selection) {
        this.connection = selection;
    }

    public String[] getColumnNames() {
        return new String[]{"Conn ID", "Thread ID", "HOST", //
                "PORT", "Conn URL", //
                "Conn Time", "Status"};
    }
    /**
     * Columns 0 to 6 follow getColumnNames. For example, index 5 wraps getCreateDate().getTime()
     * in a TimeValue and returns its string form. Any index outside 0 to 6 gives an empty string.
     */
    public Object getValueAt(int columnIndex) {
        if (columnIndex == 0) {
            return new Integer(connection.getSessionVersion());
        } else if (columnIndex == 1) {
            return new Integer(connection.getTimeout());
        } else if (columnIndex == 2) {
            return connection.getHost();
        } else if (columnIndex == 3) {
            return new Integer(connection.getPort());
        } else if (columnIndex == 4) {
            return connection.getUrl();
        } else if (columnIndex == 5) {
            return new com.valsalia.sql.common.TimeValue(connection.getCreateDate().getTime()).toString();
        } else {
            // Only getStatus can throw SQLException here; a failure shows as the text " error " in
            // the cell instead of reaching the caller.
            try {
                if (columnIndex == 6) {
                    return connection.getStatus();
                } else {
                    return "";
                }
            } catch (SQLException ex) {
                return " error ";
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case 0:
        case 2:
            return Integer.class;
        }
        return Integer.class;
    }
}
