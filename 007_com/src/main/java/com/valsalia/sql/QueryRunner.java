/*
 * Runs a query for the concurrent executor from an Object[] holding a connection, a target
 * expression, and either a ColumnMetaReader or a prepared statement's SQL text. The connection's
 * catalog is switched to the one the expression names and restored in finally. The
 * ColumnMetaReader path returns a CachedQueryResult with the statement closed. The SQL path
 * returns a QueryResultSet that keeps the statement open.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.Expression;

class QueryRunner implements com.dorlafen.concurrent.Executable{

	public Object execute(String id,int action,Object data,int action2,com.dorlafen.concurrent.ConnectOptions p4,Object fileObj) throws SQLException{
		Object[] arrays=(Object[])data;
		BaseConnection conn=(BaseConnection)arrays[0];
		Expression expr=(Expression)arrays[1];
		String schemaName=conn.getCatalog();
		String dbName=Expression.resolveCatalog(expr.getCatalogPart(),expr.getSchemaPart());
		if(dbName!=null){
			conn.setCatalog(dbName);
		}
		BaseStatement stmt=null;
		try{
			// 1004 and 1007 are the JDBC codes for scroll-insensitive and read-only results.
			stmt=(BaseStatement)conn.createStatement(1004,1007);
			if(arrays[2] instanceof ColumnMetaReader){
				ColumnMetaReader cmr=(ColumnMetaReader)arrays[2];
				PreparedStatementState stateToC=conn.lookupStatement(cmr.sql,false);
				ResultSet crs=(ResultSet)conn.executeFirst(stmt,69,stateToC,new ResultHolder());
				com.dorlafen.sql.CachedRows metaToC;
				if(crs instanceof com.dorlafen.sql.CachedRows){
					// The CachedRows are taken, by clone or by toCachedRows, before crs and stmt
					// are closed below.
					metaToC=(com.dorlafen.sql.CachedRows)((com.dorlafen.sql.CachedRows)crs).clone();
				}else{
					metaToC=((CachedResultSet)crs).toCachedRows();
				}
				crs.close();
				stmt.close();
				return new CachedQueryResult(id,expr.getName(),metaToC,action2,p4.lockTimeout,p4.flags);
			}else{
				PreparedStatementState entry=conn.lookupStatement(((String)arrays[2]),false);
				FilterNode node=((FilterNode)entry.columns[0]);
				StatementState table=null;
				com.dorlafen.concurrent.QueryTimer timeOut=null;
				ChildStatement cs=new ChildStatement(entry);
				try{
					table=CursorUtil.buildQuery(0,null,node.owner,cs,stmt.getFetchSize(),true,p4);
					timeOut=conn.createTimeout(stmt.getQueryTimeout(),entry.getSqlText());
					com.dorlafen.sql.DataSet stc=CursorUtil.fetch(false,table,timeOut,stmt,stmt.getMaxRows(),stmt.getFetchSize(),false,false,p4);
					timeOut.stop();
					return new QueryResultSet(expr,node.columns,stc,stmt,p4,p4.encoding);
				}catch(SQLException e){
					if(timeOut!=null){
						timeOut.stop();
					}
					// On failure the timer is stopped and the child statement released. The
					// finally below releases the built table on both success and failure, and the
					// outer catch closes stmt.
					cs.release(-1);
					throw e;
				}finally{
					if(table!=null){
						table.release(-1);
					}
				}
			}
		}catch(SQLException e){
			if(stmt!=null){
				stmt.close();
			}
			throw e;
		}finally{
			if(dbName!=null){
				conn.setCatalog(schemaName);
			}
		}
	}
}
