/*
 * A data-set view over one result of a parent query, chosen by index. initialize loads the columns
 * from a SubTable, applies any labels the caller set, and selects the SubqueryValue. getResultSet
 * reads that SubqueryValue, so it needs initialize to run first.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExprList;
import java.sql.ResultSet;
import java.sql.SQLException;

class QueryResultBase extends ResultSetDataSet{
	protected int index;//第几个结果集
	protected SubqueryValue currentResult;
	protected TreeNode owner;
	protected ExprList columnNames;
	protected QueryResultBase(int index, TreeNode owner, ConnectOptions options){
		super("", options);
		this.index=index; this.owner=owner;
	}
	protected ResultSet getResultSet() throws SQLException{
		return currentResult.resultSet;
	}
	protected void initialize(SubTable f, String encoding)throws SQLException{
		super.setColumns(f.rowValues, false, encoding);
		if(columnNames!=null){
			ResultValue[] ess=this.getColumns();
			// Only the shorter length is relabeled: 3 names over 5 columns relabel columns 0–2. A
			// null name keeps the existing label.
			int i=columnNames.size()<ess.length? columnNames.size(): ess.length;
			for(int i1=0;i1<i;i1++){
				String s1=(String)columnNames.get(i1);
				if(s1!=null) ess[i1].setLabel(s1);
			}
		}
		currentResult=f.parent.blobs[index];
	}
	protected void closeWithState(int variableNumberFlag) throws SQLException {
		super.closeWithState(variableNumberFlag);
	}
}
