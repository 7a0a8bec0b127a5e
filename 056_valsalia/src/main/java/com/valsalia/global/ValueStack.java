package com.valsalia.global;

/**
 * The parser's stack of symbols; get reads an entry by its index from the bottom, so the
 * reductions read their right-hand side at top - n.
 */
public class ValueStack {

    private final ObjectList items = new ObjectList();

    public void push(Object o) {
        items.add(o);
    }

    public Object pop() {
        return items.removeLast();
    }

    public Object peek() {
        return items.get(items.size() - 1);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        while (items.size() > 0) {
            items.removeLast();
        }
    }
}
