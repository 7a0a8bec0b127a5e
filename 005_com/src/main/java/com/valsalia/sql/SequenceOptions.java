/*
 * Builds and updates a sequence's type, increment, value range, start, cache size and cycle flag
 * from an option map keyed by option code. Defaults depend on the type and the sign of the
 * increment and are applied before explicit bounds, so given bounds replace them. The start is
 * then checked against the resulting range and the cache size clamped. setOption is how options
 * enter the map, and it rejects a code given twice.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 序列的创建属性. 包括大小, 类型, 起始值等.
 */
class SequenceOptions {
    int sqlType = Types.INTEGER;

    /**
     * Only increment has an initializer; start, minValue and maxValue stay 0 until applyDefaults
     * or an option sets them.
     */
    long start, minValue, maxValue, increment = 1;

    int cacheSize = 1;

    boolean cycle = false;

    protected static void setOption(IntHashMap options, int option, Object value) throws SQLException {
        // A repeated option code is a syntax error whose message names the option; a new code is
        // stored as given.
        if (options.containsKey(option))
            throw SqlErrors.createSqlException(
                    new StringBuffer().append("Syntax Error: Set sequence ").append(optionName(option))
                            .append("properity more than one time.").toString(), 270336);
        options.put(option, value);
    }

    private static String optionName(int n) {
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
        case 135:
            return "RESTART";
        case 136:
            return "CYCLE";
        case 83:
            return "AS sqltype";
        default:
            return new StringBuffer().append("UNKNOWN OPTION ").append(n).toString();
        }
    }

    /**
     * Zero increment is rejected first. For a supported type a positive increment gives 1 to the
     * type's maximum starting at 1, and a negative one the type's minimum to -1 starting at -1;
     * e.g. TINYINT with increment -2 gives -128 to -1, start -1.
     */
    private static final void applyDefaults(SequenceOptions td) throws SQLException {
        if (td.increment == 0)
            throw SqlErrors.createSqlException("SEQUENCE's increment can't be zero.", 139264);
        switch (td.sqlType) {
        case Types.INTEGER:
            if (td.increment > 0) {
                td.minValue = 1;
                td.maxValue = Integer.MAX_VALUE;
                td.start = td.minValue;
            } else {
                td.minValue = Integer.MIN_VALUE;
                td.maxValue = -1;
                td.start = td.maxValue;
            }
            break;
        case Types.BIGINT:
            if (td.increment > 0) {
                td.minValue = 1;
                td.maxValue = Long.MAX_VALUE;
                td.start = td.minValue;
            } else {
                td.minValue = Long.MIN_VALUE;
                td.maxValue = -1;
                td.start = td.maxValue;
            }
            break;
        case Types.TINYINT:
            if (td.increment > 0) {
                td.minValue = 1;
                td.maxValue = Byte.MAX_VALUE;
                td.start = td.minValue;
            } else {
                td.minValue = Byte.MIN_VALUE;
                td.maxValue = -1;
                td.start = td.maxValue;
            }
            break;
        case Types.SMALLINT:
            if (td.increment > 0) {
                td.minValue = 1;
                td.maxValue = Short.MAX_VALUE;
                td.start = td.minValue;
            } else {
                td.minValue = Short.MIN_VALUE;
                td.maxValue = -1;
                td.start = td.maxValue;
            }
            break;
        default:
            throw SqlErrors.createSqlException("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
                    139264);
        }
    }

    /**
     * 根据选项创建序列属性对象.
     */
    protected static SequenceOptions fromOptions(IntHashMap opt) throws SQLException {
        SequenceOptions td = new SequenceOptions();
        if (opt == null) opt = new IntHashMap();
        // Type and increment must be read before applyDefaults, which depends on both; min and max
        // come after it so explicit bounds replace the defaults.
        if (opt.containsKey(83)) td.sqlType = ((Number) opt.get(83)).intValue();
        if (opt.containsKey(130)) td.increment = ((Number) opt.get(130)).longValue();
        applyDefaults(td);
        if (opt.containsKey(131)) {
            td.minValue = ((Number) opt.get(131)).longValue();
        }
        if (opt.containsKey(132)) {
            td.maxValue = ((Number) opt.get(132)).longValue();
        }
        // Bounds must be strictly ordered; equal values are rejected as well.
        if (td.minValue >= td.maxValue) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.minValue).append("(minValue)>=").append(td.maxValue).append("(maxValue).")
                        .toString(), 139264);
        if (opt.containsKey(133)) {
            td.start = ((Number) opt.get(133)).longValue();
        } else {
            // The start is recomputed from the possibly overridden bounds, e.g. INTEGER with
            // increment 1 and MINVALUE 5 starts at 5 instead of the default 1.
            td.start = td.increment > 0 ? td.minValue : td.maxValue;
        }
        if (td.minValue > td.start) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.minValue).append("(minValue)>").append(td.start).append("(start).")
                        .toString(), 139264);
        if (td.maxValue < td.start) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.maxValue).append("(maxValue)<").append(td.start).append("(start).")
                        .toString(), 139264);
        if (opt.containsKey(134)) {
            td.cacheSize = ((Number) opt.get(134)).intValue();
        }
        // A zero or negative cache size becomes 1.
        if (td.cacheSize <= 0) td.cacheSize = 1;
        if (opt.containsKey(136)) {
            // CYCLE is on when its key holds a non-null value; a key mapped to null turns it off.
            td.cycle = opt.get(136) != null;
        }
        return td;
    }

    /**
     * 用新的选项修改序列属性对象.
     */
    protected static void updateFromOptions(SequenceOptions td, IntHashMap opt) throws SQLException {
        if (opt == null) opt = new IntHashMap();
        // A type change alone keeps the current range; the type's defaults are reapplied only
        // through the increment check below.
        if (opt.containsKey(83)) {
            td.sqlType = ((Number) opt.get(83)).intValue();
        }
        // A new increment whose product with the old one is zero or negative resets min, max and
        // start to the defaults, e.g. 1 to -1 on INTEGER gives Integer.MIN_VALUE to -1 starting at
        // -1; a zero increment fails in applyDefaults.
        if (opt.containsKey(130)) {
            long oldIncrement = td.increment;
            td.increment = ((Number) opt.get(130)).longValue();
            // 增量方向改变时重新计算默认范围.
            if (td.increment * oldIncrement <= 0) applyDefaults(td);
        }
        if (opt.containsKey(131)) {
            td.minValue = ((Number) opt.get(131)).longValue();
        }
        if (opt.containsKey(132)) {
            td.maxValue = ((Number) opt.get(132)).longValue();
        }
        if (td.minValue >= td.maxValue) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.minValue).append("(minValue)>=").append(td.maxValue).append("(maxValue).")
                        .toString(), 139264);
        // Updates take the start from the RESTART code 135, not START; without it the old start
        // stays and must still fit the new bounds.
        if (opt.containsKey(135)) {
            td.start = ((Number) opt.get(135)).longValue();
        }
        if (td.minValue > td.start) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.minValue).append("(minValue)>").append(td.start).append("(start).")
                        .toString(), 139264);
        if (td.maxValue < td.start) throw SqlErrors.createSqlException(
                new StringBuffer().append(td.maxValue).append("(maxValue)<").append(td.start).append("(start).")
                        .toString(), 139264);
        if (opt.containsKey(134)) {
            td.cacheSize = ((Number) opt.get(134)).intValue();
        }
        if (td.cacheSize <= 0) td.cacheSize = 1;
        if (opt.containsKey(136)) {
            td.cycle = opt.get(136) != null;
        }
    }
}
