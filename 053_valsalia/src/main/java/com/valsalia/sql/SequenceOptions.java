/*
 * Builds and checks the numeric settings of a sequence from an IntHashMap keyed by integer option
 * ids. parse starts from a fresh object and sets the type and increment. applyTypeDefaults then
 * fills the bounds and start for that type and increment sign, and parse overlays explicit
 * MINVALUE, MAXVALUE, START, CACHE and CYCLE and checks min < max and min <= start <= max.
 * applyAlter runs the same checks on an existing object and resets bounds only when the
 * increment's sign changes. setOptionOnce fills the map and rejects an id given twice.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Value object for CREATE SEQUENCE / ALTER SEQUENCE options.
 * Input is keyed by the {@link IntHashMap} integer option ids.
 */
class SequenceOptions {

    /**
     * A java.sql.Types code; only TINYINT, SMALLINT, INTEGER and BIGINT pass applyTypeDefaults.
     */
    int sqlType;
    long increment;
    long start;
    long minValue;
    long maxValue;
    /**
     * Kept at 1 or more, because parse and applyAlter turn zero or a negative value into 1.
     */
    int cache;
    boolean cycle;

    SequenceOptions() {
        sqlType = Types.INTEGER;
        increment = 1;
        cache = 1;
        cycle = false;
    }

    protected static void setOptionOnce(IntHashMap prop, int id, Object value)
        throws SQLException {

        // A repeated option id fails at once, before the map is changed, so the first value stays.
        if (prop.containsKey(id)) {
            throw SQLState.SQLException(
                "Syntax Error: Set sequence " + optionName(id)
                    + "properity more than one time.", 270336);
        }
        prop.put(id, value);
    }

    /**
     * Maps the option ids used in this class to keyword text for the duplicate-option message; any
     * other id is reported with its number.
     */
    private static String optionName(int id) {
        switch (id) {
            case 101:   return "AS sqltype";
            case 156:   return "INCREMENT";
            case 157:   return "MINVALUE";
            case 158:   return "MAXVALUE";
            case 159:   return "START";
            case 160:   return "CACHE";
            case 161:   return "RESTART";
            case 162:   return "CYCLE";
            default: return "UNKNOWN OPTION " + id;
        }
    }

    /**
     * Range and start defaults derived from data type and increment sign.
     */
    private static final void applyTypeDefaults(SequenceOptions o)
        throws SQLException {

        // The zero check comes first, so a zero increment is reported even when the type is also
        // unsupported.
        if (o.increment == 0) {
            throw SQLState.SQLException(
                "SEQUENCE's increment can't be zero.", 139264);
        }
        switch (o.sqlType) {
            case Types.TINYINT:
                // Ascending sequences get a positive range starting at 1, and descending ones a
                // negative range starting at -1. For example, INCREMENT -5 on SMALLINT gives min
                // -32768, max -1 and start -1.
                if (o.increment > 0) {
                    o.minValue = 1;
                    o.maxValue = 127;
                    o.start = o.minValue;
                } else {
                    o.minValue = -128;
                    o.maxValue = -1;
                    o.start = o.maxValue;
                }
                break;
            case Types.SMALLINT:
                if (o.increment > 0) {
                    o.minValue = 1;
                    o.maxValue = 32767;
                    o.start = o.minValue;
                } else {
                    o.minValue = -32768;
                    o.maxValue = -1;
                    o.start = o.maxValue;
                }
                break;
            case Types.INTEGER:
                if (o.increment > 0) {
                    o.minValue = 1;
                    o.maxValue = Integer.MAX_VALUE;
                    o.start = o.minValue;
                } else {
                    o.minValue = Integer.MIN_VALUE;
                    o.maxValue = -1;
                    o.start = o.maxValue;
                }
                break;
            case Types.BIGINT:
                if (o.increment > 0) {
                    o.minValue = 1;
                    o.maxValue = Long.MAX_VALUE;
                    o.start = o.minValue;
                } else {
                    o.minValue = Long.MIN_VALUE;
                    o.maxValue = -1;
                    o.start = o.maxValue;
                }
                break;
            default:
                throw SQLState.SQLException(
                    "SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                    139264);
        }
    }

    /**
     * Parse CREATE SEQUENCE options. A null prop yields all defaults.
     */
    protected static SequenceOptions parse(IntHashMap prop)
        throws SQLException {

        SequenceOptions opt = new SequenceOptions();
        if (prop == null) prop = new IntHashMap();

        if (prop.containsKey(101)) {
            opt.sqlType = ((Number)prop.get(101)).intValue();
        }
        if (prop.containsKey(156)) {
            opt.increment = ((Number)prop.get(156)).longValue();
        }
        // Runs after type and increment are read and before explicit bounds, so MINVALUE and
        // MAXVALUE override the type defaults instead of being overwritten by them.
        applyTypeDefaults(opt);

        if (prop.containsKey(157)) {
            opt.minValue = ((Number)prop.get(157)).longValue();
        }
        if (prop.containsKey(158)) {
            opt.maxValue = ((Number)prop.get(158)).longValue();
        }
        // Equal bounds are rejected too, so a range must hold at least two values.
        if (opt.minValue >= opt.maxValue) {
            throw SQLState.SQLException(
                opt.minValue + "(minValue)>=" + opt.maxValue
                    + "(maxValue).", 139264);
        }
        // A missing START begins at the final MINVALUE (ascending) or MAXVALUE (descending). The
        // start is checked against the final bounds, inclusive at both ends.
        if (prop.containsKey(159)) {
            opt.start = ((Number)prop.get(159)).longValue();
        } else {
            opt.start = opt.increment > 0 ? opt.minValue : opt.maxValue;
        }
        if (opt.minValue > opt.start) {
            throw SQLState.SQLException(
                opt.minValue + "(minValue)>" + opt.start
                    + "(start).", 139264);
        }
        if (opt.maxValue < opt.start) {
            throw SQLState.SQLException(
                opt.maxValue + "(maxValue)<" + opt.start
                    + "(start).", 139264);
        }
        if (prop.containsKey(160)) {
            opt.cache = ((Number)prop.get(160)).intValue();
        }
        if (opt.cache <= 0) opt.cache = 1;

        if (prop.containsKey(162)) {
            // CYCLE is on when its key holds any non-null value; a key mapped to null turns it
            // off.
            opt.cycle = (prop.get(162) != null);
        }
        return opt;
    }

    /**
     * Layer ALTER SEQUENCE options onto existing options
     * (missing entries leave the old values in place).
     */
    protected static void applyAlter(SequenceOptions o, IntHashMap prop)
        throws SQLException {

        if (prop == null) prop = new IntHashMap();

        // Changing only the type does not rerun applyTypeDefaults, so the old bounds stay unless
        // MINVALUE or MAXVALUE is given or the increment's sign flips.
        if (prop.containsKey(101)) {
            o.sqlType = ((Number)prop.get(101)).intValue();
        }
        if (prop.containsKey(156)) {
            long inc = ((Number)prop.get(156)).longValue();
            // A product of zero or below means the sign differs, because parse never leaves a zero
            // increment. The type's default bounds and start then replace the old ones. For
            // example, old 1 and new -2 give -2 and reset, while old 3 and new 7 give 21 and keep
            // the bounds. A new increment of 0 gives 0 and then fails in applyTypeDefaults.
            boolean changedSign = (inc * o.increment) <= 0;
            o.increment = inc;
            if (changedSign) applyTypeDefaults(o);
        }
        if (prop.containsKey(157)) {
            o.minValue = ((Number)prop.get(157)).longValue();
        }
        if (prop.containsKey(158)) {
            o.maxValue = ((Number)prop.get(158)).longValue();
        }
        if (o.minValue >= o.maxValue) {
            throw SQLState.SQLException(
                o.minValue + "(minValue)>=" + o.maxValue
                    + "(maxValue).", 139264);
        }
        // Without RESTART the old start is kept, and it still has to fit the new bounds checked
        // below.
        if (prop.containsKey(161)) {
            o.start = ((Number)prop.get(161)).longValue();
        }
        if (o.minValue > o.start) {
            throw SQLState.SQLException(
                o.minValue + "(minValue)>" + o.start
                    + "(start).", 139264);
        }
        if (o.maxValue < o.start) {
            throw SQLState.SQLException(
                o.maxValue + "(maxValue)<" + o.start
                    + "(start).", 139264);
        }
        if (prop.containsKey(160)) {
            o.cache = ((Number)prop.get(160)).intValue();
        }
        if (o.cache <= 0) o.cache = 1;

        if (prop.containsKey(162)) {
            o.cycle = (prop.get(162) != null);
        }
    }
}
