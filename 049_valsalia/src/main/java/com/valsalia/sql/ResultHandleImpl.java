/*
 * Implements ResultHandle by forwarding to an AbstractTable2 under different names: getQuery
 * returns the table name, getFuture the header, getDescription the lock status, and setParameters
 * calls collectRows. It also keeps a Vector of DataSource2 resources that releaseAll empties.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class ResultHandleImpl implements ResultHandle {
	protected AbstractTable2 delegate;

	protected ResultHandleImpl(AbstractTable2 table) {
		this.delegate = table;
	}

	/**
	 * Every element must be a DataSource2, or the cast in releaseAll throws.
	 */
	protected Vector resources = new Vector();

	public String getQuery() {
		return delegate.getTableName();
	}

	public AbstractFile getFuture() {
		return delegate.getHeader();
	}

	public String getDescription() {
		return delegate.getLockStatus();
	}

	public boolean isOpen() {
		return !delegate.isClosed();
	}

	public void releaseAll() throws SQLException {
		synchronized (resources) {
			// Walking from the end keeps removeElementAt from shifting unvisited entries, and each
			// entry leaves the list before release is called, so one whose release throws is
			// already gone.
			for (int i = resources.size() - 1; i >= 0; i--) {
				DataSource2 res = (DataSource2) resources.get(i);
				resources.removeElementAt(i);
				res.release(0);
			}
		}
	}

	public ResultSet getResultSet() throws SQLException {
		return delegate.fetchAll();
	}

	public void setParameters(Vector params) throws SQLException {
		delegate.collectRows(params);
	}
}
