/*
 * Gives a view of the state numbers on a parser stack that can be pushed and popped without
 * changing that stack. Pushed states go to a private stack, and when it empties, the next lower
 * real symbol's gotoState is copied in. This way peek sees the state below whatever was popped
 * until the real stack runs out.
 */
package com.valsalia.parse;

import java.util.Stack;

// Referenced classes of package com.valsalia.parse:
//            ParseSymbol

public final class StackCursor
{

    public boolean isEmpty()
    {
        return values.empty();
    }

    public int peek()
    {
        return ((Integer)values.peek()).intValue();
    }

    public void pop()
    {
        values.pop();
        advance();
    }

    /**
     * position walks down from the real top; once it passes 0, nothing more is loaded and values
     * may stay empty.
     */
    private void advance()
    {
        if(isEmpty() && position >= 0)
        {
            ParseSymbol parsesymbol = (ParseSymbol)stack.elementAt(position);
            position--;
            push(parsesymbol.gotoState);
        }
    }

    public void push(int i)
    {
        values.push(new Integer(i));
    }

    public StackCursor(Stack stack1)
    {
        stack = null;
        values = new Stack();
        stack = stack1;
        position = stack1.size() - 1;
        advance();
    }

    private Stack stack;
    private Stack values;
    private int position;
}
