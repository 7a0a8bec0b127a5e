package com.valsalia.cursor;

import com.valsalia.global.ObjectStack;

import java.sql.SQLException;

/**
 * The table-driven LR parsing loop. A subclass gives the tables and the start settings: the
 * production table holds {left-hand symbol, right-hand length} per production, the action table
 * per state the pairs {symbol, action} ending with the default action under -1 (an action k > 0
 * shifts to state k - 1, k < 0 reduces by production -k - 1, 0 is an error), and the goto table
 * per state the pairs {symbol, state} ending with the default under -1. The subclass also scans
 * the tokens and runs the semantic action of each reduction.
 */
public abstract class LrParser {
    private ObjectStack stack;
    private boolean accepted;

    /** The production table. */
    public abstract short[][] getNullTypes();

    /** The action table. */
    public abstract short[][] getVoidTypes();

    /** The goto table. */
    public abstract short[][] getGotoTypes();

    /** Sets up the object that runs the semantic actions. */
    protected abstract void initDelegate();

    /** Runs the semantic action of a reduction and gives the symbol it produces. */
    public abstract ParseResult prepare(int action, LrParser parser, ObjectStack stack, int top) throws SQLException;

    /** The start state. */
    public abstract int getMaxRows();

    /** The start production. */
    public abstract int getFetchSize();

    /** The symbol code of the end of input. */
    public abstract int getQueryTimeout();

    /** The symbol code of an error. */
    public abstract int getResultType();

    /** Readies the semantic actions for a new parse. */
    public abstract void reset() throws SQLException;

    /** The next token of the input. */
    public abstract ParseResult getResultSet() throws SQLException;

    /** Called by the action of the start production: the input is accepted. */
    public void accept() {
        accepted = true;
    }

    private static short lookup(short[][] table, int state, int symbol, String what) throws SQLException {
        if (state < 0 || state >= table.length) {
            throw new SQLException("Can't parse: the " + what + " of the SQL grammar has no state " + state
                    + (table.length == 0 ? "; the SQL grammar tables of this driver release are empty" : ""));
        }
        short[] row = table[state];
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == symbol || row[i] == -1) {
                return row[i + 1];
            }
        }
        return 0;
    }

    /** Parses the input and gives the symbol of the start production. */
    public ParseResult parse() throws SQLException {
        short[][] productions = getNullTypes();
        short[][] actions = getVoidTypes();
        short[][] gotos = getGotoTypes();
        initDelegate();
        reset();
        stack = new ObjectStack();
        ParseResult start = new ParseResult(0);
        start.state = getMaxRows();
        stack.push(start);
        accepted = false;
        ParseResult token = getResultSet();
        ParseResult result = null;
        while (!accepted) {
            int state = ((ParseResult) stack.peek()).state;
            int action = lookup(actions, state, token.code, "action table");
            if (action > 0) {
                token.state = action - 1;
                stack.push(token);
                token = getResultSet();
            } else if (action < 0) {
                int production = -action - 1;
                if (production >= productions.length || productions[production].length < 2) {
                    throw new SQLException("Can't parse: the SQL grammar has no production " + production);
                }
                int length = productions[production][1];
                result = prepare(production, this, stack, stack.size() - 1);
                for (int i = 0; i < length; i++) {
                    stack.pop();
                }
                int top = ((ParseResult) stack.peek()).state;
                result.state = lookup(gotos, top, productions[production][0], "goto table");
                stack.push(result);
            } else {
                throw new SQLException("Syntax error at " + token
                        + (token.code == getQueryTimeout() ? ": unexpected end of the statement" : ""));
            }
        }
        return result;
    }
}
