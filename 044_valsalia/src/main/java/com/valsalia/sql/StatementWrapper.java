/*
 * Adapts a Table to ExternalSource: name, file, lock description, open state, result set and row
 * collection are all answered by the table.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.sql.common.ExternalSource;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class StatementWrapper implements ExternalSource {

	protected Table statement;
	protected Vector cursors = new Vector();

	protected StatementWrapper(Table s) {
		statement = s;
	}

	public String getName() {
		return statement.getObjectName();
	}

	public File getFile() {
		DbFile f = statement.getDbFile();
		// A table without a DbFile reports a null file.
		return f == null ? null : f.getFile();
	}

	public String getExtension() {
		return statement.getLockDescription();
	}

	public boolean isOpen() {
		return !statement.isClosed();
	}

	public void close() throws SQLException {
		synchronized (cursors) {
			// Works from last to first while holding the vector's lock, and removes each entry
			// before calling execute, so a failing execute leaves only the entries not yet
			// reached.
			for (int i = cursors.size() - 1; i >= 0; i--) {
				AbstractStatement b = (AbstractStatement) cursors.elementAt(i);
				cursors.removeElementAt(i);
				b.execute();
			}
		}
	}

	public ResultSet openResultSet() throws SQLException {
		return statement.fetchAll();
	}

	public void fillRows(Vector vi) throws SQLException {
		statement.collectRows(vi);
	}

}
