/*
 * Parses and checks sequence settings: SQL type, increment, start, bounds, cache size and cycle
 * flag. Options arrive in a map keyed by integer option codes, and setOption rejects a code given
 * twice. parse builds a new options object, while applyOptions changes an existing one. Both set
 * default bounds from the type and the sign of the increment before applying explicit bounds. Both
 * then check that minValue < maxValue and that start lies within the bounds.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

class SequenceOptions {
    int sqlType = Types.INTEGER;
    long increment = 1;
    long start;
    long minValue;
    long maxValue;
    int cacheSize = 1;
    boolean cycle = false;

    /**
     * Throws when an option code is already in the map, naming the option in the message.
     */
    protected static void setOption(final com.dorlafen.global.IntKeyHashMap opt, final int name, final Object value)
            throws SQLException {
        if (opt.containsKey(name)) {
            throw com.dorlafen.global.SqlErrors.create("Syntax Error: Set sequence " + optionName(name)
                    + "properity more than one time.", 270336);
        }
        opt.put(name, value);
    }

    /**
     * Turns an option code into its keyword for error text; an unlisted code gives "UNKNOWN
     * OPTION" followed by the code.
     */
    private static String optionName(final int n) {
        switch (n) {
        case 130:
            return "INCREMENT";
        case 131:
            return "MINVALUE";
        case 132:
            return "MAXVALUE";
        case 133:
            return "START";
        case 134:
            return "CACHE";
        case 136:
            return "CYCLE";
        case 135:
            return "RESTART";
        case 83:
            return "AS sqltype";
        default:
            return "UNKNOWN OPTION " + n;
        }
    }

    /**
     * Resets bounds and start from the type and the sign of increment. An ascending sequence runs
     * from 1 to the type's maximum and starts at 1; a descending one runs from the type's minimum
     * to -1 and starts at -1. For example, SMALLINT with increment -2 gives min -32768, max -1,
     * start -1. A zero increment, or any type other than the four integer types, throws.
     */
    private final static void setTypeRange(final SequenceOptions so) throws SQLException {
        if (so.increment == 0) {
            throw com.dorlafen.global.SqlErrors.create("SEQUENCE's increment can't be zero.", 139264);
        }
        switch (so.sqlType) {
        case Types.INTEGER:
            if (so.increment > 0) {
                so.minValue = 1;
                so.maxValue = Integer.MAX_VALUE;
                so.start = so.minValue;
            } else {
                so.minValue = Integer.MIN_VALUE;
                so.maxValue = -1;
                so.start = so.maxValue;
            }
            break;
        case Types.SMALLINT:
            if (so.increment > 0) {
                so.minValue = 1;
                so.maxValue = Short.MAX_VALUE;
                so.start = so.minValue;
            } else {
                so.minValue = Short.MIN_VALUE;
                so.maxValue = -1;
                so.start = so.maxValue;
            }
            break;
        case Types.TINYINT:
            if (so.increment > 0) {
                so.minValue = 1;
                so.maxValue = Byte.MAX_VALUE;
                so.start = so.minValue;
            } else {
                so.minValue = Byte.MIN_VALUE;
                so.maxValue = -1;
                so.start = so.maxValue;
            }
            break;
        case Types.BIGINT:
            if (so.increment > 0) {
                so.minValue = 1;
                so.maxValue = Long.MAX_VALUE;
                so.start = so.minValue;
            } else {
                so.minValue = Long.MIN_VALUE;
                so.maxValue = -1;
                so.start = so.maxValue;
            }
            break;
        default:
            throw com.dorlafen.global.SqlErrors.create("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                    139264);
        }
    }

    protected static SequenceOptions parse(com.dorlafen.global.IntKeyHashMap om) throws SQLException {
        final SequenceOptions so = new SequenceOptions();

        // A null map is treated as empty, so every setting keeps its default.
        if (om == null) {
            om = new com.dorlafen.global.IntKeyHashMap();
        }

        if (om.containsKey(83)) {
            so.sqlType = ((Number) om.get(83)).intValue();
        }
        if (om.containsKey(130)) {
            so.increment = ((Number) om.get(130)).longValue();
        }
        // so that the types should set first.
        setTypeRange(so);

        // Explicit bounds are applied after setTypeRange, so they override the type defaults it
        // just set.
        if (om.containsKey(131)) {
            so.minValue = ((Number) om.get(131)).longValue();
        }
        if (om.containsKey(132)) {
            so.maxValue = ((Number) om.get(132)).longValue();
        }
        // Equal bounds are rejected too, e.g. MINVALUE 5 with MAXVALUE 5.
        if (so.minValue >= so.maxValue) {
            throw com.dorlafen.global.SqlErrors.create(so.minValue + "(minValue)>=" + so.maxValue + "(maxValue).",
                    139264);
        }
        if (om.containsKey(133)) {
            so.start = ((Number) om.get(133)).longValue();
        } else {
            // Without START, the sequence begins at the bound it moves away from: minValue when
            // ascending, maxValue when descending.
            so.start = so.increment > 0 ? so.minValue : so.maxValue;
        }
        if (so.minValue > so.start) {
            throw com.dorlafen.global.SqlErrors.create(so.minValue + "(minValue)>" + so.start + "(start).",
                    139264);
        }
        if (so.maxValue < so.start) {
            throw com.dorlafen.global.SqlErrors.create(so.maxValue + "(maxValue)<" + so.start + "(start).",
                    139264);
        }
        if (om.containsKey(134)) {
            so.cacheSize = ((Number) om.get(134)).intValue();
        }
        // A cache size of zero or less falls back to 1.
        if (so.cacheSize <= 0) {
            so.cacheSize = 1;
        }
        if (om.containsKey(136)) {
            // CYCLE is on when its map value is not null, so a key that is present with a null
            // value turns cycling off.
            so.cycle = om.get(136) != null;
        }
        return so;
    }

    /**
     * Applies only the options found in the map to an existing sequence, then checks the bounds
     * and start again against the merged values.
     */
    protected static void applyOptions(final SequenceOptions so, com.dorlafen.global.IntKeyHashMap om) throws SQLException {
        if (om == null) {
            om = new com.dorlafen.global.IntKeyHashMap();
        }
        if (om.containsKey(83)) {
            so.sqlType = ((Number) om.get(83)).intValue();
        }
        if (om.containsKey(130)) {
            final long l = ((Number) om.get(130)).longValue();
            // A product of zero or less means the new increment is zero or has the opposite sign,
            // e.g. 1 changed to -1 gives -1. setTypeRange then resets bounds and start for the new
            // direction, or throws on zero, before any explicit MINVALUE or MAXVALUE is applied.
            // With the same sign, the current bounds stay.
            final boolean rangeChanged = l * so.increment <= 0;
            so.increment = l;
            if (rangeChanged) {
                setTypeRange(so);
            }
        }
        if (om.containsKey(131)) {
            so.minValue = ((Number) om.get(131)).longValue();
        }
        if (om.containsKey(132)) {
            so.maxValue = ((Number) om.get(132)).longValue();
        }
        if (so.minValue >= so.maxValue) {
            throw com.dorlafen.global.SqlErrors.create(so.minValue + "(minValue)>=" + so.maxValue + "(maxValue).",
                    139264);
        }
        // Here only RESTART (code 135) changes the start. A start that is kept must still fall
        // within the bounds, which may have just changed.
        if (om.containsKey(135)) {
            so.start = ((Number) om.get(135)).longValue();
        }
        if (so.minValue > so.start) {
            throw com.dorlafen.global.SqlErrors.create(so.minValue + "(minValue)>" + so.start + "(start).",
                    139264);
        }
        if (so.maxValue < so.start) {
            throw com.dorlafen.global.SqlErrors.create(so.maxValue + "(maxValue)<" + so.start + "(start).",
                    139264);
        }
        if (om.containsKey(134)) {
            so.cacheSize = ((Number) om.get(134)).intValue();
        }
        if (so.cacheSize <= 0) {
            so.cacheSize = 1;
        }
        if (om.containsKey(136)) {
            so.cycle = om.get(136) != null;
        }
    }

}
