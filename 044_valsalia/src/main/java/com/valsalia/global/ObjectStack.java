package com.valsalia.global;

/**
 * Stack kept in the list itself, with the top as the last element.
 */
public class ObjectStack extends ObjectList {
    
    public ObjectStack() {
        super(10);
    }

    /**
     * Pushes an item onto the top of this stack.
     *
     * @param   item   the item to be pushed onto this stack.
     */
    public void push(Object item) {
        add(item);
    }

    /**
     * Removes the object at the top of this stack and returns that
     * object as the value of this function.
     *
     * @return  The object at the top of this stack (the last item
     *          of the stack).
     */
    public Object pop() {
        // The top is read before it is removed, so the returned object is the one taken off.
        Object obj = peek();
        remove(size() - 1);
        return obj;
    }

    /**
     * Looks at the object at the top of this stack without removing it
     * from the stack.
     *
     * @return     the object at the top of this stack (the last item
     *             of the stack).
     */
    public Object peek() {
        return getRaw(size - 1);
    }

    /**
     * Tests if this stack is empty.
     *
     * @return  <code>true</code> if and only if this stack
     *          contains no items; <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return size <= 0;
    }
}
