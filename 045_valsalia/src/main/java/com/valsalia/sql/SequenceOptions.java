/*
 * Holds a sequence's type, step, bounds, start, cache size and cycle flag, and builds a checked
 * instance from a map of option ids to values. setOption stores one value per id and rejects
 * repeats. createSequence and applyOptions both read the type and step first and let
 * validateSequence set default bounds and start. They then apply the explicit bounds, start, cache
 * and cycle, and check that minValue < maxValue and that the start lies between them. applyOptions
 * changes an existing instance and resets the defaults only when the type or the sign of the step
 * changes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.SqlException;

import java.sql.SQLException;
import java.sql.Types;

class SequenceOptions {
    int dataType = Types.INTEGER;
    long increment = 1;
    long start, minValue, maxValue;
    int cache = 1;
    boolean cycle = false;

    protected static void setOption(ObjectMap options, int optionId, Object optionValue) throws SQLException {

        // A duplicate id fails before the map is touched, so the first value stays.
        if (options.containsKey(optionId)) {
            throw SqlException.create("Syntax Error: Set sequence " + optionName(optionId) + "properity more than one time.", 270336);
        }

        options.put(optionId, optionValue);
    }

    /**
     * Used only for the duplicate-option message; an unknown id is shown by its number.
     */
    private static String optionName(int optionId) {
        switch (optionId) {
            case 83:
                return "AS sqltype";
            case 131:
                return "INCREMENT";
            case 132:
                return "MINVALUE";
            case 133:
                return "MAXVALUE";
            case 134:
                return "START";
            case 135:
                return "CACHE";
            case 136:
                return "RESTART";
            case 137:
                return "CYCLE";
            default:
                return "UNKNOWN OPTION " + optionId;
        }
    }

    /**
     * Overwrites minValue, maxValue and start with the type's defaults. An ascending step runs
     * from 1 to the type's maximum and starts at 1. A descending step runs from the type's minimum
     * to -1 and starts at -1. A zero step or any other type fails.
     */
    private static final void validateSequence(SequenceOptions seq) throws SQLException {
        if (0 == seq.increment) {
            throw SqlException.create("SEQUENCE's increment can't be zero.", 139264);
        }

        switch (seq.dataType) {
            case Types.TINYINT:
                if (seq.increment > 0) {
                    seq.minValue = 0X01;
                    seq.maxValue = 0X7F;
                    seq.start = seq.minValue;
                } else {
                    seq.minValue = -0X80;
                    seq.maxValue = -0X01;
                    seq.start = seq.maxValue;
                }
                break;

            case Types.SMALLINT:
                if (seq.increment > 0) {
                    seq.minValue = 0X0001;
                    seq.maxValue = 0x7FFF;
                    seq.start = seq.minValue;
                } else {
                    seq.minValue = -0x8000;
                    seq.maxValue = -0x0001;
                    seq.start = seq.maxValue;
                }
                break;

            case Types.INTEGER:
                if (seq.increment > 0) {
                    seq.minValue = 0X00000001;
                    seq.maxValue = 0x7FFFFFFF;
                    seq.start = seq.minValue;
                } else {
                    // These int literals widen to -2147483648 and -1 as longs.
                    seq.minValue = 0x80000000;
                    seq.maxValue = 0xFFFFFFFF;
                    seq.start = seq.maxValue;
                }
                break;

            case Types.BIGINT:
                if (seq.increment > 0) {
                    seq.minValue = 0x0000000000000001L;
                    seq.maxValue = 0x7FFFFFFFFFFFFFFFL;
                    seq.start = seq.minValue;
                } else {
                    seq.minValue = 0x8000000000000000L;
                    seq.maxValue = 0xFFFFFFFFFFFFFFFFL;
                    seq.start = seq.maxValue;
                }
                break;

            default:
                throw SqlException.create("SEQUENCE supports only SMALLINT, TINYINT," +
                        " INT, and BIGINT", 139264);
        }
    }

    protected static SequenceOptions createSequence(ObjectMap crtOptions) throws SQLException {
        SequenceOptions seq = new SequenceOptions();

        // A null map gives the defaults: INTEGER, step 1, range 1 to 2147483647, start 1, cache 1,
        // no cycle.
        if (crtOptions == null) {
            crtOptions = new ObjectMap();
        }

        if (crtOptions.containsKey(83)) {
            seq.dataType = ((Number) crtOptions.get(83)).intValue();
        }

        if (crtOptions.containsKey(131)) {
            seq.increment = ((Number) crtOptions.get(131)).longValue();
        }

        // Validation runs once the type and step are known but before the explicit bounds, so
        // MINVALUE and MAXVALUE override its defaults.
        validateSequence(seq);

        if (crtOptions.containsKey(132)) {
            seq.minValue = ((Number) crtOptions.get(132)).longValue();
        }

        if (crtOptions.containsKey(133)) {
            seq.maxValue = ((Number) crtOptions.get(133)).longValue();
        }

        if (seq.minValue >= seq.maxValue) {
            throw SqlException.create(seq.minValue + "(minValue)>=" + seq.maxValue + "(maxValue).", 139264);
        }

        if (crtOptions.containsKey(134)) {
            seq.start = ((Number) crtOptions.get(134)).longValue();
        } else {
            // The default start is recomputed from the final bounds. With step 5 and MINVALUE 10,
            // it is 10.
            seq.start = seq.increment > 0 ? seq.minValue : seq.maxValue;
        }

        if (seq.minValue > seq.start) {
            throw SqlException.create(seq.minValue + "(minValue)>" + seq.start + "(start).", 139264);
        }

        if (seq.maxValue < seq.start) {
            throw SqlException.create(seq.maxValue + "(maxValue)<" + seq.start + "(start).", 139264);
        }

        if (crtOptions.containsKey(135)) {
            seq.cache = ((Number) crtOptions.get(135)).intValue();
        }

        // A cache of zero or less becomes 1.
        if (seq.cache <= 0) {
            seq.cache = 1;
        }

        if (crtOptions.containsKey(137)) {
            // Cycle is on when the option is present with any non-null value.
            seq.cycle = crtOptions.get(137) != null;
        }

        return seq;
    }

    protected static void applyOptions(SequenceOptions seq, ObjectMap crtOptions) throws SQLException {
        if (crtOptions == null) {
            crtOptions = new ObjectMap();
        }

        // A new data type resets bounds and start to that type's defaults, and an unsupported
        // type is rejected by validation.
        boolean revalidate = false;
        if (crtOptions.containsKey(83)) {
            int dataType = ((Number) crtOptions.get(83)).intValue();
            revalidate = (dataType != seq.dataType);
            seq.dataType = dataType;
        }

        if (crtOptions.containsKey(131)) {
            long increment = ((Number) crtOptions.get(131)).longValue();
            // A product of zero or less means the step changed direction or is zero. In that case
            // bounds and start are reset to the new direction's defaults, and a zero step is
            // rejected by validation. A change that keeps the sign and the type leaves the
            // current bounds alone.
            revalidate |= (increment * seq.increment <= 0L);
            seq.increment = increment;
        }

        // A reset also returns start to the default unless RESTART is given. Example: changing an
        // INTEGER sequence's step from 2 to -3 gives the range -2147483648 to -1 and start -1.
        if (revalidate) {
            validateSequence(seq);
        }

        if (crtOptions.containsKey(132)) {
            seq.minValue = ((Number) crtOptions.get(132)).longValue();
        }

        if (crtOptions.containsKey(133)) {
            seq.maxValue = ((Number) crtOptions.get(133)).longValue();
        }

        if (seq.minValue >= seq.maxValue) {
            throw SqlException.create(seq.minValue + "(minValue)>=" + seq.maxValue + "(maxValue).", 139264);
        }

        // Here RESTART, not START, sets the start. Without it, the current start must still fit
        // the new bounds, or the call fails.
        if (crtOptions.containsKey(136)) {
            seq.start = ((Number) crtOptions.get(136)).longValue();
        }

        if (seq.minValue > seq.start) {
            throw SqlException.create(seq.minValue + "(minValue)>" + seq.start + "(start).", 139264);
        }

        if (seq.maxValue < seq.start) {
            throw SqlException.create(seq.maxValue + "(maxValue)<" + seq.start + "(start).", 139264);
        }

        // Cache and cycle follow the same rules as in createSequence.
        if (crtOptions.containsKey(135)) {
            seq.cache = ((Number) crtOptions.get(135)).intValue();
        }

        if (seq.cache <= 0) {
            seq.cache = 1;
        }

        if (crtOptions.containsKey(137)) {
            seq.cycle = crtOptions.get(137) != null;
        }
    }

}
