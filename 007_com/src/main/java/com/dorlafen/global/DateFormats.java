package com.dorlafen.global;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

/** The date formats of formatted columns. */
public final class DateFormats {
    private DateFormats() {
    }

    public static DateFormatter getFormatter(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale);
    }

    public static Date parseDate(String text) throws SQLException {
        return DateUtil.parse(text);
    }

    /** The value of text by the first of the formatters (DateFormatter objects) that fits. */
    public static Date parse(int type, String text, Object[] formatters) throws SQLException {
        if (formatters != null) {
            for (int i = 0; i < formatters.length; i++) {
                if (formatters[i] instanceof DateFormatter) {
                    Date d = ((DateFormatter) formatters[i]).parse(text);
                    if (d != null) {
                        switch (type) {
                            case java.sql.Types.DATE:
                                return new java.sql.Date(d.getTime());
                            case java.sql.Types.TIME:
                                return new java.sql.Time(d.getTime());
                            default:
                                return new java.sql.Timestamp(d.getTime());
                        }
                    }
                }
            }
        }
        return DateUtil.parse(text);
    }
}
