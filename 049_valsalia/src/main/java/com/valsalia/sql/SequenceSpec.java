package com.valsalia.sql;

import com.valsalia.global.AlterSpec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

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

    /**
     * Each option may appear once in one CREATE or ALTER SEQUENCE, as SET TRANSACTION's options;
     * the keys are the option words' symbols (SymbolID INCREMENT to CYCLE).
     */
    static void setOption(AlterSpec options, int type, Object value) throws SQLException {
        if (options.has(type))
            throw SQLState.SQLException("Syntax Error: SEQUENCE option " + type + " more than one time.", 270336);
        options.put(type, value);
    }

    /**
     * A new sequence: BIGINT counting by 1 from 1 up (or from -1 down for a negative increment)
     * with one value handed out at a time and no wrap, unless its options say otherwise.
     */
    static SequenceSpec fromOptions(AlterSpec options) throws SQLException {
        SequenceSpec spec = new SequenceSpec();
        spec.sqlType = java.sql.Types.BIGINT;
        spec.increment = options.has(SymbolID.INCREMENT) ? longOption(options, SymbolID.INCREMENT) : 1;
        spec.minValue = spec.increment > 0 ? 1 : Long.MIN_VALUE;
        spec.maxValue = spec.increment > 0 ? Long.MAX_VALUE : -1;
        spec.cacheSize = 1;
        alterOptions(spec, options);
        if (!options.has(SymbolID.START) && !options.has(SymbolID.RESTART))
            spec.startValue = (spec.increment > 0 ? spec.minValue : spec.maxValue) - spec.increment;
        return spec;
    }

    /**
     * Applies the options given. The header holds the last value handed out (SequenceGenerator
     * adds the increment before it hands one out), so START or RESTART WITH n keeps n less the
     * increment.
     */
    static void alterOptions(SequenceSpec spec, AlterSpec options) throws SQLException {
        if (options.has(SymbolID.INCREMENT))
            spec.increment = longOption(options, SymbolID.INCREMENT);
        if (options.has(SymbolID.MINVALUE))
            spec.minValue = longOption(options, SymbolID.MINVALUE);
        if (options.has(SymbolID.MAXVALUE))
            spec.maxValue = longOption(options, SymbolID.MAXVALUE);
        if (options.has(SymbolID.CACHE))
            spec.cacheSize = (int) longOption(options, SymbolID.CACHE);
        if (options.has(SymbolID.CYCLE))
            spec.cycle = Boolean.TRUE.equals(options.get(SymbolID.CYCLE));
        int start = options.has(SymbolID.RESTART) ? SymbolID.RESTART : SymbolID.START;
        if (options.has(start))
            spec.startValue = longOption(options, start) - spec.increment;
    }

    private static long longOption(AlterSpec options, int type) {
        return ((Number) options.get(type)).longValue();
    }
}
