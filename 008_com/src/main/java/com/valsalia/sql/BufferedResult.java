/*
 * Typed node whose value is its buffered object list, returned directly by getValue.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

abstract class BufferedResult extends TypedNode {
    protected ObjectArrayList buffer;

    @Override
    protected final Object getValue() {
        return this.buffer;
    }
}
