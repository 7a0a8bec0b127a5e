package com.valsalia.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Static parsing and conversion helpers. The shared calendar is only used inside
 * synchronized(calendar); the *With variants leave locking to the caller.
 */
public final class SqlDateConverter {

    /**
     * Calendar is not thread-safe, so every method that uses this instance locks on it first.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * Slots of the int[] built by parseFields and toFields. NANOS_INDEX holds milliseconds, not
     * nanoseconds.
     */
    private static final int YEAR_INDEX = 0;
    private static final int MONTH_INDEX = 1;
    private static final int DAY_INDEX = 2;
    private static final int HOUR_INDEX = 3;
    private static final int MINUTE_INDEX = 4;
    private static final int SECOND_INDEX = 5;
    private static final int NANOS_INDEX = 6;
    public static final int FLAGS_INDEX = 7;

    private static final int DATE_FLAG = 1;
    private static final int TIME_FLAG = 2;

    private static long lastMillis = 0;

    private static Object millisLock = new Object();

    private static int callCount = 0;

    private static Object counterLock = new Object();


    /**
     * Parses a <code>String</code> representation of a date or time.
     * @return a <code>java.util.Date</code> instance, or <code>null</code> if
     *         the <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final Date parseDate(String text) throws SQLException {
        if (isBlank(text)) {
            return null;
        }
        return fieldsToDate(parseFields(text));
    }

    
    //----------------------  support  methods  -----------------------------

    // A text is blank when it is null or holds nothing but separators.
    private static final boolean isBlank(String text) {
        // Null, empty, or nothing but ' ', '-', '/', '.', ':' counts as blank, e.g. "  -  -  " or
        // "::". Any other character, digits and letters included, makes the text non-blank.
        if (text != null) {
            for (int i = text.length() - 1; i >= 0; --i) {
                char ch = text.charAt(i);
                if ((ch >= '0' && ch <= '9') || (ch != ' ' && ch != '-'
                        && ch != '/' && ch != '.' && ch != ':')) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Parses a <code>String</code> representation of a date.
     * @return a <code>java.sql.Date</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final java.sql.Date parseSqlDate(String text)
            throws SQLException {

        synchronized(SqlDateConverter.calendar) {
            calendar.clear();
            return parseSqlDateWith(text, calendar);
        }
    }

    /**
     * Parses a <code>String</code> representation of a date,
     * with a calendar for disambiguating the values of the date fields.
     * @return a <code>java.sql.Date</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final java.sql.Date parseSqlDateWith(
            String text, Calendar calendar) throws SQLException {
        
        if (isBlank(text)) {
            return null;
        }
        Date date = fieldsToDateWith(parseFields(text), calendar);
        if (date instanceof java.sql.Date) {
            return (java.sql.Date)date;
        }
        if (date instanceof Timestamp) {
            return DateUtil.toSqlDate(date.getTime());
        }
        // A pure time is anchored to the day 1899-12-30. The prefixed text parses as a timestamp,
        // so the recursion ends in the branch above.
        return parseSqlDate("1899-12-30 " + text);
    }
    
    /**
     * The cleared calendar is lenient, so the millis roll over into the clock fields. For example,
     * 3723000 gives 01:02:03 on the calendar's epoch day.
     */
    public static final Time timeOfMillis(int millis) throws SQLException {

        synchronized(SqlDateConverter.calendar) {
            calendar.clear();
            calendar.set(Calendar.MILLISECOND, millis);
            long datemillis = calendarMillis(calendar);
            return new Time(datemillis);
        }
    }
    
    /**
     * Parses a <code>String</code> representation of a time.
     * @return a <code>java.sql.Time</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final Time parseTime(String text) throws SQLException {

        synchronized(SqlDateConverter.calendar) {
            calendar.clear();
            return parseTimeWith(text, calendar);
        }
    }

    /**
     * Parses a <code>String</code> representation of a time,
     * with a calendar for disambiguating the values of the date fields.
     * @return a <code>java.sql.Time</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final Time parseTimeWith(String text, Calendar calendar)
            throws SQLException {

        if (isBlank(text)) {
            return null;
        }
        Date datetime = fieldsToDateWith(parseFields(text), calendar);
        if (datetime instanceof Time) {
            return (Time)datetime;
        }
        // A result that also has a date keeps its full millis, date included.
        return new Time(datetime.getTime());
    }

    /**
     * Parses a <code>String</code> representation of a time stamp.
     * @return a <code>java.sql.Timestamp</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final Timestamp parseTimestamp(String text)
            throws SQLException {
        
        synchronized(SqlDateConverter.calendar) {
            calendar.clear();
            return parseTimestampWith(text, calendar);
        }
    }

    /**
     * Parses a <code>String</code> representation of a time stamp,
     * with a calendar for disambiguating the values of the date fields.
     * @return a <code>java.sql.Timestamp</code> instance,
     *         or <code>null</code> if <code>text</code> represents a blank value.
     * @throws SQLException if <code>text</code> is not a recognised
     *         date or time format.
     */
    public static final Timestamp parseTimestampWith(
            String text, Calendar calendar) throws SQLException {

        if (isBlank(text)) {
            return null;
        }
        Date datetime = fieldsToDateWith(parseFields(text), calendar);
        if (datetime instanceof Timestamp) {
            return (Timestamp)datetime;
        }
        if (datetime instanceof java.sql.Date) {
            return DateUtil.toTimestamp(datetime.getTime());
        }
        // A pure time is anchored to 1899-12-30 and parsed again as a timestamp.
        return parseTimestamp("1899-12-30 " + text);
    }

    // Splits the text into year, month, day, hour, minute, second and millisecond
    // fields; the last element holds the DATE_FLAG and TIME_FLAG bits.
    public static final int[] parseFields(String text) throws SQLException {
        
        // state is the slot the next number goes into. A '-', '/' or any other character that is
        // not space, ':' or '.' just ends a number and moves to the next slot. Once a sign or a
        // number has been seen, two non-digits in a row fail the parse.
        char[] chars = text.toCharArray();
        int[] fields = new int[FLAGS_INDEX + 1];
        int posn = 0;
        int sign = 0;
        int nanoPosn = -1;
        int itemSize = -1;
        int state = 0;

        // Every text starts as a date. A ':' or '.' adds the time flag, and a ':' before any date
        // number clears the date flag.
        fields[FLAGS_INDEX] = DATE_FLAG;
        while (posn < chars.length) {
            if (chars[posn] >= '0' && chars[posn] <= '9') {
                // looking at a digit
                if (itemSize < 0) {
                    // first digit
                    itemSize = chars[posn] - '0';
                } else {
                    // subsequent digits
                    itemSize = (itemSize * 10) + (chars[posn] - '0');
                }
            } else {
                // not a digit
                if (itemSize < 0) {
                    // no digits seen yet: only a leading sign or blanks may appear
                    if (sign != 0) {
                        // wrong
                        break;
                    }
                    if (chars[posn] == '-') {
                        sign = -1;
                    } else if (chars[posn] == '+') {
                        sign = 1;
                    } else if (chars[posn] == ' ') {
                    } else {
                        // illegal character
                        break;
                    }
                } else {
                    // we've grabbed some digits
                    if (sign == 0) {
                        sign = 1;
                    }
                    if (chars[posn] == ' ') {
                        // Before the space, one number becomes the day and two numbers become
                        // month and day with year 0. For example, "7-4 " gives month 7 and day 4.
                        if (state > DAY_INDEX) {
                            // wrong
                            break;
                        }
                        if (state == MONTH_INDEX) {
                            fields[MONTH_INDEX] = fields[YEAR_INDEX];
                            fields[YEAR_INDEX] = 0;
                        }
                        state = DAY_INDEX;
                    } else if (chars[posn] == ':') {
                        if (state > MINUTE_INDEX) {
                            // wrong
                            break;
                        }
                        // The date numbers read so far are moved so the last one ends up in the
                        // day. "10:30:00" has no date part, so only the time flag remains.
                        if (state < HOUR_INDEX) {
                            // shift the date fields read so far, then leading hour
                            if (state == MONTH_INDEX) {
                                fields[DAY_INDEX] = fields[YEAR_INDEX];
                            } else if (state == DAY_INDEX) {
                                fields[DAY_INDEX] = fields[MONTH_INDEX];
                                fields[MONTH_INDEX] = fields[YEAR_INDEX];
                            } else if (state == YEAR_INDEX) {
                                // no date part at all
                                fields[FLAGS_INDEX] = 0;
                            }
                            fields[YEAR_INDEX] = 0;
                            state = HOUR_INDEX;
                        }
                        fields[FLAGS_INDEX] |= TIME_FLAG;
                    } else if (chars[posn] == '.') {
                        // A dot is accepted only after the seconds, or after a lone first number,
                        // which then becomes the seconds, e.g. "12.5".
                        if (state > SECOND_INDEX || (state != SECOND_INDEX && state > YEAR_INDEX)) {
                            break;
                        }
                        state = SECOND_INDEX;
                        nanoPosn = posn;
                        fields[FLAGS_INDEX] |= TIME_FLAG;
                    }
                    // Once the fraction has started, any further separator fails the parse.
                    if (state >= NANOS_INDEX) {
                        // trailing part of the time
                        // end of the line
                        break;
                    }
                    fields[state++] = itemSize;
                    itemSize = -1;
                } // seen some digits
            } // not a digit
            ++posn;
        } // go round if more characters to come

        if (posn < chars.length) {
            // failed to match the string
            fields = null;
        } else if (itemSize > 0) {
            if (nanoPosn > 0) {
                // The fraction is scaled to nine digits and cut to milliseconds. For example,
                // ".25" gives 250000000 then 250. For ".1235" the fourth digit '5' rounds 123 up
                // to 124.
                int power = chars.length - nanoPosn - 1;
                for (; power < 9; ++power) {
                    itemSize *= 10;
                }
                // reduce the fraction to milliseconds
                fields[NANOS_INDEX] = itemSize / (1000 * 1000);
                // round up, just a little bit
                if (chars.length - nanoPosn > 4 && chars[nanoPosn + 4] > '4') {
                    ++fields[NANOS_INDEX];
                }
            } else if (state == YEAR_INDEX
                    || state == DAY_INDEX
                    || state == HOUR_INDEX
                    || state == MINUTE_INDEX
                    || state == SECOND_INDEX) {
                fields[state] = itemSize;
                if (state >= HOUR_INDEX) {
                    fields[FLAGS_INDEX] |= TIME_FLAG;
                }
            } else {
                // oops
                fields = null;
            }
        }
        if (fields != null && (fields[FLAGS_INDEX] & DATE_FLAG) != 0) {
            // For "mm/dd/yy" the numbers were read as year, month, day and are rotated back.
            // "07/04/21" becomes year 21, month 7, day 4.
            if (chars.length == 8 && chars[2] == '/' && chars[5] == '/') {
                itemSize = fields[DAY_INDEX];
                fields[DAY_INDEX] = fields[MONTH_INDEX];
                fields[MONTH_INDEX] = fields[YEAR_INDEX];
                fields[YEAR_INDEX] = itemSize;
            }
            // A day outside 1..31 with a small year means the year came last. "15-03-2021" becomes
            // day 15, month 3; "03-15-2021" becomes month 3, day 15, both in 2021.
            if ( (fields[DAY_INDEX] <= 0 || fields[DAY_INDEX] > 31) && fields[YEAR_INDEX] > 0 && fields[YEAR_INDEX] < 32) {
                itemSize = fields[YEAR_INDEX];
                fields[YEAR_INDEX] = fields[DAY_INDEX];
                if (itemSize > 12) {
                    fields[DAY_INDEX] = itemSize;
                } else {
                    fields[DAY_INDEX] = fields[MONTH_INDEX];
                    fields[MONTH_INDEX] = itemSize;
                }
            }
            // On texts of 8 characters or fewer, a year of 0..29 becomes 2000..2029 and 30..99
            // becomes 1930..1999.
            if (chars.length <= 8 && fields[YEAR_INDEX] >= 0 && fields[YEAR_INDEX] >= 0 && fields[YEAR_INDEX] <= 99) {
                if (fields[YEAR_INDEX] <= 29) {
                    fields[YEAR_INDEX] += 2000;
                } else {
                    fields[YEAR_INDEX] += 1900;
                }
            }

        }

        if (fields == null) {
            throw SQLState.SQLException("Correct date format: 'yyyy-mm-dd', "
                   + "'hh:mm:ss' and `yyyy-mm-dd hh:mm:ss.f...', but you have "
                   + "used '" + text + "'!", 139264);
        }
        // A leading '-' negates every field. "-10:30:00" gives hour -10 and minute -30.
        if (sign < 0) {
            // negate all the fields before the flags
            for (int i = 0; i < FLAGS_INDEX; ++i) {
                fields[i] = - fields[i];
            }
        }
        return fields;
    }

    /**
     * java.sql.Time fills only the clock fields and java.sql.Date only the date fields; any other
     * Date fills both. The milliseconds go into NANOS_INDEX.
     */
    private static final int[] toFields(Date date, Calendar calendar) {

        int[] fields = new int[FLAGS_INDEX + 1];

        calendar.setTime(date);

        if (!(date instanceof Time)) {
            fields[YEAR_INDEX] = calendar.get(Calendar.YEAR);
            fields[MONTH_INDEX] = calendar.get(Calendar.MONTH) + 1;
            fields[DAY_INDEX] = calendar.get(Calendar.DATE);
            fields[FLAGS_INDEX] |= DATE_FLAG;
        }
        
        if (!(date instanceof java.sql.Date)) {
            fields[HOUR_INDEX] = calendar.get(Calendar.HOUR_OF_DAY);
            fields[MINUTE_INDEX] = calendar.get(Calendar.MINUTE);
            fields[SECOND_INDEX] = calendar.get(Calendar.SECOND);
            fields[NANOS_INDEX] = calendar.get(Calendar.MILLISECOND);
            fields[FLAGS_INDEX] |= TIME_FLAG;
        }
        
        return fields;
    }

    public static final int[] dateToFields(Date date) {
        synchronized(SqlDateConverter.calendar) {
            return toFields(date, calendar);
        }
    }

    /**
     * Turn some field values into the nearest java.sql.Date, java.sql.Time or
     * java.sql.Timestamp
     */
    public static final Date fieldsToDate(int[] fields) {

        synchronized(SqlDateConverter.calendar) {
            return fieldsToDateWith(fields, calendar);
        }
    }

    /**
     * Turn some field values into the nearest java.sql.Date, java.sql.Time or
     * java.sql.Timestamp
     */
    private static final Date fieldsToDateWith(int[] fields, Calendar calendar) {

        // Fields not set stay at the cleared defaults: midnight for a pure date, the epoch day for
        // a pure time. Calendar months start at 0, hence the minus 1 below.
        calendar.clear();

        if ((fields[FLAGS_INDEX] & DATE_FLAG) != 0) {
            calendar.set(Calendar.YEAR, fields[YEAR_INDEX]);
            calendar.set(Calendar.MONTH, fields[MONTH_INDEX] - 1);
            calendar.set(Calendar.DATE, fields[DAY_INDEX]);
        }
        
        if ((fields[FLAGS_INDEX] & TIME_FLAG) != 0) {
            calendar.set(Calendar.HOUR_OF_DAY, fields[HOUR_INDEX]);
            calendar.set(Calendar.MINUTE, fields[MINUTE_INDEX]);
            calendar.set(Calendar.SECOND, fields[SECOND_INDEX]);
            calendar.set(Calendar.MILLISECOND, fields[NANOS_INDEX]);
        }

        long datemillis = calendarMillis(calendar);

        if ((fields[FLAGS_INDEX] & TIME_FLAG) == 0) {
            // pure date
            return DateUtil.toSqlDate(datemillis);
        }
        if ((fields[FLAGS_INDEX] & DATE_FLAG) == 0) {
            // pure time
            return new Time(datemillis);
        }
        // date and time
        return DateUtil.toTimestamp(datemillis);
    }

    /**
     * Get the millis long from the current date/time stored in the given
     * Calendar.
     */
    public static final long calendarMillis(Calendar calendar) {

        return calendar.getTime().getTime();
    }

    /**
     * Reads the current time in millis and resets the call counter.
     */
    public static final long refreshMillis() {

        // counterLock is taken before millisLock. Code that needs both must keep this order.
        synchronized(SqlDateConverter.counterLock) {
            synchronized(SqlDateConverter.millisLock) {
                lastMillis = System.currentTimeMillis();
            }
            SqlDateConverter.callCount = 0;
            return lastMillis;
        }
    }

    /**
     * Returns the cached time reading, refreshed depending on the given
     * limit and the number of calls counted since the last refresh.
     */
    public static final long millisEvery(int x) {

        // A limit of zero or below re-reads the clock on every call.
        if (x <= 0) {
            return refreshMillis();
        }
        synchronized(SqlDateConverter.counterLock) {
            ++callCount;
        }
        if (callCount >= x) {
            return refreshMillis();
        }
        return lastMillis;
    }

    /**
     * @return the current date.
     */
    public static final java.sql.Date currentSqlDate() {

        return DateUtil.toSqlDate(refreshMillis());
    }

    /**
     * @return the current wall time.
     */
    public static final Time currentTime() {

        return new Time(refreshMillis());
    }

    /**
     * @return the current wall time, including the date and milliseconds.
     */
    public static final Timestamp currentTimestamp() {

        return DateUtil.toTimestamp(refreshMillis());
    }
}
