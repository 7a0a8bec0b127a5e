/*
 * Holds one grammar symbol for the parser: its symbolId, the state it leads to once on the stack,
 * an optional value and its source positions. A -1 in startPos, endPos or state marks that field
 * as unset.
 */
package com.valsalia.parser;

public final class Token
{
    public int startPos = -1;

    public int endPos = -1;

    public int length;

    public Object value = null;

    public int symbolId;

    /**
     * Set by the parser when the token is pushed; -1 until then.
     */
    public int state = -1;

    public Token(int symbolId)
    {
        this.symbolId = symbolId;
    }

    /**
     * parse() uses this for the bottom stack entry, with symbol 0 and the start state.
     */
    public Token(int type, int state)
    {
        this.symbolId = type;
        this.state = state;
    }

    public Token(int type, int beginPos, int endPos)
    {
        this.symbolId = type;
        this.startPos = beginPos;
        this.endPos = endPos;
    }

    public Token(int type, int beginPos, int endPos, Object value)
    {
        this.symbolId = type;
        this.startPos = beginPos;
        this.endPos = endPos;
        this.value = value;
    }

    public Token(int type, Object value)
    {
        this.symbolId = type;
        this.value = value;
    }

    public Token(int type, Object value, int len)
    {
        this.symbolId = type;
        this.value = value;
        this.length = len;
    }
}
