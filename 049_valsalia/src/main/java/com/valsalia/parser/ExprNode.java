package com.valsalia.parser;

import com.valsalia.global.ValueStack;

import java.sql.SQLException;

/**
 * The table-driven LR parser that SqlParser extends and whose actions SqlActionBuilder runs (it
 * names it ParseContext there), written from the two. The subclass gives the production table
 * (per production its left-hand symbol and right-hand length), the action table (per state the
 * pairs of symbol and action, the default under -1: k > 0 shifts to state k - 1, k < 0 reduces
 * by production -k - 1, 0 is an error) and the reduce table (per state the pairs of symbol and
 * state to go to, the default under -1), in the order of these methods: the start state, the
 * start production, the end symbol and the error symbol. Parsing ends when the start production
 * is reduced.
 */
public abstract class ExprNode {
    public abstract short[][] getTokenTable();

    public abstract short[][] getActionTable();

    public abstract short[][] getReduceTable();

    /** Makes the object that runs the actions. */
    protected abstract void initEngine();

    /** Runs the action of production; top is the stack index of its last right-hand symbol. */
    public abstract ParseResult parseStatement(int production, ExprNode parser, ValueStack stack, int top)
            throws Exception;

    /** The start state. */
    public abstract int getCaseMode();

    /** The start production. */
    public abstract int getDialect();

    /** The symbol at the end of the input. */
    public abstract int getByteMode();

    /** The error symbol. */
    public abstract int getStartState();

    /** Readies the actions and the tokens for a new parse. */
    public abstract void reset() throws Exception;

    public abstract ParseResult nextToken() throws Exception;

    private static short[] row(short[][] table, int state, String name) throws SQLException {
        if (state < 0 || state >= table.length)
            throw new SQLException("Can't parse: the " + name + " of the SQL grammar has no state " + state
                    + (table.length == 0 ? "; the SQL grammar tables of this release are empty" : ""));
        return table[state];
    }

    private static int lookup(short[] row, int symbol) {
        for (int i = 0; i + 1 < row.length; i += 2)
            if (row[i] == symbol || row[i] == -1)
                return row[i + 1];
        return 0;
    }

    /** Parses the input and gives the symbol the start production built. */
    public ParseResult runParser() throws Exception {
        short[][] productions = getTokenTable();
        short[][] actions = getActionTable();
        short[][] gotos = getReduceTable();
        initEngine();
        reset();
        ValueStack stack = new ValueStack();
        int[] states = new int[16];
        stack.push(new ParseResult(0, null));
        states[0] = getCaseMode();
        ParseResult token = null;
        while (true) {
            int top = stack.size() - 1;
            if (token == null)
                token = nextToken();
            int action = lookup(row(actions, states[top], "action table"), token.kind);
            if (action > 0) {
                stack.push(token);
                token = null;
                if (top + 1 == states.length)
                    states = java.util.Arrays.copyOf(states, states.length * 2);
                states[top + 1] = action - 1;
            } else if (action < 0) {
                int production = -action - 1;
                if (production >= productions.length || productions[production].length < 2)
                    throw new SQLException("Can't parse: the SQL grammar has no production " + production);
                ParseResult result = parseStatement(production, this, stack, top);
                if (production == getDialect())
                    return result;
                for (int i = 0; i < productions[production][1]; i++)
                    stack.pop();
                top = stack.size() - 1;
                stack.push(result);
                if (top + 1 == states.length)
                    states = java.util.Arrays.copyOf(states, states.length * 2);
                states[top + 1] = lookup(row(gotos, states[top], "reduce table"), productions[production][0]);
            } else {
                throw new SQLException("Syntax error at " + token.value
                        + (token.kind == getByteMode() ? ": unexpected end of the statement" : ""));
            }
        }
    }
}
