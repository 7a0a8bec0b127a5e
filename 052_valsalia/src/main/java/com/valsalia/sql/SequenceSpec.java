package com.valsalia.sql;

import com.valsalia.global.ParamMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The settings and state of a sequence as its file header holds them (see SequenceOps), written
 * from its callers: the SQL type of its values (count, the header's first int, which
 * SequenceFunction.getJdbcType reads), the increment, the last value handed out, the bounds, how
 * many values one file access fetches (cacheSize) and whether it cycles.
 *
 * The options of a CREATE or ALTER SEQUENCE statement are keyed by their grammar symbol: the data
 * type by its type code (the parser checks the type token's symbol against the four codes), and
 * INCREMENT 146, MINVALUE 147, MAXVALUE 148, START 149, CACHE 150, RESTART 151 and CYCLE 152, as
 * the parser's actions name START 149 and RESTART 151; a null value is the option's NO form.
 */
class SequenceSpec {
    private static final int[] TYPES = {Types.SMALLINT, Types.TINYINT, Types.INTEGER, Types.BIGINT};

    int count;

    long increment;

    long lastValue;

    long minValue;

    long maxValue;

    int cacheSize;

    boolean cycle;

    /**
     * Adds one option of a CREATE or ALTER SEQUENCE statement, keyed by its grammar symbol, as the
     * parser reads them in order; a later option of the same key replaces the earlier one.
     */
    static void apply(ParamMap options, int key, Object value) {
        options.put(key, value);
    }

    /**
     * A new sequence from CREATE SEQUENCE's options: INTEGER, increment 1, cache 1 and no cycle
     * unless given; the type's range in the increment's direction, then MINVALUE, MAXVALUE and
     * START (else the bound the increment starts from), each checked against the others.
     */
    static SequenceSpec fromOptions(ParamMap options) throws SQLException {
        SequenceSpec spec = new SequenceSpec();
        spec.count = Types.INTEGER;
        spec.increment = 1;
        spec.cacheSize = 1;
        applyOptions(spec, options == null ? new ParamMap() : options, 149, true);
        return spec;
    }

    /** Changes a sequence by ALTER SEQUENCE's options, RESTART in START's place. */
    static void applyOptions(SequenceSpec spec, ParamMap options) throws SQLException {
        if (options != null) {
            applyOptions(spec, options, 151, false);
        }
    }

    private static void applyOptions(SequenceSpec spec, ParamMap options, int startKey, boolean range)
            throws SQLException {
        for (int i = 0; i < TYPES.length; i++) {
            if (options.containsKey(TYPES[i])) {
                spec.count = TYPES[i];
            }
        }
        Number n = (Number) options.get(146);
        if (n != null) {
            // A changed direction of the increment resets the type's range.
            range |= n.longValue() * spec.increment <= 0;
            spec.increment = n.longValue();
        }
        if (range) {
            typeRange(spec);
        }
        if ((n = (Number) options.get(147)) != null) {
            spec.minValue = n.longValue();
        }
        if ((n = (Number) options.get(148)) != null) {
            spec.maxValue = n.longValue();
        }
        if (spec.minValue >= spec.maxValue) {
            throw SQLState.SQLException(spec.minValue + "(minValue)>=" + spec.maxValue + "(maxValue).", 139264);
        }
        if ((n = (Number) options.get(startKey)) != null) {
            spec.lastValue = n.longValue();
        } else if (range) {
            spec.lastValue = spec.increment > 0 ? spec.minValue : spec.maxValue;
        }
        if (spec.minValue > spec.lastValue) {
            throw SQLState.SQLException(spec.minValue + "(minValue)>" + spec.lastValue + "(start).", 139264);
        }
        if (spec.maxValue < spec.lastValue) {
            throw SQLState.SQLException(spec.maxValue + "(maxValue)<" + spec.lastValue + "(start).", 139264);
        }
        if ((n = (Number) options.get(150)) != null) {
            spec.cacheSize = Math.max(n.intValue(), 1);
        }
        if (options.containsKey(152)) {
            spec.cycle = options.get(152) != null;
        }
    }

    /** The type's positive or negative half by the increment's sign, starting at its end next to 0. */
    private static void typeRange(SequenceSpec spec) throws SQLException {
        if (spec.increment == 0) {
            throw SQLState.SQLException("SEQUENCE's increment can't be zero.", 139264);
        }
        long max;
        switch (spec.count) {
            case Types.TINYINT: max = Byte.MAX_VALUE; break;
            case Types.SMALLINT: max = Short.MAX_VALUE; break;
            case Types.INTEGER: max = Integer.MAX_VALUE; break;
            case Types.BIGINT: max = Long.MAX_VALUE; break;
            default:
                throw SQLState.SQLException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
        }
        if (spec.increment > 0) {
            spec.minValue = spec.lastValue = 1;
            spec.maxValue = max;
        } else {
            spec.minValue = -max - 1;
            spec.maxValue = spec.lastValue = -1;
        }
    }
}
