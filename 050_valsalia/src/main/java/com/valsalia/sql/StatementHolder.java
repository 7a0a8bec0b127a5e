/*
 * Wraps a table object and forwards name, lock, SQL text, readiness, parameters and result
 * fetching to it. It also keeps a vector of statements that reset force-closes.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Lockable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 持有一个数据表对象及其挂起的语句
 */
class StatementHolder implements PendingQuery {
	/** 所持有的数据表对象 */
	protected BaseTable target;
	/** 挂起的语句，重置时从后向前释放 */
	protected Vector statements=new Vector();

	protected StatementHolder(BaseTable t4) {
		this.target=t4;
	}

	@Override
	public String getName() {
		return target.getName();
	}

	@Override
	public Lockable getLock() {
		return target.getLock();
	}

	@Override
	public String getSqlText() {
		return target.getSqlText();
	}

	@Override
	public boolean isReady() {
		return target.isReady();
	}

	@Override
	public void reset() throws SQLException {
		synchronized(statements) {
			BaseTable2 statement;
			// Walks from the end toward the front, removing each entry before force-closing it, so
			// indexes stay valid while the vector shrinks.
			for(int i=statements.size()-1;i>=0;i--) {
				statement=(BaseTable2)statements.elementAt(i);
				statements.removeElementAt(i);
				statement.forceClose();
			}
		}
	}

	@Override
	public ResultSet fetchResult() throws SQLException {
		return target.fetchResult();
	}

	@Override
	public void setParams(Vector params) throws SQLException {
		target.setParams(params);
	}

}
