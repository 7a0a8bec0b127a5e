package com.valsalia.util;

import java.util.Calendar;
import java.util.Date;

/**
 * The local calendar fields of a date, as the file headers stamp them.
 */
public final class DateParts {
    private DateParts() {
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }
}
