/*
 * Wraps a long so that it compares equal to another LongKey or to any Number whose long value is
 * the same.
 */
package com.valsalia.storage;

class LongKey extends WaitState {
    long value;

    LongKey(long v) {
        value = v;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        else if (that instanceof LongKey)
            return value == ((LongKey) that).value;
        else if (that instanceof Number)
            return value == ((Number) that).longValue();
        else
            return false;
    }

}
