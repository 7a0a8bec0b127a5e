package com.dorlafen.parser;

import com.dorlafen.global.ParseStack;

/**
 * A table-driven LR parser. A subclass gives the three tables, the actions run on each
 * reduction and the tokens; parse() shifts tokens and reduces by the tables until an action
 * accepts.
 * <p>
 * Tables: the rule table holds, per production, its left-hand symbol and the length of its
 * right-hand side. The action and goto tables hold a row per state of symbol/value pairs, with -1
 * standing for any other symbol; an action value n &gt; 0 shifts to state n-1, n &lt; 0 reduces by
 * production -n-1, 0 is a syntax error. A parser whose tables are empty stops before its first
 * token.
 */
public abstract class ParseState {
    /** Error code of a parse that failed on the input or on empty tables. */
    public static final int PARSE_ERROR = 172032;

    protected final ParseStack stack = new ParseStack(64);
    private boolean done;

    public abstract short[][] getRuleTable();

    public abstract short[][] getActionTable();

    public abstract short[][] getGotoTable();

    /** Creates the object whose cases the actions are. */
    protected abstract void initActions() throws Exception;

    /** Runs the action of a production; top is the index of the stack's top symbol. */
    public abstract ParseItem performAction(int action, ParseState parser, ParseStack stack, int top) throws Exception;

    public abstract int getInitialState();

    public abstract int getStartProduction();

    public abstract int getEofSymbol();

    public abstract int getErrorSymbol();

    /** The next token of the input. */
    public abstract ParseItem nextToken() throws Exception;

    /** Prepares the subclass for a new parse; nothing by default. */
    public void initParser() throws Exception {
    }

    /** Called by the action of the start production: the parse is complete. */
    public void accept() {
        done = true;
    }

    public void doneParsing() {
        accept();
    }

    public ParseItem runParser() throws Exception {
        return parse();
    }

    public ParseItem parse() throws Exception {
        short[][] rules = getRuleTable();
        short[][] actions = getActionTable();
        short[][] gotos = getGotoTable();
        if (rules.length == 0 || actions.length == 0 || gotos.length == 0) {
            throw new java.sql.SQLException("the grammar tables of this parser are empty in this driver release, so nothing can be parsed",
                    null, PARSE_ERROR);
        }
        initActions();
        initParser();
        done = false;
        stack.clear();
        ParseItem bottom = new ParseItem(0);
        bottom.parseState = getInitialState();
        stack.push(bottom);
        ParseItem token = nextToken();
        ParseItem lhs = null;
        while (!done) {
            ParseItem top = (ParseItem) stack.peek();
            int act = lookup(actions, top.parseState, token.sym);
            if (act > 0) {
                token.parseState = act - 1;
                stack.push(token);
                token = nextToken();
            } else if (act < 0) {
                int rule = -act - 1;
                lhs = performAction(rule, this, stack, stack.size() - 1);
                int lhsSym = rules[rule][0];
                for (int i = rules[rule][1]; i > 0; i--) {
                    stack.pop();
                }
                if (done) {
                    break;
                }
                int state = lookup(gotos, ((ParseItem) stack.peek()).parseState, lhsSym);
                if (lhs == null) {
                    lhs = new ParseItem(lhsSym);
                }
                lhs.parseState = state;
                stack.push(lhs);
            } else {
                throw new java.sql.SQLException("Syntax error at " + token + (token.left >= 0 ? " (position " + token.left + ")" : ""),
                        null, PARSE_ERROR);
            }
        }
        return lhs;
    }

    /** The value of the row's pair for the symbol, or of its -1 pair; 0 when there is neither. */
    private static int lookup(short[][] table, int state, int sym) {
        if (state < 0 || state >= table.length) {
            return 0;
        }
        short[] row = table[state];
        for (int i = 0; i + 1 < row.length; i += 2) {
            if (row[i] == sym || row[i] == -1) {
                return row[i + 1];
            }
        }
        return 0;
    }
}
