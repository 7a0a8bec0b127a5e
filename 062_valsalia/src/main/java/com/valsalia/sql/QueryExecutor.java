package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.QueryToken;
import com.valsalia.concurrent.ObjectFactory;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectName;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a query for a named target and returns its result as a table.
 */
class QueryExecutor implements ObjectFactory {

    public Object create(String record, int timeout,
                          Object args, int concurrency,
                          ConnectionInfo tracker, Object origin) throws
        SQLException {
        // args holds the connection, the target name, and either a ProcedureColumns or a query
        // string.
        Object[] array = (Object[]) args;
        BaseConnection con = (BaseConnection) array[0];
        ObjectName resamount = (ObjectName) array[1];

        // The current catalog is saved so the finally block can restore it.
        String restpi = con.getCatalog();

        //switches to the catalog of the target name
        String tocatalo = ObjectName.joinNames(resamount.getCatalog(),resamount.getSchema());
        // The catalog is switched only when the target names a catalog or schema.
        if(tocatalo!=null) {
            con.setCatalog(tocatalo);
        }

        try {
            JdbcStatement smt = (JdbcStatement) con.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

            // The procedure result is copied into memory before its result set and statement
            // close, so the returned table does not depend on them.
            if(array[2] instanceof ProcedureColumns) {
                ResultSet rs = (ResultSet)con.executeSingle(smt,62,con.getCachedResult(((ProcedureColumns)array[2]).sql,false),new BindParams());
                com.valsalia.sql.common.MemoryResultSet snapshot = null;
                if(rs instanceof MemoryResultSet) {
                    snapshot = (com.valsalia.sql.common.MemoryResultSet)((com.valsalia.sql.common.MemoryResultSet)rs).clone();
                }else {
                    snapshot = ((CursorResultSet)rs).toMemoryResultSet();
                }
                rs.close();
                smt.close();
                return new CachedTable(record,resamount.asText(),snapshot,concurrency,tracker.readOptions,tracker.cacheOptions);
            }

            StatementContext context = con.getCachedResult((String) array[2], false);
            // Only the first result description is used.
            QueryInfo resultInfo = (QueryInfo)context.resultInfo.statements.get2(0);

            QueryPlan rs = null;
            ProcedureInfo procedure = new ProcedureInfo(context);
            try {
                rs = QueryExecutor.prepare(0, null,
                        resultInfo.query, procedure,
                        smt.getFetchSize(), true, tracker);
                QueryToken opLock = con.newTimeoutHandle(smt.getQueryTimeout(),
                        context.getSqlText());

                AbstractResultSet loaded = QueryExecutor.executeSelect(false,
                    rs, opLock, smt, smt.getMaxRows(), smt.getFetchSize(),
                    false, false, tracker);
                opLock.release();

                return new QueryResultCursor(resamount,
                    resultInfo.resultColumns, loaded, smt, tracker, tracker.valuePattern);
            }catch(SQLException sx) {
                // On failure the procedure is released with -1, then the error is rethrown. The
                // plan is released on every path.
                procedure.release(-1);
                throw sx;
            }
            finally {
                if(rs!=null) {
                    rs.releaseFrom(-1);
                }
            }
        }
        finally {
            if(tocatalo!=null) {
                 // The original catalog is restored even when the query fails.
                 con.setCatalog(restpi);
            }
        }
    }

}
