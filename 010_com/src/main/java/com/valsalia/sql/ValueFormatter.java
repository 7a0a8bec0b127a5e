/*
 * Gives a column one formatter chosen by its SQL type: a DecimalFormat for DECIMAL and NUMERIC, or
 * a SimpleDateFormat for DATE, TIME and TIMESTAMP. setFormat builds it from an explicit pattern or
 * from FormatSettings. parseValue uses it to turn text into values, and formatValue uses it to
 * turn values into text. When no formatter is set, parsing falls back to generic conversions, and
 * date output uses a fixed default pattern in the US locale.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Provides the infrastructure for a column formatter. This class is useful for
 * formatting data types such as numeric, date and time that may be formatted
 * to display values by a specified pattern.
 */

public abstract class ValueFormatter extends Column {

    /**
     * A DecimalFormat for DECIMAL and NUMERIC columns, a SimpleDateFormat for the date and time
     * types, or null, as set by setFormat.
     */
    private Object formatter;
    
    /**
     * Only a SimpleDateFormat is cloned, giving this column its own instance; a DecimalFormat on
     * the source is not carried over.
     */
    @Override
    public void copyFrom(Column another) {
        super.copyFrom(another);
        if(another instanceof ValueFormatter) {
            ValueFormatter formatter = (ValueFormatter)another;
            if(formatter.formatter != null && formatter.formatter instanceof SimpleDateFormat) {
                this.formatter = ((SimpleDateFormat)formatter.formatter).clone();
            }
        }
    }
    
    /**
     * A null format is taken from the settings for the column's type. The date and time types fall
     * back to their default patterns when the setting is null, while DECIMAL and NUMERIC may stay
     * null. Types other than these five leave the formatter unchanged.
     */
    public static final void setFormat(ValueFormatter column, int type, String format, FormatSettings formatSettings)
            throws SQLException {
        if (format != null) {
        } else {
            switch (type) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                format = formatSettings.decimalFormat;
                if (format == null) {
                    if(formatSettings.decimalSymbols == null) {
                        break;
                    }
                }
                break;
            case Types.DATE:
                format = formatSettings.dateFormat;
                if (format == null) {
                    format = "yyyy-MM-dd";
                }
                break;
            case Types.TIME:
                format = formatSettings.timeFormat;
                if (format == null) {
                    format = "HH:mm:ss";
                }
                break;
            case Types.TIMESTAMP:
                format = formatSettings.timestampFormat;
                if (format == null) {
                    format = "yyyy-MM-dd HH:mm:ss";
                }
                break;
            }
        }
        try {
            switch (type) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                DecimalFormat formatter;
                // Covers the four combinations of pattern and symbols being present or absent;
                // with neither, a plain DecimalFormat for the default locale is used.
                if (formatSettings.decimalSymbols == null) {
                    if(format == null) {
                        formatter = new java.text.DecimalFormat();
                    }else {
                        formatter = new java.text.DecimalFormat(format);
                    }
                } else {
                    if(format == null) {
                        formatter = new java.text.DecimalFormat();
                        formatter.setDecimalFormatSymbols(formatSettings.decimalSymbols);
                    }else {
                        formatter = new java.text.DecimalFormat(format, formatSettings.decimalSymbols);
                    }
                }
                column.formatter = formatter;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Precision is the pattern's byte length, so "yyyy-MM-dd" gives 10.
                column.setPrecision(format.getBytes().length);
                column.formatter = com.dorlafen.global.DateTimeUtil.createFormat(format, formatSettings.locale);
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException, which DecimalFormat throws for a bad pattern, is
            // rethrown as an SQLException.
            throw com.dorlafen.global.ErrorFactory.wrapError(ex, 270337);
        }
    }

    /**
     * Without a formatter, a decimal column converts with toDecimal and the aux value when that
     * value is zero or more, and otherwise with toNumber. With a formatter, the trimmed text is
     * parsed from its start. DecimalFormat.parse with a ParsePosition returns null instead of
     * throwing when nothing parses, and it stops at the first character it cannot use, so "12.5x"
     * gives 12.5. The date types use the matching DateTimeUtil parser, or the generic parse when
     * there is no formatter.
     */
    public static final Object parseValue(String value, ValueFormatter column, String tabName) throws
            SQLException {
        switch (column.getSqlType()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                if (column.formatter == null) {
                    if(column.getAuxValue() >= 0) {
                        return com.dorlafen.global.ObjectUtil.toDecimal(value, column.getAuxValue(), tabName);
                    }
                    return com.dorlafen.global.ObjectUtil.toNumber(value, tabName);
                }
                String num = value.trim();
                DecimalFormat formatter = (DecimalFormat) column.formatter;
                // The formatter is shared by every call on this column and DecimalFormat is not
                // thread-safe, hence the lock.
                synchronized (formatter) {
                    return formatter.parse(num, new ParsePosition(0));
                }
            case Types.DATE:
                if (column.formatter == null) {
                    return com.dorlafen.global.DateTimeUtil.parse(value);
                } else {
                    return com.dorlafen.global.DateTimeUtil.parseDate(value, null,
                            column.formatter);
                }
            case Types.TIME:
                if (column.formatter == null) {
                    return com.dorlafen.global.DateTimeUtil.parse(value);
                } else {
                    return com.dorlafen.global.DateTimeUtil.parseTime(value, null,
                            column.formatter);
                }
            case Types.TIMESTAMP:
                if (column.formatter == null) {
                    return com.dorlafen.global.DateTimeUtil.parse(value);
                } else {
                    return com.dorlafen.global.DateTimeUtil.parseTimestamp(value, null,
                            column.formatter);
                }
        }
        // Any other SQL type gives null.
        return null;
    }

    /**
     * 通过字段类型和格式对row进行转义
     * @param row 准备转义的参数
     * @param column 定义了目标类型和格式
     * @param tabName 表名，异常文本使用
     * @return 转义结果
     * @throws SQLException
     */
    protected static final Object formatValue(Object row, ValueFormatter column, String tabName) throws
            SQLException {
        // DECIMAL and NUMERIC ignore the formatter and convert with the aux value; DOUBLE passes
        // the formatter to formatDouble.
        switch (column.getSqlType()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return com.dorlafen.global.ObjectUtil.toDecimal(row, column.getAuxValue(), tabName);
            case Types.DOUBLE:
                return com.dorlafen.global.ObjectUtil.formatDouble(row, tabName,
                                                        column.formatter);
            case Types.DATE:
                java.sql.Date date = com.dorlafen.global.ObjectUtil.toDate(row, tabName, column.formatter);
                SimpleDateFormat formatter = (SimpleDateFormat)column.formatter;
                // Without a column formatter, a new US-locale formatter with the default pattern
                // is created on each call; the TIME and TIMESTAMP branches do the same.
                if(formatter == null) {
                    formatter = com.dorlafen.global.DateTimeUtil.createFormat("yyyy-MM-dd", java.util.Locale.US);
                }
                return formatter.format(date);
            case Types.TIME:
                java.sql.Time time = com.dorlafen.global.ObjectUtil.toTime(row, tabName, column.formatter);
                formatter = (SimpleDateFormat)column.formatter;
                if(formatter == null) {
                    formatter = com.dorlafen.global.DateTimeUtil.createFormat("HH:mm:ss", java.util.Locale.US);
                }
                return formatter.format(time);
            case Types.TIMESTAMP:
                java.sql.Timestamp timestamp = com.dorlafen.global.ObjectUtil.toTimestamp(row, tabName, column.formatter);
                formatter = (SimpleDateFormat)column.formatter;
                if(formatter == null) {
                    formatter = com.dorlafen.global.DateTimeUtil.createFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
                }
                return formatter.format(timestamp);
        }
        // Any other SQL type gives null.
        return null;
    }


}
