package com.valsalia.sql.excel;

import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ObjectArrayList;

/**
 * One sheet of a workbook as a table's rows: ExcelSheet in an .xls file, XlsxSheet in an .xlsx
 * one. The owner is what the sheet was read with (the .xls file's WriteContext, or the
 * XlsxWorkbook). rows holds each row's own entry (an .xls ROW record, an .xlsx row's spans) and
 * cells each row's list of cells (CellValue) by column.
 */
abstract class SheetBase {

	protected Object owner;

	protected ConnectionInfo connectionInfo;

	protected ObjectArrayList rows = new ObjectArrayList();

	protected ObjectArrayList cells = new ObjectArrayList();

	/** Set while a reader still adds rows in the background. */
	protected volatile boolean loading;

	/** 0 while no table has been created on the sheet (see touch). */
	private int sheetState;

	protected SheetBase(Object owner, ConnectionInfo connectionInfo) {
		this.owner = owner;
		this.connectionInfo = connectionInfo;
	}

	protected abstract void setColumnWidth(int column, int width) throws SQLException;

	/** Marks the sheet changed, so the workbook writes it when it is saved. */
	protected abstract void save() throws SQLException;

	/**
	 * The sheet's dimension: the number of columns, and the row and column counts a new table or
	 * header row sets (ExcelSheet keeps them in its DIMENSIONS record, XlsxSheet in its dimension).
	 */
	protected abstract int getColumnCount();

	protected abstract void setRowCount(int rowCount);

	protected abstract void setColumnCount(int columnCount);

	/**
	 * Sets a column's SQL type, length and scale, as ExcelTable describes a sheet's column: a type
	 * kept for the column wins, else the cells from row startRow up to endRow are sampled.
	 */
	protected abstract void register(ExcelColumn column, int endRow, int startRow,
			com.valsalia.sql.FormatSettings settings) throws SQLException;

	/** The rows that have an entry. */
	protected int getRowCount() {
		return rows.size();
	}

	/**
	 * The sheet's records, as ExcelTable counts them (getRowCount); ExcelSession reuses an
	 * untouched Sheet1 for a new table only while it has fewer than the new table's columns.
	 */
	protected int getRecordCount() {
		return getRowCount();
	}

	protected int getSheetState() {
		return sheetState;
	}

	/** Marks the sheet as taken by a new table, so it is no longer the workbook's spare Sheet1. */
	protected void touch() {
		sheetState = 1;
	}

	/** The rows that have cells. */
	protected int getRowTotal() {
		return cells.size();
	}

	/** 65536 rows in a BIFF8 .xls file, 16384 in an older one, 1048576 in an .xlsx one. */
	protected int getMaxRows() {
		if (owner instanceof WriteContext)
			return ((WriteContext) owner).isBiff8() ? 65536 : 16384;
		return 1048576;
	}

	/** 256 columns in an .xls file, 16384 (A to XFD) in an .xlsx one. */
	protected int getMaxColumns() {
		return owner instanceof WriteContext ? 256 : 16384;
	}

	/**
	 * A row's cell values by column, as many as the sheet has columns: the record ExcelTable reads
	 * (record n is row n - 1, a header row being skipped by the result set). With skipDeleted, a
	 * row marked deleted reads as null.
	 */
	protected Object[] readRow(int row, boolean skipDeleted) throws SQLException {
		if (skipDeleted && isDeleted(row))
			return null;
		Object[] values = new Object[getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			CellValue cell = getCell(row, i);
			values[i] = cell == null ? null : cell.getValue();
		}
		return values;
	}

	/** Whether a row is marked deleted, to be dropped when the sheet is written; none is here. */
	protected boolean isDeleted(int row) {
		return false;
	}

	/**
	 * Adds a record after the sheet's last row, as ExcelTable inserts one; its record number (the
	 * row's index plus one) is returned.
	 */
	protected int append(Object[] values) throws SQLException {
		int row = getRowCount();
		setRow(row, values);
		setRowCount(row + 1);
		return row + 1;
	}

	/**
	 * Writes a record's values into a row's cells, as ExcelTable updates a record or puts its old
	 * values back; the row gets its entry where it had none, and is no longer deleted.
	 */
	protected void setRow(int row, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++)
			setCell(row, i, values[i]);
	}

	/**
	 * Deletes a row, as ExcelTable deletes a record or undoes an insert: here its entry and cells
	 * are emptied, so it is written as no row and reads as a record of nulls, and the rows below
	 * keep their record numbers. mark is what the row is marked with where a sheet marks them.
	 */
	protected void setDeleted(int row, boolean mark) {
		if (row < rows.size())
			rows.set(row, null);
		if (row < cells.size())
			cells.set(row, null);
	}

	/**
	 * Packs the sheet, as ExcelSession packs a table: the rows marked deleted are dropped and the
	 * rows below move up; the number dropped is returned.
	 */
	protected int pack() throws SQLException {
		int count = 0;
		for (int row = getRowCount() - 1; row >= 0; row--) {
			if (isDeleted(row)) {
				rows.deleteAt(row);
				if (row < cells.size())
					cells.deleteAt(row);
				count++;
			}
		}
		if (count > 0) {
			setRowCount(getRowCount());
			save();
		}
		return count;
	}

	/**
	 * Drops a column, as ALTER TABLE drops one: the cells right of it move one column left, and
	 * the sheet has one column less.
	 */
	protected void deleteColumn(int column) {
		for (int row = 0; row < cells.size(); row++) {
			AbstractArrayList list = (AbstractArrayList) cells.getElement(row);
			if (list != null && column < list.size())
				list.deleteAt(column);
		}
		if (column < getColumnCount())
			setColumnCount(getColumnCount() - 1);
	}

	/**
	 * Clears the column that ALTER TABLE adds a column at, past the table's columns: a cell left
	 * there goes, and the sheet's columns reach it.
	 */
	protected void removeColumn(int column) {
		for (int row = 0; row < cells.size(); row++) {
			AbstractArrayList list = (AbstractArrayList) cells.getElement(row);
			if (list != null && column < list.size())
				list.set(column, null);
		}
		if (getColumnCount() <= column)
			setColumnCount(column + 1);
	}

	/** The cell at a row and column, null where there is none. */
	protected CellValue getCell(int row, int column) {
		if (row < 0 || row >= cells.size())
			return null;
		AbstractArrayList list = (AbstractArrayList) cells.getElement(row);
		if (list == null || column < 0 || column >= list.size())
			return null;
		return (CellValue) list.get(column);
	}

	/**
	 * Puts a cell at a row and column; missing rows and columns are filled with nulls. A plain
	 * value (a header name, an updated value from ExcelTable) goes in as a ValueCell.
	 */
	protected void setCell(int row, int column, Object cell) {
		if (cell != null && !(cell instanceof CellValue))
			cell = new ValueCell(cell);
		while (cells.size() <= row)
			cells.add(null);
		ObjectArrayList list = (ObjectArrayList) cells.getElement(row);
		if (list == null) {
			list = new ObjectArrayList();
			cells.set(row, list);
		}
		if (list.size() <= column)
			list.addRepeated(column + 1 - list.size(), null);
		list.set(column, cell);
	}

	/**
	 * Puts a value with a cell format (its XF index). StringUtil.PLACEHOLDER keeps the cell's value
	 * and changes only its format; format -999 keeps the cell as it is, making an empty one where
	 * there is none.
	 */
	protected void putCell(int row, int column, Object value, int xfIndex) {
		CellValue old = getCell(row, column);
		if (xfIndex == -999) {
			if (old == null)
				setCell(row, column, new ValueCell(null));
			return;
		}
		if (value == StringUtil.PLACEHOLDER)
			value = old == null ? null : old.getValue();
		setCell(row, column, new StyledCell(value, xfIndex));
	}
}
