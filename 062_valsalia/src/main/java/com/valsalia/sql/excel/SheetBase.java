package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;

/**
 * One sheet of a workbook as a table's rows: ExcelSheet in an .xls file, XlsxSheet in an .xlsx
 * one. The owner is what the sheet was read with (the .xls file's WriteContext, or the
 * XlsxWorkbook).
 */
abstract class SheetBase {

	protected Object owner;

	protected ConnectionInfo connectionInfo;

	protected SheetBase(Object owner, ConnectionInfo connectionInfo) {
		this.owner = owner;
		this.connectionInfo = connectionInfo;
	}

	protected abstract void setColumnWidth(int column, int width) throws SQLException;
}
