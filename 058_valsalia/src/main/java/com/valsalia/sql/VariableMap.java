/*
 * Holds the table slots, statement parameters and lookup maps used while a statement runs. close
 * releases all of them, closing the tables through HxttSQL.closeTables from index 0.
 */
package com.valsalia.sql;

import com.valsalia.util.IntHashMap;

// 局部变量映射表内部类
class VariableMap {
    protected IntHashMap cache;
    protected Object values[];
    protected IntHashMap lookup;
    protected Table tables[];
    protected Object parameters[];
    /**
     * Starts with a single table slot and an empty lookup map, while cache and values stay null
     * until assigned.
     */
    protected VariableMap(Object parameters[]) {
        this.parameters = parameters;
        tables = new Table[1];
        lookup = new IntHashMap(10, true);
    }

    public void close() {
        if(tables != null) {
            HxttSQL.closeTables(tables, 0);
            tables = null;
        }
        if(lookup != null) {
            lookup.clear();
            lookup = null;
        }
        cache = null;
        values = null;
        parameters = null;
    }

    protected void finalize() {
        close();
    }
}
