/*
 * Holds one grammar symbol on the parse stack: its symbol id, the state the parser enters once it
 * is shifted (gotoState), an optional semantic value, and state and prevState, which the error
 * token uses. Each constructor first sets every field to -1 or null, then fills only the ones it
 * takes.
 */
package com.valsalia.parse;

public final class ParseSymbol
{

    public ParseSymbol(int i)
    {
        prevState = -1;
        state = -1;
        value = null;
        gotoState = -1;
        symbolId = i;
    }

    /**
     * The second argument is the goto state, as used for the seed symbol of a parse.
     */
    public ParseSymbol(int i, int j)
    {
        prevState = -1;
        state = -1;
        value = null;
        gotoState = -1;
        symbolId = i;
        gotoState = j;
    }

    public ParseSymbol(int i, int j, int k)
    {
        prevState = -1;
        state = -1;
        value = null;
        gotoState = -1;
        symbolId = i;
        prevState = j;
        state = k;
    }

    public ParseSymbol(int i, int j, int k, Object obj)
    {
        prevState = -1;
        state = -1;
        value = null;
        gotoState = -1;
        symbolId = i;
        prevState = j;
        state = k;
        value = obj;
    }

    public ParseSymbol(int i, Object obj)
    {
        prevState = -1;
        state = -1;
        value = null;
        gotoState = -1;
        symbolId = i;
        value = obj;
    }

    public int prevState;
    public int state;
    public Object value;
    public int gotoState;
    public int symbolId;
}
