/*
 * Represents a token or reduced grammar node on the parse stack: state holds the grammar symbol,
 * reduction the parser state after it is pushed, and charPos and startPos the source positions,
 * with -1 meaning unknown.
 */
package com.valsalia.parser;

public final class ParseNode {

    public int state;
    public int charPos = -1;
    public int startPos = -1;
    public Object value = null;
    /**
     * Stays -1 until the parser assigns a state on shift or goto.
     */
    public int reduction = -1;
    public int index;

    public ParseNode(int state) {
        this.state = state;
    }

    public ParseNode(int state, int reduction) {
        this.state = state;
        this.reduction = reduction;
    }

    public ParseNode(int state, int charPos, int startPos) {
        this.state = state;
        this.charPos = charPos;
        this.startPos = startPos;
    }

    public ParseNode(int state, Object value) {
        this.state = state;
        this.value = value;
    }

    public ParseNode(int token, int charPos, int startPos, Object value) {
        this.state = token;
        this.charPos = charPos;
        this.startPos = startPos;
        this.value = value;
    }

    public ParseNode(int state, Object value, int index) {
        this.state = state;
        this.value = value;
        this.index = index;
    }
}
