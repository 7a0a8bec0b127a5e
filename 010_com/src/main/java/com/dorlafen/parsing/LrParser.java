package com.dorlafen.parsing;

import com.dorlafen.global.ObjectStack;

/**
 * A table-driven LR parser. A row of the action table holds pairs of a symbol and an action, a
 * pair with symbol -1 giving the default action: an action above 0 shifts to state action - 1,
 * one below 0 reduces by production -action - 1, and 0 is a syntax error. A row of the reduce
 * table holds pairs of a non-terminal and the state to go to. A row of the production table holds
 * the left-hand symbol and the length of the right-hand side.
 */
public abstract class LrParser {
    private boolean done;
    protected ObjectStack stack = new ObjectStack();

    protected LrParser() {
    }

    public abstract short[][] getProductionTable();

    public abstract short[][] getActionTable();

    public abstract short[][] getReduceTable();

    protected abstract void initActions() throws Exception;

    /** Runs the action of production ACTION; the right-hand symbols are on STACK up to TOP. */
    public abstract ParseSymbol doAction(int action, LrParser parser, ObjectStack stack, int top) throws Exception;

    public abstract int getStartState();

    public abstract int getStartProduction();

    public abstract int getEofSymbol();

    public abstract int getErrorSymbol();

    /** Runs before the first token is read. */
    public void userInit() throws Exception {
    }

    /** The next token. */
    public abstract ParseSymbol scan() throws Exception;

    /** Called by the action of the start production: the parse ends after it. */
    public void doneParsing() {
        done = true;
    }

    private static short lookup(short[] row, int key) {
        int i = 0;
        for (; i + 1 < row.length; i += 2) {
            if (row[i] == key) {
                return row[i + 1];
            }
            if (row[i] == -1) {
                break;
            }
        }
        return i + 1 < row.length ? row[i + 1] : 0;
    }

    /** Parses the input that scan gives and returns the start symbol. */
    public ParseSymbol runParser() throws Exception {
        short[][] actions = getActionTable();
        short[][] gotos = getReduceTable();
        short[][] productions = getProductionTable();
        done = false;
        stack.clear();
        initActions();
        userInit();
        ParseSymbol start = new ParseSymbol(0);
        start.state = getStartState();
        stack.push(start);
        ParseSymbol lookahead = scan();
        while (true) {
            ParseSymbol top = (ParseSymbol) stack.peek();
            if (top.state < 0 || top.state >= actions.length) {
                throw new Exception("Syntax error: no parser state " + top.state);
            }
            int act = lookup(actions[top.state], lookahead.sym);
            if (act > 0) {
                lookahead.state = act - 1;
                stack.push(lookahead);
                lookahead = scan();
            } else if (act < 0) {
                int prod = -act - 1;
                ParseSymbol lhs = doAction(prod, this, stack, stack.getSize() - 1);
                for (int i = productions[prod][1]; i > 0; i--) {
                    stack.pop();
                }
                if (done) {
                    return lhs;
                }
                top = (ParseSymbol) stack.peek();
                lhs.state = lookup(gotos[top.state], productions[prod][0]);
                stack.push(lhs);
            } else {
                throw new Exception("Syntax error at " + (lookahead.value == null ? "symbol #" + lookahead.sym : "'" + lookahead.value + "'"));
            }
        }
    }
}
