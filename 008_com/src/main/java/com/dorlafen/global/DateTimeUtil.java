/*
 * Converts between strings, java.sql Date/Time/Timestamp values and millisecond counts in the JVM
 * default time zone, which is captured once when the class is initialized. Text enters through
 * parseDate or the typed parsers parseSqlDate, parseTime and parseTimestamp. These apply a
 * caller-given DateFormatter or Locale, or fall back to the hand-written scanner parseDateParts.
 * toDate then turns the scanner's eight-int array into a Date, Time or Timestamp according to its
 * flag word. Most conversions share one static Calendar and lock on it around each clear/set/get
 * sequence, so other code that changes that calendar must hold the same lock.
 */
package com.dorlafen.global;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间类型相关函数
 */
public final class DateTimeUtil
{
    /**
     * Shared by the conversions below; each synchronizes on it before setting and reading fields,
     * because a Calendar is mutable and not thread-safe.
     */
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * Zone and DST facts are read once at class initialization, so the millisecond helpers never
     * see a later change of the default time zone.
     */
    private static TimeZone timeZone = calendar.getTimeZone();
    private static boolean observesDaylightTime = timeZone.useDaylightTime();
    private static int rawOffset = timeZone.getRawOffset();

    /**
     * Returns the shared instance itself; callers that change it must synchronize on it as the
     * methods here do.
     */
    public static final Calendar getCalendar()
    {
        return calendar;
    }

    /**
     * Shifts calendar by the difference in seconds between the full offsets of calendar1 and of
     * the shared calendar (ZONE_OFFSET, field 15, plus DST_OFFSET, field 16). flag true subtracts
     * the difference and false adds it. Nothing happens when calendar1 is null or is the shared
     * calendar, so passing getDefaultCalendar() never shifts. Example: a difference of 5400 s with
     * flag false adds 1 hour, 30 minutes and 0 seconds.
     */
    private static void applyOffset(Calendar calendar, Calendar calendar1, boolean flag) {
        if(calendar1 != DateTimeUtil.calendar && calendar1 != null) {
            int i = (calendar1.get(15) + calendar1.get(16) - (DateTimeUtil.calendar.get(15) + DateTimeUtil.calendar.get(16))) / 1000;
            if(flag) {
                // Fields 10, 12 and 13 are HOUR, MINUTE and SECOND. Integer division truncates
                // toward zero, so a negative difference splits into parts of one sign: -5400 gives
                // -1 hour and -30 minutes.
                calendar.add(10, -i / 3600);
                int j = i % 3600;
                calendar.add(12, -j / 60);
                calendar.add(13, -j % 60);
            } else {
                calendar.add(10, i / 3600);
                int k = i % 3600;
                calendar.add(12, k / 60);
                calendar.add(13, k % 60);
            }
        }
    }

    /**
     * Same object as getCalendar(); passing it as the calendar argument to the to* methods makes
     * applyOffset do nothing.
     */
    public static Calendar getDefaultCalendar() {
        return calendar;
    }

    /**
     * Subtracts the raw zone offset, then one more hour when the instant one hour before the
     * result falls in DST. Example: with a raw offset of 3,600,000 ms and no DST, 7,200,000
     * becomes 3,600,000.
     */
    public static final long toLocalMillis(long l) {
        l -= rawOffset;
        if(observesDaylightTime && timeZone.inDaylightTime(new Date(l - 3600000L)))
            l -= 3600000L;
        return l;
    }

    /**
     * Adds the raw offset, plus one hour when date itself falls in DST; a null date gives 0.
     */
    public static final long toUtcMillis(java.util.Date date) {
        long l = 0L;
        if(date != null) {
            l = date.getTime() + rawOffset;
            if(observesDaylightTime && timeZone.inDaylightTime(date))
                l += 3600000L;
        }
        return l;
    }

    /**
     * Applies only the DST hour step of toLocalMillis, without the raw offset.
     */
    public static final long adjustForDst(long l) {
        if(observesDaylightTime && timeZone.inDaylightTime(new Date(l - 3600000L)))
            l -= 3600000L;
        return l;
    }

    /**
     * Adds one hour to the epoch millis when date falls in DST, with no raw offset; a null date
     * gives 0.
     */
    public static final long dateToMillis(java.util.Date date) {
        long l = 0L;
        if(date != null) {
            l = date.getTime();
            if(observesDaylightTime && timeZone.inDaylightTime(date))
                l += 3600000L;
        }
        return l;
    }

    /**
     * Returns null for placeholder input and otherwise tries the built-in scanner first. Only when
     * the scanner fails and the string starts or ends with a letter does it try the locale's FULL,
     * LONG, MEDIUM and SHORT styles (0 to 3), then two US English patterns, in that order. If
     * every attempt fails, the scanner's original SQLException is rethrown.
     */
    public static final java.util.Date parseDate(String s)
        throws SQLException
    {
        if(isPlaceholderDate(s))
            return null;
        try {
            return toDate(parseDateParts(s));
        } catch(SQLException sqlexception) {
            // s is not empty here, because isPlaceholderDate returns true for empty strings.
            if(Character.isLetter(s.charAt(0)) || Character.isLetter(s.charAt(s.length() - 1))) {
                try {
                    DateFormat dateformat = DateFormat.getDateInstance(0);
                    return dateformat.parse(s);
                }
                catch(ParseException parseexception) {
                    try {
                        DateFormat dateformat1 = DateFormat.getDateInstance(1);
                        return dateformat1.parse(s);
                    }
                    catch(ParseException parseexception1) {
                        try {
                            DateFormat dateformat2 = DateFormat.getDateInstance(2);
                            return dateformat2.parse(s);
                        }
                        catch(ParseException parseexception2) {
                            try {
                                DateFormat dateformat3 = DateFormat.getDateInstance(3);
                                return dateformat3.parse(s);
                            }
                            catch(ParseException parseexception3) {
                                // A null result moves on to the next pattern instead of ending the
                                // chain.
                                java.util.Date date = parseWithPattern(s, "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                                if(date != null)
                                    return date;
                                java.util.Date date1 = parseWithPattern(s, "MMMMMMM dd, yyyy", Locale.US);
                                if(date1 != null)
                                    return date1;
                            }
                        }
                    }
                }
            }
            throw sqlexception;
        }
    }

    /**
     * Both overloads delegate to DateFormatter.create; a null pattern with a Locale is how the
     * typed parsers turn a Locale argument into a formatter.
     */
    public static DateFormatter createParser(String s) {
        return DateFormatter.create(s, null, null);
    }

    public static DateFormatter createParser(String s, Locale locale) {
        return DateFormatter.create(s, locale, null);
    }

    /**
     * Parses s from its start with pattern s1; the ParsePosition is discarded, so how much of s
     * was consumed is not checked here.
     */
    public static java.util.Date parseWithPattern(String s, String s1, Locale locale)
    {
        return createParser(s1, locale).parse(s, new ParsePosition(0));
    }

    /**
     * Returns true for null, blank and separator-only inputs such as "  -  -  ".
     */
    private static final boolean isPlaceholderDate(String s) {
        if(s != null) {
            // Strings of five or more characters are scanned right to left. Only spaces, asterisks
            // and the separators - . / : may appear, and c holds the character just to the right,
            // spaces included.
            if(s.length() > 4) {
                StringBuffer stringbuffer = new StringBuffer();
                char c = '\0';
                for(int i = s.length() - 1; i >= 0; i--) {
                    char c1 = s.charAt(i);
                    if(c1 != ' ' && c1 != '*') {
                        switch(c1) {
                        case 45 : // '-'
                        case 46 : // '.'
                        case 47 : // '/'
                        case 58 : // ':'
                            // A separator directly followed by another separator falls through to
                            // the default and rejects the string, so "  --    " is not a
                            // placeholder.
                            if(c != '-' && c != '/' && c != '.' && c != ':')
                                break;
                            // fall through

                        default:
                            return false;
                        }
                        stringbuffer.append(c1);
                    }
                    c = c1;
                }

                // An input of only spaces and asterisks leaves the buffer empty and counts as a
                // placeholder. Otherwise the separators, in reverse order, must number two to
                // five. Exactly two must be equal, and with three to five no separator may equal
                // the one two places later. "  -  -  " passes, while "  - / -  " (giving "-/-")
                // does not.
                if(stringbuffer.length() != 0) {
                    if(stringbuffer.length() > 5 || stringbuffer.length() < 2)
                        return false;
                    if(stringbuffer.length() == 2)
                        return stringbuffer.charAt(0) == stringbuffer.charAt(1);
                    for(int j = 0; j < stringbuffer.length() - 2; j++)
                        if(stringbuffer.charAt(j) == stringbuffer.charAt(j + 2))
                            return false;
                }

            } else {
                // Strings of four characters or fewer count as placeholders only when blank.
                if(s.trim().length() > 0)
                    return false;
            }
        }
        return true;
    }

    public static java.util.Date convertValue(int i, String s, Object formats[])
        throws SQLException
    {
        return convertValue(i, s, null, formats);
    }

    /**
     * Tries each non-null entry of formats in turn, each a Locale or DateFormatter as the typed
     * parsers accept. It returns the first result that does not throw SQLException, so a null
     * returned for placeholder input also ends the search. Type codes other than 91, 92 and 93,
     * and a null or all-null array, give null.
     */
    public static java.util.Date convertValue(int i, String s, Calendar calendar, Object formats[])
        throws SQLException
    {
        if(formats != null) {
            for(int j = 0; j < formats.length; j++) {
                if(formats[j] == null)
                    continue;
                try {
                    switch(i)
                    {
                    case 91: // java.sql.Types.DATE
                        return parseSqlDate(s, calendar, formats[j]);

                    case 92: // java.sql.Types.TIME
                        return parseTime(s, calendar, formats[j]);

                    case 93: // java.sql.Types.TIMESTAMP
                        return parseTimestamp(s, calendar, formats[j]);
                    }
                }
                catch(SQLException sqlexception) { }
            }

        }
        return null;
    }

    /**
     * Takes one of three paths by obj: null uses parseDateParts, a Locale becomes a locale-default
     * DateFormatter, and a DateFormatter is applied with a strict round-trip check. Time results
     * and nulls are retried with a "1899-12-30 " prefix when the input is shorter than six
     * characters.
     */
    public static final Date parseSqlDate(String s, Calendar calendar, Object obj)
        throws SQLException
    {
        if(isPlaceholderDate(s))
            return null;
        java.util.Date date = null;
        if(obj != null) {
            if(obj instanceof Locale)
                obj = createParser(null, (Locale)obj);
            if(obj instanceof DateFormatter) {
                DateFormatter dateformatter = (DateFormatter)obj;
                ParsePosition parseposition = new ParsePosition(0);
                java.util.Date date1 = dateformatter.parse(s, parseposition);
                // Only a match that consumes the whole input is considered. Its formatted form
                // must equal the input ignoring case, or differ only by missing leading zeros.
                if(parseposition.getIndex() == s.length()) {
                    String s1 = dateformatter.format(date1);
                    if(!s1.equalsIgnoreCase(s))
                    {
                        // accept the input if it only lacks leading zeros of the formatted value
                        char c = 0;
                        int k = 0;
                        int l = 0;
                        // Walks the formatted text s1 against the input: equal characters advance
                        // both, a '0' in s1 not preceded by a digit is skipped, and anything else
                        // stops. Example: s1 "2024-03-05" against s "2024-3-5" consumes both fully
                        // and is accepted.
                        for( ; k < s1.length() && l < s.length(); k++) {
                            char c1 = s1.charAt(k);
                            if(c1 == s.charAt(l)) {
                                l++;
                                c = c1;
                            } else
                            if(c1 == '0' && (c < '0' || c > '9'))
                                c = c1;
                            else
                                break;
                        }

                        if(l == s.length() && k == s1.length())
                            date = toSqlDate(date1, calendar, false);
                    } else {
                        date = toSqlDate(date1, calendar, false);
                    }
                } else {
                    // pad single digits with a leading zero and try again
                    StringBuffer stringbuffer = new StringBuffer(s.length() + 2);
                    char c2 = 0;
                    for(int i = 0; i < s.length(); i++) {
                        char c3 = s.charAt(i);
                        // A digit 1 to 9 gets a '0' in front only when neither neighbour is a
                        // digit, so "3/5/2024" becomes "03/05/2024" while "0" and "12" stay as
                        // they are.
                        if(c3 > '0' && c3 <= '9' && (c2 < '0' || c2 > '9') && (i + 1 == s.length() || s.charAt(i + 1) < '0' || s.charAt(i + 1) > '9'))
                            stringbuffer.append('0');
                        stringbuffer.append(c3);
                        c2 = c3;
                    }

                    // If padding changed the input, the padded text is retried with the same
                    // formatter. Any failure there is swallowed, so the pattern error below is
                    // thrown. If nothing changed, the text goes to the built-in scanner instead.
                    if(stringbuffer.length() > s.length()) {
                        try {
                            return parseSqlDate(stringbuffer.toString(), calendar, obj);
                        }
                        catch(Throwable throwable) { }
                    } else
                    if(obj != null)
                        return parseSqlDate(stringbuffer.toString(), calendar, null);
                }
                // Reached when the formatter's result was rejected or the padded retry failed.
                if(date == null)
                    throw Platform.newFailure(s, (new StringBuilder()).append("date according to pattern ").append(dateformatter.pattern()).toString());
            }
        } else {
            // Without a formatter, a calendar given by the caller is the one toDate clears and
            // fills.
            int parts[] = parseDateParts(s);
            date = toDate(parts, calendar);
        }
        // A Timestamp keeps its time of day here; only toSqlDate, on the formatter path, truncates
        // to midnight.
        if(date instanceof Date)
            return (Date)date;
        if(date instanceof Timestamp)
            return new Date(date.getTime());
        // Example: "9:30" scans to a Time, so it is reparsed as "1899-12-30 9:30", which yields a
        // Timestamp and then a Date carrying that instant.
        return s != null && s.length() < 6 ? parseSqlDate((new StringBuilder()).append("1899-12-30 ").append(s).toString(), calendar, obj) : null;
    }

    /**
     * Loads date into the shared calendar and shifts it by the zone difference to calendar,
     * subtracting when flag is true. It then zeroes hour of day, minute, second and millisecond,
     * giving local midnight of that day.
     */
    public static final Date toSqlDate(java.util.Date date, Calendar calendar, boolean flag)
    {
        if(date == null)
            return null;
        Calendar calendar1 = getCalendar();
        synchronized(calendar1) {
            calendar1.setTime(date);
            applyOffset(calendar1, calendar, flag);
            calendar1.set(11, 0);
            calendar1.set(12, 0);
            calendar1.set(13, 0);
            calendar1.set(14, 0);
            return new Date(toMillis(calendar1));
        }
    }

    /**
     * month is 1-based; the cleared calendar gives zero to every field not set.
     */
    public static final Date newDate(int year, int month, int day)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.clear();
            calendar.set(year, month - 1, day, 0, 0, 0);
            return new Date(toMillis(calendar));
        }
    }

    /**
     * Keeps the time of day but moves the date to 1970-01-01 (fields 1, 2 and 5 are YEAR, MONTH
     * and DAY_OF_MONTH) and drops milliseconds.
     */
    public static final Time toSqlTime(java.util.Date date, Calendar calendar, boolean flag)
    {
        if(date == null)
            return null;
        Calendar calendar1 = getCalendar();
        synchronized(calendar1) {
            calendar1.setTime(date);
            applyOffset(calendar1, calendar, flag);
            calendar1.set(1, 1970);
            calendar1.set(2, 0);
            calendar1.set(5, 1);
            calendar1.set(14, 0);
            return new Time(toMillis(calendar1));
        }
    }

    /**
     * After clear() the date fields default to 1970-01-01 in the shared calendar's zone, the same
     * day toSqlTime uses.
     */
    public static final Time newTime(int hour, int minute, int second)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.clear();
            calendar.set(11, hour);
            calendar.set(12, minute);
            calendar.set(13, second);
            return new Time(toMillis(calendar));
        }
    }

    /**
     * month is 1-based; milliseconds stay zero after clear().
     */
    public static final Timestamp newTimestamp(int year, int month, int day, int hour, int minute, int second)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.clear();
            calendar.set(year, month - 1, day, 0, 0, 0);
            calendar.set(11, hour);
            calendar.set(12, minute);
            calendar.set(13, second);
            return new Timestamp(toMillis(calendar));
        }
    }

    /**
     * Only MILLISECOND is set on a cleared calendar. A lenient calendar, as Calendar.getInstance()
     * returns it, carries the value into larger fields, so 3,723,000 gives 01:02:03 on 1970-01-01.
     */
    public static final Time newTimeFromMillis(int millis)
        throws SQLException
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.clear();
            calendar.set(14, millis);
            long l = toMillis(calendar);
            return new Time(l);
        }
    }

    /**
     * Unlike the date and timestamp parsers, a formatter match must consume the whole input or a
     * pattern error is thrown. There is no leading-zero check and no fallback.
     */
    public static final Time parseTime(String s, Calendar calendar, Object obj)
        throws SQLException
    {
        if(isPlaceholderDate(s))
            return null;
        java.util.Date date = null;
        if(obj != null) {
            if(obj instanceof Locale)
                obj = createParser(null, (Locale)obj);
            if(obj instanceof DateFormatter) {
                DateFormatter dateformatter = (DateFormatter)obj;
                ParsePosition parseposition = new ParsePosition(0);
                java.util.Date date1 = dateformatter.parse(s, parseposition);
                if(parseposition.getIndex() != s.length())
                    throw Platform.newFailure(s, (new StringBuilder()).append("time according to pattern ").append(dateformatter.pattern()).toString());
                date = toSqlTime(date1, calendar, false);
            }
        } else {
            int parts[] = parseDateParts(s);
            date = toDate(parts, calendar);
        }
        // A Date or Timestamp from the scanner becomes a Time with the same instant, date part
        // included.
        return date instanceof Time ? (Time)date : new Time(date.getTime());
    }

    /**
     * Applies only the zone shift, keeping date, time and milliseconds.
     */
    public static final Timestamp toTimestamp(java.util.Date date, Calendar calendar, boolean flag)
    {
        if(date == null)
            return null;
        Calendar calendar1 = getCalendar();
        synchronized(calendar1) {
            calendar1.setTime(date);
            applyOffset(calendar1, calendar, flag);
            return new Timestamp(toMillis(calendar1));
        }
    }

    /**
     * Formatter matches are accepted on the same full-consumption and leading-zero rule as
     * parseSqlDate. Anything else is retried with the built-in scanner, and a failure there is
     * reported as a pattern error.
     */
    public static final Timestamp parseTimestamp(String s, Calendar calendar, Object obj)
        throws SQLException
    {
        if(isPlaceholderDate(s))
            return null;
        java.util.Date date = null;
        if(obj != null) {
            if(obj instanceof Locale)
                obj = createParser(null, (Locale)obj);
            if(obj instanceof DateFormatter) {
                DateFormatter dateformatter = (DateFormatter)obj;
                ParsePosition parseposition = new ParsePosition(0);
                java.util.Date date1 = dateformatter.parse(s, parseposition);
                if(parseposition.getIndex() == s.length()) {
                    String s1 = dateformatter.format(date1);
                    if(!s1.equalsIgnoreCase(s))
                    {
                        // accept the input if it only lacks leading zeros of the formatted value
                        char c = 0;
                        int k = 0;
                        int l = 0;
                        for( ; k < s1.length() && l < s.length(); k++) {
                            char c1 = s1.charAt(k);
                            if(c1 == s.charAt(l)) {
                                l++;
                                c = c1;
                            } else
                            if(c1 == '0' && (c < '0' || c > '9'))
                                c = c1;
                            else
                                break;
                        }

                        if(l == s.length() && k == s1.length())
                            date = toTimestamp(date1, calendar, false);
                    } else {
                        date = toTimestamp(date1, calendar, false);
                    }
                }
                // A successful scanner fallback is returned directly, skipping the Time handling
                // below.
                if(date == null)
                    try {
                        return parseTimestamp(s, calendar, null);
                    }
                    catch(SQLException sqlexception) {
                        throw Platform.newFailure(s, (new StringBuilder()).append("timestamp according to pattern ").append(dateformatter.pattern()).toString());
                    }
            }
        } else {
            int parts[] = parseDateParts(s);
            date = toDate(parts, calendar);
        }
        if(date instanceof Timestamp)
            return (Timestamp)date;
        if(date instanceof Date)
            return new Timestamp(date.getTime());
        // A time-only result is reparsed with the "1899-12-30 " prefix, so "10:15" becomes a
        // Timestamp at 10:15 on that day.
        return date != null ? parseTimestamp((new StringBuilder()).append("1899-12-30 ").append(s).toString(), calendar, obj) : null;
    }

    /**
     * Splits a date/time string into year, month, day, hour, minute, second, millisecond
     * and a flag word (bit 1: date part present, bit 2: time part present).
     */
    public static final int[] parseDateParts(String s)
        throws SQLException
    {
        // An eight-digit string such as "20240305" is rewritten as "2024-03-05" before scanning.
        if(s.length() == 8 && Character.isDigit(s.charAt(2)) && Character.isDigit(s.charAt(5)) && Character.isDigit(s.charAt(0)) && Character.isDigit(s.charAt(7)) && Character.isDigit(s.charAt(1)) && Character.isDigit(s.charAt(3)) && Character.isDigit(s.charAt(4)) && Character.isDigit(s.charAt(6)))
            s = (new StringBuilder()).append(s.substring(0, 4)).append('-').append(s.substring(4, 6)).append('-').append(s.substring(6)).toString();
        char chars[] = s.toCharArray();
        // The flag word starts with the date bit set; a ':' seen before any value was stored
        // clears it, so pure times come back without a date.
        int parts[] = new int[8];
        // sign stays 0 until the first separator or an explicit + or -. Leading spaces are
        // skipped, and a leading '-' negates every value at the end.
        int sign = 0;
        int fractionPos = -1;
        int number = -1;
        int field = 0;
        int pos = 0;
        int monthField = -1;
        int count = 0;
        parts[7] = 1;
        // Digits build number. A non-digit with no pending number is a sign, space or month name.
        // A non-digit after a number stores that number in parts[field], unless a separator case
        // below moves field first.
        for( ; pos < chars.length; pos++)
            if(chars[pos] >= '0' && chars[pos] <= '9') {
                if(number < 0)
                    number = chars[pos] - 48;
                else
                    number = number * 10 + (chars[pos] - 48);
            } else
            if(number < 0)
                if(sign == 0) {
                    if(chars[pos] == '-')
                        sign = -1;
                    else
                    if(chars[pos] == '+')
                        sign = 1;
                    else
                    if(chars[pos] != ' ')
                        break;
                } else {
                    // A three-letter month name is accepted once, only as the first or second
                    // value, and only with at least two characters after its start. pos then moves
                    // past the name, and the loop increment skips the separator after it.
                    if(monthField >= 0 || field != 0 && field != 1 || pos + 2 >= chars.length)
                        break;
                    int letters;
                    // letters counts the current character plus the letters that follow it.
                    for(letters = 1; pos + letters < chars.length && Character.isLetter(chars[pos + letters]); letters++);
                    if(letters == 3) {
                        String s1 = new String(chars, pos, letters);
                        for(int m = 0; m < MONTH_NAMES.length; m++) {
                            if(!MONTH_NAMES[m].equalsIgnoreCase(s1))
                                continue;
                            parts[field] = m + 1;
                            count++;
                            monthField = field;
                            field++;
                            pos += letters;
                            break;
                        }

                    }
                    if(monthField < 0)
                        break;
                }
            else {
                if(sign == 0)
                    sign = 1;
                // A space after hour and minute may start AM/PM, which adjusts parts[3] before the
                // pending minute or second is stored. 12 PM stays 12 and 12 AM becomes 0, so
                // "10:30 PM" gives hour 22 and minute 30.
                if(chars[pos] == ' ') {
                    if(field > 3) {
                        if(pos + 1 <= chars.length - 1 && (chars[pos + 1] == 'A' || chars[pos + 1] == 'P') && (pos + 2 == chars.length || pos + 2 < chars.length && chars[pos + 2] == 'M')) {
                            if(chars[pos + 1] == 'P') {
                                if(parts[3] != 12)
                                    parts[3] += 12;
                            } else
                            if(parts[3] == 12)
                                parts[3] = 0;
                            pos++;
                            if(pos + 1 < chars.length && chars[pos + 1] == 'M')
                                pos++;
                            parts[7] |= 2;
                        } else {
                            break;
                        }
                    } else
                    if(field > 2) {
                        // With the date complete and an hour pending (field 3), a space ends the
                        // scan as malformed.
                        break;
                    } else
                    if(field == 0) {
                        if(number <= 0)
                            break;
                        // A number that fills positions 0 to 7 before the space is split as
                        // yyyymmdd, so "20240305 10:30" yields 2024, 3, 5 before the time.
                        if(field == 0 && pos == 8) {
                            parts[field++] = number / 10000;
                            count++;
                            int rest = number % 10000;
                            parts[field++] = rest / 100;
                            count++;
                            number = rest % 100;
                        }
                        parts[field++] = number;
                        count++;
                        number = -1;
                        continue;
                    } else
                    if(field == 1) {
                        // With one value stored, a space marks a year-less date: that value moves
                        // to the month slot, the year becomes 0 and the pending number is stored
                        // as the day.
                        parts[1] = parts[0];
                        parts[0] = 0;
                        count++;
                    }
                    field = 2;
                } else
                if(chars[pos] == ':') {
                    // A colon after fewer than three date values shifts those values toward the
                    // day slot and zeroes the year. With no value before it, the input is
                    // time-only and the date bit is cleared. Either way field jumps to the hour
                    // slot.
                    if(field > 4)
                        break;
                    if(field < 3) {
                        if(field == 1)
                            parts[2] = parts[0];
                        else
                        if(field == 2) {
                            parts[2] = parts[1];
                            parts[1] = parts[0];
                        } else
                        if(field == 0)
                            parts[7] = 0;
                        parts[0] = 0;
                        count++;
                        field = 3;
                    }
                    parts[7] |= 2;
                } else
                if(chars[pos] == '.' || chars[pos] == ',') {
                    // A point or comma is allowed only after the first number or after the minute.
                    // The number before it goes into seconds (parts[5]), and fractionPos marks
                    // where the fraction starts.
                    if(field > 5 || field != 5 && field > 0)
                        break;
                    field = 5;
                    fractionPos = pos;
                    parts[7] |= 2;
                } else
                if(chars[pos] == 'A' || chars[pos] == 'P') {
                    // AM/PM written right after a number, as in "10:30PM", needs at least hour and
                    // minute begun (field 4), so "10PM" fails.
                    if(field < 4)
                        break;
                    if(chars[pos] == 'P') {
                        if(parts[3] != 12)
                            parts[3] += 12;
                    } else
                    if(parts[3] == 12)
                        parts[3] = 0;
                    if(pos + 1 <= chars.length - 1 && chars[pos + 1] == 'M')
                        pos++;
                    parts[7] |= 2;
                }
                // Once seconds are stored, any further separator ends the scan.
                if(field >= 6)
                    break;
                parts[field++] = number;
                count++;
                number = -1;
            }

        // An early break leaves pos short of the end, which makes the whole input invalid.
        if(pos < chars.length)
            parts = null;
        else
        if(number > 0) {
            // The fraction digits are scaled to nine digits, cut to milliseconds, and rounded up
            // when the fourth digit is above 4. Example: ".1236" gives 123,600,000 and then 124
            // ms.
            if(fractionPos > 0) {
                for(int digits = (chars.length - fractionPos) - 1; digits < 9; digits++)
                    number *= 10;

                parts[6] = number / 1000000;
                if(chars.length - fractionPos > 4 && chars[fractionPos + 4] > '4')
                    parts[6]++;
            } else
            if(field == 0 || field == 2 || field == 3 || field == 5 || field == 4) {
                parts[field] = number;
                count++;
            } else {
                parts = null;
            }
        }
        // At least two values are required, so a single bare number fails.
        if(count < 2)
            parts = null;
        if(parts != null) {
            // Date check: after a month name, values are rotated so the year lands in parts[0].
            // Then at most one value may exceed 31, and not all three may exceed 12.
            if((parts[7] & 1) != 0) {
                if(monthField >= 0)
                    if(monthField == 0) {
                        if(parts[2] > 31 && parts[1] <= 31)
                        {
                            int tmp = parts[2];
                            parts[2] = parts[1];
                            parts[1] = parts[0];
                            parts[0] = tmp;
                        }
                    } else
                    if(monthField == 1 && parts[0] <= 31)
                    {
                        int tmp = parts[2];
                        parts[2] = parts[0];
                        parts[0] = tmp;
                    }
                int over31 = 0;
                int over12 = 0;
                for(int idx = 0; idx <= 2; idx++)
                    if(parts[idx] > 31) {
                        over31++;
                        over12++;
                    } else
                    if(parts[idx] > 12)
                        over12++;

                if(over31 > 1 || over12 > 2)
                    parts = null;
            }
            // Time check: no hour, minute or second may exceed 60, and not all three may exceed
            // 24.
            if(parts != null && (parts[7] & 2) != 0) {
                int over60 = 0;
                int over24 = 0;
                for(int idx = 3; idx <= 5; idx++)
                    if(parts[idx] > 60) {
                        over60++;
                        over24++;
                    } else
                    if(parts[idx] > 24)
                        over24++;

                if(over60 > 0 || over24 > 2)
                    parts = null;
            }
        }
        // The numeric argument is passed on unchanged as the error's code.
        if(parts == null)
            throw SqlErrors.create((new StringBuilder()).append("Correct date format: 'yyyy-mm-dd', 'HH:mm:ss' and `yyyy-mm-dd HH:mm:ss.f...', but you have used '").append(s).append("'!").toString(), 139264);
        if((parts[7] & 1) != 0) {
            // An eight-character "aa/bb/cc" date is read as month/day/two-digit year. "03/05/24"
            // goes from 3, 5, 24 to 24, 3, 5, and below to year 2024.
            if(chars.length == 8 && chars[2] == '/' && chars[5] == '/' && parts[0] <= 12 && parts[1] <= 31) {
                int tmp = parts[2];
                parts[2] = parts[1];
                parts[1] = parts[0];
                parts[0] = tmp;
            }
            // When the third value cannot be a day but the first can, the third is taken as the
            // year. A first value above 12 becomes the day ("25/12/2023" gives 2023, 12, 25);
            // otherwise it is the month ("12/25/2023" gives the same).
            if((parts[2] <= 0 || parts[2] > 31) && parts[0] > 0 && parts[0] <= 31) {
                int first = parts[0];
                parts[0] = parts[2];
                if(first > 12) {
                    parts[2] = first;
                } else {
                    parts[2] = parts[1];
                    parts[1] = first;
                }
            }
            // For inputs of at most nine characters, years 0 to 29 become 2000 to 2029 and years
            // 30 to 99 become 1930 to 1999.
            if(chars.length <= 9 && parts[0] >= 0 && parts[0] >= 0 && parts[0] <= 99)
                if(parts[0] <= 29)
                    parts[0] += 2000;
                else
                    parts[0] += 1900;
        }
        if(sign < 0)
        {
            // The seven values are negated; the flag word in slot 7 is not.
            for(int idx = 0; idx < 7; idx++)
                parts[idx] = -parts[idx];

        }
        return parts;
    }

    /**
     * Fills the same eight-slot layout as parseDateParts from the shared calendar, with month
     * 1-based. A java.sql.Time leaves the date slots and bit 1 unset, and a java.sql.Date leaves
     * the time slots and bit 2 unset.
     */
    public static final int[] splitDate(java.util.Date date)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            int parts[] = new int[8];
            calendar.setTime(date);
            if(!(date instanceof Time))
            {
                parts[0] = calendar.get(1);
                parts[1] = calendar.get(2) + 1;
                parts[2] = calendar.get(5);
                parts[7] |= 1;
            }
            if(!(date instanceof Date))
            {
                parts[3] = calendar.get(11);
                parts[4] = calendar.get(12);
                parts[5] = calendar.get(13);
                parts[6] = calendar.get(14);
                parts[7] |= 2;
            }
            return parts;
        }
    }

    public static final java.util.Date toDate(int parts[])
    {
        return toDate(parts, null);
    }

    /**
     * Clears the calendar first, so fields not given take their cleared defaults (1970-01-01,
     * midnight). The flag word picks the type: date only gives a Date, time only a Time, both a
     * Timestamp, and a zero word a Date at the cleared instant. A calendar passed in is changed
     * and locked instead of the shared one.
     */
    private static final java.util.Date toDate(int parts[], Calendar calendar)
    {
        if(calendar == null)
            calendar = getCalendar();
        synchronized(calendar) {
            calendar.clear();
            long l;
            if((parts[7] & 1) != 0)
            {
                calendar.set(1, parts[0]);
                calendar.set(2, parts[1] - 1);
                calendar.set(5, parts[2]);
            }
            if((parts[7] & 2) != 0)
            {
                calendar.set(11, parts[3]);
                calendar.set(12, parts[4]);
                calendar.set(13, parts[5]);
                calendar.set(14, parts[6]);
            }
            l = toMillis(calendar);
            return (parts[7] & 2) == 0 ? new Date(l) : (parts[7] & 1) == 0 ? new Time(l) : new Timestamp(l);
        }
    }

    /**
     * Sets the time of date to 12:00:00.000 in the shared calendar's zone and returns that
     * instant.
     */
    public static final long toNoonMillis(java.util.Date date)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.setTime(date);
            calendar.set(11, 12);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            return toMillis(calendar);
        }
    }

    /**
     * Example: 10:30:15 gives (10 × 60 + 30) × 60 + 15 = 37815; milliseconds are ignored.
     */
    public static final int secondsOfDay(java.util.Date date)
    {
        Calendar calendar = getCalendar();
        synchronized(calendar) {
            calendar.setTime(date);
            return (calendar.get(11) * 60 + calendar.get(12)) * 60 + calendar.get(13);
        }
    }

    public static final long toMillis(Calendar calendar)
    {
        return calendar.getTime().getTime();
    }

    /**
     * lastMillis and callCounter each have their own lock; currentMillis takes counterLock before
     * timeLock.
     */
    private static long lastMillis = 0L;
    private static Object timeLock = new Object();
    private static int callCounter = 0;
    private static Object counterLock = new Object();

    /**
     * Always reads the system clock, stores the reading in lastMillis and resets callCounter to
     * zero.
     */
    public static final long currentMillis()
    {
        synchronized(counterLock) {
            synchronized(timeLock) {
                lastMillis = System.currentTimeMillis();
            }
            callCounter = 0;
            return lastMillis;
        }
    }

    /**
     * Zero or negative i always reads the clock. Otherwise the counter is incremented, and
     * lastMillis is returned only when i is below the new count; any other case reads the clock,
     * which resets the counter.
     */
    public static final long millisForCall(int i)
    {
        if(i <= 0)
            return currentMillis();
        synchronized(counterLock) {
            callCounter++;
        }
        return i < callCounter ? lastMillis : currentMillis();
    }

    public static final Date currentDate()
    {
        // Passes the shared calendar, so no zone shift applies; the result is local midnight of
        // today.
        return toSqlDate(new java.util.Date(currentMillis()), getDefaultCalendar(), false);
    }

    public static final Time currentTime()
    {
        // Keeps the current time of day on 1970-01-01, without milliseconds.
        return toSqlTime(new java.util.Date(currentMillis()), getDefaultCalendar(), false);
    }

    public static final Timestamp currentTimestamp()
    {
        // Keeps the current instant, milliseconds included.
        return toTimestamp(new java.util.Date(currentMillis()), getDefaultCalendar(), false);
    }

    private static final int FLAG_NONE = 0;
    private static final int FLAG_DATE = 1;
    private static final int FLAG_TIME = 2;
    private static final int FLAG_TIMESTAMP = 3;
    private static final int FIELD_YEAR = 4;
    private static final int FIELD_MONTH = 5;
    private static final int FIELD_DAY = 6;
    public static final int FIELD_HOUR = 7;
    private static final int SIGN_POSITIVE = 1;
    private static final int SIGN_NEGATIVE = 2;
    /**
     * parseDateParts matches three-letter words against these ignoring case; index plus one is the
     * month number.
     */
    private static final String MONTH_NAMES[] = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", 
        "Nov", "Dec"
    };

}
