package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/** Dates read from text, with the table's patterns or the usual forms. */
public final class DateParser {
    private DateParser() {
    }

    public static Date parse(String text) throws SQLException {
        return DateUtil.parse(text);
    }

    /** The value of text as a DATE, TIME or TIMESTAMP by the first pattern that fits, or null. */
    public static Date parseDate(int type, String text, DateFormatter[] patterns) {
        if (text == null || patterns == null) {
            return null;
        }
        for (int i = 0; i < patterns.length; i++) {
            Date d = patterns[i] == null ? null : patterns[i].parse(text);
            if (d != null) {
                switch (type) {
                    case Types.DATE:
                        return new java.sql.Date(d.getTime());
                    case Types.TIME:
                        return new java.sql.Time(d.getTime());
                    default:
                        return new java.sql.Timestamp(d.getTime());
                }
            }
        }
        return null;
    }
}
