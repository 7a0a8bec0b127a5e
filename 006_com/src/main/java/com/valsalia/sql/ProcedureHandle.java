/*
 * Pairs an owner call statement with its own call statement, prepared from the connection as
 * scroll-insensitive, updatable and closing cursors at commit. close closes it once, ignores
 * SQLException and nulls the field, so repeat calls do nothing.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class ProcedureHandle{
	ProcedureCallStatement 		owner;
	ProcedureCallStatement 		statement;
	
	public ProcedureHandle(AbstractConnection conn,ProcedureCallStatement owner,String sql)throws SQLException{
		super();
		this.owner			= owner;
		this.statement		= (ProcedureCallStatement)conn.prepareCall(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE,ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}
	
	protected void finalize(){
		close();
	}
	protected void close(){
		if(statement!=null){
			try{
				statement.close();
			}catch(SQLException sex){}
			finally{
				statement 			= null;
			}
		}
	}
}
