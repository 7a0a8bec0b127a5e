package com.dorlafen.parser;

import com.dorlafen.global.ObjectStack;

/**
 * A table-driven LR parser. A subclass gives its tables and actions:
 * <ul>
 * <li>rule sizes: for each rule, its left-hand symbol and the length of its right-hand side;</li>
 * <li>parse actions: for each state, pairs of terminal and action, ended by a pair keyed -1 that
 * gives the default action; an action k &gt; 0 shifts to state k - 1, k &lt; 0 reduces by rule
 * -k - 1, and 0 is a syntax error;</li>
 * <li>the goto table: for each state, pairs of nonterminal and next state, ended by -1.</li>
 * </ul>
 * Reducing the accepting rule calls finishParsing, which ends parse with that rule's symbol.
 */
public abstract class LRParser {
    private boolean done;

    public abstract short[][] getRuleSizes();

    public abstract short[][] getParseActions();

    public abstract short[][] getGotoTable();

    protected abstract void initActions();

    public abstract Symbol reduce(int ruleNumber, LRParser parser, ObjectStack stack, int index) throws Exception;

    public abstract int getStartState();

    public abstract int getEofState();

    public abstract int getErrorState();

    public abstract int getAcceptState();

    public abstract void bindActions() throws Exception;

    public abstract Symbol nextToken() throws Exception;

    public void finishParsing() {
        done = true;
    }

    private static int lookup(short[] row, int symbol) {
        for (int i = 0; i + 1 < row.length; i += 2)
            if (row[i] == symbol || row[i] == -1)
                return row[i + 1];
        return 0;
    }

    /** Parses the tokens nextToken gives and returns the symbol of the accepting rule. */
    public Symbol parse() throws Exception {
        initActions();
        bindActions();
        done = false;
        ObjectStack stack = new ObjectStack();
        Symbol start = new Symbol(0);
        start.parseState = getStartState();
        stack.push(start);
        Symbol lookahead = nextToken();
        while (true) {
            int state = ((Symbol) stack.peek()).parseState;
            int action = lookup(getParseActions()[state], lookahead.sym);
            if (action > 0) {
                lookahead.parseState = action - 1;
                stack.push(lookahead);
                lookahead = nextToken();
            } else if (action < 0) {
                int rule = -action - 1;
                Symbol lhs = reduce(rule, this, stack, stack.size() - 1);
                if (done)
                    return lhs;
                stack.discard(getRuleSizes()[rule][1]);
                lhs.parseState = lookup(getGotoTable()[((Symbol) stack.peek()).parseState], getRuleSizes()[rule][0]);
                stack.push(lhs);
            } else {
                throw new Exception("Syntax error at " + (lookahead.value == null ? "symbol " + lookahead.sym : lookahead.value));
            }
        }
    }
}
