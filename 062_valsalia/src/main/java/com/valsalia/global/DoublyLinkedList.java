package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A queue-like list: adds at the tail, takes from the head or at a position. indexOf and remove
 * ask each element whether it equals the object given, so an element can match by its key.
 */
public class DoublyLinkedList {
    private final LinkedList<Object> items = new LinkedList<>();

    public void add(Object o) {
        items.addLast(o);
    }

    public void addLast(Object o) {
        items.addLast(o);
    }

    public Object removeFirst() {
        return items.removeFirst();
    }

    public Object removeAt(int i) {
        return items.remove(i);
    }

    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0)
            return false;
        items.remove(i);
        return true;
    }

    public Object get(int i) {
        return items.get(i);
    }

    public int indexOf(Object o) {
        int i = 0;
        for (Iterator<Object> it = items.iterator(); it.hasNext(); i++) {
            Object e = it.next();
            if (e == o || (e != null && e.equals(o)))
                return i;
        }
        return -1;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
