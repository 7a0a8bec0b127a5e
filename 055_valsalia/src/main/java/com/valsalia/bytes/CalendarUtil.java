package com.valsalia.bytes;

import java.util.Calendar;
import java.util.Date;

/**
 * Year, month (1 to 12) and day of a date in the local time zone.
 */
public final class CalendarUtil {
    private CalendarUtil() {
    }

    private static Calendar of(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    public static int getYear(Date d) {
        return of(d).get(Calendar.YEAR);
    }

    public static int getMonth(Date d) {
        return of(d).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date d) {
        return of(d).get(Calendar.DAY_OF_MONTH);
    }
}
