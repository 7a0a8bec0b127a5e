package com.valsalia.sql;

import com.valsalia.parse.LRParser;
import com.valsalia.parse.ParseSymbol;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The SQL parser: LRParser driven by the grammar tables of this driver release, with
 * ParserActions run on each reduction. This release holds no grammar tables, and so no numbering
 * of the tokens that a scanner would hand to them: parse() stops at the first token.
 */
public class Parser extends LRParser {
    private static final short[][] NO_TABLE = new short[0][];

    ParserActions actionObject;

    private String text;

    public Parser(String text, String encoding) {
        this.text = text;
    }

    /**
     * Parses an index key or FOR expression and returns the expression it holds.
     */
    public static Object parseExpression(String expression, String encoding) throws SQLException {
        Parser parser = new Parser(expression, encoding);
        try {
            parser.parse();
        } catch (Exception ex) {
            throw new SQLException("Can't parse " + expression + ": " + ex.getMessage(),
                                   "Syntax error or access violation", 270337);
        }
        ArrayList actions = parser.actionObject.getActions();
        return actions.size() > 0 ? actions.get(0) : null;
    }

    protected short[][] getActionTable() {
        return NO_TABLE;
    }

    protected short[][] getProductionTable() {
        return NO_TABLE;
    }

    protected short[][] getReduceTable() {
        return NO_TABLE;
    }

    protected void initParser() {
        actionObject = new ParserActions();
    }

    protected ParseSymbol doAction(int action, LRParser parser, Stack stack, int top) throws Exception {
        return actionObject.doAction(action, parser, stack, top);
    }

    public ParseSymbol scan() throws Exception {
        throw new Exception("the SQL grammar tables of this driver release are empty, so \"" + text + "\" can't be read");
    }

    protected int getEOFSymbolID() {
        return 0;
    }

    protected int getErrorSymbolID() {
        return 1;
    }

    protected int start_state() {
        return 0;
    }

    protected int start_production() {
        return 1;
    }
}
