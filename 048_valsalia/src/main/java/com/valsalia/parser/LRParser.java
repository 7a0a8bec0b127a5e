/*
 * Drives a table-driven LR parse in which subclasses supply the rule, action and goto tables, the
 * token stream and the reduce step. ParseNode.state carries the grammar symbol, and
 * ParseNode.reduction carries the parser state stored on the stack. parse shifts and reduces until
 * stop is called. On a syntax error, it pops to a state that can shift the token from getToken,
 * buffers a window of upcoming tokens, and dry-runs them on a StackCursor copy of the states. It
 * slides the window one token at a time until a dry run succeeds, then replays that window on the
 * real stack through parseRest. When recovery is impossible, parseError raises an SQLException.
 */
package com.valsalia.parser;

import com.valsalia.global.SQLState;
import com.valsalia.util.ObjectStack;

import java.sql.SQLException;

public abstract class LRParser {

    /**
     * Number of tokens in the recovery window that a dry run must get through.
     */
    private static final int LOOKAHEAD_SIZE = 4;

    private int lookaheadSize() {
        return LOOKAHEAD_SIZE;
    }

    private ObjectStack stack = new ObjectStack();
    private boolean stopped = false;
    private int stackDepth;
    private short[][] ruleInfo;
    private short[][] actionTable;
    private short[][] gotoTable;

    protected abstract short[][] getRuleInfo();

    protected abstract short[][] getActionTable();

    protected abstract short[][] getGotoTable();

    protected abstract int getStartState();

    protected abstract int getAcceptRule();

    protected abstract int getEofSymbol();

    protected abstract int getToken();

    public void stop() {
        stopped = true;
    }

    // Abstract methods
    // Returns next node from the token stream
    abstract public ParseNode nextToken() throws SQLException;

    // implement this to prepare for nextToken handling
    abstract protected void prepare() throws SQLException;

    // Returns the node that matches ruleNumber and where the parse stack
    // has length stackDepth
    abstract protected ParseNode reduce(int ruleNumber, LRParser parser,
            ObjectStack stack, int stackDepth) throws SQLException;

    protected void beforeParse() throws SQLException {
    }

    protected void parseError(String message, Object where) throws SQLException {
        stop();
        onError(message, where);
        if (where instanceof ParseNode) {
            ParseNode node = (ParseNode) where;
            if (node.value != null && node.value instanceof String) {
                message = new StringBuffer().append(
                        " Stopped parse at ").append(node.value).toString()
                        ;
            } else if (node.charPos != -1) {
                message = new StringBuffer().append(
                        " Stopped parse at character ").append(node.charPos)
                        .toString();
            }
        }

        // The thrown message keeps the original text only when where gives no String value and no
        // known charPos.
        throw SQLState.SQLException(new StringBuffer().append(
                "Failed to parse: ").append(message).toString(),
                172032);
    }

    // Called with location is token where error happened
    protected void onError(String message, Object where) {
    }

    public void reportSyntaxError(ParseNode where) {
        onError("Syntax error", where);
    }

    protected void abortParse(ParseNode where) throws SQLException {
        parseError("Can't continue parse.", where);
    }

    /**
     * Each action row is a flat list of (token, action) pairs: a positive action shifts to state
     * action-1, a negative one reduces rule -action-1, and zero is an error.
     */
    private final short lookupAction(int state, int token) {
        short[] entries = actionTable[state];
        // In short rows, a token of -1 acts as a wildcard default; the loop steps by two because
        // ip is also incremented inside it.
        if (entries.length < 20) {
            // Linear search for small tables
            for (int ip = 0; ip < entries.length; ip++) {
                short tokno = entries[ip++];
                if (tokno == token || tokno == -1)
                    return entries[ip];
            }
        } else {
            // Binary search for big tables
            int lo = 0;
            // Large rows hold sorted pairs followed by one trailing default action; for a 21-entry
            // row, hi is 9, which covers pairs 0 to 9, and entry 20 is the fallback.
            int hi = (entries.length - 1) / 2 - 1;
            while (lo <= hi) {
                int med = (lo + hi) / 2;
                if (token == entries[med * 2])
                    return entries[med * 2 + 1];
                else if (token > entries[med * 2])
                    lo = med + 1;
                else
                    hi = med - 1;
            }
            return entries[entries.length - 1];
        }
        return 0; // default error action
    }

    private final short lookupGoto(int state, int symbol) {
        short[] entries = gotoTable[state];
        // A state without a goto row yields -1, the same as a missing symbol.
        if (entries == null)
            return -1;
        // Linear search
        for (int ip = 0; ip < entries.length; ip++) {
            short tokno = entries[ip++];
            if (tokno == symbol || tokno == -1)
                return entries[ip];
        }
        return -1;
    }

    // Runs the parse; returns the node last reduced or left on top of the
    // stack after error recovery
    public ParseNode parse() throws SQLException {
        ParseNode result = null;

        {
            ruleInfo = getRuleInfo();
            actionTable = getActionTable();
            gotoTable = getGotoTable();

            prepare();
            beforeParse();

            current = nextToken();
            stack.clear();
            // The bottom node holds the start state in reduction; the rest of the loop reads only
            // the top node's reduction.
            stack.push(new ParseNode(0, getStartState()));
            stackDepth = 0;
            stopped = false;

            while (!stopped) {
                int action = this.lookupAction(((ParseNode) stack.peek())
                        .reduction, current.state);
                if (action > 0) {
                    // Shift
                    current.reduction = action - 1;
                    stack.push(current);
                    ++stackDepth;
                    current = nextToken();
                } else if (action < 0) {
                    int rulenum = -action - 1;
                    // Reduce
                    result = reduce(rulenum, this, stack, stackDepth);
                    int lhs = ruleInfo[rulenum][0];
                    int rhs_len = ruleInfo[rulenum][1];
                    // Pop length of rhs from stacks
                    for (int i = 0; i < rhs_len; ++i) {
                        stack.pop();
                        --stackDepth;
                    }
                    // The new node's state comes from the goto entry of the state exposed after
                    // the pop.
                    result.reduction = this.lookupGoto(
                            ((ParseNode) stack.peek()).reduction, lhs);
                    // Save node
                    stack.push(result);
                    ++stackDepth;
                } else if (action == 0) {
                    reportSyntaxError(current);
                    if (!parseWithLookahead()) {
                        // abortParse throws through parseError by default, so the stop call after
                        // it runs only if a subclass overrides abortParse to return.
                        abortParse(current);
                        stop();
                    } else {
                        // After recovery, parse returns the top node rather than the last reduced
                        // node if the loop ends here.
                        result = (ParseNode) stack.peek();
                    }
                }
            }

            return result;
        }
    }

    private boolean parseWithLookahead() throws SQLException {
        if (!prepareShift())
            return false;

        fillLookahead();

        // Each failed dry run drops the oldest window token and takes one new one; reaching end of
        // input at the window front ends recovery.
        while (!parseRules()) {
            if (lookahead[0].state == getEofSymbol()) {
                return false;
            }
            slideLookahead();
        }

        parseRest();
        return true;
    }

    private ParseNode[] lookahead;
    private int lookaheadIndex;
    private ParseNode current;

    protected boolean canShift() {
        int action = lookupAction(((ParseNode) stack.peek()).reduction,
                getToken());
        return (action > 0);
    }

    private boolean prepareShift() {
        // The error node spans from the original top's startPos to the charPos of the last node
        // popped.
        int startPos = ((ParseNode) stack.peek()).startPos;
        int endPos = ((ParseNode) stack.peek()).charPos;
        // Pops until some state can shift the getToken symbol; emptying the stack means no such
        // state exists.
        while (!canShift()) {
            endPos = ((ParseNode) stack.pop()).charPos;
            --stackDepth;
            if (stack.isEmpty()) {
                return false;
            }
        }

        int action = lookupAction(((ParseNode) stack.peek()).reduction,
                getToken());
        ParseNode node = new ParseNode(getToken(), endPos, startPos);
        node.reduction = action - 1;
        stack.push(node);
        ++stackDepth;
        return true;
    }

    private void fillLookahead() throws SQLException {
        // The window takes current plus the next three tokens, and current is left holding the
        // fifth.
        lookahead = new ParseNode[lookaheadSize()];
        for (int i = 0; i < lookaheadSize(); i++) {
            lookahead[i] = current;
            current = nextToken();
        }
        lookaheadIndex = 0;
    }

    private ParseNode currentLookahead() {
        return lookahead[lookaheadIndex];
    }

    private boolean advanceLookahead() {
        lookaheadIndex++;
        return lookaheadIndex < lookaheadSize();
    }

    protected void slideLookahead() throws SQLException {
        for (int i = 1; i < lookaheadSize(); i++) {
            lookahead[i - 1] = lookahead[i];
        }
        lookahead[lookaheadSize() - 1] = current;
        current = nextToken();
        lookaheadIndex = 0;
    }

    /**
     * Simulates the parse on state numbers only, leaving the real stack untouched; it succeeds if
     * every window token shifts or the accept rule comes up.
     */
    private boolean parseRules() throws SQLException {
        StackCursor cursor = new StackCursor(stack);
        do {
            short action = lookupAction(cursor.current(), currentLookahead().state);
            if (action == 0) {
                return false;
            } else if (action > 0) {
                int ruleNum = action - 1;
                // Pushes action-1, which is the shifted-to state, despite the variable name.
                cursor.push(ruleNum);
                if (!advanceLookahead()) {
                    return true;
                }
            } else {
                int ruleNum = -action - 1;
                if (ruleNum == getAcceptRule()) {
                    return true;
                } else {
                    int lhs = ruleInfo[ruleNum][0];
                    int rhsLen = ruleInfo[ruleNum][1];
                    for (int i = 0; i < rhsLen; ++i) {
                        // Each restart drops one state, so rhsLen calls remove the rule's
                        // right-hand side from the simulated stack.
                        cursor.restart();
                    }
                    int gotoState = cursor.current();
                    cursor.push(lookupGoto(gotoState, lhs));
                }
            }
        } while (true);
    }

    /**
     * Replays the window on the real stack once the dry run has succeeded. After the last window
     * token shifts, it returns to parse(), where current already holds the token after the window.
     */
    private void parseRest() throws SQLException {
        ParseNode result = null;
        lookaheadIndex = 0;

        while (!stopped) {
            int action = lookupAction(((ParseNode) stack.peek()).reduction,
                    currentLookahead().state);
            if (action > 0) {
                // Shift
                currentLookahead().reduction = action - 1;
                stack.push(currentLookahead());
                ++stackDepth;
                if (!advanceLookahead()) {
                    return;
                }
            } else if (action < 0) {
                int rulenum = -action - 1;
                // Reduce
                result = reduce(rulenum, this, stack, stackDepth);
                int lhs = ruleInfo[rulenum][0];
                int rhs_len = ruleInfo[rulenum][1];
                // Pop length of rhs from stacks
                for (int i = 0; i < rhs_len; ++i) {
                    stack.pop();
                    --stackDepth;
                }
                result.reduction = lookupGoto(
                        ((ParseNode) stack.peek()).reduction, lhs);
                // Save node
                stack.push(result);
                ++stackDepth;
            } else if (action == 0) {
                // result is the last node reduced during this replay, or null if none was reduced.
                parseError("Syntax error", result);
                return;
            }
        }
    }

}
