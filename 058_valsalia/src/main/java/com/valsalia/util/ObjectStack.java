/*
 * Last-in first-out stack of objects built on ObjectArrayList, using the list's last element as
 * the top; pop reads the top through peek and then removes it.
 */
package com.valsalia.util;

// Referenced classes of package com.valsalia.util:
//            ObjectArrayList

public class ObjectStack extends ObjectArrayList
{

    public ObjectStack()
    {
        super(10);
    }

    public boolean isEmpty()
    {
        return count <= 0;
    }

    public Object peek()
    {
        return get(count - 1);
    }

    public Object pop()
    {
        Object obj = peek();
        removeAt(size() - 1);
        return obj;
    }

    public void push(Object obj)
    {
        append(obj);
    }
}
