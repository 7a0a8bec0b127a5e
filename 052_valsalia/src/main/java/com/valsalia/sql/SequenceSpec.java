package com.valsalia.sql;

/**
 * The settings and state of a sequence as its file header holds them (see SequenceOps), written
 * from its callers: the header's count, the increment, the last value handed out, the bounds,
 * how many values one file access fetches (cacheSize), whether it cycles, and the SQL type of its
 * values.
 */
class SequenceSpec {
    int count;

    long increment;

    long lastValue;

    long minValue;

    long maxValue;

    int cacheSize;

    boolean cycle;

    int sqlType;

    /**
     * Adds one option of a CREATE or ALTER SEQUENCE statement, keyed by its grammar symbol, as the
     * parser reads them in order; a later option of the same key replaces the earlier one.
     */
    static void apply(com.valsalia.global.ParamMap options, int key, Object value) {
        options.put(key, value);
    }
}
