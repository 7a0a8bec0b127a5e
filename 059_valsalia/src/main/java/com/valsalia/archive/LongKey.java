/*
 * Wraps a long key that equals another LongKey with the same value, or any Number whose longValue
 * matches, so an Integer 5 equals a LongKey of 5.
 */
package com.valsalia.archive;

class LongKey extends KeyBase {
    long value;

    LongKey(long value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        if (o != null) {
            if ((o instanceof LongKey)) {
                return value == ((LongKey) o).value;
            } else if ((o instanceof Number)) {
                return value == ((Number) o).longValue();
            }
        }
        return false;
    }

}
