/*
 * Holds a sequence's settings and builds them from a map of option codes to values. setOption
 * stores each option in the map at most once. fromOptions builds new settings from the map, and
 * applyAlterOptions changes existing ones. Both require minValue below maxValue and start between
 * them, and throw an SQLException with code 139264 when this fails.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

class SequenceOptions {
    /**
     * dataType is a java.sql.Types code; only SMALLINT, TINYINT, INTEGER and BIGINT pass
     * applyTypeRange.
     */
    int dataType = Types.INTEGER;
    long increment = 1L;
    /**
     * start, minValue and maxValue get their values from applyTypeRange or from the options, not
     * from their initial values.
     */
    long start;
    long minValue;
    long maxValue;
    /**
     * A cache of zero or less is raised to 1. cycle follows option 165 and is true only when the
     * stored value is not null.
     */
    int cache = 1;
    boolean cycle = false;

    /**
     * Setting the same option code twice throws with code 270336 and names the option, so the map
     * holds at most one value per code.
     */
    protected static void setOption(com.valsalia.collect.IntObjectMap ctx, int option, Object value) throws SQLException {
        if (ctx.has(option)) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append("Syntax Error: Set sequence ").append(optionName(option)).append("properity more than one time.").toString(), 270336);
        }
        ctx.put(option, value);
    }

    /**
     * An unknown code gives "UNKNOWN OPTION " followed by the number, e.g. 170 gives "UNKNOWN
     * OPTION 170".
     */
    private static String optionName(int option) {
        switch (option) {
            case 102:
                return "AS sqltype";
            case 159:
                return "INCREMENT";
            case 160:
                return "MINVALUE";
            case 161:
                return "MAXVALUE";
            case 162:
                return "START";
            case 163:
                return "CACHE";
            case 164:
                return "RESTART";
            case 165:
                return "CYCLE";
            default:
                return new StringBuffer().append("UNKNOWN OPTION ").append(option).toString();
        }
    }

    // Resets minValue, maxValue and start to the default range of the data type in the increment's direction.
    private static final void applyTypeRange(SequenceOptions opts) throws SQLException {
        // A zero increment is refused first, because the sign of the increment picks the range
        // below.
        if (opts.increment == 0L) {
            throw com.valsalia.collect.ErrorFactory.createException("SEQUENCE's increment can't be zero.", 139264);
        }
        // Example: SMALLINT with increment -2 gives minValue -32768, maxValue -1 and start -1.
        switch (opts.dataType) {
            case Types.TINYINT:
                if (opts.increment > 0L) {
                    opts.minValue = 1L;
                    opts.maxValue = 127L;
                    opts.start = opts.minValue;
                } else {
                    opts.minValue = -128L;
                    opts.maxValue = -1L;
                    opts.start = opts.maxValue;
                }
                break;
            case Types.BIGINT:
                if (opts.increment > 0L) {
                    opts.minValue = 1L;
                    opts.maxValue = Long.MAX_VALUE;
                    opts.start = opts.minValue;
                } else {
                    opts.minValue = Long.MIN_VALUE;
                    opts.maxValue = -1L;
                    opts.start = opts.maxValue;
                }
                break;
            case Types.INTEGER:
                if (opts.increment > 0L) {
                    opts.minValue = 1L;
                    opts.maxValue = Integer.MAX_VALUE;
                    opts.start = opts.minValue;
                } else {
                    opts.minValue = Integer.MIN_VALUE;
                    opts.maxValue = -1L;
                    opts.start = opts.maxValue;
                }
                break;
            case Types.SMALLINT:
                if (opts.increment > 0L) {
                    opts.minValue = 1L;
                    opts.maxValue = 32767L;
                    opts.start = opts.minValue;
                } else {
                    opts.minValue = -32768L;
                    opts.maxValue = -1L;
                    opts.start = opts.maxValue;
                }
                break;
            default:
                throw com.valsalia.collect.ErrorFactory.createException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
        }
    }

    /**
     * Order matters: the type and increment are read first so that applyTypeRange can set
     * defaults, and MINVALUE and MAXVALUE then override them. A null map gives INTEGER, increment
     * 1, a range of 1 to Integer.MAX_VALUE, start 1, cache 1 and no cycle.
     */
    protected static SequenceOptions fromOptions(com.valsalia.collect.IntObjectMap ctx) throws SQLException {
        SequenceOptions opts = new SequenceOptions();
        if (ctx == null) ctx = new com.valsalia.collect.IntObjectMap();
        if (ctx.has(102)) opts.dataType = ((Number) ctx.get(102)).intValue();
        if (ctx.has(159)) opts.increment = ((Number) ctx.get(159)).longValue();
        applyTypeRange(opts);
        if (ctx.has(160)) opts.minValue = ((Number) ctx.get(160)).longValue();
        if (ctx.has(161)) opts.maxValue = ((Number) ctx.get(161)).longValue();
        // Example: MINVALUE 10 with MAXVALUE 10 fails. MINVALUE 10 alone on an ascending INTEGER
        // passes and, with no START, makes start 10.
        if (opts.minValue >= opts.maxValue) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.minValue).append("(minValue)>=").append(opts.maxValue).append("(maxValue).").toString(), 139264);
        }
        // Without START, an ascending sequence starts at MINVALUE and a descending one at MAXVALUE.
        if (ctx.has(162)) opts.start = ((Number) ctx.get(162)).longValue();
        else opts.start = opts.increment > 0 ? opts.minValue : opts.maxValue;
        // A START outside the range fails, e.g. START 0 or START 101 with a range of 1 to 100.
        if (opts.minValue > opts.start) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.minValue).append("(minValue)>").append(opts.start).append("(start).").toString(), 139264);
        }
        if (opts.maxValue < opts.start) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.maxValue).append("(maxValue)<").append(opts.start).append("(start).").toString(), 139264);
        }
        if (ctx.has(163)) opts.cache = ((Number) ctx.get(163)).intValue();
        if (opts.cache <= 0) opts.cache = 1;
        if (ctx.has(165)) opts.cycle = ctx.get(165) != null;
        return opts;
    }

    /**
     * Changes opts in place. Unlike fromOptions, a new data type alone does not reset the range,
     * and START is not read: RESTART (164) sets start, and otherwise start keeps its old value.
     * Fields are assigned before the checks, so a call that throws leaves opts partly changed.
     */
    protected static void applyAlterOptions(SequenceOptions opts, com.valsalia.collect.IntObjectMap ctx) throws SQLException {
        if (ctx == null) ctx = new com.valsalia.collect.IntObjectMap();
        if (ctx.has(102)) opts.dataType = ((Number) ctx.get(102)).intValue();
        if (ctx.has(159)) {
            long longValue = ((Number) ctx.get(159)).longValue();
            // A changed direction of the increment resets the default range.
            int signChanged = longValue * opts.increment <= 0L ? 1 : 0;
            opts.increment = longValue;
            if (signChanged != 0) applyTypeRange(opts);
        }
        if (ctx.has(160)) opts.minValue = ((Number) ctx.get(160)).longValue();
        if (ctx.has(161)) opts.maxValue = ((Number) ctx.get(161)).longValue();
        if (opts.minValue >= opts.maxValue) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.minValue).append("(minValue)>=").append(opts.maxValue).append("(maxValue).").toString(), 139264);
        }
        // start is checked against the new range even without RESTART, so narrowing the range past
        // the current start fails.
        if (ctx.has(164)) opts.start = ((Number) ctx.get(164)).longValue();
        if (opts.minValue > opts.start) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.minValue).append("(minValue)>").append(opts.start).append("(start).").toString(), 139264);
        }
        if (opts.maxValue < opts.start) {
            throw com.valsalia.collect.ErrorFactory.createException(new StringBuffer().append(opts.maxValue).append("(maxValue)<").append(opts.start).append("(start).").toString(), 139264);
        }
        if (ctx.has(163)) opts.cache = ((Number) ctx.get(163)).intValue();
        if (opts.cache <= 0) opts.cache = 1;
        if (ctx.has(165)) opts.cycle = ctx.get(165) != null;
    }
}
