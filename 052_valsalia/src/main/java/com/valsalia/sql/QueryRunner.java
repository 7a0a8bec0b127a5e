/*
 * Extracts one value from a SQL statement by running a CUP LR parse over tokens that SqlParser
 * produces. fetchValue sets up a fresh runner and calls prepare so SqlParser tokenizes the text,
 * then calls the inherited parse. That parse calls init_actions to create the Session, calls
 * user_init to reset the cursor, pulls tokens through scan and hands each reduction to
 * Session.reduce.
 */
package com.valsalia.sql;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Stack;

public class QueryRunner extends lr_parser {
    protected static final short[][] forTable
        = ByteUtil.toShortTable("");
    protected static final short[][] elseTable
        = ByteUtil.toShortTable("");
    protected static final short[][] longTable
        = ByteUtil.toShortTable("");

    public short[][] production_table() { return forTable; }
    public short[][] action_table() { return elseTable; }
    public short[][] reduce_table() { return longTable; }

    protected Session session;

    protected void init_actions() {
        session = new Session();
    }

    /**
     * Each reduction the LR driver performs is passed to the Session made in init_actions, so this
     * relies on parse having called init_actions first.
     */
    public Symbol do_action(int cursorcommand, lr_parser cmd, Stack cond, int opencursorflags) throws SQLException {
        return session.reduce(cursorcommand, cmd, cond, opencursorflags);
    }

    public int start_state()   { return 0; }
    public int start_production() { return 0; }
    public int EOF_sym()   { return 0; }
    /**
     * These fixed symbol and state numbers must agree with the numbering the three tables were
     * built with.
     */
    public int error_sym(){ return 1; }

    SqlParser parser = new SqlParser();
    String tableName = null;
    private int rowIndex;
    int rowCount;
    int mode;
    ObjectList voidBuffers = new ObjectList(5);
    ObjectList nullBuffers = new ObjectList(5);

    /**
     * Runs after init_actions and before the first scan, so rowCount counts the results of the
     * prepare call made earlier.
     */
    public void user_init() throws SQLException {
        session.context = this;
        rowIndex = 0;
        rowCount = parser.getResultCount();
        mode = 0;
        voidBuffers.clear();
        nullBuffers.clear();
    }

    public Symbol scan() throws SQLException {
        // The post-increment hands out results in order: the first scan returns result 0 and the
        // next returns result 1.
        return parser.getResult(rowIndex++);
    }

    public void prepare(String sql) {
        parser.parse(sql);
    }

    // Parses the statement and returns the content of the first item in its parsed list.
    public static final Object fetchValue(int fieldNo, String sql, String sqlFile) throws SQLException {
        try {
            final QueryRunner q= new QueryRunner();
            q.tableName= sqlFile;
            q.parser.fieldIndex= fieldNo;
            q.prepare(""+sql);
            return ((ObjectValue)((ExecContext)q.parse().value).items
                                  .get(0))
                                  .content;
        } catch(SQLException sqlex) {
            // A parse-time SQLException is wrapped in a new one that carries the statement text,
            // with the original chained as its next exception.
            SQLException sqlEx = SQLState.SQLException("" + sql + "", 270336);
            sqlEx.setNextException(sqlex);
            throw sqlEx;
        } catch(Exception e) {
            // The runtime's parse throws Exception; a failure of its own is reported the same way.
            throw SQLState.SQLException("" + sql + "", e, 270336);
        }
    }
}
