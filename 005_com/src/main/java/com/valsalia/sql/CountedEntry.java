/*
 * Subclass of DbValue that adds a single int, read and written through a getter and setter.
 */
package com.valsalia.sql;

import com.dorlafen.sql.DbValue;

public class CountedEntry extends DbValue {
    public int getValue() {
        return this.value2;
    }

    public void setValue(int p1) {
        value2 = p1;
    }

    private int value2;


    public CountedEntry() {
    }
}
