package com.valsalia.global;

/**
 * The parser's stack of symbols; get reads an entry by its index from the bottom, so the
 * reductions read their right-hand side at top - n.
 */
public class ValueStack {
    private final ObjectList items = new ObjectList(40);

    public void push(Object o) {
        items.add(o);
    }

    public Object pop() {
        return items.remove(items.size() - 1);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
