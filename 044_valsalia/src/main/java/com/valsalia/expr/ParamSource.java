package com.valsalia.expr;

/**
 * The parameter values of a prepared statement, one slot per batch entry: each slot holds the
 * values and, per value, whether it is set (0 unset, 2 set, 3 set to null). position is the slot
 * an execution reads.
 */
public class ParamSource {
    public byte[][] states;
    public Object[][] values;
    public int position = 0;

    /** The value of the parameter at the 0-based index in the current slot. */
    public Object valueAt(int index) {
        return values[position][index];
    }

    /** Drops every slot. */
    public void clear() {
        states = null;
        values = null;
        position = 0;
    }
}
