/*
 * Presents a JDBC RowSet as a Swing table model and listens to the row set for changes. Table rows
 * and columns are zero-based and are shifted by one for the row set's 1-based calls, and each cell
 * read or write first moves the row set's cursor with absolute. The row count is cached, dropped
 * on inserts, deletes and whole-set changes, and rebuilt on the next getRowCount. SQL failures are
 * swallowed, giving 0, an empty name, null or no change.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.swing.table.AbstractTableModel;

/**
 * 基于 RowSet 的表格数据模型。
 *
 */
public class RowSetTableModel extends AbstractTableModel implements RowSetListener {
	private RowSet rowSet = null;
	private int rowCount = -1;

	public RowSetTableModel(RowSet rowSet) {
		this.rowSet = rowSet;
		// Registering here means row changes reach rowChanged and rowSetChanged below.
		this.rowSet.addRowSetListener(this);
	}

	public void cursorMoved(RowSetEvent event) {
	}

	/**
	 * Maps the column's SQL type code to a class name and loads it; a failed metadata read, an
	 * unlisted code or a failed load falls back to the superclass's answer.
	 */
	public Class getColumnClass(int column) {
		String className;
		// 获得对应列的数据类型
		int columnType;
		try {
			columnType= rowSet.getMetaData().getColumnType(column + 1);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			return super.getColumnClass(column);
		}
		// 根据数据类型返回一个相应的 JAVA 类型名称
		switch (columnType) {
			case Types.BIT :
				className="java.lang.Boolean";
				break;
			case Types.TINYINT :
				className="java.lang.Byte";
				break;
			case Types.SMALLINT :
			case 1116 :
				className="java.lang.Short";
				break;
			case Types.INTEGER :
				className="java.lang.Integer";
				break;
			case Types.BIGINT :
				className="java.lang.Long";
				break;
			case Types.FLOAT :
			case Types.REAL :
				className="java.lang.Float";
				break;
			case Types.DOUBLE :
				className="java.lang.Double";
				break;
			case Types.DECIMAL :
				className="java.math.BigDecimal";
				break;
			case Types.DATE :
				className="java.sql.Date";
				break;
			case Types.TIME :
				className="java.sql.Time";
				break;
			case Types.TIMESTAMP :
				className="java.sql.Timestamp";
				break;
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
				className="java.lang.String";
				break;
			case Types.BINARY :
			case Types.VARBINARY :
			case Types.LONGVARBINARY :
			case 1113 :
			case 1114 :
			case 1117 :
				className="[B";
				break;
			case Types.JAVA_OBJECT :
				className="java.lang.Object";
				break;
			case Types.STRUCT:
				className="java.sql.Struct";
				break;
			case Types.REF:
				className="java.sql.Ref";
				break;
			case Types.BLOB:
				className="java.sql.Blob";
				break;
			case Types.CLOB:
				className="java.sql.Clob";
				break;
			case 1115:
				className="java.lang.Character";
				break;
			case 1112:
				className="com.valsalia.sql.Money";
				break;
			case Types.NUMERIC:
				className="java.lang.Number";
				break;
			default :
				return super.getColumnClass(column);
		}
		try {
			return Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
			return super.getColumnClass(column);
		}
	}

	public int getColumnCount() {
		try {
			return this.rowSet.getMetaData().getColumnCount();
		} catch (java.sql.SQLException e) {
			return 0;
		}
	}

	public String getColumnName(int column) {
		try {
			return this.rowSet.getMetaData().getColumnName(column + 1);
		} catch (SQLException e) {
			return "";
		}
	}

	public int getRowCount() {
		try {
			// -1 marks an uncomputed count. It is computed on demand by moving to the last row, which
			// leaves the row set's cursor there. An empty set gives 0.
			if (this.rowCount == -1) {
				if (this.rowSet.last()) {
					this.rowCount = this.rowSet.getRow();
				} else {
					this.rowCount= 0;
				}
			}
			return this.rowCount;
		} catch (java.sql.SQLException e) {
			return 0;
		}
	}

	public Object getValueAt(int row, int column) {
		try {
			// A row past the end makes absolute return false, so the cell reads as null.
			if (this.rowSet.absolute(row + 1)) {
				return this.rowSet.getObject(column + 1);
			} else {
				return null;
			}
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	public void rowChanged(RowSetEvent event) {
		try {
			// Updates keep the cached count; inserts and deletes clear it because the row total
			// changes.
			int rowNum= this.rowSet.getRow();
			if (this.rowSet.rowDeleted()) {
				this.rowCount = -1;
				this.fireTableRowsDeleted(rowNum, rowNum);
			} else if (this.rowSet.rowInserted()) {
				this.rowCount = -1;
				this.fireTableRowsInserted(rowNum, rowNum);
			} else if (this.rowSet.rowUpdated()) {
				this.fireTableRowsUpdated(rowNum, rowNum);
			}
		} catch (java.sql.SQLException e) {
			return;
		}
	}

	/**
	 * The whole set may have changed, so the count is cleared for recomputation and listeners are
	 * notified.
	 */
	public void rowSetChanged(RowSetEvent event) {
		this.rowCount = -1;
		this.fireTableChanged(null);
	}

	public void setValueAt(Object value, int row, int column) {
		try {
			// updateObject only stages the value; updateRow writes it to the current row.
			if (this.rowSet.absolute(row + 1)) {
				this.rowSet.updateObject(column + 1, value);
				this.rowSet.updateRow();
			}
		} catch (java.sql.SQLException e) {
			return;
		}
	}
}
