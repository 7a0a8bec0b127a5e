package com.valsalia.parse;

import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * The table-driven LR parsing loop (in no file; TableParser was its name in SqlParser), written
 * from SqlParser, which extends it, and ParserActions, whose actions it runs. The subclass gives the
 * production table (per production its left-hand symbol and right-hand length), the action table
 * (per state the pairs of symbol and action, the default under -1: k > 0 shifts to state k - 1,
 * k < 0 reduces by production -k - 1, 0 is an error) and the goto table (per state the pairs of
 * symbol and state, the default under -1), its start state, start production, end and error
 * symbols, the tokens, and the action of each reduction. The start production's action calls
 * finish.
 */
public abstract class ParseState
{
    private boolean finished;

    /** The production table. */
    public abstract short[][] getKeywordTable();

    /** The action table. */
    public abstract short[][] getOperatorTable();

    /** The goto table. */
    public abstract short[][] getFunctionTable();

    /** Makes the object that runs the actions. */
    protected abstract void createEngine();

    /** Runs the action of a reduction; top is the stack index of its last right-hand symbol. */
    public abstract ParseItem parse(int action, ParseState parser, ObjectArrayList stack, int top)
            throws Exception;

    /** The start state. */
    public abstract int getCaseSensitivity();

    /** The start production. */
    public abstract int getStartRule();

    /** The symbol at the end of the input. */
    public abstract int getEscapeMode();

    /** The error symbol. */
    public abstract int getErrorSymbol();

    /** Readies the actions and the tokens for a new parse. */
    public abstract void reset() throws Exception;

    public abstract ParseItem nextToken() throws Exception;

    /** The input is accepted. */
    public void finish()
    {
        finished = true;
    }

    private static short[] row(short[][] table, int state, String name) throws SQLException
    {
        if (state < 0 || state >= table.length)
            throw new SQLException("Can't parse: the " + name + " of the SQL grammar has no state "
                    + state + (table.length == 0
                            ? "; the SQL grammar tables of this driver release are empty" : ""));
        return table[state];
    }

    private static int lookup(short[] row, int symbol)
    {
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == symbol || row[i] == -1)
                return row[i + 1];
        }
        return 0;
    }

    /** Parses the input and gives the symbol of the start production. */
    public ParseItem parseInput() throws Exception
    {
        short[][] productions = getKeywordTable();
        short[][] actions = getOperatorTable();
        short[][] gotos = getFunctionTable();
        createEngine();
        reset();
        ObjectArrayList stack = new ObjectArrayList();
        ParseItem start = new ParseItem(0, null);
        start.state = getCaseSensitivity();
        stack.add(start);
        finished = false;
        ParseItem token = null;
        ParseItem result = null;
        while (!finished) {
            short[] row = row(actions, ((ParseItem) stack.get2(stack.size() - 1)).state, "action table");
            if (token == null)
                token = nextToken();
            int action = lookup(row, token.type);
            if (action > 0) {
                token.state = action - 1;
                stack.add(token);
                token = null;
            } else if (action < 0) {
                int production = -action - 1;
                if (production >= productions.length || productions[production].length < 2)
                    throw new SQLException("Can't parse: the SQL grammar has no production " + production);
                result = parse(production, this, stack, stack.size() - 1);
                for (int i = 0; i < productions[production][1]; i++)
                    stack.removeAt(stack.size() - 1);
                int top = ((ParseItem) stack.get2(stack.size() - 1)).state;
                result.state = lookup(row(gotos, top, "goto table"), productions[production][0]);
                stack.add(result);
            } else {
                throw new SQLException("Syntax error at " + token.value
                        + (token.type == getEscapeMode() ? ": unexpected end of the statement" : ""));
            }
        }
        return result;
    }
}
