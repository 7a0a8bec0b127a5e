/*
 * Holds one entry of the LR parser: a token from nextToken or the node made by reducing a rule.
 * ruleId is the symbol looked up in the action and goto tables, state is the parser state it was
 * shifted or gone to, and start, end and value let error messages say where parsing stopped.
 */
package com.dorlafen.parser;

public final class ParseNode {
    public int ruleId;
    /**
     * Character positions; -1 means unknown, and throwSyntaxError reports start only when it is
     * not -1.
     */
    public long start = -1, end = -1;
    public Object value = null;
    public int flags;
    /**
     * Stays -1 until the parser shifts the node or pushes it after a goto.
     */
    public int state = -1;
    
    public ParseNode(int ruleId) {
        this.ruleId = ruleId;
    }
    
    public ParseNode(int ruleId, int state) {
        this.ruleId = ruleId;
        this.state = state;
    }
    
    public ParseNode(int ruleId, long start, long end) {
        this.ruleId = ruleId;
        this.start = start;
        this.end = end;
    }
    
    public ParseNode(int ruleId, Object value) {
        this.ruleId = ruleId;
        this.value = value;
    }
    
    public ParseNode(int ruleId, long start, long end, Object value) {
        this.ruleId = ruleId;
        this.start = start;
        this.end = end;
        this.value = value;
    }
    
    public ParseNode(int ruleId, Object value, int flags) {
        this.ruleId = ruleId;
        this.value = value;
        this.flags = flags;
    }
    
    public ParseNode(int ruleId, long start, long end, Object value, int flags) {
        this.ruleId = ruleId;
        this.start = start;
        this.end = end;
        this.value = value;
        this.flags = flags;
    }
    
    /**
     * Copies symbol, span, value and flags but not state, so the copy starts at -1.
     */
    public ParseNode(ParseNode other) {
        this(other.ruleId, other.start, other.end, other.value, other.flags);
    }
}
