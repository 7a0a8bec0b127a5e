/*
 * Presents the states of an LR parser stack as an int stack that can be pushed and popped without
 * changing the underlying ObjectStack. Pushed states live in marks, and when marks empties, the
 * state of the next real Token below is copied in.
 */
package com.valsalia.parser;

import com.valsalia.util.IntStack;
import com.valsalia.util.ObjectStack;

public final class ParseCursor
{
    private ObjectStack stack;

    private IntStack marks;

    /**
     * Next real stack position to copy from; it reaches -1 once the bottom entry has been copied.
     */
    private int index;

    public ParseCursor(ObjectStack stack)
    {
        this.stack = stack;
        marks = new IntStack();
        index = stack.size() - 1;
        advance();
    }

    public boolean hasMore()
    {
        return !marks.isEmpty();
    }

    public int current()
    {
        return marks.peek();
    }

    /**
     * Example: over real states [0, 7] the cursor starts with 7; after pushing 3, two resets
     * expose 7 and then 0.
     */
    public void reset()
    {
        marks.pop();
        advance();
    }

    private void advance()
    {
        Token token;
        if (marks.isEmpty() && index >= 0)
        {
            token = (Token)stack.get(index);
            index--;
            setState(token.state);
        }
    }

    public void setState(int state)
    {
        marks.push(state);
    }

}
