package com.valsalia.sql;

/**
 * A sequence's definition and state, as SequenceGenerator advances it: step, bounds, whether it
 * cycles, how many values one call takes, the current value and the SQL type of the values.
 */
class Sequence {
    long increment;
    long minValue;
    long maxValue;
    boolean cycle;
    int cacheSize;
    long currentValue;
    int sqlType;
}
