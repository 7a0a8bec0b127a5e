/*
 * Builds a table for a named target by running either a procedure-column query or a cached SQL
 * text on the owning connection. create receives an Object[] of connection, target name and
 * source, and switches the connection's catalog for the duration of the call. The procedure path
 * copies its result into memory and closes its statement. The SQL path plans and runs a select
 * through the class's static entry points and hands the statement to a cursor. The remaining
 * statics share one exception factory.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.QueryToken;
import com.valsalia.concurrent.ObjectFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectName;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a query for a named target and returns its result as a table.
 * Its statics, the statement engine that compiles and runs parsed statements, are a refusing
 * stand-in: only the SQL parser, whose tables are empty, hands them statements, and each throws
 * an SQLException saying the engine is not in this build.
 */
class QueryExecutor implements ObjectFactory {

    /**
     * args must be an Object[] whose slot 0 is the BaseConnection, slot 1 the target ObjectName
     * and slot 2 either a ProcedureColumns or a String of SQL text. record, concurrency and the
     * tracker's options go to the built table, while timeout and origin are not read.
     */
    public Object create(String record, int timeout,
                          Object args, int concurrency,
                          ConnectionInfo tracker, Object origin) throws
        SQLException {
        Object[] array = (Object[]) args;
        BaseConnection con = (BaseConnection) array[0];
        ObjectName resamount = (ObjectName) array[1];

        // The current catalog is saved first so that the outer finally block can put it back after
        // the switch.
        String restpi = con.getCatalog();

        //switches to the catalog of the target name
        String tocatalo = ObjectName.joinNames(resamount.getCatalog(),resamount.getSchema());
        // When joinNames yields null the connection keeps its catalog, and the finally block skips
        // the restore.
        if(tocatalo!=null) {
            con.setCatalog(tocatalo);
        }

        try {
            // Both paths close this statement when an SQLException is thrown, but only the
            // procedure path closes it on success.
            JdbcStatement smt = (JdbcStatement) con.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

            if(array[2] instanceof ProcedureColumns) {
                com.valsalia.sql.common.MemoryResultSet snapshot = null;
                try {
                    // Runs the procedure's SQL through executeSingle with code 62 and empty bind
                    // parameters, using the connection's cached statement context for that text.
                    ResultSet rs = (ResultSet)con.executeSingle(smt,62,con.getCachedResult(((ProcedureColumns)array[2]).sql,false),new BindParams());
                    // An in-memory result is cloned and any other kind is converted, so the
                    // snapshot is a separate object from rs, which is closed next.
                    if(rs instanceof MemoryResultSet) {
                        snapshot = (com.valsalia.sql.common.MemoryResultSet)((com.valsalia.sql.common.MemoryResultSet)rs).clone();
                    }else {
                        snapshot = ((com.valsalia.sql.common.AbstractResultSet)rs).toMemoryResultSet();
                    }
                    rs.close();
                }catch(SQLException sx) {
                    // Only SQLException is caught, so the statement is closed before that error
                    // propagates.
                    smt.close();
                    throw sx;
                }
                smt.close();
                // The snapshot becomes a CachedTable named by record, with the target's text and
                // the tracker's read options and flags.
                return new CachedTable(record,resamount.asText(),snapshot,concurrency,tracker.readOptions,tracker.flags);
            }

            // The SQL text from slot 2 is looked up in the connection's cache, and only the first
            // parsed statement serves as the query.
            StatementContext context = con.getCachedResult((String) array[2], false);
            QueryInfo resultInfo = (QueryInfo)context.resultInfo.statements.getElement(0);

            QueryPlan rs = null;
            // The context is wrapped here so that it can be released with -1 if planning or
            // execution throws.
            ProcedureInfo procedure = new ProcedureInfo(context);
            try {
                rs = QueryExecutor.prepare(0, null,
                        resultInfo.query, procedure,
                        smt.getFetchSize(), true, tracker);
                // The timeout handle takes the statement's query timeout and the SQL text, and is
                // released as soon as the select returns.
                QueryToken opLock = con.newTimeoutHandle(smt.getQueryTimeout(),
                        context.getSqlText());

                AbstractResultSet loaded = QueryExecutor.executeSelect(false,
                    rs, opLock, smt, smt.getMaxRows(), smt.getFetchSize(),
                    false, false, tracker);
                opLock.release();

                // The statement goes to the cursor together with the loaded rows and result
                // columns, and it is not closed here on success.
                return new QueryResultCursor(resamount,
                    resultInfo.resultColumns, loaded, smt, tracker, tracker.valuePattern);
            }catch(SQLException sx) {
                // On failure the procedure info and the statement are released before rethrowing,
                // and the plan is freed by the finally block below.
                procedure.release(-1);
                smt.close();
                throw sx;
            }
            finally {
                // rs stays null if prepare threw, so only a built plan is released, on success and
                // on failure alike.
                if(rs!=null) {
                    rs.releaseFrom(-1);
                }
            }
        }
        finally {
            // Runs on every exit, including thrown errors, whenever a catalog switch was made.
            if(tocatalo!=null) {
                 con.setCatalog(restpi);
            }
        }
    }


    /**
     * Builds a new exception on each call, so every caller throws its own instance with the same
     * message.
     */
    private static SQLException refuse() {
        return new SQLException("The statement engine is not in this build");
    }

    static QueryPlan prepare(int depth, Object parent, AbstractWriter query, ProcedureInfo procedure,
            int fetchSize, boolean readOnly, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static CallNode prepareCall(boolean scrollable, AbstractWriter command, ResourceHolder holder,
            int fetchSize, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static ArrayNode prepareArray(AbstractWriter command, ResourceHolder holder, int fetchSize,
            ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static WrapperNode prepareWrapper(AbstractWriter command, ResourceHolder holder, int fetchSize,
            ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static void prefetch(RowFilter storage, BoundValue[] projections, int from, int to)
            throws SQLException {
        throw refuse();
    }

    static String resolveColumnName(AbstractRowSet2 rowSet, Object name) throws SQLException {
        throw refuse();
    }

    static AbstractResultSet executeSelect(boolean scrollable, QueryPlan plan, QueryToken token,
            JdbcStatement statement, int maxRows, int fetchSize, boolean keep, boolean export,
            ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeBatch(CallNode node, StatementContext context, BindParams params, int count,
            Object[] values, int[] types, int[] counts, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeCall(boolean scrollable, CallNode node, QueryToken token,
            JdbcStatement statement, BindParams params, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeUpdateRows(boolean scrollable, ArrayNode node, QueryToken token,
            JdbcStatement statement, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeWrapper(boolean scrollable, WrapperNode node, QueryToken token,
            JdbcStatement statement, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeCreateView(CreateViewCommand command, StatementContext context,
            JdbcStatement statement, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeCreateTable(CreateTableDescriptor command, StatementContext context,
            QueryToken token, JdbcStatement statement, ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static int executeSetVariable(CommandNode command, StatementContext context,
            int formatSettings, String charset) throws SQLException {
        throw refuse();
    }

    static int executeDeclare(DeclareVariableCommand command, StatementContext context,
            int formatSettings, String charset) throws SQLException {
        throw refuse();
    }

    static int executeFlush(ObjectName table, boolean lock, BaseConnection connection)
            throws SQLException {
        throw refuse();
    }

    static void exportResult(AbstractResultSet result, VirtualFile file, FormatSettings settings,
            ConnectionInfo info) throws SQLException {
        throw refuse();
    }

    static void exportResultChecked(AbstractResultSet result, VirtualFile file,
            FormatSettings settings, ConnectionInfo info) throws SQLException {
        throw refuse();
    }
}
