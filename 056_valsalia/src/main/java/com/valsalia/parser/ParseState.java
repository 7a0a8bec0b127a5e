package com.valsalia.parser;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ValueStack;

import java.sql.SQLException;

/**
 * A table-driven LR parser. A subclass gives the three tables, the actions run on each reduction
 * (createCursor) and the tokens (openResultSet); parse() shifts tokens and reduces by the tables
 * until the start production's action accepts (get).
 * <p>
 * Tables: A holds, per production, its left-hand symbol and the length of its right-hand side;
 * B (actions) and C (gotos) hold a row per state of symbol/value pairs, -1 standing for any other
 * symbol. An action n &gt; 0 shifts to state n-1, n &lt; 0 reduces by production -n-1, 0 is a
 * syntax error. A parser whose tables are empty stops before its first token.
 */
public abstract class ParseState {

    protected final ValueStack stack = new ValueStack();
    private boolean accepted;

    public abstract short[][] getTableA();

    public abstract short[][] getTableB();

    public abstract short[][] getTableC();

    /** Creates the object whose cases the reductions are. */
    protected abstract void initParser();

    /** Runs the action of a production; top is the index of the stack's top symbol. */
    public abstract ParseValue createCursor(int production, ParseState ps, ValueStack stack, int top) throws SQLException;

    /** The next token of the input. */
    public abstract ParseValue openResultSet() throws SQLException;

    /** Called by the action of the start production: the parse is complete. */
    public void get() {
        accepted = true;
    }

    public ParseValue parse() throws SQLException {
        short[][] rules = getTableA();
        short[][] actions = getTableB();
        short[][] gotos = getTableC();
        if (rules.length == 0 || actions.length == 0 || gotos.length == 0) {
            throw ErrorFactory.create("The grammar tables of this parser are empty in this release, so nothing can be parsed.", 270336);
        }
        initParser();
        accepted = false;
        stack.clear();
        stack.push(new ParseValue(0, null));
        ParseValue token = openResultSet();
        ParseValue lhs = null;
        while (!accepted) {
            ParseValue top = (ParseValue) stack.peek();
            int act = lookup(actions, top.state, token.type);
            if (act > 0) {
                token.state = act - 1;
                stack.push(token);
                token = openResultSet();
            } else if (act < 0) {
                int rule = -act - 1;
                lhs = createCursor(rule, this, stack, stack.size() - 1);
                for (int i = rules[rule][1]; i > 0; i--) {
                    stack.pop();
                }
                if (accepted) {
                    break;
                }
                if (lhs == null) {
                    lhs = new ParseValue(rules[rule][0], null);
                }
                lhs.state = lookup(gotos, ((ParseValue) stack.peek()).state, rules[rule][0]);
                stack.push(lhs);
            } else {
                throw ErrorFactory.create("Syntax error at " + token, 270336);
            }
        }
        return lhs;
    }

    /** The value of the row's pair for the symbol, or of its -1 pair; 0 when there is neither. */
    private static int lookup(short[][] table, int state, int symbol) {
        if (state < 0 || state >= table.length) {
            return 0;
        }
        short[] row = table[state];
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == symbol || row[i] == -1) {
                return row[i + 1];
            }
        }
        return 0;
    }
}
