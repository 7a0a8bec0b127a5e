/*
 * Last-in first-out stack of ints built on IntList, whose last element is the top; pop reads the
 * top through peek and then removes it.
 */
package com.valsalia.util;

// Referenced classes of package com.valsalia.util:
//            IntList

public class IntStack extends IntList
{

    public IntStack()
    {
        super(10);
    }

    public boolean isEmpty()
    {
        return size() <= 0;
    }

    public int peek()
    {
        return get(size() - 1);
    }

    public int pop()
    {
        int i = peek();
        remove(size() - 1);
        return i;
    }

    public void push(int i)
    {
        append(i);
    }
}
