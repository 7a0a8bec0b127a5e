package com.valsalia.sql;

import com.valsalia.engine.BaseCommand;
import com.valsalia.engine.ResultCursor;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Condition;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class QueryRunner extends BaseCommand {
    protected static final short[][] forTable
        = ByteUtil.toShortTable("");
    protected static final short[][] elseTable
        = ByteUtil.toShortTable("");
    protected static final short[][] longTable
        = ByteUtil.toShortTable("");

    public short[][] getForTable() { return forTable; }
    public short[][] getElseTable() { return elseTable; }
    public short[][] getLongTable() { return longTable; }

    protected Session session;

    protected void createSession() {
        session = new Session();
    }

    public ResultCursor openCursor(int cursorcommand, BaseCommand cmd, Condition cond, int opencursorflags) throws SQLException {
        return session.reduce(cursorcommand, cmd, cond, opencursorflags);
    }

    public int getCaseMode()   { return 0; }
    public int getScrollType() { return 0; }
    public int getByteMode()   { return 0; }
    public int getConcurrency(){ return 1; }

    SqlParser parser = new SqlParser();
    String tableName = null;
    private int rowIndex;
    int rowCount;
    int mode;
    ObjectList voidBuffers = new ObjectList(5);
    ObjectList nullBuffers = new ObjectList(5);

    public void reset() throws SQLException {
        session.context = this;
        rowIndex = 0;
        rowCount = parser.getResultCount();
        mode = 0;
        voidBuffers.clear();
        nullBuffers.clear();
    }

    public ResultCursor nextResult() throws SQLException {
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
            return ((ObjectValue)((ListNode)q.getParseTree().body).items
                                  .get(0))
                                  .content;
        } catch(SQLException sqlex) {
            SQLException sqlEx = SQLState.SQLException("" + sql + "", 270336);
            sqlEx.setNextException(sqlex);
            throw sqlEx;
        }
    }
}
