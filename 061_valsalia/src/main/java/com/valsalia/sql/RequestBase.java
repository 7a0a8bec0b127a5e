package com.valsalia.sql;

/**
 * Every operation goes through the owner's locking table, using rowId as the key.
 */
class RequestBase extends BaseIndex {
    protected com.valsalia.global.ObjectArrayList values;

    protected ColumnInfo session;

    protected Object key;

    /**
     * Stores the three values as given. type is fixed at 188.
     */
    protected RequestBase(com.valsalia.global.ObjectArrayList values, ColumnInfo session, Object key) {
        type = 188;
        this.values = values;
        this.session = session;
        this.key = key;
    }
}
