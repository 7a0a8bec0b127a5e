package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;

/**
 * A workbook file as ExcelSession keeps it open: XlsFile for .xls, XlsxWorkbook for .xlsx. It
 * holds the file and the connection's settings, finds, creates, renames and removes its sheets
 * (SheetBase) by name, and saves itself to a file.
 */
abstract class StorageEngine {

	/** The workbook file. */
	protected VirtualFile archive;

	/** The settings of the connection that opened the workbook. */
	protected ConnectionInfo connectionInfo;

	protected StorageEngine(VirtualFile archive, ConnectionInfo connectionInfo) {
		this.archive = archive;
		this.connectionInfo = connectionInfo;
	}

	protected abstract boolean hasRecord(int index) throws SQLException;

	protected abstract String[] listNames(String namespace);

	protected abstract SheetBase findTable(String name, String owner) throws SQLException;

	protected abstract SheetBase createTable(int index, String name) throws SQLException;

	protected abstract void removeTable(SheetBase sheet) throws SQLException;

	protected abstract void renameTable(SheetBase sheet, String newName) throws SQLException;

	protected abstract void save(VirtualFile toFile) throws SQLException;

	protected abstract void close() throws SQLException;
}
