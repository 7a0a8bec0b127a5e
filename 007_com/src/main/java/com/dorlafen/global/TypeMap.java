package com.dorlafen.global;

/** The type of each column alias of a query. */
public class TypeMap {
    private final NameIndex types = new NameIndex(16, true);

    public void put(String alias, int type) {
        types.put(alias, type);
    }

    public int get(String alias) {
        return types.get(alias);
    }
}
