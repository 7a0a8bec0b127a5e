package com.valsalia.sql;

/**
 * Settings and current value of a sequence, as its file's header holds them: SQL type, increment,
 * current (start) value, bounds, number of values handed out per generation, and whether it wraps
 * round at a bound.
 */
class SequenceSpec {
    int sqlType;
    long increment;
    long startValue;
    long minValue;
    long maxValue;
    int cacheSize;
    boolean cycle;
}
