package com.valsalia.parse;

import com.valsalia.global.ObjectStack;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The table-driven LR parser the SQL parser extends (missing from the first commit, written from
 * SqlEvaluator, which supplies the tables, the scanner and the actions, and from the actions, which
 * end the parse through doneParsing). The primary table holds each rule's left side and length,
 * the secondary table each state's actions (pairs of symbol and action, closed by -1 and the
 * default action: above zero shift to state action-1, below zero reduce by rule -action-1, zero an
 * error), the tertiary table each state's gotos (pairs of nonterminal and state, closed by -1 and
 * the default state). A state the tables don't hold is a syntax error.
 */
public abstract class LRParser {
    protected ObjectStack stack = new ObjectStack();
    private boolean done;

    public abstract short[][] getPrimaryTable();

    public abstract short[][] getSecondaryTable();

    public abstract short[][] getTertiaryTable();

    /** Creates the object that runs the rules' actions. */
    protected abstract void createEngine();

    /** Runs the action of rule actionNumber; top is the stack index of the rule's last symbol. */
    public abstract Symbol openCursor(int actionNumber, LRParser parser, ObjectStack stack, int top)
            throws SQLException;

    /** The start state. */
    public abstract int getAutoCommitMode();

    /** The start rule. */
    public abstract int getTransactionLevel();

    /** The end-of-input symbol. */
    public abstract int getHoldability();

    /** The error symbol. */
    public abstract int getResultType();

    /** Prepares the scanner and the actions before a parse. */
    public abstract void initialize() throws SQLException;

    /** The next symbol of the input. */
    public abstract Symbol nextResult() throws SQLException;

    public void doneParsing() {
        done = true;
    }

    /** Parses the input and returns the symbol of the start rule. */
    public Symbol parse() throws SQLException {
        short[][] rules = getPrimaryTable();
        short[][] actions = getSecondaryTable();
        short[][] gotos = getTertiaryTable();
        createEngine();
        initialize();
        stack.clear();
        Symbol start = new Symbol(0, null);
        start.state = getAutoCommitMode();
        stack.push(start);
        done = false;
        Symbol result = null;
        Symbol lookahead = nextResult();
        while (!done) {
            int state = ((Symbol) stack.peek()).state;
            int act = lookup(actions, state, lookahead.code);
            if (act > 0) {
                lookahead.state = act - 1;
                stack.push(lookahead);
                lookahead = nextResult();
            } else if (act < 0) {
                int rule = -act - 1;
                result = openCursor(rule, this, stack, stack.size() - 1);
                for (int i = rules[rule][1]; i > 0; i--)
                    stack.pop();
                result.code = rules[rule][0];
                result.state = lookup(gotos, ((Symbol) stack.peek()).state, result.code);
                stack.push(result);
            } else {
                throw SQLState.SQLException("Syntax Error: unexpected symbol " + lookahead.code
                        + (lookahead.value == null ? "" : " (" + lookahead.value + ")") + ".", 270336);
            }
        }
        return result;
    }

    private static int lookup(short[][] table, int state, int code) {
        if (state < 0 || state >= table.length)
            return 0;
        short[] row = table[state];
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == code || row[i] == -1)
                return row[i + 1];
        }
        return 0;
    }
}
