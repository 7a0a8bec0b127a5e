package com.valsalia.sql;

import com.valsalia.data.Bookmark;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.NameIndexMap;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.traverse.Visitor;

import java.sql.SQLException;

/**
 * A table read by record number (in no file), written from the text result set that extends it
 * (TextResultSet, a text table's rows read in place) and RowValues, which holds one. A statement
 * reads it as any table (AbstractTable2), through the members its subclass gives: a column by
 * place or name, the row count, moves, the value of a column in the current row, and release as
 * its close. The saved state of a cursor is the current record number's bytes, as the subclass
 * gives them, and a row a visitor accepts is moved to by number, as a result-set table does.
 * While it is open it holds the temporary indexes, the column-name cache and the row buffer of the
 * table it reads, which the subclass hands back when it is released.
 */
public abstract class ResultTable extends AbstractTable2 {
	protected TempIndexManager tempIndexManager;
	protected NameIndexMap cache;
	protected Object[] rowBuffer;
	protected DatabaseConfig config;

	protected ResultTable(String name, DatabaseConfig config) {
		super(name);
		this.config = config;
	}

	protected abstract ColumnDef getCachedCell(int column);

	protected abstract ColumnDef getColumnByName(String name) throws SQLException;

	public abstract int getRowCount() throws SQLException;

	public abstract int getRowCountChecked(boolean flag) throws SQLException;

	public abstract void moveAfterLast() throws SQLException;

	public abstract void moveBeforeFirst() throws SQLException;

	public abstract byte[] getRowBytes() throws SQLException;

	public abstract int getRowNumber() throws SQLException;

	public abstract boolean moveToRowBytes(byte[] rowBytes) throws SQLException;

	public abstract boolean moveToBookmark(Bookmark bookmark) throws SQLException;

	public abstract boolean moveRelative(int rows) throws SQLException;

	protected abstract boolean moveTo(int row) throws SQLException;

	public abstract Object getValue(ColumnDef column, int type, String encoding)
			throws SQLException;

	protected abstract void release(int status) throws SQLException;

	public int getRowCount(boolean isDeleted) throws SQLException {
		return getRowCountChecked(isDeleted);
	}

	public byte[] saveState() throws SQLException {
		return getRowBytes();
	}

	public boolean restoreState(byte[] state) throws SQLException {
		return moveToRowBytes(state);
	}

	public boolean accept(Visitor visitor) throws SQLException {
		return moveTo(visitor.getRowNumber());
	}

	protected void closeCursor(int status) throws SQLException {
		release(status);
	}

	protected ColumnDef getColumn(int column) {
		return getCachedCell(column);
	}

	protected ColumnDef resolveColumn(String name) throws SQLException {
		return getColumnByName(name);
	}

	public Object fetch(ColumnDef column, int type, String encoding) throws SQLException {
		return getValue(column, type, encoding);
	}

	/** The current record number, 0 before the first row. */
	public int rowCount() throws SQLException {
		return getRowNumber();
	}
}
