/*
 * Drives a table-based SQL parse: a SqlLexer supplies tokens by index, and a SqlActionBuilder
 * engine performs each reduction for this parser. The expected order is parse(s) to give the lexer
 * its input, then reset() to link the engine back to this parser, rewind the token cursor and
 * clear both buffers. Settings come from a FileOptions context when one is given, otherwise from
 * the values passed to the private constructor. parseSelectExpression uses this path to parse a
 * single expression.
 */
package com.valsalia.sql;

import com.valsalia.parser.ParseResult;
import com.valsalia.parser.ExprNode;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueStack;

import java.io.StringReader;
import java.sql.SQLException;

public class SqlParser extends ExprNode {


    static final protected short tokenTable[][] = CharUtil.decodeTable("");
    static final protected short actionTable[][] = CharUtil.decodeTable("");
    static final protected short reduceTable[][] = CharUtil.decodeTable("");

    public short[][] getTokenTable() {
        return tokenTable;
    }

    public short[][] getActionTable() {
        return actionTable;
    }

    public short[][] getReduceTable() {
        return reduceTable;
    }


    /**
     * Stays null until initEngine runs, and reset dereferences it, so initEngine must be called
     * first.
     */
    protected SqlActionBuilder engine;

    protected void initEngine() {
        engine = new SqlActionBuilder();
    }

    /**
     * Passes all arguments unchanged to the engine, which does the actual reduction.
     */
    public ParseResult parseStatement(int int_child, ExprNode parser_self, ValueStack tokens, int i) throws Exception {
        return engine.reduce(int_child, parser_self, tokens, i);
    }


    public int getCaseMode() {
        return 0;
    }

    public int getDialect() {
        return 0;
    }

    public int getByteMode() {
        return 0;
    }

    public int getStartState() {
        return 1;
    }


    /**
     * Pointing the engine at this parser lets its reductions reach the buffers and counters that
     * are rewound below.
     */
    public void reset() throws Exception {

        engine.parser = this;

        tokenIndex = 0;
        tokenCount = lexer.countTokens();
        position = 0;

        buffer.clear();
        scratchBuffer.clear();
    }

    /**
     * The post-increment returns the current token and advances the cursor, with no check against
     * tokenCount here.
     */
    public ParseResult nextToken() throws Exception {
        return lexer.getToken(tokenIndex++);
    }

    protected SqlParser(FileOptions context) {
        this.context = context;
    }

    private SqlParser(int cachemode, String sqlText) {
        this.cachemode = cachemode;
        this.sqlText = sqlText;
    }

    /**
     * The context wins when present; with a null context, the cachemode passed to the private
     * constructor is returned.
     */
    protected int getFlags() {
        return context == null ? cachemode : context.cacheMode;
    }

    protected String getSqlText() {
        return context == null ? sqlText : context.tableName;
    }

    SqlLexer lexer = new SqlLexer();
    private FileOptions context;
    private int cachemode;
    private String sqlText = null;
    private int tokenIndex;
    int tokenCount;


    public void parse(String s) {
        lexer.setInput(new StringReader(s));
    }

    /**
     * Parses a standalone expression by wrapping it in a SELECT statement and
     * returning the first projected item.
     */
    public final static Object parseSelectExpression(int dialect, String expr, int cachemode, String sqlText)
            throws SQLException {
        try {
            SqlParser parser = new SqlParser(cachemode, sqlText);
            parser.lexer.mode = dialect;
            // Prefixing "SELECT " makes the expression the first projected item, so "a+1" is
            // parsed as "SELECT a+1".
            parser.parse("SELECT " + expr);
            CacheSlot cl = (CacheSlot) parser.runParser().value;
            QueryPlan plan = (QueryPlan) cl.buffer.get(0);
            return plan.operands.get(0);
        } catch (Exception x) {
            // A SQLException is chained behind a new one, while other exceptions have their
            // message appended instead; both use the same code.
            SQLException nx;
            if (x instanceof SQLException) {
                nx = SQLState.SQLException("Can't parse " + expr + "", 270336);
                nx.setNextException((SQLException) x);
            } else {
                nx = SQLState.SQLException("Can't parse " + expr + "" + x.getMessage(), 270336);
            }
            throw nx;
        }
    }


    ObjectList buffer = new ObjectList(5);
    ObjectList scratchBuffer = new ObjectList(5);
    int position;
}
