package com.valsalia.parser;

import com.valsalia.collect.ObjectList;

import java.sql.SQLException;

/**
 * A table-driven LR parser. The grammar is three tables: the productions (each row the symbol a
 * production makes and the length of its right side), the actions (per state, pairs of a token and
 * an action: a shift to state n is n+1, a reduce by production n is -(n+1), 0 is an error) and the
 * gotos (per state, pairs of a symbol and the state to go to). A subclass gives the tables, the
 * tokens (nextStatement) and the reduce actions (parse).
 */
public abstract class LrParser {
    /** Token 0 ends the input, token 1 is the error token. */
    protected static final int EOF = 0;

    public abstract short[][] getTokenTable();

    public abstract short[][] getOperatorTable();

    public abstract short[][] getFunctionTable();

    /** Reduces by production action; the production's symbols are the top of the stack, its last at tos. */
    public abstract Holder parse(int action, LrParser parser, ObjectList stack, int tos) throws Exception;

    public abstract int getMode();

    public abstract int getKind();

    public abstract int getVersion();

    public abstract int getDialect();

    public abstract void reset() throws Exception;

    /** The next token, a Holder whose sym is 0 at the end of the input. */
    public abstract Holder nextStatement() throws Exception;

    private boolean done;

    /** Marks the parse finished, as the start production's action does: parseInput returns its result. */
    public void doneParsing() {
        done = true;
    }

    protected int getErrorCode() {
        return 0x42000;
    }

    protected String getErrorText() {
        return null;
    }

    private static short lookup(short[] row, int key, short dflt) {
        if (row == null)
            return dflt;
        for (int i = 0; i + 1 < row.length; i += 2)
            if (row[i] == key || row[i] == -1)
                return row[i + 1];
        return dflt;
    }

    /** Runs the parse over the whole input and gives the symbol of the start production. */
    public Holder parseInput() throws Exception {
        short[][] productions = getTokenTable();
        short[][] actions = getOperatorTable();
        short[][] gotos = getFunctionTable();
        if (actions == null || actions.length == 0 || actions[0] == null || actions[0].length == 0)
            throw new SQLException("Can't parse: the SQL grammar tables of this driver release are empty",
                    "42000", getErrorCode());
        reset();
        done = false;
        ObjectList stack = new ObjectList(32);
        stack.add(new Holder(0, null));
        int state = 0;
        Holder token = nextStatement();
        for (;;) {
            short action = lookup(actions[state], token.sym, (short) 0);
            if (action > 0) {
                token.intValue = token.intValue == 0 ? token.sym : token.intValue;
                Holder shifted = token;
                shifted.flags = action - 1;
                stack.add(shifted);
                state = action - 1;
                token = nextStatement();
            } else if (action < 0) {
                int production = -action - 1;
                int lhs = productions[production][0];
                int length = productions[production][1];
                Holder result = parse(production, this, stack, stack.size() - 1);
                for (int i = 0; i < length; i++)
                    stack.pop();
                Holder top = (Holder) stack.get(stack.size() - 1);
                state = top.flags;
                if (done || result.sym == 0 && length == 1 && token.sym == EOF && stack.size() == 1)
                    return result;
                state = lookup(gotos[state], lhs, (short) -1);
                if (state < 0)
                    return result;
                result.flags = state;
                stack.add(result);
            } else {
                String text = getErrorText();
                throw new SQLException("Syntax error at " + token + (text == null ? "" : ": " + text), "42000",
                        getErrorCode());
            }
        }
    }
}
