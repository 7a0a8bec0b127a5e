package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The settings of a sequence as its file header holds them (see SequenceManager), and the options
 * of CREATE/ALTER SEQUENCE that set them, keyed as the parser collects them: 126 AS type, 127
 * INCREMENT BY, 128 CACHE, 129 [NO] MINVALUE, 130 START WITH, 131 [NO] MAXVALUE, 132 RESTART
 * WITH, 133 [NO] CYCLE (a null value is the NO form). STARTVALUE is the last value given out:
 * the next one is STARTVALUE + INCREMENT.
 */
class SequenceOptions {
    int dataType = Types.BIGINT;
    long increment = 1;
    long startValue;
    long minValue = 1;
    long maxValue = Long.MAX_VALUE;
    int cacheSize = 1;
    boolean cycle;

    /** Adds OPTION to the parser's OPTIONS under KEY; an option given twice is a syntax error. */
    static void setOption(IntObjectList options, int key, Object value) throws SQLException {
        if (options.containsKey(key)) {
            throw ErrorFactory.create("Syntax Error: a sequence option is given more than once.", 270336);
        }
        options.put(key, value);
    }

    /** The settings of a new sequence: the defaults of its type, changed by OPTIONS (may be null). */
    static SequenceOptions fromOptions(IntObjectList options) throws SQLException {
        SequenceOptions s = new SequenceOptions();
        Object type = options == null ? null : options.get(126);
        if (type != null) {
            s.dataType = ((Number) type).intValue();
        }
        Object inc = options == null ? null : options.get(127);
        if (inc != null) {
            s.increment = ((Number) inc).longValue();
        }
        s.minValue = s.increment > 0 ? 1 : lowest(s.dataType);
        s.maxValue = s.increment > 0 ? highest(s.dataType) : -1;
        if (options != null) {
            updateFromOptions(s, options);
        }
        Object start = options == null ? null : options.get(130);
        if (options == null || !options.containsKey(132)) {
            s.startValue = (start != null ? ((Number) start).longValue() : s.increment > 0 ? s.minValue : s.maxValue) - s.increment;
        }
        return s;
    }

    /** Applies the options of ALTER SEQUENCE (or the limits, cache and cycle of CREATE) to S. */
    static void updateFromOptions(SequenceOptions s, IntObjectList options) throws SQLException {
        if (options.containsKey(127)) {
            s.increment = ((Number) options.get(127)).longValue();
        }
        if (s.increment == 0) {
            throw ErrorFactory.create("INCREMENT BY of a sequence can't be 0.", 270336);
        }
        if (options.containsKey(128)) {
            s.cacheSize = Math.max(1, ((Number) options.get(128)).intValue());
        }
        if (options.containsKey(129)) {
            Object v = options.get(129);
            s.minValue = v != null ? ((Number) v).longValue() : s.increment > 0 ? 1 : lowest(s.dataType);
        }
        if (options.containsKey(131)) {
            Object v = options.get(131);
            s.maxValue = v != null ? ((Number) v).longValue() : s.increment > 0 ? highest(s.dataType) : -1;
        }
        if (options.containsKey(132)) {
            s.startValue = ((Number) options.get(132)).longValue() - s.increment;
        }
        if (options.containsKey(133)) {
            s.cycle = options.get(133) != null;
        }
        if (s.minValue > s.maxValue) {
            throw ErrorFactory.create("MINVALUE of a sequence can't be bigger than its MAXVALUE.", 270336);
        }
    }

    private static long lowest(int type) {
        switch (type) {
            case Types.TINYINT:
                return Byte.MIN_VALUE;
            case Types.SMALLINT:
                return Short.MIN_VALUE;
            case Types.INTEGER:
                return Integer.MIN_VALUE;
            default:
                return Long.MIN_VALUE;
        }
    }

    private static long highest(int type) {
        switch (type) {
            case Types.TINYINT:
                return Byte.MAX_VALUE;
            case Types.SMALLINT:
                return Short.MAX_VALUE;
            case Types.INTEGER:
                return Integer.MAX_VALUE;
            default:
                return Long.MAX_VALUE;
        }
    }
}
