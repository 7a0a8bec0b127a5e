package com.valsalia.parser;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectStack;

/**
 * The table-driven LR parser the SQL parser extends. Its three tables come from the subclass: per
 * production its left-hand symbol and length (getKeywords), per state pairs of symbol and action
 * ending in a default pair of symbol -1 (getDataTypes: k > 0 shifts to state k - 1, k < 0 reduces
 * production -k - 1, 0 is an error), and per state pairs of symbol and the state to go to after a
 * reduce (getOperators). getDefaultFlags is the start state; the reduce actions run through
 * createCursor, and the start production's action calls accept.
 */
public abstract class ParserBase {
    private boolean accepted;

    public abstract short[][] getKeywords();

    public abstract short[][] getDataTypes();

    public abstract short[][] getOperators();

    protected abstract void initExecutor();

    public abstract ParseEntry createCursor(int action, ParserBase parser, ObjectStack stack, int top) throws Exception;

    public abstract int getDefaultFlags();

    /** Called before the first token is read. */
    public void reset() throws Exception {
    }

    /** The next token; its code is the symbol the tables know it by. */
    public abstract ParseEntry nextRow() throws Exception;

    /** Ends the parse once the current reduction is done. */
    public void accept() {
        accepted = true;
    }

    private static int lookup(short[][] table, int state, int symbol) {
        if (state < 0 || state >= table.length)
            return 0;
        short[] row = table[state];
        for (int i = 0; i + 1 < row.length; i += 2)
            if (row[i] == symbol || row[i] == -1)
                return row[i + 1];
        return 0;
    }

    public ParseEntry parse() throws Exception {
        initExecutor();
        accepted = false;
        ObjectStack stack = new ObjectStack();
        ParseEntry bottom = new ParseEntry(0, null);
        bottom.state = getDefaultFlags();
        stack.add(bottom);
        reset();
        ParseEntry token = nextRow();
        while (true) {
            int state = ((ParseEntry) stack.get(stack.size() - 1)).state;
            int action = lookup(getDataTypes(), state, token.code);
            if (action > 0) {
                token.state = action - 1;
                stack.add(token);
                token = nextRow();
            } else if (action < 0) {
                int production = -action - 1;
                ParseEntry result = createCursor(production, this, stack, stack.size() - 1);
                short[] rule = getKeywords()[production];
                for (int i = 0; i < rule[1]; i++)
                    stack.pop();
                if (accepted)
                    return result;
                result.state = lookup(getOperators(), ((ParseEntry) stack.get(stack.size() - 1)).state, rule[0]);
                stack.add(result);
            } else {
                throw ErrorFactory.create("Syntax error at position " + token.start + ": the parser has no action for "
                        + (token.value == null ? "symbol " + token.code : String.valueOf(token.value)), 0x42000);
            }
        }
    }
}
