/*
 * Positions on a table record by bookmark and parameters, then asks the table for the row number,
 * whether the record matches and formatted values. Every access goes through getOpenTable, which
 * throws when the table is closed. setPosition must be called first, because the queries pass the
 * stored bookmark or parameters.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class RowCursor3 implements com.valsalia.sql.Database { 
	private transient AbstractTable4 table;
	public transient byte[] bookmark;
	private transient Object[] params;
		
	private AbstractTable4 getOpenTable() throws SQLException{
		if(table.isClosed())
			throw SQLState.SQLException(new StringBuffer().append("Failed to access table ").append(table.getTableName()).append(" for it has been closed.").toString(),393216);	
		else 
			return table;			
	}
	
	public byte[] getBookmark(){
		return bookmark;
	}
	
	public int getRowNumber(){
		try{
			return getOpenTable().getRecordNumber(bookmark);
		}catch(SQLException e){
			// A closed table, or any other SQLException, yields 0 instead of an error.
			return 0;
		}
	}
	
	public RowCursor3(AbstractTable4 table){
		this.table=table;
	}
	
	public void setPosition(byte[] bookmark,Object[] param){		
		this.bookmark=bookmark;		
		this.params=param;
	}
	
	public boolean isMatching() throws SQLException{		
		return getOpenTable().isNull(params);		
	}	
	
	public Object getValue(BaseRecord column, int inputType, String formatHint) throws SQLException{
		return getOpenTable().formatValues(params,column, inputType, formatHint);			
	}		
}
