package com.dorlafen.global;

/** The parser's stack of symbols; index 0 is the bottom. */
public class ParseStack implements java.io.Serializable {
    private Object[] items;
    private int count;

    public ParseStack() {
        this(16);
    }

    public ParseStack(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    public final void push(Object o) {
        if (count == items.length) {
            Object[] n = new Object[count * 2];
            System.arraycopy(items, 0, n, 0, count);
            items = n;
        }
        items[count++] = o;
    }

    public final Object pop() {
        if (count == 0) {
            throw new java.util.EmptyStackException();
        }
        Object o = items[--count];
        items[count] = null;
        return o;
    }

    public final Object peek() {
        if (count == 0) {
            throw new java.util.EmptyStackException();
        }
        return items[count - 1];
    }

    public final Object get(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public final Object elementAt(int index) {
        return get(index);
    }

    public final com.dorlafen.parser.ParseItem getParseItem(int index) {
        return (com.dorlafen.parser.ParseItem) get(index);
    }

    public final com.dorlafen.parser.ParseItem valAt(int index) {
        return getParseItem(index);
    }

    public final int size() {
        return count;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final void clear() {
        while (count > 0) {
            items[--count] = null;
        }
    }
}
