/*
 * Runs a catalog query for a table, either a metadata request or a plain SELECT, with the
 * context's catalog switched for the duration. The table's catalog and schema are joined into the
 * temporary catalog, and the statement is created scroll-insensitive and read-only. The outer
 * finally restores the original catalog on every path, including failures.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionHandle;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.TaskHandler;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.WrappedResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

class CatalogQueryTask implements TaskHandler
{
	// 返回结果为 MetadataResult 或 SelectResult
	// args 为 ExecutionContext,ColumnName,(String or MetaRequest)
	@Override
	public Object execute(String op, int v, Object args, int baseState, ConnectionInfo request, Object attachment) throws SQLException
	{
		java.lang.Object[] argArray=(java.lang.Object[])args;
		ExecutionContext ctx=(ExecutionContext)(argArray)[0];
		ColumnName cref=(ColumnName)(argArray)[1];
		String beforeCat=ctx.getCatalog();
		String midCat=cref.getSchemaName();
		// Catalog c with schema s gives c/s. If only one of them is set, that name is used alone.
		// If neither is set, the catalog is left unchanged.
		if(cref.getCatalogName()!=null)
			if(midCat==null)
				midCat=cref.getCatalogName();
			else
				midCat=cref.getCatalogName()+'/'+midCat;
		if(midCat!=null)
			ctx.setCatalog(midCat);
		try
		{
			HxttStatement stmt=(HxttStatement)ctx.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			if(argArray[2] instanceof MetaRequest)
			{
				MetaRequest queryArgs=(MetaRequest)argArray[2];
				ResultSet rs=null;
				try
				{
					// The rows are copied into an ArrayResultSet before returning, so the result
					// set and the statement can both be closed in the finally below.
					rs=(ResultSet)ctx.runRequest(stmt,74,ctx.parse(queryArgs.sql,false),null,null);
					ArrayResultSet ars;
					if(rs instanceof ArrayResultSet)
						ars=(ArrayResultSet)((ArrayResultSet)rs).clone();
					else
						ars=((RowIterator)rs).toArrayResultSet();
					return new MetadataResult(op,cref.getTableName(),ars,baseState,request.timeout,request.session);
				}
				finally
				{
					if(rs!=null) rs.close();
					stmt.close();
				}
			}
			ConnectionContext cctx=ctx.parse((String)argArray[2],false);
			TypedColumn btf=(TypedColumn)cctx.query.sources.get(0);
			QueryNode2 query=null;
			RowCache cache=new RowCache(cctx);
			try
			{
				query=JoinOrderOptimizer.compileSelect(0,null,btf.owner,cache,stmt.getFetchSize(),true,request);
				ConnectionHandle connect=ctx.acquireConnection(stmt.getQueryTimeout(),cctx.getLockMode());
				WrappedResultSet rs;
				try
				{
					rs=JoinOrderOptimizer.executeSelect(false,query,connect,stmt,stmt.getMaxRows(),stmt.getFetchSize(),false,false,request);
				}
				finally
				{
					// The connection is released as soon as execution ends. The returned
					// SelectResult keeps the statement, so the statement is closed here only on
					// failure.
					connect.release();
				}
				return new SelectResult(cref,btf.tableInfo,rs,stmt,request,request.filePath);
			}
			catch(SQLException se)
			{
				// On failure the row cache is reset and the statement is closed quietly before the
				// original exception is rethrown. The compiled query is closed either way.
				cache.reset(-1);
				try { stmt.close(); } catch(SQLException ignore) {}
				throw se;
			}
			finally
			{
				if(query!=null) query.close(-1);
			}
		}
		finally
		{
			if(midCat!=null)
				ctx.setCatalog(beforeCat);
		}
	}
}
