package com.valsalia.sql;

/**
 * A batch of row references a cursor reads ahead, each with the cursor state that holds the
 * row's bytes.
 */
public class RowRefList {
    private final long[] refs;
    private final Object[] states;

    public RowRefList(Object[] states) {
        this.states = states;
        this.refs = new long[states.length];
    }

    public int capacity() {
        return refs.length;
    }

    /** The state that receives row pos. */
    public Object get(int pos) {
        return states[pos];
    }

    public long getRef(int pos) {
        return refs[pos];
    }

    public void set(int pos, long ref) {
        refs[pos] = ref;
    }
}
