/*
 * An `ObjectFactory` that opens a query as a table-like result. `key` is an array of the
 * connection, a `StatementInfo`, and either SQL text or a `ProcedureDescriber`. The connection's
 * catalog is switched to the statement's directory for the call and restored in `finally`. A
 * procedure is run, snapshotted into a `MemoryResultSet`, closed and wrapped in a
 * `CachedTableOpener`. SQL text is compiled and selected through a `WrappedTable`, and the
 * resulting set is returned inside a `ParamResultSet`.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.ObjectFactory;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryExecutor
    implements ObjectFactory
{

  @Override
public Object create(String uuid, int opString_Id, Object key, int opLong_Id,
                       StorageConfig props, Object context) throws SQLException {
    Object[] paths = (Object[]) key;
    AbstractConnection conn = (AbstractConnection) paths[0];
    StatementInfo info = (StatementInfo) paths[1];

    String oldDir = conn.getCatalog();
    String newDir = StatementInfo.buildCatalog(info.getDirectory(), info.getFileName());
    // A null catalog from `buildCatalog` leaves the connection's catalog as it is.
    if (newDir != null) {
      conn.setCatalog(newDir);
    }
    try {
      HxttStatement stmt1 = (HxttStatement) conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
          java.sql.ResultSet.CONCUR_READ_ONLY);

      if (paths[2] instanceof com.valsalia.sql.ProcedureDescriber) {
        try {
        ResultSet outFiles = (ResultSet) conn
            .runSingle(stmt1, 65, conn.getStatement( ( (com.valsalia.sql.ProcedureDescriber) paths[2]).sql,false),
                       new ResultHolder());
        MemoryResultSet memRs;
        if (outFiles instanceof MemoryResultSet) {
          // The clone or snapshot is what gets kept, because `outFiles` and the statement are
          // closed right after.
          memRs = (MemoryResultSet) ( (MemoryResultSet) outFiles).clone();
        }
        else {
          memRs = ( (QueryResultSet) outFiles).buildSnapshot();

        }

        outFiles.close();
        stmt1.close();
        return new com.valsalia.sql.CachedTableOpener(
            uuid,
            info.getTableName(),
            memRs,
            opLong_Id,
            props.blockCount,
            props.delayedCloseMillis);
        } catch (SQLException err) {
          stmt1.close();
          throw err;
        }
      }

      StatementBase bstmt;
      try {
        bstmt = conn.getStatement( (java.lang.String) paths[2],false);
      } catch (SQLException err) {
        stmt1.close();
        throw err;
      }
      // Only the first item of the compiled statement is used; its order feeds the select, and its
      // values feed the returned result.
      ColumnStateNode d = (ColumnStateNode) bstmt.statementInfo.items.getElement(0);
      PreparedResult outFiles = null;
      WrappedTable wt = new WrappedTable(bstmt);
      try{
      outFiles = com.valsalia.sql.ConnectionUtil.openSelect(0, null,
                                                           d.order, wt,
                                                           stmt1.getFetchSize(), true, props);
      CancelToken queryInfo = conn.newQueryTimer(
          stmt1.getQueryTimeout(), bstmt.getSql());
      BaseResultSet outSet = ConnectionUtil.select(false,
          outFiles, queryInfo,
          stmt1, stmt1.getMaxRows(),
          stmt1.getFetchSize(), false, false, props);
      queryInfo.suspend();
      return new ParamResultSet(info, d.values,
                                outSet
                                , stmt1, props, props.identifierQuote);

      }catch(SQLException err){
        wt.release(-1);stmt1.close();throw err;
      }finally{
        // `outFiles` is released on every path, including success, once `outSet` has been built
        // from it.
        if(outFiles != null){ outFiles.release(-1);}
      }
    }
    finally {
      if (newDir != null) {
        conn.setCatalog(oldDir);
      }
    }
  }
}
