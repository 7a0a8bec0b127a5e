/*
 * Runs a query for a table while the connection's catalog is switched to the table's own catalog;
 * a finally block restores the old catalog. The input is an Object[] holding the connection, the
 * table name, and either a StoredProcedureRef or an SQL string. A stored procedure's result is
 * copied into a VirtualResultSet and returned as a CachedTableHandle. Plain SQL is compiled and
 * planned through ExpressionBinder2 and returned as a WrappedResultSet that keeps the statement.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.Task;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 执行查询时将连接的 Catalog 临时切换到表所在的 Catalog，结束后恢复。
 */
class CatalogScopedExecutor implements Task{
   @Override
   public Object execute(String threadName,int timeout,Object queryABC,int type3,ExecutionContext executionContext,Object memo)throws SQLException{
      Object[] pair=(Object[])queryABC;
      DatabaseConnection conn=(DatabaseConnection)pair[0];
      TableName tn=(TableName)pair[1];

      String oldCatalog=conn.getCatalog();
      String cat=tn.getCatalogName();
      // The catalog joins prefix and name with '/': prefix p and name c give p/c, and a prefix
      // alone gives p. With neither, the catalog is not changed.
      if(tn.getCatalogPrefix()!=null) cat=cat==null ? tn.getCatalogPrefix() : tn.getCatalogPrefix()+'/'+cat;
      if(cat!=null) conn.setCatalog(cat);
      try{
        DatabaseStatement stmt=(DatabaseStatement)conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
        if(pair[2] instanceof StoredProcedureRef){
          ResultSet innerRS=null;
          try{
          innerRS=(ResultSet)conn.executeFirst(
            stmt,72,
            conn.compileSql(((StoredProcedureRef)pair[2]).sql,false),null,null
          );
          VirtualResultSet vrs;
          if(innerRS instanceof VirtualResultSet){
            // The result is copied so that innerRS and the statement can be closed before
            // returning.
            vrs=(VirtualResultSet)((VirtualResultSet)innerRS).clone();

          }else{
            vrs=((QueryRunner)innerRS).snapshot();
          }
          innerRS.close();

          stmt.close();
          return new CachedTableHandle(threadName,tn.getTableName(),vrs,type3,executionContext.timeout,executionContext.mode);
          }catch(SQLException e){
            if(innerRS!=null) innerRS.close();
            stmt.close();
            throw e;
          }
        }else{
          WrappedResultSet r=null;
          CompiledSql q=conn.compileSql((String)pair[2],false);
          ParameterState ps=(ParameterState)q.commands[0];

          CursorParams cp=null;
          BaseCursorState cursorState=new BaseCursorState(q);
          // On failure, the cursor state and statement are released here. On success, the
          // statement stays open inside the returned WrappedResultSet. The plan is released either
          // way.
          try{
            cp=ExpressionBinder2.buildPlan(0
              ,null,ps.handle
              ,cursorState,stmt.getFetchSize(),true,executionContext
            );

            CommonResultSet qr=
              ExpressionBinder2.prepareQuery(false,cp,stmt,stmt.getMaxRows(),stmt.getFetchSize(),false,false,executionContext);
            r=new WrappedResultSet(tn,ps.buffer,qr,stmt,executionContext,executionContext.location);
          }catch(SQLException e){
            cursorState.release(-1);
            stmt.close();
            throw e;
          }finally{
            if(cp!=null) cp.release(-1);
          }
          return r;
        }

      }finally{
        if(cat!=null) conn.setCatalog(oldCatalog);
      }
    }



}
