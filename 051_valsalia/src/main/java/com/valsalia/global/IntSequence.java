package com.valsalia.global;

/**
 * Growable list of int values in insertion order.
 */
public class IntSequence implements IntVisitor, IntSource {

    private int[] values;
    private int count = 0;

    public IntSequence(int initialCapacity) {
        values = new int[Math.max(1, initialCapacity)];
    }

    public void add(int v) {
        if (count == values.length) {
            int[] grown = new int[values.length * 2];
            System.arraycopy(values, 0, grown, 0, count);
            values = grown;
        }
        values[count++] = v;
    }

    public void accept(int v) {
        add(v);
    }

    public void visit(int v) {
        add(v);
    }

    public int get(int index) {
        if (index >= count)
            throw new ArrayIndexOutOfBoundsException(index);
        return values[index];
    }

    public int size() {
        return count;
    }

    public boolean contains(int v) {
        for (int i = 0; i < count; i++)
            if (values[i] == v)
                return true;
        return false;
    }

    public int[] toArray() {
        int[] r = new int[count];
        System.arraycopy(values, 0, r, 0, count);
        return r;
    }
}
