/*
 * Converts text and calendar fields to and from java.sql Date, Time and Timestamp values, shifts
 * millisecond values by the default zone's offsets, and hands out clock readings. Free-form text
 * goes through parseDateParts into an eight-slot int array (year, month, day, hour, minute,
 * second, milliseconds, flag bits). fromDateFields turns that array into a Date, Time or Timestamp
 * chosen by the flags, and splitDateFields does the reverse. Pattern parsing uses SimpleDateFormat
 * with a format-back check. Most conversions reuse one static Calendar and hold its monitor while
 * setting fields and reading millis.
 */
package com.dorlafen.global;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    /**
     * Single Calendar in the default zone and locale, reused by most conversions here. The methods
     * that set its fields hold its monitor, because Calendar instances are mutable and not
     * thread-safe.
     */
    private static final Calendar sharedCalendar = Calendar.getInstance();
    /**
     * Zone data captured once, in the static block, from the shared calendar. localToUtc,
     * toLocalMillis, removeDst and dateToMillis rely on these values and assume a one-hour
     * daylight shift.
     */
    private static TimeZone timeZone;
    private static boolean observesDaylight;
    private static int rawOffset;
    /**
     * Slot positions in the int[8] arrays built by parseDateParts and splitDateFields and read by
     * fromDateFields. The code indexes those arrays with literals, and slot 6 holds milliseconds.
     */
    private static final int YEAR_INDEX = 0;
    private static final int MONTH_INDEX = 1;
    private static final int DAY_INDEX = 2;
    private static final int HOUR_INDEX = 3;
    private static final int MINUTE_INDEX = 4;
    private static final int SECOND_INDEX = 5;
    private static final int NANOS_INDEX = 6;
    public static final int FLAGS_INDEX = 7;
    /**
     * Bits kept in slot 7: 1 means the date fields are set and 2 means the time fields are set. In
     * fromDateFields both together yield a Timestamp.
     */
    private static final int DATE_FLAG = 1;
    private static final int TIME_FLAG = 2;
    /**
     * Three-letter names that parseDateParts matches case-insensitively; the name at position m
     * yields month m + 1.
     */
    private static final String[] MONTH_NAMES = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Clock state shared by currentMillis and uniqueMillis: the last clock reading and a count of
     * uniqueMillis calls since that reading was taken.
     */
    private static long lastMillis = 0L;
    private static Object timeLock = new Object();
    private static int tickCount = 0;
    private static Object calendarLock = new Object();

    /**
     * Exposes the shared instance itself, so any caller that changes its fields should hold its
     * monitor, as the conversions here do.
     */
    public static final Calendar getSharedCalendar() {
        return sharedCalendar;
    }

    /**
     * Shifts dest by the difference between src's zone-plus-daylight offset and the shared
     * calendar's, in whole hours, minutes and seconds; it subtracts instead when negate is true.
     * Nothing happens when src is null or is the shared calendar, which is how the now methods
     * avoid any shift.
     */
    private static void applyOffset(Calendar dest, Calendar src, boolean negate) {
        if (src != sharedCalendar && src != null) {
            // Fields 15 and 16 are ZONE_OFFSET and DST_OFFSET in milliseconds, so ofs is in
            // seconds. E.g. src at +2:00 and shared at +0:30 give 5400, added as 1 hour, 30
            // minutes and 0 seconds.
            int ofs = (src.get(15) + src.get(16) - (sharedCalendar.get(15) + sharedCalendar.get(16))) / 1000;
            int i;
            if (negate) {
                dest.add(10, -ofs / 3600);
                i = ofs % 3600;
                dest.add(12, -i / 60);
                dest.add(13, -i % 60);
            } else {
                dest.add(10, ofs / 3600);
                i = ofs % 3600;
                dest.add(12, i / 60);
                dest.add(13, i % 60);
            }
        }

    }

    /**
     * Returns the same shared instance as getSharedCalendar.
     */
    public static Calendar getCalendar() {
        return sharedCalendar;
    }

    /**
     * Treats orig as local wall-clock millis and returns UTC millis by subtracting the raw offset,
     * then one more hour if the zone is in daylight time. E.g. at raw +1:00 in summer, local 14:00
     * becomes 12:00 UTC.
     */
    public static final long localToUtc(long orig) {
        long res = orig - (long) rawOffset;
        // The daylight test is made at res minus an hour, the instant left once both offsets are
        // removed.
        if (observesDaylight && timeZone.inDaylightTime(new Date(res - 3600000L))) {
            res -= 3600000L;
        }

        return res;
    }

    /**
     * Inverse of localToUtc: adds the raw offset, plus an hour when d falls in daylight time, to
     * give wall-clock millis. A null date gives 0.
     */
    public static final long toLocalMillis(java.util.Date d) {
        long res = 0L;
        if (d != null) {
            res = d.getTime() + (long) rawOffset;
            if (observesDaylight && timeZone.inDaylightTime(d)) {
                res += 3600000L;
            }
        }

        return res;
    }

    /**
     * Drops one hour when the instant an hour earlier falls in daylight time; the raw offset is
     * left alone.
     */
    public static final long removeDst(long timestamp) {
        if (observesDaylight && timeZone.inDaylightTime(new Date(timestamp - 3600000L))) {
            timestamp -= 3600000L;
        }

        return timestamp;
    }

    /**
     * Adds one hour when x is in daylight time, without applying the raw offset. A null date gives
     * 0.
     */
    public static final long dateToMillis(java.util.Date x) {
        long millis = 0L;
        if (x != null) {
            millis = x.getTime();
            if (observesDaylight && timeZone.inDaylightTime(x)) {
                millis += 3600000L;
            }
        }

        return millis;
    }

    /**
     * Returns null for placeholder text. Otherwise the field parser runs first, and the fallbacks
     * below are tried only if it throws and the text starts or ends with a letter. If every
     * fallback fails, the parser's original SQLException is rethrown.
     */
    public static final java.util.Date parseDate(String text) throws SQLException {
        if (isDegenerateDate(text)) {
            return null;
        } else {
            try {
                java.util.Date res = toDate(parseDateParts(text));
                return res;
            } catch (SQLException ex) {
                // Only text that begins or ends with a letter, such as a month or weekday name, is
                // sent to the named-month parsers. isDegenerateDate has already ruled out empty
                // text, so both charAt calls are in range.
                if (Character.isLetter(text.charAt(0)) || Character.isLetter(text.charAt(text.length() - 1))) {

                    try {
                        // Styles 0 to 3 are FULL, LONG, MEDIUM and SHORT in the default locale,
                        // tried from most to least verbose. Each failure throws ParseException
                        // into the next attempt.
                        return DateFormat.getDateInstance(0).parse(text);
                    } catch (ParseException fullFailed) {
                        try {
                            return DateFormat.getDateInstance(1).parse(text);
                        } catch (ParseException longFailed) {
                            try {
                                return DateFormat.getDateInstance(2).parse(text);
                            } catch (ParseException mediumFailed) {
                                try {
                                    return DateFormat.getDateInstance(3).parse(text);
                                } catch (ParseException shortFailed) {
                                    // These calls return null rather than throw, so each result is
                                    // tested. The first pattern matches Date.toString output.
                                    java.util.Date res = parseWithPattern(text, "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                                    if (res != null) {
                                        return res;
                                    } else {
                                        res = parseWithPattern(text, "MMMMMMM dd, yyyy", Locale.US);
                                        if (res != null) {
                                            return res;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when the text has no letter at either end, or when every fallback
                // failed.
                throw ex;
            }
        }
    }

    /**
     * Builds a format in the default locale that carries its own clone of the shared calendar.
     */
    public static SimpleDateFormat createDateFormat(String javap) {
        return createFormat(javap, (Locale) null, (Calendar) null);
    }

    public static SimpleDateFormat createLocalizedFormat(String javap, Locale myCustomLocale) {
        return createFormat(javap, myCustomLocale, (Calendar) null);
    }

    /**
     * Returns null for a null pattern; a null locale means the default locale.
     */
    private static SimpleDateFormat createFormat(String pattern, Locale locale, Calendar calendar) {
        if (pattern == null) {
            return null;
        } else {
            SimpleDateFormat res;
            if (locale == null) {
                res = new SimpleDateFormat(pattern);
            } else {
                res = new SimpleDateFormat(pattern, locale);
            }

            if (calendar != null) {
                res.setCalendar(calendar);
            } else {
                // A clone keeps this format's parse and format calls from moving the shared
                // calendar's fields, which other methods rely on while holding its monitor.
                res.setCalendar((Calendar) getSharedCalendar().clone());
            }

            return res;
        }
    }

    /**
     * Parses from the start of text with a fresh format for the given locale and returns null when
     * nothing parses; trailing unparsed text is not rejected.
     */
    public static java.util.Date parseWithPattern(String text, String pattern, Locale locale) {
        SimpleDateFormat f = createLocalizedFormat(pattern, locale);
        java.util.Date x = null;
        ParsePosition pp1 = new ParsePosition(0);
        synchronized (f) {
            x = f.parse(text, pp1);
            return x;
        }
    }

    // True for null, blank or placeholder text made only of blanks, '*' and separators.
    private static final boolean isDegenerateDate(String dateStr) {
        // Text of up to four characters counts as a placeholder only if it is null or all
        // whitespace. Longer text is checked character by character.
        if (dateStr != null) {
            if (dateStr.length() > 4) {
                StringBuffer buf = new StringBuffer();
                char lastChar = 0;

                // Scans right to left and fails on any character other than blank, '*' and the
                // separators - / . :, collecting the separators in reverse order.
                for (int i = dateStr.length() - 1; i >= 0; --i) {
                    char c = dateStr.charAt(i);
                    if (c != ' ' && c != '*') {
                        if (c != '-' && c != '/' && c != '.' && c != ':') {
                            return false;
                        }

                        // Two separators side by side, like '--', mean the text is not a
                        // placeholder.
                        if (lastChar == '-' || lastChar == '/' || lastChar == '.' || lastChar == ':') {
                            return false;
                        }

                        buf.append(c);
                    }

                    lastChar = c;
                }

                if (buf.length() != 0) {
                    if (buf.length() <= 5 && buf.length() >= 2) {
                        if (buf.length() == 2) {
                            return buf.charAt(0) == buf.charAt(1);
                        }

                        int i = 0;

                        do {
                            if (i >= buf.length() - 2) {
                                return true;
                            }

                            if (buf.charAt(i) == buf.charAt(i + 2)) {
                                return false;
                            }

                            ++i;
                        } while (true);
                    }

                    return false;
                }
            } else if (dateStr.trim().length() > 0) {
                return false;
            }
        }

        return true;
    }

    public static java.util.Date convertDate(int sqlType, String text, Object[] formats) throws SQLException {
        return convertDateForType(sqlType, text, null, formats);
    }

    /**
     * Tries each non-null entry of formats in turn for the given java.sql.Types code and returns
     * the first result that does not throw SQLException, which may be null for placeholder text.
     * Other codes, a null array or failure in every format give null; runtime exceptions are not
     * caught.
     */
    public static java.util.Date convertDateForType(int sqlType, String text, Calendar calendar, Object[] formats) throws SQLException {
        if (formats != null) {
            for (int i = 0; i < formats.length; ++i) {
                if (formats[i] != null) {
                    try {
                        // 91, 92 and 93 are java.sql.Types DATE, TIME and TIMESTAMP.
                        switch (sqlType) {
                            case 91:
                                return parseSqlDate(text, calendar, formats[i]);
                            case 92:
                                return parseSqlTime(text, calendar, formats[i]);
                            case 93:
                                return parseSqlTimestamp(text, calendar, formats[i]);
                        }
                    } catch (SQLException ignored) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses text into a java.sql.Date. With a SimpleDateFormat the whole text must parse and pass
     * the format-back check below; a null format uses the free-form field parser. Placeholder text
     * gives null.
     */
    public static final Date parseSqlDate(String text, Calendar calendar, Object format) throws SQLException {
        if (isDegenerateDate(text)) {
            return null;
        } else {
            java.util.Date x = null;
            if (format != null) {
                if (format instanceof Locale) {
                    format = createLocalizedFormat((String) null, (Locale) format);
                }

                if (format instanceof SimpleDateFormat) {
                    SimpleDateFormat f = (SimpleDateFormat) format;
                    ParsePosition pp = new ParsePosition(0);
                    java.util.Date d;
                    synchronized (f) {
                        d = f.parse(text, pp);
                    }

                    // Only a full-length parse is checked further. Formatting the result back
                    // catches values that the lenient default parser rolled over: with yyyy-MM-dd,
                    // '2020-13-05' parses as 2021-01-05 and is rejected because it formats
                    // differently.
                    if (pp.getIndex() == text.length()) {
                        String dateStr = f.format(d);
                        if (!dateStr.equalsIgnoreCase(text)) {
                            char prev = 0;
                            int j = 0;

                            int i;
                            // Walks the formatted text against the input, letting the input leave
                            // out a '0' only where no digit comes before it, that is, a leading
                            // zero; both strings must be used up. E.g. '2020-3-05' checked against
                            // '2020-03-05' is accepted.
                            for (i = 0; i < dateStr.length() && j < text.length(); ++i) {
                                char p = dateStr.charAt(i);
                                if (p == text.charAt(j)) {
                                    ++j;
                                    prev = p;
                                } else {
                                    if (p != '0') {
                                        break;
                                    }

                                    if (prev >= '0' && prev <= '9') {
                                        break;
                                    }

                                    prev = p;
                                }
                            }

                            if (j == text.length() && i == dateStr.length()) {
                                x = toSqlDate(d, calendar, false);
                            }
                        } else {
                            x = toSqlDate(d, calendar, false);
                        }
                    } else {
                        // On a partial parse, each lone digit 1 to 9 with no digit on either side
                        // gets a leading '0' (e.g. '1.2.2020' becomes '01.02.2020'), and the
                        // padded text is tried again.
                        StringBuffer padded = new StringBuffer(text.length() + 2);
                        char prev = 0;

                        for (int i = 0; i < text.length(); ++i) {
                            char p = text.charAt(i);
                            if (p > '0' && p <= '9' && (prev < '0' || prev > '9') && (i + 1 == text.length() || text.charAt(i + 1) < '0' || text.charAt(i + 1) > '9')) {
                                padded.append('0');
                            }

                            padded.append(p);
                            prev = p;
                        }

                        // Padded text is retried with the same format, and any failure there is
                        // swallowed so that the pattern error below is thrown. If nothing was
                        // padded, the text goes to the free-form parser instead.
                        if (padded.length() > text.length()) {
                            try {
                                return parseSqlDate(padded.toString(), calendar, format);
                            } catch (Throwable ex2) {
                            }
                        } else if (format != null) {
                            return parseSqlDate(padded.toString(), calendar, null);
                        }
                    }

                    if (x == null) {
                        throw PlatformInfo.buildFailure(text, "date according to pattern " + f.toPattern());
                    }
                }

            } else {
                x = fromDateFields(parseDateParts(text), calendar);
            }

            // The free-form parser can yield a Timestamp or Time instead. A Timestamp is rebuilt
            // through NumberFactory.dateOf from its millis. A Time or null from text under six
            // characters is retried with a fixed date in front, e.g. '10:30' becomes '1899-12-30
            // 10:30'; longer time-only text gives null.
            if (x instanceof Date) {
                return (Date) x;
            } else if (x instanceof Timestamp) {
                return NumberFactory.dateOf(x.getTime());
            } else {
                return text != null && text.length() < 6 ? parseSqlDate("1899-12-30 " + text, calendar, format) : null;
            }
        }
    }

    /**
     * Copies x into the shared calendar, shifts it by co's zone difference (subtracted when force
     * is true) and builds the result from the shifted millis. The time of day is not cleared here.
     */
    public static final Date toSqlDate(java.util.Date x, Calendar co, boolean force) {
        if (x == null) {
            return null;
        } else {
            Calendar cal = getSharedCalendar();
            synchronized (cal) {
                cal.setTime(x);
                applyOffset(cal, co, force);
                return NumberFactory.dateOf(toMillis(cal));
            }
        }
    }

    /**
     * Returns midnight local time on the given day. m is 1-based, so makeDate(2020, 3, 5) is March
     * 5. Clearing first drops milliseconds left over from earlier use, which the six-argument set
     * does not touch.
     */
    public static final Date makeDate(int y, int m, int d) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.clear();
            cal.set(y, m - 1, d, 0, 0, 0);
            return NumberFactory.dateOf(toMillis(cal));
        }
    }

    /**
     * Keeps the shifted hour, minute and second of x and moves the date to 1970-01-01 with zero
     * milliseconds, the date part used by java.sql.Time.
     */
    public static final Time toSqlTime(java.util.Date x, Calendar co, boolean force) {
        if (x == null) {
            return null;
        } else {
            Calendar cal = getSharedCalendar();
            synchronized (cal) {
                cal.setTime(x);
                applyOffset(cal, co, force);
                cal.set(1, 1970);
                cal.set(2, 0);
                cal.set(5, 1);
                cal.set(14, 0);
                return new Time(toMillis(cal));
            }
        }
    }

    /**
     * clear() leaves the date at 1970-01-01, so only the local time of day is set; h is on the
     * 24-hour clock.
     */
    public static final Time makeTime(int h, int m, int s) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.clear();
            cal.set(11, h);
            cal.set(12, m);
            cal.set(13, s);
            return new Time(toMillis(cal));
        }
    }

    /**
     * Month is 1-based. The time fields are then set on the 24-hour clock, and clear() leaves
     * milliseconds at zero.
     */
    public static final Timestamp makeTimestamp(int year, int month, int day, int h, int m, int s) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.clear();
            cal.set(year, month - 1, day, 0, 0, 0);
            cal.set(11, h);
            cal.set(12, m);
            cal.set(13, s);
            return new Timestamp(toMillis(cal));
        }
    }

    /**
     * Sets only the millisecond field after clear(), and the lenient calendar carries larger
     * values over: 3723000 becomes 01:02:03 local on 1970-01-01.
     */
    public static final Time makeTimeFromMillis(int millis) throws SQLException {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.clear();
            cal.set(14, millis);
            long dt = toMillis(cal);
            return new Time(dt);
        }
    }

    /**
     * Parses text into a java.sql.Time. A SimpleDateFormat must consume the whole text, with no
     * format-back check, and only the time of day is kept; a null format uses the free-form
     * parser.
     */
    public static final Time parseSqlTime(String text, Calendar calendar, Object format) throws SQLException {
        if (isDegenerateDate(text)) {
            return null;
        } else {
            java.util.Date x = null;
            if (format != null) {
                if (format instanceof Locale) {
                    format = createLocalizedFormat((String) null, (Locale) format);
                }

                if (format instanceof SimpleDateFormat) {
                    SimpleDateFormat f = (SimpleDateFormat) format;
                    ParsePosition pp = new ParsePosition(0);
                    java.util.Date d;
                    synchronized (f) {
                        d = f.parse(text, pp);
                    }

                    if (pp.getIndex() != text.length()) {
                        throw PlatformInfo.buildFailure(text, "time according to pattern " + f.toPattern());
                    } else {
                        x = toSqlTime(d, calendar, false);
                    }
                }
            } else {
                int[] dateParts = parseDateParts(text);
                x = fromDateFields(dateParts, calendar);
            }

            // A Date or Timestamp from the free-form parser is wrapped with its full millis, so
            // its date part is kept.
            return x instanceof Time ? (Time) x : (x == null ? null : new Time(x.getTime()));
        }
    }

    /**
     * Works like toSqlDate but builds the result through NumberFactory.timestampOf; no field is
     * cleared before the millis are passed on.
     */
    public static final Timestamp toSqlTimestamp(java.util.Date x, Calendar co, boolean force) {
        if (x == null) {
            return null;
        } else {
            Calendar cal = getSharedCalendar();
            Timestamp res;
            synchronized (cal) {
                cal.setTime(x);
                applyOffset(cal, co, force);
                res = NumberFactory.timestampOf(toMillis(cal));
                return res;
            }
        }
    }

    /**
     * Parses text into a java.sql.Timestamp with the same format-back check as parseSqlDate but
     * without the digit-padding retry, so a partial parse is an error.
     */
    public static final Timestamp parseSqlTimestamp(String text, Calendar calendar, Object format) throws SQLException {
        if (isDegenerateDate(text)) {
            return null;
        } else {
            java.util.Date x = null;
            if (format != null) {
                if (format instanceof Locale) {
                    format = createLocalizedFormat((String) null, (Locale) format);
                }

                if (format instanceof SimpleDateFormat) {
                    SimpleDateFormat f = (SimpleDateFormat) format;
                    ParsePosition pp = new ParsePosition(0);
                    java.util.Date d;
                    synchronized (f) {
                        d = f.parse(text, pp);
                    }

                    // An exact match goes through toSqlDate, and its millis are turned into a
                    // Timestamp at the end.
                    if (pp.getIndex() == text.length()) {
                        String x2 = f.format(d);
                        if (!x2.equalsIgnoreCase(text)) {
                            char prev = 0;
                            int j = 0;

                            int i;
                            for (i = 0; i < x2.length() && j < text.length(); ++i) {
                                char p = x2.charAt(i);
                                if (p == text.charAt(j)) {
                                    ++j;
                                    prev = p;
                                } else {
                                    if (p != '0') {
                                        break;
                                    }

                                    if (prev >= '0' && prev <= '9') {
                                        break;
                                    }

                                    prev = p;
                                }
                            }

                            if (j == text.length() && i == x2.length()) {
                                x = toSqlTimestamp(d, calendar, false);
                            }
                        } else {
                            x = toSqlDate(d, calendar, false);
                        }
                    }

                    if (x == null) {
                        throw PlatformInfo.buildFailure(text, "timestamp according to pattern " + f.toPattern());
                    }
                }

            } else {
                x = fromDateFields(parseDateParts(text), calendar);
            }

            if (x instanceof Timestamp) {
                return (Timestamp) x;
            } else {
                // A Time or null result is retried with a fixed date prefix, so '10:30:00' becomes
                // '1899-12-30 10:30:00' and parses as a Timestamp.
                return x instanceof Date ? NumberFactory.timestampOf(x.getTime())
                        : parseSqlTimestamp("1899-12-30 " + text, calendar, format);
            }
        }
    }

    /**
     * Free-form parser for dates and times in numeric order, with an optional three-letter month
     * name, 12-hour suffix, leading sign and fraction of a second. It fills the year through
     * millisecond slots and sets the slot 7 bits to record whether a date, a time or both were
     * seen. Text it cannot place throws SQLException.
     */
    public static final int[] parseDateParts(String str) throws SQLException {
        char[] chars = str.toCharArray();
        // total is the number being read, or -1 between numbers. minus stays 0 until the first
        // number ends or a sign is read, then becomes 1 or -1. sep is the index of a fraction
        // separator, k the next slot to fill and found the count of filled slots. The date bit
        // starts set.
        int total = -1;
        int minus = 0;
        int sep = -1;
        int k = 0;
        int k2 = 0;
        int monthIdx = -1;
        int found = 0;
        int[] parts = new int[8];
        parts[7] = 1;

        int i;
        for (i = 0; i < chars.length; ++i) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                if (total < 0) {
                    total = chars[i] - 48;
                } else {
                    total = total * 10 + (chars[i] - 48);
                }
                continue;
            }

            char c;
            // A non-digit ends the pending number, which is stored in slot k at the bottom of this
            // branch. '-', '/' and other characters not handled below just advance to the next
            // slot. E.g. '2020-03-05 10:30' fills 2020, 3, 5, 10 and 30 into slots 0 to 4.
            if (total >= 0) {
                if (minus == 0) {
                    minus = 1;
                }

                c = chars[i];
                if (c != ' ') {
                    if (c != ':') {
                        if (c != '.' && c != ',') {
                            // AM or PM written right after the minutes or seconds (k of 4 or
                            // more): PM adds 12 unless the hour is 12, AM turns 12 into 0, and a
                            // following M is skipped. E.g. '10:30PM' gives hour 22.
                            if (c == 'P' || c == 'A') {
                                if (k < 4) {
                                    break;
                                }

                                if (chars[i] == 80) {
                                    if (parts[3] != 12) {
                                        parts[3] += 12;
                                    }
                                } else if (parts[3] == 12) {
                                    parts[3] = 0;
                                }

                                if (i + 1 <= chars.length - 1 && chars[i + 1] == 77) {
                                    ++i;
                                }

                                parts[7] |= 2;
                            }
                        } else {
                            // A '.' or ',' is accepted only right after the seconds or before
                            // anything was stored. It marks the fraction, whose digits become the
                            // final pending number.
                            if (k > 5) {
                                break;
                            }

                            if (k != 5 && k > 0) {
                                break;
                            }

                            k = 5;
                            sep = i;
                            parts[7] |= 2;
                        }
                    } else {
                        // A colon starts or continues the time. If it comes before three slots are
                        // filled, the numbers read so far move toward the day end (one number
                        // becomes the day, two become month and day) and the year slot is zeroed.
                        // Text that opens with a time loses the date bit.
                        if (k > 4) {
                            break;
                        }

                        if (k < 3) {
                            if (k == 1) {
                                parts[2] = parts[0];
                            } else if (k == 2) {
                                parts[2] = parts[1];
                                parts[1] = parts[0];
                            } else if (k == 0) {
                                parts[7] = 0;
                            }

                            parts[0] = 0;
                            ++found;
                            k = 3;
                        }

                        parts[7] |= 2;
                    }
                } else {
                    // A blank after the minutes or seconds must be followed by A or P, optionally
                    // with M, and triggers the 12-hour adjustment. An earlier blank must come
                    // after the first or second number; after the first, that number moves to the
                    // month slot and the next one becomes the day.
                    if (k > 3) {
                        if (i + 1 > chars.length - 1) {
                            break;
                        }

                        if (chars[i + 1] != 65 && chars[i + 1] != 80) {
                            break;
                        }

                        if (i + 2 != chars.length) {
                            if (i + 2 >= chars.length) {
                                break;
                            }

                            if (chars[i + 2] != 77) {
                                break;
                            }
                        }

                        if (chars[i + 1] == 80) {
                            if (parts[3] != 12) {
                                parts[3] += 12;
                            }
                        } else if (parts[3] == 12) {
                            parts[3] = 0;
                        }

                        ++i;
                        if (i + 1 < chars.length && chars[i + 1] == 77) {
                            ++i;
                        }

                        parts[7] |= 2;
                    } else {
                        if (k > 2) {
                            break;
                        }

                        if (k == 0) {
                            break;
                        }

                        if (k == 1) {
                            parts[1] = parts[0];
                            parts[0] = 0;
                            ++found;
                        }

                        k = 2;
                    }
                }

                // Only six numbers can be stored before the end of text; storing one more ends the
                // scan as an error.
                if (k >= 6) {
                    break;
                }

                parts[k++] = total;
                ++found;
                total = -1;
            } else if (minus == 0) {
                // Before any number, a leading '-' marks a negative value, '+' is allowed and
                // blanks are skipped. Anything else, such as a leading month name, fails.
                if (chars[i] != 45) {
                    if (chars[i] != 43) {
                        if (chars[i] != 32) {
                            break;
                        }

                        continue;
                    }

                    minus = 1;
                } else {
                    minus = -1;
                }
            } else {
                // After a separator, the only letters allowed are one three-letter month name in
                // slot 0 or 1 with at least two more characters after it; the character after the
                // name is skipped as its separator. Anything else, such as a second separator in a
                // row, fails. E.g. '05-Mar-2020' gives 5, 3, 2020, reordered later.
                if (monthIdx >= 0) {
                    break;
                }

                if (k != 0 && k != 1 || i + 2 >= chars.length) {
                    break;
                }

                for (k2 = 1; i + k2 < chars.length && Character.isLetter(chars[i + k2]); ++k2) {
                }

                if (k2 == 3) {
                    String month = new String(chars, i, k2);

                    for (int m = 0; m < MONTH_NAMES.length; ++m) {
                        if (MONTH_NAMES[m].equalsIgnoreCase(month)) {
                            parts[k] = m + 1;
                            ++found;
                            monthIdx = k++;
                            i += k2;
                            break;
                        }
                    }

                    if (monthIdx < 0) {
                        break;
                    }
                }

                if (monthIdx < 0) {
                    break;
                }
            }
        }

        // A break leaves i short of the end, which rejects the text.
        if (i < chars.length) {
            parts = null;
        } else {
            if (total > 0) {
                if (sep > 0) {
                    // Fraction digits are scaled to nine places and then divided down to
                    // milliseconds, rounding up when the fourth digit is 5 or more: '.1235' gives
                    // 123500000, then 123, then 124.
                    int len = chars.length - sep - 1;

                    for (i = len; i < 9; ++i) {
                        total *= 10;
                    }

                    parts[6] = total / 1000000;
                    if (chars.length - sep > 4) {
                        if (chars[sep + 4] > 52) {
                            ++parts[6];
                        }
                    }
                } else {
                    // A trailing whole number goes into slot k, except when exactly one number
                    // came before it, so a two-part date like '03/2020' is rejected. A trailing 0
                    // is not stored and leaves the slot at 0.
                    if (k == 0 || k == 2 || k == 3 || k == 5 || k == 4) {
                        parts[k] = total;
                        ++found;
                    } else {
                        parts = null;
                    }
                }
            }

            // A lone number such as '2020' is rejected.
            if (found < 2) {
                parts = null;
            }

            int outOfRange;
            if (parts != null) {
                // Date check: more than one field above 31, or more than two above 12, rejects the
                // text. E.g. in '2020-13-45', both 2020 and 45 are above 31.
                if ((parts[7] & 1) != 0) {
                    outOfRange = 0;
                    found = 0;

                    for (i = 0; i <= 2; ++i) {
                        if (parts[i] > 31) {
                            ++outOfRange;
                            ++found;
                        } else if (parts[i] > 12) {
                            ++found;
                        }
                    }

                    if (outOfRange > 1 || found > 2) {
                        parts = null;
                    }
                }

                if (parts != null) {
                    // Time check: any of hour, minute or second above 60, or all three above 24,
                    // rejects the text.
                    if ((parts[7] & 2) != 0) {
                        outOfRange = 0;
                        found = 0;

                        for (i = 3; i <= 5; ++i) {
                            if (parts[i] > 60) {
                                ++outOfRange;
                                ++found;
                            } else if (parts[i] > 24) {
                                ++found;
                            }
                        }

                        if (outOfRange > 0 || found > 2) {
                            parts = null;
                        }
                    }
                }
            }
        }

        if (parts == null) {
            throw SqlErrors.createSqlException("Correct date format: 'yyyy-mm-dd', 'HH:mm:ss' and `yyyy-mm-dd HH:mm:ss.f...', but you have used '" + str + "'!", 139264);
        } else {
            if ((parts[7] & 1) != 0) {
                // Puts the named month in slot 1. A name in first place means month, day, year,
                // which is rotated to year, month, day. A name in second place means day, month,
                // year, so slots 0 and 2 swap.
                if (monthIdx >= 0) {
                    if (monthIdx == 0) {
                        k = parts[2];
                        parts[2] = parts[1];
                        parts[1] = parts[0];
                        parts[0] = k;
                    } else if (monthIdx == 1) {
                        k = parts[2];
                        parts[2] = parts[0];
                        parts[0] = k;
                    }
                }

                // Exactly 8 characters with '/' at positions 2 and 5 are read as MM/dd/yy:
                // '03/05/20' becomes 20, 3, 5, and then 2020-03-05 below.
                if (chars.length == 8) {
                    if (chars[2] == 47 && chars[5] == 47) {
                        k = parts[2];
                        parts[2] = parts[1];
                        parts[1] = parts[0];
                        parts[0] = k;
                    }
                }

                // A day slot outside 1 to 31 with a small first number means the year came last.
                // '25-03-2020' becomes 2020-03-25, while '05-03-2020' becomes 2020-05-03, because
                // a first number of 12 or less is read as the month.
                if ((parts[2] <= 0 || parts[2] > 31) && parts[0] > 0 && parts[0] < 32) {
                    k = parts[0];
                    parts[0] = parts[2];
                    if (k > 12) {
                        parts[2] = k;
                    } else {
                        parts[2] = parts[1];
                        parts[1] = k;
                    }
                }

                // Two-digit years in text of at most nine characters pivot at 29: 0 to 29 become
                // 2000 to 2029, and 30 to 99 become 1930 to 1999.
                if (chars.length <= 9 && parts[0] >= 0 && parts[0] >= 0) {
                    if (parts[0] <= 99) {
                        if (parts[0] <= 29) {
                            parts[0] += 2000;
                        } else {
                            parts[0] += 1900;
                        }
                    }
                }
            }

            // A leading '-' negates every field except the flags.
            if (minus < 0) {
                for (i = 0; i < 7; ++i) {
                    parts[i] = -parts[i];
                }
            }

            return parts;
        }
    }

    /**
     * Reverse of fromDateFields. A java.sql.Time fills only the time slots, a java.sql.Date only
     * the date slots, and any other date both, with the month made 1-based and the flag bits set
     * to match.
     */
    public static final int[] splitDateFields(java.util.Date x) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            int[] res = new int[8];
            cal.setTime(x);
            if (!(x instanceof Time)) {
                res[0] = cal.get(1);
                res[1] = cal.get(2) + 1;
                res[2] = cal.get(5);
                res[7] |= 1;
            }

            if (!(x instanceof Date)) {
                res[3] = cal.get(11);
                res[4] = cal.get(12);
                res[5] = cal.get(13);
                res[6] = cal.get(14);
                res[7] |= 2;
            }

            return res;
        }
    }

    public static final java.util.Date toDate(int[] parts) {
        return fromDateFields(parts, (Calendar) null);
    }

    /**
     * Clears the calendar first so that unset fields default to 1970-01-01 00:00:00.000, then sets
     * the date fields, the time fields or both as the flag bits select. A caller-supplied calendar
     * is used as is and left holding these fields.
     */
    private static final java.util.Date fromDateFields(int[] parts, Calendar cal) {
        if (cal == null) {
            cal = getSharedCalendar();
        }

        synchronized (cal) {
            cal.clear();
            if ((parts[7] & 1) != 0) {
                cal.set(1, parts[0]);
                cal.set(2, parts[1] - 1);
                cal.set(5, parts[2]);
            }

            if ((parts[7] & 2) != 0) {
                cal.set(11, parts[3]);
                cal.set(12, parts[4]);
                cal.set(13, parts[5]);
                cal.set(14, parts[6]);
            }

            long ts = toMillis(cal);
            // The time bit alone gives a java.sql.Time and both bits give a Timestamp. No time bit
            // gives a java.sql.Date, including when neither bit is set.
            return (parts[7] & 2) == 0 ? NumberFactory.dateOf(ts) : ((parts[7] & 1) == 0 ? new Time(ts) : NumberFactory.timestampOf(ts));
        }
    }

    /**
     * Returns the millis of 12:00:00.000 on d's day, in the shared calendar's zone.
     */
    public static final long noonMillis(java.util.Date d) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.setTime(d);
            cal.set(11, 12);
            cal.set(12, 0);
            cal.set(13, 0);
            cal.set(14, 0);
            return toMillis(cal);
        }
    }

    /**
     * Returns local seconds since midnight, ignoring millis: 10:30:15 gives 60 * (10 * 60 + 30) +
     * 15 = 37815.
     */
    public static final int secondsOfDay(java.util.Date d) {
        Calendar cal = getSharedCalendar();
        synchronized (cal) {
            cal.setTime(d);
            return 60 * (cal.get(11) * 60 + cal.get(12)) + cal.get(13);
        }
    }

    /**
     * Reads the calendar's current fields as epoch millis. Every call in this class is made while
     * holding the calendar's monitor.
     */
    public static final long toMillis(Calendar cal) {
        return cal.getTime().getTime();
    }

    /**
     * Takes a fresh clock reading into lastMillis and resets the uniqueMillis count. lastMillis is
     * written while both locks are held.
     */
    public static final long currentMillis() {
        synchronized (calendarLock) {
            synchronized (timeLock) {
                lastMillis = System.currentTimeMillis();
            }

            tickCount = 0;
            return lastMillis;
        }
    }

    /**
     * Counts calls in tickCount. While the count is at most maxUniques, a fresh reading is taken
     * through currentMillis, which resets the count; otherwise the cached lastMillis is returned.
     * maxUniques of 0 or less always reads the clock.
     */
    public static final long uniqueMillis(int maxUniques) {
        if (maxUniques <= 0) {
            return currentMillis();
        } else {
            synchronized (calendarLock) {
                ++tickCount;
            }

            return maxUniques >= tickCount ? currentMillis() : lastMillis;
        }
    }

    /**
     * Passes the shared calendar itself, so applyOffset applies no zone shift; nowTime and
     * nowTimestamp do the same.
     */
    public static final Date nowDate() {
        return toSqlDate(new java.util.Date(currentMillis()), getCalendar(), false);
    }

    public static final Time nowTime() {
        return toSqlTime(new java.util.Date(currentMillis()), getCalendar(), false);
    }

    public static final Timestamp nowTimestamp() {
        return toSqlTimestamp(new java.util.Date(currentMillis()), getCalendar(), false);
    }

    static {
        // Runs once at class load, so the zone, daylight use and raw offset seen by the
        // millisecond shift methods do not follow later changes to the default zone.
        timeZone = sharedCalendar.getTimeZone();
        observesDaylight = timeZone.useDaylightTime();
        rawOffset = timeZone.getRawOffset();
    }
}
