package com.dorlafen.parser;

import com.dorlafen.global.ObjectStack;
import com.dorlafen.global.SqlErrors;

/**
 * A generic table-driven LR parser engine.
 * 
 * <p>Action Table (per state, as pairs of token id and action):
 * &nbsp;&nbsp;&nbsp;&nbsp;[state][&gt;0]:next-state+1 (shift)
 * &nbsp;&nbsp;&nbsp;&nbsp;[state][&lt;0]:-reduceRule-1 (reduce)
 * &nbsp;&nbsp;&nbsp;&nbsp;[state][0]:error
 * 
 * <p>States with fewer than 20 entries are searched linearly, where a
 * token id of -1 matches any token. Larger states are binary searched
 * and fall back to the last entry of the state table.
 * 
 * <p>The ReduceTable is indexed by rule number:
 * [rule][0]:ruleId, [rule][1]:ruleRHSSize.
 * 
 * <p>On a syntax error the parser pops states until the start symbol
 * can be shifted, then scans a window of upcoming tokens for a point
 * where parsing can resume.
 */
public abstract class LRParser {
    /**
     * Counts the entries above the start-state node, so it is 0 right after parse() pushes that
     * node.
     */
    private int stackDepth;
    private ParseNode current;
    private ObjectStack stack = new ObjectStack();
    private short[][] ruleTable;
    private short[][] actionTable;
    private short[][] gotoTable;
    private boolean accepted = false;
    /**
     * Number of upcoming tokens that error recovery must simulate without error before it resumes.
     */
    private static final int WINDOW_LENGTH = 4;
    private ParseNode[] window;
    private int windowPos;
    
    private int windowSize() {
        return WINDOW_LENGTH;
    }
    
    /**
     * Load reduction table.
     *
     * <pre>
     * rule:   tokenId,ruleRHSSize
     * </pre>
     *
     * @return loaded reduction table.
     */
    protected abstract short[][] loadRuleTable();
    
    /**
     * Load action table.
     * <pre>
     * state:  tokenId:(+|-)nextState
     * </pre>
     *
     * @return Loaded action table.
     */
    protected abstract short[][] loadActionTable();
    
    /**
     * Load Goto Table.
     *
     * <pre>
     * [0], [2]:ruleId
     * [1], [3]:next state
     * </pre>
     *
     * @return table
     */
    protected abstract short[][] loadGotoTable();
    
    /**
     * Return the state the parser starts in.
     *
     * @return state
     */
    protected abstract int startState();
    
    /**
     * Return the rule representing parsing is complete.
     *
     * @return rule
     */
    protected abstract int acceptRule();
    
    protected abstract int eofSymbol();
    
    protected abstract int startSymbol();
    
    /**
     * Sets accepted so that the parse loops exit after the current step. Error paths also use it
     * to halt.
     */
    public void stop() {
        accepted = true;
    }
    
    /**
     * Build the node produced by reducing a rule.
     *
     * @param rule rule being reduced
     * @param parser this parser
     * @param stack parse stack
     * @param stackDepth current depth of the parse stack
     * @return node for the reduced rule
     * @throws Exception on failure
     */
    protected abstract ParseNode reduce(int rule, LRParser parser, ObjectStack stack, int stackDepth) throws Exception;
    
    /**
     * Callback to initialize parser engine.
     *
     * @throws Exception on failure
     */
    protected void onStart() throws Exception {
    }
    
    /**
     * Callback to initialize state of the parser engine.
     *
     * @throws Exception on failure
     */
    protected abstract void initialize() throws Exception;
    
    public abstract ParseNode nextToken() throws Exception;
    
    /**
     * Calls stop() and onError() before building the message, and always ends by throwing. The
     * message names the token text when value is a String, otherwise its start position.
     */
    protected void throwSyntaxError(String msg, Object suffix) throws Exception {
        stop();
        onError(msg, suffix);
        if (suffix instanceof ParseNode) {
            ParseNode np = (ParseNode) suffix;
            if (np.value != null && np.value instanceof String) {
                msg = " Stopped parse at " + np.value + "(id" + np.ruleId + ")";
            } else if (np.start != -1) {
                msg = " Stopped parse at character " + np.start + "(id" + np.ruleId + ")";
            }
        }
        throw SqlErrors.createSqlException("Syntax error: " + msg, 172032);
    }
    
    protected void onError(String msg, Object suffix) {
    }
    
    public void reportError(ParseNode id) {
        onError("Syntax error", id);
    }
    
    protected void panic(ParseNode id) throws Exception {
        throwSyntaxError("Can't continue parse.", id);
    }
    
    /**
     * Lookup action (binary search for large states, linear otherwise).
     *
     * @param forState state to look in
     * @param forToken token to look for
     *
     * @return action
     */
    private final short lookupAction(int forState, int forToken) {
        short[] aTable = actionTable[ forState];
        int lowerBound, upperBound;
        
        // Small states hold token/action pairs scanned in order. A -1 token matches anything, so
        // pairs after it are never reached.
        if (aTable.length < 20) {
            // do straight linear search
            for (int row = 0; row < aTable.length; row++) {
                // row advances twice per pair: here to the action slot, then by the loop to the
                // next pair.
                short rowTokenId = aTable[ row++];
                
                if ((rowTokenId == forToken) || (rowTokenId == -1)) {
                    return aTable[ row];
                }
            }
            // No matching pair and no -1 entry: 0 means a syntax error.
            return 0;
        }
        lowerBound = 0;
        // Pairs must be sorted by token id. The last entry is left out of the search as the
        // default; e.g. length 41 searches pairs 0..19 (indices 0..39), with the default at index
        // 40.
        upperBound = (aTable.length - 1) / 2 - 1;
        while (lowerBound <= upperBound) {
            int currentIndex = (lowerBound + upperBound) / 2;
            
            if (forToken == aTable[ currentIndex * 2]) {
                return aTable[ currentIndex * 2 + 1];
            }
            if (forToken > aTable[ currentIndex * 2]) {
                lowerBound = currentIndex + 1;
            } else {
                upperBound = currentIndex - 1;
            }
        }
        // Token not found: the state's last entry is the default action.
        return aTable[ aTable.length - 1];
    }
    
    /**
     * Token/state pairs scanned linearly; -1 matches any rule. Returns -1 when the state has no
     * goto row or no match.
     */
    private final short lookupGoto(int forState, int forToken) {
        short[] gTable = gotoTable[ forState];
        
        if (gTable == null) {
            return -1;
        }
        for (int row = 0; row < gTable.length; row++) {
            short rowTokenId = gTable[ row++];
            
            if ((rowTokenId == forToken) || (rowTokenId == -1)) {
                return gTable[ row];
            }
        }
        return -1;
    }
    
    /**
     * Recognize an optimal prefix (one shift at
     * a time).
     *
     * @return last node produced
     * @throws Exception on failure
     */
    public ParseNode parse() throws Exception {
        // Holds the node from the most recent reduction, which is what parse() returns.
        ParseNode suffix = null;
        
        ruleTable = loadRuleTable();
        actionTable = loadActionTable();
        gotoTable = loadGotoTable();
        // initialize() runs before onStart(), and both run before the first token is read.
        initialize();
        onStart();
        current = nextToken();
        stack.clear();
        // The bottom node carries only the start state; its ruleId is never looked up.
        stack.push(new ParseNode(0, startState()));
        stackDepth = 0;
        accepted = false;
        while (!accepted) {
            short action = lookupAction(((ParseNode) stack.peek()).state, current.ruleId);
            
            if (action > 0) {
                // shift
                current.state = action - 1;
                stack.push(current);
                stackDepth++;
                current = nextToken();
                continue;
            }
            if (action < 0) {
                // reduce (and call the action)
                suffix = reduce(-action - 1, this, stack, stackDepth);
                short rule = ruleTable[ -action - 1][ 0];
                short ruleRHSSize = ruleTable[ -action - 1][ 1];
                
                if (ruleRHSSize > 0) {
                    // An empty rule pops nothing, so the goto is taken from the current top.
                    stack.popMany(ruleRHSSize);
                    stackDepth -= ruleRHSSize;
                }
                
                // do our goto
                suffix.state = lookupGoto(((ParseNode) stack.peek()).state, rule);
                stack.push(suffix);
                stackDepth++;
                continue;
            }
            if (action == 0) {
                // error
                reportError(current);
                
                // try to "recognize a token"
                if (!tryParseRule()) {
                    // panic() throws, so stop() is reached only if an override of panic returns.
                    panic(current);
                    stop();
                } else {
                    // find first suffix
                    suffix = (ParseNode) stack.peek();
                }
            }
            continue;
        }
        return suffix;
    }
    
    /**
     * Return <b>true</b> if the start symbol can be shifted
     * in the current state.
     *
     * @return result
     */
    protected boolean canShift() {
        int startSymbol = startSymbol();
        short startSymbolAction = lookupAction(((ParseNode) stack.peek()).state, startSymbol);
        
        // Only a shift counts; a reduce on the start symbol does not.
        return (startSymbolAction > 0) ? true : false;
    }
    
    /**
     * Recover from an error by popping state until the start
     * symbol can be shifted.
     *
     * @return true if we recovered.
     */
    private boolean ensureShiftable() {
        long end, start;
        
        // The failure node spans from the start of the earliest popped node to the end of the node
        // on top when the error hit.
        end = ((ParseNode) stack.peek()).end;
        start = ((ParseNode) stack.peek()).start;
        
        // look for appropriate "prefix" to continue with
        while (true) {
            if (canShift()) {
                break;
            }
            start = ((ParseNode) stack.pop()).start;
            stackDepth--;
            // bad news; nothing to do!
            if (stack.isEmpty()) {
                return false;
            }
        }
        {
            short action = lookupAction(((ParseNode) stack.peek()).state, startSymbol());
            
            // build up failure node
            ParseNode faulter = new ParseNode(startSymbol(), start, end);
            
            // canShift() just succeeded, so action is a positive shift and action - 1 is a valid
            // state.
            faulter.state = action - 1;
            stack.push(faulter);
            stackDepth++;
            return true;
        }
    }
    
    private void fillWindow() throws Exception {
        // Takes current plus the next three tokens. Afterwards current is the last token of the
        // window.
        window = new ParseNode[ windowSize()];
        for (int i = 0; i < windowSize(); i++) {
            window[ i] = current;
            if (i < windowSize() - 1) {
                current = nextToken();
            }
        }
        windowPos = 0;
    }
    
    private ParseNode currentWindowNode() {
        return window[ windowPos];
    }
    
    private boolean advanceWindow() {
        windowPos++;
        return windowPos < windowSize();
    }
    
    /**
     * Drops the first window token for good and appends one newly read token.
     */
    protected void shiftWindow() throws Exception {
        for (int i = 1; i < windowSize(); i++) {
            window[ i - 1] = window[ i];
        }
        current = nextToken();
        window[ windowSize() - 1] = current;
        windowPos = 0;
    }
    
    private boolean tryParseRule() throws Exception {
        if (!ensureShiftable()) {
            return false;
        }
        
        fillWindow();
        
        // look for a rule that can safely reduce
        while (true) {
            // The window must be simulated without error before the real stack is touched.
            // Otherwise its leading token is dropped and the check repeats.
            if (walkReductions()) {
                break;
            }
            // Give up once end of input reaches the front of the window.
            if (window[ 0].ruleId == eofSymbol()) {
                return false;
            }
            shiftWindow();
        }
        finishParse();
        return true;
    }
    
    // simulates the parse over the token window without touching the real stack
    private boolean walkReductions() throws Exception {
        // Simulated states shadow the real stack, so the real stack is never changed here.
        StackWalker walker = new StackWalker(stack);
        int nextState;
        int rule;
        while (true) {
            int state = walker.next();
            
            nextState = lookupAction(state, currentWindowNode().ruleId);
            
            // Any error inside the window rejects this resume point.
            if (nextState == 0) {
                return false;
            } else if (nextState > 0) {
                // shift
                walker.pushState(nextState - 1);
                // Every window token was shifted, so the window is accepted.
                if (!advanceWindow()) {
                    return true;
                }
            } else if ((rule = -nextState - 1) == acceptRule()) {
                return true;
            } else {
                short newRule = ruleTable[ -nextState - 1][ 0];
                short ruleRHSSize = ruleTable[ -nextState - 1][ 1];
                
                // Pops the right-hand side from the simulated stack, pulling in real states as
                // needed.
                for (int i = 0; i < ruleRHSSize; i++) {
                    walker.skip();
                }
                state = walker.next();
                nextState = lookupGoto(state, newRule);
                
                walker.pushState(nextState);
            }
        }
    }
    
    private void finishParse() throws Exception {
        ParseNode suffix = null;
        
        // Replays the window from its first token, this time on the real stack and calling
        // reduce().
        windowPos = 0;
        while (!accepted) {
            short action = lookupAction(((ParseNode) stack.peek()).state, currentWindowNode().ruleId);
            
            if (action > 0) {
                // shift
                currentWindowNode().state = action - 1;
                stack.push(currentWindowNode());
                stackDepth++;
                if (!advanceWindow()) {
                    // the 'current' variable is actually next to be read
                    current = nextToken();
                    return;
                }
                continue;
            }
            if (action < 0) {
                // reduce (and call the action)
                suffix = reduce(-action - 1, this, stack, stackDepth);
                short rule = ruleTable[ -action - 1][ 0];
                short ruleRHSSize = ruleTable[ -action - 1][ 1];
                
                if (ruleRHSSize > 0) {
                    stack.popMany(ruleRHSSize);
                    stackDepth -= ruleRHSSize;
                }
                
                // do our goto
                suffix.state = lookupGoto(((ParseNode) stack.peek()).state, rule);
                stack.push(suffix);
                stackDepth++;
                continue;
            }
            // Once recovery has begun, an error here ends the parse. suffix is null if nothing was
            // reduced yet.
            if (action == 0) {
                // error
                throwSyntaxError("Syntax error", suffix);
                return;
            }
            continue;
        }
    }
}
