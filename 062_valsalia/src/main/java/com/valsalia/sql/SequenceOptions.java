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

    /** A sequence's settings from the options of its CREATE SEQUENCE, the defaults where none is given. */
    static SequenceOptions fromOptions(com.valsalia.global.HashTable options) {
        SequenceOptions o = new SequenceOptions();
        applyOptions(o, options);
        return o;
    }

    /**
     * Sets the options given (null for none): 123 the type, 124 INCREMENT BY, 125 MINVALUE, 126
     * START WITH, 127 CACHE (none for NO CACHE), 128 RESTART [WITH] (from MINVALUE without a
     * number), 129 MAXVALUE, 130 CYCLE (none for NO CYCLE). The keys are those the parser's
     * actions give the option kinds, in their order; only 126 and 128 are named by its messages.
     */
    static void applyOptions(SequenceOptions o, com.valsalia.global.HashTable options) {
        if (options == null)
            return;
        int[] keys = options.keys();
        for (int i = 0; i < keys.length; i++) {
            Object v = options.get(keys[i]);
            long n = v instanceof Number ? ((Number) v).longValue() : 0;
            switch (keys[i]) {
            case 123: if (v instanceof Number) o.dataType = (int) n; break;
            case 124: if (v instanceof Number) o.increment = n; break;
            case 125: if (v instanceof Number) o.minValue = n; break;
            case 126: if (v instanceof Number) o.start = n; break;
            case 127: o.cacheSize = v instanceof Number ? (int) n : 1; break;
            case 128: o.start = v instanceof Number ? n : o.minValue; break;
            case 129: if (v instanceof Number) o.maxValue = n; break;
            case 130: o.cycle = v != null; break;
            }
        }
    }
}
