/*
 * Presents an already open result set as a table. It is built either from a result set with
 * optional column renames or from a cached table whose handle is cloned. openResultSet hands back
 * the held result set. release frees the cached table, closes the result set and closes the source
 * statement, and it clears each field even when closing fails.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.ResultColumn;

/**
 * Table over a result set that is already open, optionally with renamed columns.
 */
public class CachedResultSet extends ResultSetTable {
	private CachedTable2 parser;

	private ResultSet resultSet;

	private StatementImpl source;

	public CachedResultSet(QualifiedName qn, ObjectArrayList colNames, com.dorlafen.sql.BaseResultSet rs,
			StatementImpl source, ConnectionSettings connectionSettings, String catalogName) {
		super(qn.getName(), connectionSettings);
		setAlias(qn.getAlias());

		Object[] colList = rs.getColumns();
		// Renames apply to the first colNames.size() columns, so colNames must not have more
		// entries than there are columns. Each column is converted to a result column before its
		// name is set, so the new name lands on the converted column.
		if (colNames != null) {
			for (int i = 0; i < colNames.size(); i++) {
				ResultColumn clone = SourceColumn.toResultColumn(colList[i], catalogName);
				clone.setName((String) colNames.get3(i));
				colList[i] = clone;
			}
		}

		super.setColumns(colList, true, catalogName);
		this.resultSet = rs;
		this.source = source;
	}

	 
	protected CachedResultSet(QualifiedName qn, CachedTable2 parser2, ConnectionSettings connectionSettings,
			String catalogName) throws SQLException {
		super(qn.getName(), connectionSettings);
		setAlias(qn.getAlias());
		this.parser = parser2;

		// Both the columns and the held result set come from this clone, not from the cached
		// table's handle itself.
		com.dorlafen.sql.CachedResultSet clone = (com.dorlafen.sql.CachedResultSet) ((com.dorlafen.sql.CachedResultSet) parser2
				.getHandle()).clone();

		super.setColumns(clone.getColumns(), true, catalogName);
		this.resultSet = clone;
	}

	@Override
	protected ResultSet openResultSet() throws SQLException {
		return resultSet;
	}

	/**
	 * Releases the parser, the result set and the statement held by this table.
	 */
	@Override
	protected void release(int wrapComma) throws SQLException {
		super.release(wrapComma);
		if (parser != null) {
			try {
				// The parser field is cleared in finally, so a failure here still drops the
				// reference before the exception leaves.
				parser.acquireRange(6, 0);
			} finally {
				parser = null;
			}
		}

		if (resultSet != null) {
			try {
				// Close errors are swallowed so that the statement below is still closed.
				resultSet.close();
			} catch (SQLException e) {
			} finally {
				resultSet = null;
			}
		}

		if (source != null) {
			try {
				source.close();
			} catch (SQLException e) {
			} finally {
				source = null;
			}
		}
	}


}
