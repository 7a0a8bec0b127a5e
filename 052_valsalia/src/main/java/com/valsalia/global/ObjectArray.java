package com.valsalia.global;

import java.util.ArrayList;

/**
 * Unsynchronized array list; indexOf finds an element equal to the probe (elements compare
 * themselves to it).
 */
public class ObjectArray {
    private final ArrayList items = new ArrayList();

    public void add(Object o) {
        items.add(o);
    }

    public int size() {
        return items.size();
    }

    public int indexOf(Object probe) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(probe)) {
                return i;
            }
        }
        return -1;
    }

    public Object remove(int index) {
        return items.remove(index);
    }
}
