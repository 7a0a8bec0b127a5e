package com.valsalia.sql;

import java.sql.SQLException;

class IndexedStatementHolder extends ColumnTable {
	
	protected int index;

	protected IndexedStatementHolder(int index){
		// Built with an empty name. statement stays null until bindTo runs, so getCursor needs
		// bindTo first.
		super("");
		this.index=index;
	}

	protected CachedResultSet getCursor()throws SQLException{
		return statement.resultSet;
	}
	
	private CachedResult statement;

	protected void bindTo(SubqueryContext stmt,String capabilities){
		super.initColumns(stmt.selectList,capabilities);
		// index selects which subquery result of the enclosing statement this holder reads.
		statement=stmt.scope.statements[index];
	}

	protected void dispose(int flags)throws SQLException{
		// nothing to release
	}
}
