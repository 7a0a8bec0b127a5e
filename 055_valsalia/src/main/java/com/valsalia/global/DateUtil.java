/*
 * Parses date and time text into an eight-slot int array (year, month, day, hour, minute, second,
 * millisecond, then flag bits) and turns such arrays into java.sql.Date, Time or Timestamp through
 * a Calendar, with the flags choosing the type. The methods that take no Calendar argument share
 * one static Calendar; each clears it inside a block synchronized on it. The With variants use the
 * caller's Calendar and take no lock. It also reads the system clock and keeps the last reading
 * for cachedMillis.
 */
package com.valsalia.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil
{
    /**
     * A Calendar keeps its field values between calls, so each use clears it while holding its
     * monitor.
     */
    static private final Calendar calendar = Calendar.getInstance();
    static private final int FORMAT_FULL = 0, FORMAT_LONG = 1, FORMAT_MEDIUM = 2, FORMAT_SHORT = 3;
    /**
     * These are slot indices in a field array; FIELD_SEVEN holds the FLAG_DATE and FLAG_TIME bits,
     * so every array has FIELD_SEVEN + 1 entries.
     */
    static private final int FIELD_FOUR = 4, FIELD_FIVE = 5, FIELD_SIX = 6;
    static public final int FIELD_SEVEN = 7;
    static private final int FLAG_DATE = 1, FLAG_TIME = 2;
    static private final String[] MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
	    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    
    /**
     * The field parser is tried first. If it throws and the text begins or ends with a letter, the
     * default-locale DateFormat styles FULL to SHORT are tried in turn, then the US pattern that
     * Date.toString produces. If none of them matches, the parser's own exception is rethrown.
     */
    public static final Date parseDate(String s) throws SQLException
    {
	if (isDateLike(s)) return null;
	
	try {
            return toDate(parseFields(s)); }
	catch (SQLException e) {
	    if (Character.isLetter(s.charAt(0)) || Character.isLetter(s.charAt(s.length() - 1))) {
            	try { return DateFormat.getDateInstance(FORMAT_FULL).parse(s); } catch (ParseException _e) {}
            	try { return DateFormat.getDateInstance(FORMAT_LONG).parse(s); } catch (ParseException _e) {}
            	try { return DateFormat.getDateInstance(FORMAT_MEDIUM).parse(s); } catch (ParseException _e) {}
            	try { return DateFormat.getDateInstance(FORMAT_SHORT).parse(s); } catch (ParseException _e) {}
            	Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s, new ParsePosition(0));
            	if (d != null) return d; }
            throw e; }
    }
    
    // true for null or for text made only of separators (no digits, no other characters)
    private static final boolean isDateLike(String s)
    {
	if (s != null)
	    for (int i = s.length() - 1; i >= 0; i--) {
		char c = s.charAt(i);
		if ((c >= '0' && c <= '9') || (c != ' ' && c != '-' && c != '/' && c != '.'
			&& c != ':')) return false; }
	return true;
    }
    
    public static final java.sql.Date parseSqlDate(String s) throws SQLException
    {
	synchronized (calendar) {
	    calendar.clear();
	    return parseSqlDateWith(s, calendar); }
    }
    
    /**
     * Time-only text yields a Time, so it is parsed again with the literal day prepended. That
     * gives a Timestamp, which is converted through ValueConverter.dateFromMillis. For example,
     * "10:30:15" sets only FLAG_TIME and takes this path.
     */
    public static final java.sql.Date parseSqlDateWith(String s, Calendar calendar)
	    throws SQLException
    {
	if (isDateLike(s)) return null;
	Date date = toDate(parseFields(s), calendar);
	if (date instanceof java.sql.Date) return (java.sql.Date) date;
	if (date instanceof Timestamp) return ValueConverter.dateFromMillis(date.getTime());
	return parseSqlDate("1899-12-30 " + s);
    }
    
    public static final java.sql.Date makeDate(int year, int month, int day)
    {
	synchronized (calendar) {
	    calendar.clear();
	    calendar.set(year, month - 1, day, 0, 0, 0);
	    return ValueConverter.dateFromMillis(toMillis(calendar)); }
    }
    
    public static final Time makeTime(int hour, int min, int sec)
    {
	synchronized (calendar) {
	    calendar.clear();
	    calendar.set(Calendar.HOUR_OF_DAY, hour);
	    calendar.set(Calendar.MINUTE, min);
	    calendar.set(Calendar.SECOND, sec);
	    return new Time(toMillis(calendar)); }
    }
    
    /**
     * A Calendar is lenient by default, so values above 999 carry into larger fields: 3600000
     * gives one hour past midnight of the cleared Calendar's day.
     */
    public static final Time timeFromMillis(int millis) throws SQLException
    {
	synchronized (calendar) {
	    calendar.clear();
	    calendar.set(Calendar.MILLISECOND,millis);
	    long millis2 = toMillis(calendar);
	    return new Time(millis2); }
    }
    
    public static final Time parseTime(String s) throws SQLException
    {
	synchronized (calendar) {
	    calendar.clear();
	    return parseTimeWith(s, calendar); }
    }
    
    public static final Time parseTimeWith(String s, Calendar calendar) throws SQLException
    {
	if (isDateLike(s)) return null;
	Date date = toDate(parseFields(s), calendar);
	if (date instanceof Time) return (Time) date;
	return new Time(date.getTime());
    }
    
    public static final Timestamp parseTimestamp(String s) throws SQLException
    {
	synchronized (calendar) {
	    calendar.clear();
	    return parseTimestampWith(s, calendar); }
    }
    
    public static final Timestamp parseTimestampWith(String s, Calendar calendar)
	    throws SQLException
    {
	if (isDateLike(s)) return null;
	Date date = toDate(parseFields(s), calendar);
	if (date instanceof Timestamp) return (Timestamp) date;
	if (date instanceof java.sql.Date) return ValueConverter.timestampFromMillis(date.getTime());
	return parseTimestamp("1899-12-30 " + s);
    }
    
    // result: year, month, day, hour, minute, second, millis, then the date/time flag bits
    public static final int[] parseFields(String s) throws SQLException
    {
	// One pass from left to right: v is the number being read (-1 for none), out is the next slot,
	// sign records a leading '+' or '-', dot is the index of a '.', and mon is the slot holding a
	// month name. A separator after digits stores v in slot out, so yyyy-mm-dd hh:mm:ss fills
	// slots 0 to 5. Any character that is not accepted stops the loop, and the text is rejected.
	char[] input = s.toCharArray();
	int[] output = new int[FIELD_SEVEN + 1];
	int v = -1;
	int sign = 0;
	int dot = -1;
	int out = 0;
	int in = 0;
	int mon = -1;
	
	output[FIELD_SEVEN] = FLAG_DATE;
	while (in < input.length) {
	    if (input[in] >= '0' && input[in] <= '9') {
		if (v < 0) v = input[in] - '0';
		else v = v * 10 + (input[in] - '0'); }
	    else if (v < 0) {
		if (sign == 0 && !Character.isLetter(input[in])) {
		    if (input[in] == '-') {
			sign = -1; }
		    else if (input[in] == '+') {
			sign = 1; }
		    else if (input[in] != ' ') break; }
		else {
		    // A month name is accepted once, only in slot 0 or 1. It must be exactly three letters
		    // matching MONTH_NAMES ignoring case, and it stores the month number 1 to 12.
		    if (mon >= 0 || (out != 0 && out != 1)) break;
		    if (in + 2 >= input.length) break;
		    int l = 1;
		    while (in + l < input.length && Character.isLetter(input[in + l])) l++;
		    if (l != 3) break;
		    String word = new String(input, in, l);
		    boolean found = false;
		    for (int i = 0; i < MONTH_NAMES.length; i++)
			if (MONTH_NAMES[i].equalsIgnoreCase(word)) {
			    output[out] = i + 1;
			    found = true;
			    mon = out;
			    out++;
			    in += l;
			    // After a match, in points just past the name, and the loop's own in++ then skips
			    // that character unread, so dd-Mon-yyyy reads as three values.
			    break; }
		    if (!found) break; } }
	    else {
		if (sign == 0) sign = 1;
		// In the time part a space is accepted only before A, AM, P or PM, which converts the hour
		// to 24-hour form (12 becomes 0, P adds 12), so "11:05 PM" ends with hour 23 and minute 5.
		// In the date part a space needs one or two numbers already stored, and it sends the
		// number before it to the day slot.
		if (input[in] == ' ') {
		    if (out > 3) {
			if (in + 1 <= input.length - 1
				&& (input[in + 1] == 'A' || input[in + 1] == 'P')
				&& (in + 2 == input.length || (in + 2 < input.length && input[in + 2] == 'M'))) {
			    if (output[3] == 12) output[3] = 0;
			    if (input[in + 1] == 'P') output[3] += 12;
			    in++;
			    if (in + 1 < input.length && input[in + 1] == 'M') in++;
			    output[FIELD_SEVEN] |= FLAG_TIME; }
			else break; }
		    else if (out > 2 || out == 0) break;
		    else if (out == 1) {
			output[1] = output[0];
			output[0] = 0; }
		    if (out < 3) out = 2; }
		else if (input[in] == ':') {
		    if (out > 4) break;
		    if (out < 3) {
			if (out == 1) output[2] = output[0];
			else if (out == 2) {
			    output[2] = output[1];
			    output[1] = output[0]; }
			else if (out == 0) output[FIELD_SEVEN] = 0;
			output[0] = 0;
			out = 3; }
		    output[FIELD_SEVEN] |= FLAG_TIME; }
		else if (input[in] == '.') {
		    // A dot is allowed only as the first separator or right after the minutes, so the
		    // digits before it are the seconds and the digits after it are the fraction.
		    if (out > 5 || ((out != 5 && out > 0))) break;
		    out = 5;
		    dot = in;
		    output[FIELD_SEVEN] |= FLAG_TIME; }
		else if (input[in] == 'A' || input[in] == 'P') {
		    if (out < 4) break;
		    if (output[3] == 12) output[3] = 0;
		    if (input[in] == 'P') output[3] += 12;
		    if (in + 1 <= input.length - 1 && input[in + 1] == 'M') in++;
		    output[FIELD_SEVEN] |= FLAG_TIME; }
		if (out >= 6) break;
		output[out++] = v;
		v = -1; }
	    in++; }
	// Leftover characters mean the loop stopped early. A final number with no separator after it
	// is kept only in slot 0, 2, 3 or 5.
	if (in < input.length) output = null;
	else if (v > 0) {
	    // The fraction is scaled to nine digits, cut to milliseconds, and rounded up when its
	    // fourth digit is 5 or more: ".1235" gives 123500000, then 123, then 124.
	    if (dot > 0) {
		int exp = input.length - dot - 1;
		while (exp < 9) {
		    v = v * 10;
		    exp++; }
		output[FIELD_SIX] = v / 1000000;
		if (input.length - dot > 4 && input[dot + 4] > '4')
		    output[FIELD_SIX]++; }
	    else if (out == 0 || out == 2 || out == 3 || out == 5) output[out] = v;
	    else output = null; }
	if (output != null) {
	    // Plausibility check. Among year, month and day, at most one may exceed 31 and at most two
	    // may exceed 12. Among the time slots, none may exceed 60 and at most two may exceed 24.
	    if ((output[FIELD_SEVEN] & FLAG_DATE) != 0) {
		int num = 0, cnt = 0;
		for (int i = 0; i <= 2; i++)
		    if (output[i] > 31) {
			num++;
			cnt++; }
		    else if (output[i] > 12) cnt++;
		if (num > 1 || cnt > 2) output = null; }
	    if (output != null && (output[FIELD_SEVEN] & FLAG_TIME) != 0) {
		int num = 0, cnt = 0;
		for (int i = 3; i <= 5; i++)
		    if (output[i] > 60) {
			num++;
			cnt++; }
		    else if (output[i] > 24) cnt++;
		if (num > 0 || cnt > 2) output = null; } }
	if (output == null) throw SQLState
		.SQLException("Correct date format: 'yyyy-mm-dd', 'hh:mm:ss' and `yyyy-mm-dd hh:mm:ss.f...', but you have used '"
			+ s + "'!", 139264);
	if ((output[FIELD_SEVEN] & FLAG_DATE) != 0) {
	    // A name at slot 0 (Mon dd yyyy) is rotated, and a name at slot 1 (dd-Mon-yyyy) is
	    // swapped, so both end as year, month, day.
	    if (mon >= 0) {
		if (mon == 0) {
		    int temp = output[2];
		    output[2] = output[1];
		    output[1] = output[0];
		    output[0] = temp; }
		else if (mon == 1) {
		    int temp = output[2];
		    output[2] = output[0];
		    output[0] = temp; } }
	    // Exactly eight characters with slashes at positions 2 and 5 are read as mm/dd/yy and
	    // rotated to yy, mm, dd.
	    if (input.length == 8 && input[2] == '/' && input[5] == '/') {
		int temp = output[2];
		output[2] = output[1];
		output[1] = output[0];
		output[0] = temp; }
	    // If the day slot cannot be a day but the year slot can, the last number becomes the year.
	    // The first number becomes the day if it is above 12 (dd.mm.yyyy); otherwise it becomes
	    // the month and the old month becomes the day (mm/dd/yyyy).
	    if ((output[2] <= 0 || output[2] > 31) && output[0] > 0 && output[0] < 32) {
		int temp = output[0];
		output[0] = output[2];
		if (temp > 12) output[2] = temp;
		else {
		    output[2] = output[1];
		    output[1] = temp; } }
	    // Two-digit years in inputs of at most nine characters are expanded: 0 to 29 go into the
	    // 2000s, 30 to 99 into the 1900s.
	    if (input.length <= 9 && output[0] >= 0 && output[0] >= 0 && output[0] <= 99) {
		if (output[0] <= 29) output[0] += 2000;
		else output[0] += 1900; } }
	if (sign < 0) for (int i = 0; i < FIELD_SEVEN; i++) output[i] = -output[i];
	return output;
    }
    
    private static final int[] toFields(Date date, Calendar calendar)
    {
	int[] output = new int[FIELD_SEVEN + 1];
	calendar.setTime(date);
	if (!(date instanceof Time)) {
	    output[0] = calendar.get(Calendar.YEAR);
	    output[1] = calendar.get(Calendar.MONTH) + 1;
	    output[2] = calendar.get(Calendar.DAY_OF_MONTH);
	    output[FIELD_SEVEN] |= FLAG_DATE; }
	if (!(date instanceof java.sql.Date)) {
	    output[3] = calendar.get(Calendar.HOUR_OF_DAY);
	    output[4] = calendar.get(Calendar.MINUTE);
	    output[5] = calendar.get(Calendar.SECOND);
	    output[FIELD_SIX] = calendar.get(Calendar.MILLISECOND);
	    output[FIELD_SEVEN] |= FLAG_TIME; }
	return output;
    }
    
    public static final int[] toFields(Date date)
    {
	synchronized (calendar) {
	    return toFields(date, calendar); }
    }
    
    public static final Date toDate(int[] fields)
    {
	synchronized (calendar) {
	    return toDate(fields, calendar); }
    }
    
    /**
     * Clearing first lets unset fields take the Calendar's defaults. The result type then follows
     * the flags: no time part gives a java.sql.Date, no date part gives a Time, and both give a
     * Timestamp. The month in the array is 1-based.
     */
    private static final Date toDate(int[] fields, Calendar calendar)
    {
	calendar.clear();
	if ((fields[FIELD_SEVEN] & FLAG_DATE) != 0) {
	    calendar.set(Calendar.YEAR, fields[0]);
	    calendar.set(Calendar.MONTH, fields[1] - 1);
	    calendar.set(Calendar.DAY_OF_MONTH, fields[2]); }
	if ((fields[FIELD_SEVEN] & FLAG_TIME) != 0) {
	    calendar.set(Calendar.HOUR_OF_DAY, fields[3]);
	    calendar.set(Calendar.MINUTE, fields[4]);
	    calendar.set(Calendar.SECOND, fields[5]);
	    calendar.set(Calendar.MILLISECOND, fields[FIELD_SIX]); }
	long millis = toMillis(calendar);
	if ((fields[FIELD_SEVEN] & FLAG_TIME) == 0) return ValueConverter.dateFromMillis(millis);
	if ((fields[FIELD_SEVEN] & FLAG_DATE) == 0) return new Time(millis);
	return ValueConverter.timestampFromMillis(millis);
    }
    
    public static final long toMillis(Calendar c)
    {
	return c.getTime().getTime();
    }
    
    private static long lastMillis = 0;
    private static Object millisLock = new Object ();
    private static int callCount = 0;
    private static Object callLock = new Object ();
    
    public static final long currentMillis()
    {
	long millis;
	synchronized (callLock) {
	    synchronized (millisLock) {
		lastMillis = System.currentTimeMillis(); }
	    callCount = 0;
	    millis = lastMillis; }
	return millis;
    }
    
    /**
     * A limit of zero or less always reads the clock. Otherwise the count is raised, and while it
     * does not exceed the limit the clock is read again. Past the limit, the stored reading is
     * returned without a lock.
     */
    public static final long cachedMillis(int maxCallCount)
    {
	if (maxCallCount <= 0) return currentMillis();
	synchronized (callLock) {
	    callCount++; }
	if (maxCallCount >= callCount) return currentMillis();
	return lastMillis;
    }
    
    public static final java.sql.Date currentDate()
    {
	return ValueConverter.dateFromMillis(currentMillis());
    }
    
    public static final Time currentTime()
    {
	return new Time(currentMillis());
    }
    
    public static final Timestamp currentTimestamp()
    {
	return ValueConverter.timestampFromMillis(currentMillis());
    }
}
