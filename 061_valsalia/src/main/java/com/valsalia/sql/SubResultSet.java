package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

// 子查询结果集
class SubResultSet extends AbstractResult {
	protected int index;
	private SubqueryResult holder;
	protected  SubResultSet(int n){ super(""); index = n; }
	protected ResultSet openResultSet() throws SQLException { return holder.resultSet; }
	/**
	 * holder is set only here, so openResultSet needs initFrom first. index selects the entry of
	 * owner2.resultSetsArr.
	 */
	protected void initFrom(OwnedJoinContext el1,String _alias){ super.setColumns(el1.values,false,_alias); holder = el1.owner2.resultSetsArr[index]; }
	/**
	 * Closing does nothing.
	 */
	protected void closeCursor(int delay) throws SQLException {}
}
