/*
 * Evaluates a standalone SQL expression as an LR parse whose result is one value. evaluate
 * prefixes the text with '?' and loads it into a SqlParser scanner. parse() pulls tokens from that
 * scanner through nextToken and hands each reduction to a ParseActions object. The ParseActions
 * object is created in prepare and must exist before beforeParse or reduce touch it.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.parser.LRParser;
import com.valsalia.parser.ParseNode;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.CharArrays;
import com.valsalia.util.ObjectStack;

import java.sql.SQLException;

public class ExpressionEvaluator extends LRParser {

    protected static final short[][] nullTypes = CharArrays.toShortTable("");
    protected static final short[][] voidTypes = CharArrays.toShortTable("");
    protected static final short[][] gotoTypes = CharArrays.toShortTable("");

    /**
     * Each call replaces the reduction state, so nothing carries over from an earlier parse.
     */
    protected void prepare() {
        state = new ParseActions();
    }

    protected ParseActions state;

    public short[][] getRuleInfo() {
        return nullTypes;
    }

    public short[][] getActionTable() {
        return voidTypes;
    }

    public short[][] getGotoTable() {
        return gotoTypes;
    }

    /**
     * Forwards every rule reduction to the ParseActions built in prepare, which builds the result
     * nodes.
     */
    public ParseNode reduce(int ruleNumber, LRParser par, ObjectStack stack, int top) throws SQLException {
        return state.reduce(ruleNumber, par, stack, top);
    }

    public int getStartState() {
        return 0;
    }

    public int getAcceptRule() {
        return 1;
    }

    public int getEofSymbol() {
        return 0;
    }

    public int getToken() {
        return 1;
    }

    /**
     * Resets nesting depth and gives fresh branch and alias stacks, and passes the default schema
     * and scanner field index into the reduction state.
     */
    public void beforeParse() throws SQLException {
        state.defaultSchema = sqlText;
        state.fieldIndex = parser.getFieldIndex();
        state.depth = 0;
        state.branchStack = new ArrayObjectList(5);
        state.aliasStack = new ArrayObjectList(5);
    }

    public ParseNode nextToken() throws SQLException {
        return parser.scanToken();
    }

    SqlParser parser = new SqlParser();

    /**
     * Holds the default schema given to loadSql, not the SQL text.
     */
    String sqlText = null;

    public void loadSql(char[] sql, String defaultSchema) {
        this.sqlText = defaultSchema;
        parser.setSource(sql);
    }

    public static final Object evaluate(char[] sql, String defaultSchema) throws SQLException {
        try {
            // prepend '?' to the expression text
            char[] sql2 = new char[sql.length + 1];
            sql2[0] = '?';
            System.arraycopy(sql, 0, sql2, 1, sql.length);
            ExpressionEvaluator instance = new ExpressionEvaluator();
            instance.loadSql(sql2, defaultSchema);
            instance.parser.scanMode = 1;
            // The parse result's first query entry is an ObjectValue whose value is the evaluated
            // expression.
            return ((ObjectValue) ((ParseResult) instance.parse().value).queries.get(0)).value;
        } catch (SQLException s) {
            // Any failure is rethrown with the original expression text as its message, and the
            // underlying exception is chained behind it.
            SQLException t = SQLState.SQLException(new StringBuffer().append("").append(new String(sql))
                    .append("").toString(), 270336);
            t.setNextException(s);
            throw t;
        }
    }

}
