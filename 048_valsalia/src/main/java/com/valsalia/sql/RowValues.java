/*
 * Groups values under one key and adds each value with its position; the constructor stores the
 * first pair, and each later addValue call adds another.
 */
package com.valsalia.sql;

import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.IntList;

class RowValues {

    protected Object key;
    protected IntList positions;
    protected ArrayObjectList values;

    protected RowValues(Object key, int position, Object value) {
        this.key = key;
        this.positions = new IntList(5);
        this.values = new ArrayObjectList(5);
        addValue(position, value);
    }

    /**
     * Passes the position to setCount on positions and appends the value to values.
     */
    protected void addValue(int position, Object value) {
        this.positions.setCount(position);
        this.values.add(value);
    }
}
