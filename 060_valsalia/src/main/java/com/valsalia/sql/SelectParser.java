/*
 * Parses SQL SELECT text with table-driven grammar analysis. scanSql loads the text into the
 * scanner, reset rewinds the token cursor and clears both buffers, nextResult hands out scanner
 * tokens in order, and execute passes each grammar reduction to the engine. reset reads engine, so
 * createEngine must run before it. parseSelectValue uses all of this to evaluate a single value
 * fragment.
 */
package com.valsalia.sql;

import com.valsalia.parser.Symbol;
import com.valsalia.parser.Parser;
import com.valsalia.global.ParseTables;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SymbolStack;

import java.sql.SQLException;

/**
 * 解析Select的文法分析器.<BR>
 **/
public class SelectParser extends Parser {

    /**
     * Static tables shared by every instance; the getters return these same arrays.
     */
    protected final static short[][]
            keywordTable = ParseTables.unpack("");

    protected final static short[][]
            operatorTable = ParseTables.unpack("");

    protected final static short[][]
            functionTable = ParseTables.unpack("");

    /**
     * Null until createEngine runs; reset and execute dereference it.
     */
    protected SqlParserActions engine;
    SqlScanner scanner = new SqlScanner();
    String sqlContext = null; // 当前分析器运行的Sql语句
    /**
     * Token cursor: reset sets it to zero and nextResult advances it.
     */
    private int nextIndex;
    int columnCount;
    int position;
    RecordList buffer = new RecordList(5);
    RecordList auxBuffer = new RecordList(5);

    public short[][] getKeywordTable() {
        return keywordTable;
    }

    public short[][] getOperatorTable() {
        return operatorTable;
    }

    public short[][] getFunctionTable() {
        return functionTable;
    }

    protected void createEngine() {
        engine = new SqlParserActions();
    }

    public Symbol execute(int ruleNumber, Parser rule, SymbolStack
            symbolStack, int leftRightSymbolCount) throws SQLException {
        return engine.reduce(ruleNumber, rule, symbolStack, leftRightSymbolCount);
    }

    public int getFetchDirection() {
        return 0;
    }

    public int getIsolationLevel() {
        return 0;
    }

    public int getMaxRows() {
        return 0;
    }

    public int getVersion() {
        return 1;
    }

    public void reset() throws SQLException {
        engine.parser = this;
        nextIndex = 0;
        // Counts the tokens of the SQL loaded at reset time, so scanSql should come first.
        columnCount = scanner.getTokenCount();
        position = 0;
        buffer.clear();
        auxBuffer.clear();
    }

    public Symbol nextResult() throws SQLException {
        // Post-increment: the first call returns token 0 and the second token 1, with no bounds
        // check here.
        return scanner.getToken(nextIndex++);
    }

    public void scanSql(String sql) {
        scanner.setSql(sql);
    }

    /**
     * 解析select字段片值<BR>
     */
    public static final Object parseSelectValue(int connectionId, String selectValue, String sqlContext) throws SQLException {
        try {
            SelectParser selectStmtParser = new SelectParser();
            selectStmtParser.sqlContext = sqlContext;//设置执行语句
            selectStmtParser.scanner.mode = connectionId;
            // For example, a fragment "1+2" is parsed as "SELECT 1+2".
            selectStmtParser.scanSql("SELECT " + selectValue);
            ParsedStatement parsedStatement = (ParsedStatement)
                    selectStmtParser.parse().value;
            // Only the first value of the first result row is returned.
            ResultRow row = (ResultRow) parsedStatement.items.get(0);
            Object value = row.values.get(0);
            return value;
        } catch (SQLException e) {
            // Only an SQLException is caught here; it is wrapped and chained as the next
            // exception.
            SQLException ex = SQLState.SQLException("Can't parse "+ selectValue + "", 270336);
            ex.setNextException(e);
            throw ex;
        }
    }
}
