/*
 * SqlStatement subclass fixed at type code 158 that holds an ObjectArrayList key, returned by
 * getTarget, and an opaque data object.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class KeyedColumn extends SqlStatement {
    protected ObjectArrayList key;
    protected Object data;

    @Override
    protected final Object getTarget() {
        return this.key;
    }

    protected KeyedColumn(ObjectArrayList key, Object data) {
        this.type = 158;
        this.key = key;
        this.data = data;
    }
}
