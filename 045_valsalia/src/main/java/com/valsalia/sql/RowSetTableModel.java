/*
 * Presents a RowSet as a Swing table model and listens to it so row and row set events become
 * table events. Table indexes are 0-based while the JDBC calls are 1-based, so the getters add
 * one. Reading a row count or a cell moves the row set's cursor, and the count is cached until an
 * insert, delete or row set change clears it.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.swing.table.AbstractTableModel;

public class RowSetTableModel extends AbstractTableModel implements RowSetListener {
    private int rowCount = -1;
    private RowSet rowSet = null;

    /**
     * Registers the model as a listener at construction; rowSet must not be null.
     */
    public RowSetTableModel(RowSet rowSet) {
        this.rowSet = rowSet;
        this.rowSet.addRowSetListener(this);
    }

    /**
     * Cursor moves fire no table event.
     */
    public void cursorMoved(RowSetEvent event) {
    }

    /**
     * Maps the column's JDBC type to a Java class; a metadata error, an unlisted type or a failed
     * class lookup falls back to the base method, which returns Object.
     */
    public Class getColumnClass(int columnIndex) {
        int type;
        try {
            type = this.rowSet.getMetaData().getColumnType(columnIndex + 1);
        } catch (SQLException e) {
            e.printStackTrace();
            return super.getColumnClass(columnIndex);
        }

        String className;
        switch (type) {
            case Types.BIT:
                className = "java.lang.Boolean";
                break;
            case Types.TINYINT:
                className = "java.lang.Byte";
                break;
            case Types.BIGINT:
                className = "java.lang.Long";
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case 1113:
            case 1114:
            case 1117:
                // "[B" is the binary name of byte[], which Class.forName accepts.
                className = "[B";
                break;
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case 1132:
            case 1133:
                className = "java.lang.String";
                break;
            case Types.NUMERIC:
                className = "java.lang.Number";
                break;
            case Types.DECIMAL:
                className = "java.math.BigDecimal";
                break;
            case Types.INTEGER:
                className = "java.lang.Integer";
                break;
            case Types.SMALLINT:
            case 1116:
                className = "java.lang.Short";
                break;
            case Types.FLOAT:
            case Types.REAL:
                className = "java.lang.Float";
                break;
            case Types.DOUBLE:
                className = "java.lang.Double";
                break;
            case Types.DATE:
                className = "java.sql.Date";
                break;
            case Types.TIME:
                className = "java.sql.Time";
                break;
            case Types.TIMESTAMP:
                className = "java.sql.Timestamp";
                break;
            case 1112:
                className = "java.math.BigDecimal";
                break;
            case 1115:
                className = "java.lang.Character";
                break;
            case 1118:
            case Types.JAVA_OBJECT:
                className = "java.lang.Object";
                break;
            case Types.STRUCT:
                className = "java.sql.Struct";
                break;
            case Types.BLOB:
                className = "java.sql.Blob";
                break;
            case Types.CLOB:
                className = "java.sql.Clob";
                break;
            case Types.REF:
                className = "java.sql.Ref";
                break;
            default:
                return super.getColumnClass(columnIndex);
        }

        try {
            return Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return super.getColumnClass(columnIndex);
        }
    }

    /**
     * A metadata error shows as no columns.
     */
    public int getColumnCount() {
        try {
            return this.rowSet.getMetaData().getColumnCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Column names use the 1-based JDBC index; an error gives an empty name.
     */
    public String getColumnName(int columnIndex) {
        try {
            return this.rowSet.getMetaData().getColumnName(columnIndex + 1);
        } catch (SQLException e) {
            return "";
        }
    }

    /**
     * -1 means not yet counted. The count is taken by moving to the last row, is 0 when that
     * move fails, and is reset when rows are inserted or deleted or the row set changes. The row
     * set is left on its last row.
     */
    public int getRowCount() {
        try {
            if (this.rowCount == -1) {
                if (this.rowSet.last()) {
                    // On the last row getRow gives the row count: with 25 rows, last() then
                    // getRow() gives 25.
                    this.rowCount = this.rowSet.getRow();
                } else {
                    this.rowCount = 0;
                }
            }

            return this.rowCount;
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Table row 0, column 2 reads JDBC row 1, column 3; an unreachable row or an error shows as
     * null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (!this.rowSet.absolute(rowIndex + 1)) return null;
            return this.rowSet.getObject(columnIndex + 1);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * rn turns the current 1-based row into a table row. Deleted is checked before inserted and
     * updated; deletes and inserts clear the cached count so the next getRowCount recounts, while
     * an update only repaints that row.
     */
    public void rowChanged(RowSetEvent event) {
        try {
            int rn = this.rowSet.getRow() - 1;
            if (this.rowSet.rowDeleted()) {
                this.rowCount = -1;
                fireTableRowsDeleted(rn, rn);
            } else if (this.rowSet.rowInserted()) {
                this.rowCount = -1;
                fireTableRowsInserted(rn, rn);
            } else if (this.rowSet.rowUpdated()) {
                fireTableRowsUpdated(rn, rn);
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Any row set change drops the cached count and passes a null event to fireTableChanged.
     */
    public void rowSetChanged(RowSetEvent event) {
        this.rowCount = -1;
        fireTableChanged(null);
    }

    /**
     * Writes value through updateObject after positioning with absolute; if positioning fails
     * nothing is written, and SQL errors are ignored.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (!this.rowSet.absolute(rowIndex)) return;
            this.rowSet.updateObject(columnIndex, value);
        } catch (SQLException e) {
        }
    }
}
