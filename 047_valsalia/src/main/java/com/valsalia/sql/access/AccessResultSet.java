/*
 * Builds a result set over an Access table, either from a table and name it opens a cursor for, or
 * from a cursor it is given. Both constructors run initialize, which reopens the table for the
 * requested mode, loads its row index and allocates the column array and row buffer; on failure
 * the cursor is released with -1 and the exception rethrown. emptyRows and getAutoIncrementValue
 * read the table's TableDefinition.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.AbstractTableCursor;
import com.valsalia.sql.SessionState;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * A ResultSet over an Access table.
 */
public class AccessResultSet extends AbstractResultSet {

	protected AccessResultSet(SessionState rs, AccessTable table, TableName meta, int resultSetType,
			int openFlag, ConnectionInfo c, int resultSetConcurrency, boolean scrollable) throws SQLException {
		super(AccessDatabaseMetaData.createCursor(rs, meta.getPathName(), meta, resultSetType, c), meta.getTableName());
		try {
			cursor.setTable(table);
			initialize(this, table, resultSetConcurrency, resultSetType, openFlag, c, scrollable);
			// Foreign keys load only after initialize succeeds, and a failure here also releases
			// the cursor.
			table.loadForeignKeys(this.cursor);
		} catch (SQLException sqle) {
			AbstractTableCursor.release(this, -1);
			throw sqle;
		}
	}

	protected AccessResultSet(TableCursor c, String dataSourceName, int resultSetType, int openFlag, ConnectionInfo d,
			int resultSetConcurrency, boolean scrollable) throws SQLException {
		super(c, dataSourceName);
		try {
			// getHeader reads the table from the given cursor, so that cursor must already hold an
			// AccessTable.
			initialize(this, this.getHeader(), resultSetConcurrency, resultSetType, openFlag, d, scrollable);
		} catch (SQLException sqle) {
			AbstractTableCursor.release(this, -1);
			throw sqle;
		}
	}

	protected AccessTable getHeader() throws SQLException {
		return (AccessTable) this.cursor.getTable();
	}

	@Override
	protected int getTableKind() throws SQLException {
		return 4;
	}

	
	/**
	 * Callers pass concurrency as bufferType and the result set type as accessMode. reopen,
	 * upgradeAccessMode and loadRowIndex all run before getRowCount and getRowBuffer read the table.
	 */
	private static final void initialize(AccessResultSet rs, AccessTable w, int bufferType, int accessMode, int openFlag,
			ConnectionInfo c, boolean scrollAble) throws SQLException {
		w.reopen(accessMode, c);
		w.upgradeAccessMode(accessMode);
		w.loadRowIndex(scrollAble, false, c);
		rs.columns = new ColumnMeta[w.getRowCount()];
		rs.rowBuffer = w.getRowBuffer(bufferType);
	}

	@Override
	protected ObjectArrayList emptyRows(int j, boolean ignoreVersion, String tableName)
			throws SQLException {
		TableDefinition td = this.getHeader().getState();
		// With no index set an empty list of capacity 1 is returned, never null.
		return (td.indexSet == null) ? new ObjectArrayList(1)
				: td.indexSet.getIndexes(this.getDatabaseName(), td, ignoreVersion, j, tableName);
	}

	@Override
	protected Object getAutoIncrementValue(String autoIncName) throws SQLException {
		TableDefinition td = this.getHeader().getState();
		// A negative autoIncrementColumn means the table has none, giving null.
		return (td.autoIncrementColumn < 0) ? null : ValueConverter.boxInt(td.dataPageNumber);
	}

}
