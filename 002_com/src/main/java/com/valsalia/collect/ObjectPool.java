package com.valsalia.collect;

/** A stack of reusable objects, and a set of open ones: push and pop at its end, remove by identity. */
public class ObjectPool extends ObjectList {
    public ObjectPool() {
        super(8);
    }

    public void push(Object o) {
        add(o);
    }

    /** Removes the object (compared by identity); tells whether it was there. */
    public boolean remove(Object o) {
        for (int i = 0; i < count; i++)
            if (elements[i] == o) {
                remove(i);
                return true;
            }
        return false;
    }
}
