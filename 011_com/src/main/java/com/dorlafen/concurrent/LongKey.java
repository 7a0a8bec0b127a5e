/*
 * Key holding a long; equals matches another LongKey or any Number with the same long value, so a
 * LongKey with value 5 equals the Long 5.
 */
package com.dorlafen.concurrent;

class LongKey extends WaitSignal
{
    long value;

    LongKey(long value)
    {
        this.value = value;
    }

    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (o instanceof LongKey)
            return value == ((LongKey) o).value;
        if (o instanceof Number)
            return value == ((Number) o).longValue();
        return false;
    }
}
