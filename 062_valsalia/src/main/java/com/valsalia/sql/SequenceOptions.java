package com.valsalia.sql;

/**
 * The settings and current value of a sequence, as its 39-byte file holds them.
 */
class SequenceOptions {
    /**
     * The java.sql.Types code of the values handed out.
     */
    int dataType = java.sql.Types.BIGINT;
    long increment = 1;
    /**
     * The current value.
     */
    long start;
    long minValue = 1;
    long maxValue = Long.MAX_VALUE;
    int cacheSize = 1;
    boolean cycle;

    /**
     * Keeps a sequence option of a CREATE or ALTER SEQUENCE under its keyword's key, as the parser
     * collects them (126 START, 128 RESTART), a later one of the same key replacing the earlier.
     */
    static void setOption(com.valsalia.global.HashTable options, int key, Object value) {
        options.put(key, value);
    }
}
