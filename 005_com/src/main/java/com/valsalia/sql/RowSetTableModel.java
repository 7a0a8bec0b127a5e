/*
 * Presents a javax.sql.RowSet as a Swing table model. Columns come from the row set metadata.
 * Cells are read and written by moving the row set cursor with absolute(row + 1), because table
 * indices start at 0 and row set rows at 1. The model registers as the row set's listener and
 * turns row events into table events; insert, delete and whole-set events reset the cached row
 * count.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.swing.table.AbstractTableModel;

public class RowSetTableModel extends AbstractTableModel
    implements RowSetListener {
  /**
   * -1 means the rows have not been counted yet; once set, the count is kept until a row is
   * inserted or deleted or the row set changes.
   */
  private int cachedRowCount = -1;
  private RowSet rowSet = null;

  public RowSetTableModel(RowSet rowSet) {
    this.rowSet = rowSet;
    this.rowSet.addRowSetListener(this);
  }

  public void cursorMoved(RowSetEvent event) {
    return;
  }

  /**
   * JDBC type codes are mapped to class names, which are then loaded with Class.forName. The extra
   * numeric codes share a branch with the standard types. A metadata failure, an unlisted code or
   * a failed load falls back to the superclass default.
   */
  public Class getColumnClass(int column) {
    int dataType;
    try {
      dataType = rowSet.getMetaData().getColumnType(column + 1);
    } catch (SQLException se) {
      se.printStackTrace();
      return super.getColumnClass(column);
    }

    String clazz;
    switch (dataType) {
      case Types.BIT:
        clazz = "java.lang.Boolean";
        break;

      case Types.TINYINT:
        clazz = "java.lang.Byte";
        break;

      case Types.BIGINT:
        clazz = "java.lang.Long";
        break;

      case Types.LONGVARBINARY:
      case Types.VARBINARY:
      case Types.BINARY:
      case 1113:
      case 1114:
      case 1117:
        clazz = "[B";
        break;

      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
      case 1132:
      case 1133:
      case 1134:
      case Types.SQLXML:
        clazz = "java.lang.String";
        break;

      case Types.NUMERIC:
        clazz = "java.lang.Number";
        break;

      case Types.DECIMAL:
        clazz = "java.math.BigDecimal";
        break;

      case Types.INTEGER:
        clazz = "java.lang.Integer";
        break;

      case Types.SMALLINT:
      case 1116:
        clazz = "java.lang.Short";
        break;

      case Types.FLOAT:
      case Types.REAL:
        clazz = "java.lang.Float";
        break;

      case Types.DOUBLE:
        clazz = "java.lang.Double";
        break;

      case Types.DATE:
        clazz = "java.sql.Date";
        break;

      case Types.TIME:
        clazz = "java.sql.Time";
        break;

      case Types.TIMESTAMP:
        clazz = "java.sql.Timestamp";
        break;

      case 1112:
        clazz = "java.math.BigDecimal";
        break;

      case 1115:
        clazz = "java.lang.Character";
        break;

      case 1118:
      case Types.JAVA_OBJECT:
        clazz = "java.lang.Object";
        break;

      case Types.STRUCT:
        clazz = "java.sql.Struct";
        break;

      case Types.BLOB:
        clazz = "java.sql.Blob";
        break;

      case Types.CLOB:
        clazz = "java.sql.Clob";
        break;

      case Types.REF:
        clazz = "java.sql.Ref";
        break;

      default:
        return super.getColumnClass(column);
    }

    try {
      return Class.forName(clazz);
    } catch (Exception e) {
      e.printStackTrace();
      return super.getColumnClass(column);
    }
  }

  public int getColumnCount() {
    try {
      return rowSet.getMetaData().getColumnCount();
    } catch (SQLException se) {
      return 0;
    }
  }

  public String getColumnName(int column) {
    try {
      return rowSet.getMetaData().getColumnName(column + 1);
    } catch (SQLException se) {
      return "";
    }
  }

  /**
   * The count is the number of the last row, which moves the cursor there; an empty row set gives
   * 0. An SQLException returns 0 without caching it, so the next call tries again.
   */
  public int getRowCount() {
    try {
      if (-1 == cachedRowCount){
        cachedRowCount = rowSet.last() ? rowSet.getRow() : 0;
      }
      return cachedRowCount;
    } catch (SQLException se) {
      return 0;
    }
  }

  public Object getValueAt(int row, int column) {
    try {
      // Row indices outside the row set return null.
      if (!rowSet.absolute(row + 1)) {
        return null;
      }
      return rowSet.getObject(column + 1);
    } catch (SQLException se) {
      return null;
    }
  }

  public void rowChanged(RowSetEvent event) {
    try {
      // Each event is reported as a single-row range at the current row, 0-based for the table;
      // an exception sends no event.
      final int row = rowSet.getRow() - 1;
      // The count is reset before the event fires, so listeners that re-query see the new count.
      if (rowSet.rowDeleted() || rowSet.rowInserted())
        cachedRowCount = -1;
      if (rowSet.rowDeleted())
        fireTableRowsDeleted(row, row);
      else if (rowSet.rowInserted())
        fireTableRowsInserted(row, row);
      else if (rowSet.rowUpdated())
        fireTableRowsUpdated(row, row);
    } catch (SQLException se) {
    }
  }

  public void rowSetChanged(RowSetEvent event) {
    // Any change to the whole row set invalidates the count and every row.
    cachedRowCount = -1;
    fireTableChanged(null);
  }

  /**
   * The new value is written with updateObject and then committed with updateRow. A row outside
   * the row set, or an SQLException, leaves the data unchanged. No table event is fired here; any
   * event comes through rowChanged.
   */
  public void setValueAt(Object value, int row, int column) {
    try {
      if (!rowSet.absolute(row + 1)) {
        return;
      }
      rowSet.updateObject(column + 1, value);
      rowSet.updateRow();
    } catch (SQLException se) {
    }
  }

}
