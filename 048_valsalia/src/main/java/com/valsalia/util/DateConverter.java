/*
 * Converts between java.util.Date values, the java.sql Date, Time and Timestamp subtypes,
 * SQL-style date strings, Julian day numbers and packed eight-byte forms. Most conversions go
 * through one shared static Calendar in the default time zone, and every path that sets, clears or
 * reads it runs under the class lock. Each such method sets or clears that calendar before reading
 * it. Strings and dates are first broken into an eight-slot int array of year, month, day, hour,
 * minute, second, milliseconds and a flags word, and those flags decide whether a Date, Time or
 * Timestamp comes back. Numeric date-part codes above 300 are mapped onto Calendar fields, with
 * scaling, before Calendar add or get is called.
 */
package com.valsalia.util;

import com.valsalia.global.SQLState;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds only static members; callers never create an instance.
 */
public final class DateConverter {
	private static final int julianOffset = 2440588;

	/**
	 * Shared by most methods below, so any use must hold the class lock and must set or clear it
	 * first, because earlier calls leave their fields behind.
	 */
	private static final Calendar calendar = Calendar.getInstance();
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because that field counts from 1 on Sunday.
	 */
	private static final String[] weekdayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", 
					"Thursday", "Friday", "Saturday" };

	private static final String[] monthNames = { "January", "February", "March", "April", "May", "June",
					  "July", "August", "September", "October", "November", "December" };

	/**
	 * These three are captured once when the class loads, so a later change to the JVM default
	 * time zone does not reach millisWithOffset.
	 */
	private static TimeZone timeZone = calendar.getTimeZone();
	private static boolean daylightTime = timeZone.useDaylightTime();
	private static int rawOffset = timeZone.getRawOffset();

	/**
	 * Slot positions in the parts arrays built by parseToParts and dateToParts; addOrSubtractParts
	 * relies on flagsIndex being the last slot.
	 */
	private static final int yearIndex = 0;
	private static final int monthIndex = 1;
	private static final int dayIndex = 2;
	private static final int hourIndex = 3;
	private static final int minuteIndex = 4;
	private static final int secondIndex = 5;
	private static final int nanoIndex = 6;
	private static final int flagsIndex = 7;

	/**
	 * Bits kept in parts[flagsIndex]; partsToDate returns a Date for the date bit alone, a Time
	 * for the time bit alone and a Timestamp for both.
	 */
	private static final int dateFlag = 1;
	private static final int timeFlag = 2;

	public static final Date currentDate() {
		return new Date(System.currentTimeMillis());
	}
	
	public static final java.sql.Time currentTime() {
		return new java.sql.Time(System.currentTimeMillis());
	}
	
	public static final Timestamp currentTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Reads the fields in the calendar's default zone, so the Julian day is that of the local
	 * calendar day.
	 */
	public final synchronized static long toJulianDay(java.util.Date date) {
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int era = calendar.get(Calendar.ERA);

		return computeJulianDay(year, month, day, era);
	}
	
	/**
	 * Uses Gregorian leap rules for every year. A BC era year becomes an astronomical year, so 1
	 * BC gives 0. January and February count as months 10 and 11 of the previous year: month 1
	 * gives adjusted_month 1 and shifted month 10, while month 3 gives 0 and 0. This puts any leap
	 * day at the end of the shifted year. The 4800 offset keeps the year positive so the integer
	 * divisions truncate the same way for every year.
	 */
	private static long computeJulianDay(int year, int month, int day, int era) {
	    if(era == GregorianCalendar.BC)
	        year = 1 - year;

	    long adjusted_year=year;

	    long adjusted_month = (14 - month) / 12;
	    adjusted_year += 4800 - adjusted_month;
	    long adjusted_month_number = month + (12 * adjusted_month) - 3;
		
	    long day2 = (153 * adjusted_month_number + 2) / 5 + day + (365 * adjusted_year) 
	                                       + (adjusted_year / 4) - (adjusted_year / 100) + (adjusted_year / 400) - 32045;
		
		return (day2);	    
	}

	/**
	 * Inverts computeJulianDay with integer arithmetic on the same March-based year.
	 */
	public final synchronized static Date fromJulianDay(long julianDay) {
		long p = julianDay + 32044;
		long q = (4 * p + 3) / 146097;
		long r = p - (146097 * q) / 4;
		long s = (4 * r + 3) / 1461;
		long t = r - (1461 * s) / 4;
		long u = (5 * t + 2) / 153;
		int day = (int) (t - (153 * u + 2) / 5 + 1);
		// Since u counts from March, u 10 and 11 map back to months 1 and 2, and u / 10 adds one
		// to the year for them.
		int month = (int) (u + 3 - 12 * (u / 10));
		int year = (int) (100 * q + s - 4800 + (u / 10));
				
		// Clearing first leaves the time fields unset, so the result is local midnight and no
		// fields from an earlier call remain.
		calendar.clear();
		
		// A negative astronomical year becomes a BC era year, so -1 is stored as year 2 BC.
		if(year < 0) {
			year = 1 - year;		
			calendar.set(Calendar.ERA, GregorianCalendar.BC);			
		} 
		
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);

		return new Date(calendarToMillis(calendar));
	}

	private final static long calendarToMillis(Calendar cal) {
		return cal.getTime().getTime();
	}

	/**
	 * Codes 308, 309 and 310 are handled here: the epoch milliseconds as a Long, the English
	 * weekday name and the English month name. Any other code goes to getScaledField through
	 * getCalendarField. Calling that synchronized method is allowed because the class lock is
	 * reentrant.
	 */
	public synchronized static final Object getFieldValue(final java.util.Date date, 
										       int field) {
		switch (field) {
			case 308:
				calendar.setTime(date);
				return new Long(calendarToMillis(calendar));
			case 309:
				calendar.setTime(date);
				return weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			case 310:
				calendar.setTime(date);
				return monthNames[calendar.get(Calendar.MONTH)];
			default:
				return getCalendarField(date,field);
		}
	}

	public synchronized static final Integer getCalendarField(java.util.Date date, int field) {
		calendar.setTime(date);
		return new Integer(getScaledField(calendar,field));
	}

	/**
	 * Uses the Gregorian rule from 1582 on and every fourth year before it, so 1900 is not a leap
	 * year and 1500 is.
	 */
	public static final boolean isLeapYear(int year) {
		if (year >= 1582)
			return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
		else
			return   year % 4 == 0;
	}

	/*
	 * Parses a string into year, month, day, hour, minute, second and
	 * fraction parts; the last slot holds the date/time flags.
	 */
	private static final int[] parseToParts(String str) throws SQLException {
		// Walks the string once. Each run of digits builds up in digit and is stored in
		// parts[ncolon] when a separator ends it. Space, colon and dot jump ncolon to the date,
		// time or fraction slots.
		char[] digits = str.toCharArray();
		int[] parts = new int[flagsIndex + 1];
		int sign = 0;
		int fracIndex = -1;
		int digit = -1;
		int ncolon = 0;
		int n = 0;
		
		// Bit 1 marks a date part, bit 2 a time part.
		parts[flagsIndex] = dateFlag;

		for (n = 0; n < digits.length; n++) {
			if (digits[n] >= '0' && digits[n] <= '9') {
				digit = (digit < 0) ? digits[n] - '0' : 10 * digit + (digits[n] - '0');
			} else if (digit < 0) {
				// Before the first digit, one leading '-' or '+' and any spaces are accepted. A
				// second sign or any other character breaks the loop, and the string is then
				// rejected.
				if (sign != 0)
					break;
				if (digits[n] == '-')
					sign = -1;
				else if (digits[n] == '+')
					sign = 1;
				else if (digits[n] != ' ')
					break;
			} else {
				// Any separator after a number, including the '-' between date fields, fixes the
				// sign as positive if none was given.
				if (sign == 0)
					sign = 1;
				if (digits[n] == ' ') {
					if (ncolon > 2)
						break;
					// A space after only one stored number moves that number from the year slot to
					// the month slot.
					if (ncolon == 1) {
						parts[monthIndex] = parts[yearIndex];
						parts[yearIndex] = 0;
					}
					ncolon = 2;
				} else if (digits[n] == ':') {
					if (ncolon > 4)
						break;
					// The first colon moves any date numbers already stored so that the time
					// starts at the hour slot. After one number, that number becomes the day;
					// after two, they become month and day.
					if(ncolon < 3) {
						if(ncolon == 1)
							parts[dayIndex] = parts[yearIndex];
						else if(ncolon == 2) {
							parts[dayIndex] = parts[monthIndex];
							parts[monthIndex] = parts[yearIndex];
						}
						else if(ncolon == 0)
							parts[flagsIndex] = 0;
							
						parts[yearIndex] = 0;
						ncolon = 3;
					}
					parts[flagsIndex] |= timeFlag;
				} else if (digits[n] == '.') {
					// A dot is accepted only after the seconds or as the very first separator. It
					// records where the fraction starts, so the fraction digits can be counted
					// after the loop.
					if (ncolon > 5 || ncolon != 5 && ncolon > 0)
						break;
					ncolon = 5;
					fracIndex = n;
					parts[flagsIndex] |= timeFlag;

				}
				if (ncolon >= 6)
					break;
				// Stores the finished number in the current slot and starts a new one. In
				// '12:34:56' this puts 12 in the hour slot and 34 in the minute slot, and the loop
				// end stores 56 as the seconds.
				parts[ncolon++] = digit;
				digit = -1;
			}

		}

		/* Reject the format if not yyyy-mm-dd, hh:mm:ss, yyyy-mm-dd hh:mm:ss.f... */

		if (n < digits.length)
			parts = null;
		else if (digit > 0) {
			/* Scale the fractional-seconds part */
			if (fracIndex > 0) {
				// n becomes the count of fraction digits, and digit is scaled to nine digits
				// before division leaves milliseconds. For '.5', 5 becomes 500000000, and dividing
				// by 1000000 gives 500.
				n = digits.length - fracIndex - 1;
				for (int i = n; i < 9; i++)
					digit *= 10;
				parts[nanoIndex] = digit / 1000000;
				//round up
				if(n > 3 && digits[fracIndex + 4] > '4')
					parts[nanoIndex]++;
			} else if (ncolon != 0 && ncolon != 2 && ncolon != 3 && ncolon != 4 && ncolon != 5)
				parts = null;
			else
				parts[ncolon] = digit;
		}

		/* Check the format again */
		if (parts == null) {
			// Thrown when the loop stopped early or the last number fell outside the slots that
			// may take it.
			throw SQLState.SQLException(
				"Correct date format: 'yyyy-mm-dd', 'hh:mm:ss' and `yyyy-mm-dd hh:mm:ss.f...', but you have used '"
				+ str + "'!", 139264);
		}
		
		/*
		 * Apply the sign to every part up to and including the fraction.
		 */
		if (sign < 0)
			for (int i = 0; i <= nanoIndex; i++)
				parts[i] = -parts[i];

		return parts;
	}

	/*
	 * Get the parts for a date.
	 */
	private static final int[] dateToParts(java.util.Date date, Calendar cal) { 
		// The nano slot receives Calendar.MILLISECOND, the same unit that partsToDate puts back.
		int[] parts = new int[flagsIndex+1];
		
		cal.setTime(date);

		// A Time contributes no date parts and a java.sql.Date no time parts, while a Timestamp or
		// plain java.util.Date contributes both; the flags record which parts are present.
		if (!(date instanceof Time)) {
			parts[yearIndex] = cal.get(Calendar.YEAR);
			parts[monthIndex] = cal.get(Calendar.MONTH) + 1;
			parts[dayIndex] = cal.get(Calendar.DATE);
			
			parts[flagsIndex] |= dateFlag;
		}
		if (!(date instanceof java.sql.Date)) {
			parts[hourIndex] = cal.get(Calendar.HOUR_OF_DAY);
			parts[minuteIndex] = cal.get(Calendar.MINUTE);
			parts[secondIndex] = cal.get(Calendar.SECOND);
			parts[nanoIndex] = cal.get(Calendar.MILLISECOND);
			
			parts[flagsIndex] |= timeFlag;
		}
		return parts;		
	}

	/*
	 * Get the parts for a date for the default calendar.
	 */
	private static final synchronized int[] dateToDefaultParts(java.util.Date date) {
		return dateToParts(date,calendar);
	}
	
	private static final synchronized java.util.Date partsToDefaultDate(int[] parts) {
		return partsToDate(parts,calendar);
	}
	
	/*
	 * Constructs a date from the component parts (year, month, day, hour, 
	 * minute, second, milliseconds).  The result is a java.sql.Date, 
	 * java.sql.Time or java.sql.Timestamp, depending on the flags.
	 */
	private static final java.util.Date partsToDate(int[] parts, Calendar cal) {
		
		// Clearing makes any group that is not set fall back to the Calendar defaults of the epoch
		// day and midnight.
		cal.clear();
		
		//These are not set for Time values.
		if((parts[flagsIndex] & dateFlag) != 0) {
			cal.set(Calendar.YEAR, parts[yearIndex]);
			cal.set(Calendar.MONTH, parts[monthIndex] - 1);
			cal.set(Calendar.DATE, parts[dayIndex]);
		}
		//These are not set for java.sql.Date values.
		if((parts[flagsIndex] & timeFlag) != 0) {
			cal.set(Calendar.HOUR_OF_DAY, parts[hourIndex]);
			cal.set(Calendar.MINUTE, parts[minuteIndex]);
			cal.set(Calendar.SECOND, parts[secondIndex]);
			cal.set(Calendar.MILLISECOND, parts[nanoIndex]);
		}
		
		long millis = calendarToMillis(cal);

		// With neither flag set, this branch is taken and a Date is returned.
		if((parts[flagsIndex] & timeFlag) == 0)		
			return new Date(millis);
		else if((parts[flagsIndex] & dateFlag) == 0)
			return new java.sql.Time(millis);
		else 
			return new Timestamp(millis);
	}

	/**
	 * Adds or subtracts slots 0 to 6 pairwise, which leaves the flags slot alone. The result
	 * carries the union of both flags, so a date combined with a time gives a Timestamp. Sums past
	 * a field's range, such as 50 plus 20 minutes, roll over because the default Calendar is
	 * lenient.
	 */
	private static final java.util.Date addOrSubtractParts(boolean add, int[] parts1, int[] parts2) {
		int[] parts3 = new int[flagsIndex+1];
		
		for (int i = 0; i <= parts1.length - 2; i++) {
			if(add)
				parts3[i] = parts1[i] + parts2[i];
			else
				parts3[i] = parts1[i] - parts2[i];
		}
			
		parts3[flagsIndex] = parts1[flagsIndex] | parts2[flagsIndex];
				
		return partsToDefaultDate(parts3);
	}

	/*
	 * Adds or subtracts the date and time parts of two dates.
	 */
	public static final java.util.Date addOrSubtract(boolean add, java.util.Date d1, java.util.Date d2) throws SQLException {
		// Each argument is taken apart under the class lock; the arithmetic then happens on the
		// private arrays.
		return addOrSubtractParts(add, dateToDefaultParts(d1),
														dateToDefaultParts(d2));
	}
	
	/* The same thing, with datestring */
	public final static java.util.Date addOrSubtract(boolean add, String dateString, String dateString2) throws SQLException {
		return addOrSubtractParts(add, parseToParts(dateString),
														parseToParts(dateString2));
	}

	public final static java.util.Date addOrSubtract(boolean add, String dateString, java.util.Date d) throws SQLException {
		return addOrSubtractParts(add, parseToParts(dateString),
														dateToDefaultParts(d));
	}

	public final static java.util.Date addOrSubtract(boolean add, java.util.Date d, String dateString) throws SQLException {
		return addOrSubtractParts(add, dateToDefaultParts(d),
														parseToParts(dateString));
	}

	/**
	 * Parses a string in 'yyyy-mm-dd', 'hh:mm:ss' or 'yyyy-mm-dd hh:mm:ss.f...' form
	 * using the default calendar.  Returns null for a null string.
	 * @param dateString the string to parse
	 **/
	public final static java.util.Date parseDate(String dateString) throws SQLException {
		// The default calendar is cleared inside partsToDate under the lock, so no fields from an
		// earlier call leak in.
		if(dateString == null)
			return null;
		return partsToDefaultDate(parseToParts(dateString));
	}
	
	/**
	 * The clear is repeated in partsToDate, so calling parseSqlDate directly with the shared
	 * calendar gets the same start.
	 */
	public final synchronized static Date parseSqlDateDefault(String dateString) throws SQLException {
		calendar.clear();		
		return parseSqlDate(dateString, calendar);
	}

	/**
	 * A time-only string makes a Time and is rejected with transferValueException. A date with
	 * time keeps its full milliseconds in the returned Date.
	 */
	public static final Date parseSqlDate(String dateString, Calendar cal) throws SQLException {
		java.util.Date d = partsToDate(parseToParts(dateString), cal);

		if (d instanceof Date)
			return (Date) d;
		
		if (d instanceof java.sql.Timestamp) 
			return new java.sql.Date(d.getTime());
		
		throw SQLState.transferValueException(d, "date");
	}

	public final synchronized static java.sql.Time parseSqlTimeDefault(String dateString) throws SQLException {
		calendar.clear();
		return parseSqlTime(dateString, calendar);
	}

	/**
	 * A value of any kind is turned into a Time with the same milliseconds, so a date-only string
	 * gives a Time at that day's local midnight.
	 */
	public final static java.sql.Time parseSqlTime(String dateString, Calendar cal) throws SQLException {
		java.util.Date d = partsToDate(parseToParts(dateString), cal);

		if (d instanceof java.sql.Time)
			return (java.sql.Time) d;
		else
			return new java.sql.Time(d.getTime());
	}

	public final synchronized static Timestamp parseSqlTimestampDefault(String dateString) throws SQLException {		
		calendar.clear();
		return parseSqlTimestamp(dateString, calendar);
	}

	/**
	 * Only a date-only or date-and-time string is accepted; a time-only one throws.
	 */
	public static final Timestamp parseSqlTimestamp(String dateString, Calendar cal) throws SQLException {
		java.util.Date d = partsToDate(parseToParts(dateString), cal);
		
		if (d instanceof java.sql.Timestamp)
			return (Timestamp) d;

		if (d instanceof Date)
			return new java.sql.Timestamp(d.getTime());

		throw SQLState.transferValueException(d, "timestamp");
	}

	public final synchronized static int getDayOfMonth(java.util.Date date) {
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public final synchronized static int getMonth(java.util.Date date) {
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Return the number of seconds past midnight.
	 * @return the number of seconds past midnight.
	 */
	public final synchronized static int getSecondsOfDay(java.util.Date date) {
		calendar.setTime(date);
		// Example: 01:02:03 gives (60*1 + 2)*60 + 3 = 3723.
		return (60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)) * 60 + calendar.get(Calendar.SECOND);
	}

	public final synchronized static int getYear(java.util.Date date) {
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
	
	public final synchronized static String formatCompactDate(java.util.Date date) {
		calendar.setTime(date);		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		
		// Pads the year to four digits and month and day to two, so year 987 comes out as '0987'.
		return new StringBuffer()
			.append((year > 999) ? "" : (year > 99) ? "0" : (year > 9) ? "00" : "000")
			.append(year)
			.append(month < 10 ? "0" : "")
			.append(month)
			.append(day < 10 ? "0" : "")
			.append(day)
			.toString();	
	}

	public final synchronized static String formatUsDate(java.util.Date date) {
		calendar.setTime(date);		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		// Only the last two digits of the year are printed, zero-padded.
		year %= 100;
		
		return new StringBuffer()
			.append(month < 10 ? "0" : "")
			.append(month)
			.append("/")
			.append(day < 10 ? "0" : "")
			.append(day)
			.append("/")
			.append((year > 9) ? "" : "0")
			.append(year)
			.toString();	
	}

	public final synchronized static String formatTime(java.util.Date time) {
		calendar.setTime(time);		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		return new StringBuffer()
			.append(hour < 10 ? "0" : "")
			.append(hour)
			.append(":")
			.append(minute < 10 ? "0" : "")
			.append(minute)
			.append(":")
			.append(second < 10 ? "0" : "")
			.append(second)
			.toString();			
	}

	/**
	 * A Date is moved to noon and a Time is put on one fixed base day, so both print full date and
	 * time fields. Variant 1 gives compact digits, variant 2 a twelve-hour time, and any other
	 * value the month/day/year form with a twelve-hour time.
	 */
	public final synchronized static String formatDateTime(java.util.Date date, int varient) {
		calendar.setTime(date);
		
		if(date instanceof Date) {
			calendar.set(Calendar.HOUR_OF_DAY,12);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			calendar.set(Calendar.MILLISECOND,0);
		} else if (date instanceof Time){
			calendar.set(Calendar.YEAR, 1899);
			calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			calendar.set(Calendar.DATE, 30);
		}
			
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		if(varient == 1)
			return new StringBuffer()
				.append((year > 999) ? "" : (year > 99) ? "0" : (year > 9) ? "00" : "000")
				.append(year)
				.append(month < 10 ? "0" : "")
				.append(month)
				.append(day < 10 ? "0" : "")
				.append(day)
				.append(hour < 10 ? "0" : "")
				.append(hour)
				.append(minute < 10 ? "0" : "")
				.append(minute)
				.append(second < 10 ? "0" : "")
				.append(second)
				.toString();
		else if (varient == 2) {
			// Hours from 12 on print as PM after subtracting 12, so hour 15 prints as '03' and
			// noon as '00'.
			int ahour = hour >= 12 ? 1 : 0;
			if(ahour != 0)
				hour -= 12;

			return new StringBuffer()
				.append(hour < 10 ? "0" : "")
				.append(hour)
				.append(":")
				.append(minute < 10 ? "0" : "")
				.append(minute)
				.append(":")
				.append(second < 10 ? "0" : "")
				.append(second)
				.append(" ")
				.append(ahour != 0 ? "PM" : "AM")
				.toString();
		}
		else {
			int ahour = hour >= 12 ? 1 : 0;
			if(ahour != 0)
				hour -= 12;

			year %= 100;
			
			return new StringBuffer()
				.append(month < 10 ? "0" : "")
				.append(month)
				.append("/")
				.append(day < 10 ? "0" : "")
				.append(day)
				.append("/")
				.append((year > 9) ? "" : "0")
				.append(year)
				.append(" ")
				.append(hour < 10 ? "0" : "")
				.append(hour)
				.append(":")
				.append(minute < 10 ? "0" : "")
				.append(minute)
				.append(":")
				.append(second < 10 ? "0" : "")
				.append(second)
				.append(" ")
				.append(ahour != 0 ? "PM" : "AM")
				.toString();
		}
	}

	public final static java.sql.Date toSqlDate(java.util.Date date) {
		return new java.sql.Date(date.getTime());
	}

	/**
	* Returns a timestamp for the given day at noon.
	*/
	public final synchronized static Timestamp toNoonTimestamp(java.util.Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY,12);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);

		return new Timestamp(calendarToMillis(calendar));
	}

	/**
	 * Determine if a date part only concerns the date.
	 */
	public final static boolean isDateField(int datepart) {
		// True for the extension codes 302 to 305 and 307 and for four plain Calendar field
		// numbers. allDateFields and addToDate use it to decide whether the result can stay a
		// Date.
		return datepart == 5 || datepart == 4 || datepart == 2
			|| datepart == 1 || datepart == 302 || datepart == 303
			|| datepart == 304 || datepart == 305 || datepart == 307;
	}

	/**
	 * An empty array gives true.
	 */
	public final static boolean allDateFields(int[] dateParts) {
		for (int i = 0; i < dateParts.length; i++)
			if (!isDateField(dateParts[i]))
				return false;
		return true;
	}

	public final static boolean isTimeField(int datepart) {
		return datepart == 11 || datepart == 12 
			|| datepart == 13 || datepart == 14
			|| datepart == 301;
	}
	
	public final static boolean allTimeFields(int[] timeParts) {
		for (int i = 0; i < timeParts.length; i++)
			if (!isTimeField(timeParts[i]))
				return false;
		return true;	
	}

	/**
	 * Maps extension codes onto a Calendar field and amount; any other value is passed to
	 * Calendar.add unchanged as a Calendar field number. Microseconds become milliseconds by
	 * integer division, so 1999 adds 1. Decades, centuries and millennia multiply the year amount
	 * by 10, 100 and 1000.
	 */
	private final static void addToField(Calendar cal, int datepart, int amount) {
		switch(datepart) {
			case 301: // microseconds
				datepart = Calendar.MILLISECOND;
				amount /= 1000;
				break;
			case 302: // quarter
				datepart = Calendar.MONTH;
				amount = 3*(amount-1);
				break;
			case 303: // decade
				datepart = Calendar.YEAR;
				amount *= 10;
				break;
			case 304: // century
				datepart = Calendar.YEAR;
				amount *= 100;
				break;
			case 305: // millennium
				datepart = Calendar.YEAR;
				amount *= 1000;
				break;
			case 307:
				datepart = Calendar.MONTH;
				amount--;
				break;
		}
		cal.add(datepart, amount);
	}

	/**
	 * Reads the mapped Calendar field and then scales it back to the requested unit. Milliseconds
	 * become microseconds by multiplying by 1000. The zero-based month index gives the quarter, so
	 * index 7 is quarter 3. Year 1987 gives decade 198 and century 19, and code 307 turns the
	 * month index into a month count from 1.
	 */
	private final static int getScaledField(Calendar cal, int datepart) {
		int field = datepart;
		switch(field) {
			case 301:
				field = Calendar.MILLISECOND;
				break;
			case 302:
				field = Calendar.MONTH;
				break;
			case 303:
			case 304:
			case 305:
				field = Calendar.YEAR;
				break;
			case 307:
				field = Calendar.MONTH;
				break;
		}			

		int ret = cal.get(field);
		
		switch(datepart) {
			case 301:
				ret *= 1000;
				break;
			case 302:
				ret = ret/3+1;
				break;
			case 303:
				ret = ret/10;
				break;
			case 304:
				ret = ret/100;
				break;
			case 305:
				ret = ret/1000;
				break;
			case 307:
				ret++;
				break;
		}
			
		return ret;
	}

	/**
	 * Add the indicated number of the datepart to the date of the time.
	 */
	public final synchronized static java.util.Date addToDate(int datepart, int amount, 
											java.util.Date date) {
		calendar.setTime(date);
		
		// Only a Date changed by a date field stays a Date; every other case, including a Time
		// input, comes back as a Timestamp.
		addToField(calendar, datepart, amount);
		
		/* We don't add time amounts to java.sql.Dates */
		if(date instanceof Date && isDateField(datepart))
			return new Date(calendarToMillis(calendar));

		return new Timestamp(calendarToMillis(calendar));
	}

	/**
	 * Adds each amount to its date part in order through the calendar.
	 */
	public final synchronized static java.util.Date addToDate(int[] dateParts, int[] amounts,
											java.util.Date date) {
		// The amounts are applied one after another to the same calendar, so earlier additions can
		// change how later ones roll over. amounts must have at least as many entries as
		// dateParts.
		calendar.setTime(date);
		for(int i = 0; i < dateParts.length; i++)		
			addToField(calendar, dateParts[i], amounts[i]);

		if(date instanceof Date && allDateFields(dateParts))
			return new Date(calendarToMillis(calendar));
		if(date instanceof java.sql.Time && allTimeFields(dateParts))
			return new java.sql.Time(calendarToMillis(calendar));
			
		return new Timestamp(calendarToMillis(calendar));
	}

	/**
	 * Compares only the one scaled field of the two dates. For example, decade values 202 and 199
	 * give 3.
	 */
	public final synchronized static int fieldDifference(int datepart, java.util.Date diff,
											java.util.Date date) {
		calendar.setTime(diff);
		int diffField = getScaledField(calendar, datepart);
		calendar.setTime(date);
		
		/* Subtract the start date field from the diff date field. */
		return diffField - getScaledField(calendar, datepart); 
	}
	
	/**
	 * Moving a month ahead, going to day 1 and stepping back one day lands on the last day of the
	 * original month. Day 31 of a 31-day month works too, because the month step clamps the day
	 * before day 1 is set.
	 */
	public final synchronized static Date lastDayOfMonth(Date date) {
		calendar.setTime(date);
		calendar.add(Calendar.MONTH,1);
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.DATE,-1);
		return new Date(calendarToMillis(calendar));
	}

	public static final synchronized Date parseCompactDate(String date) {
		// The calendar is cleared before the length check so that no earlier fields or time of day
		// remain. A value that is not eight characters or not numeric gives null. An out-of-range
		// month or day rolls over, because the calendar is lenient.
		calendar.clear();	
		if(date.length() != 8)
			return null;			
		try {
			int year = Integer.valueOf(date.substring(0,4));
			int month = Integer.valueOf(date.substring(4,6));
			int day = Integer.valueOf(date.substring(6,8));
	
			calendar.set(year,month-1, day, 0,0,0);
			
		} catch(NumberFormatException e) {
			return null;
		}
		
		return new Date(calendarToMillis(calendar));	
	}

	/** 
	 * Converts a date to the bytes of its 'yyyymmdd' value as text; a null date
	 * gives eight zero bytes.
	 */
	public final synchronized static byte[] toCompactBytes(java.util.Date date) {
		if(date == null)
			return new byte[8];

		calendar.setTime(date);
		// Builds year*10000 + month*100 + day, so the decimal text is eight bytes long for
		// four-digit years. getBytes uses the platform default charset.
		int val = (calendar.get(Calendar.YEAR)*100+(calendar.get(Calendar.MONTH)+1))*100+calendar.get(Calendar.DATE);

		return Integer.toString(val).getBytes();
	}	
			
			
	/**
	 * Reads a timestamp stored as a Julian day number followed by the milliseconds
	 * of the day, rounded to whole seconds.  Returns null for an all-zero or
	 * all-blank value.
	 */
	public static final Timestamp timestampFromBytes(byte[] bytes, int offset) {
		// The day number comes from the first four bytes and the millisecond count from the next
		// four.
		int day = ByteCodec.readIntLE(bytes, offset, 4);
		int time = ByteCodec.readIntLE(bytes, offset+4, 4);
		
		if(day == time && (day == 0 || day == 0x20202020))
			return null;
			
		// Round to whole seconds.
		if(time % 1000 > 500)
			time = (time / 1000 + 1) * 1000;
		else
			time = time/1000* 1000;
		
		// fromJulianDay gives local midnight of that day, and the rounded milliseconds are added
		// on top.
		return new Timestamp(fromJulianDay(day).getTime()+time);			
	}
	
	/**
	 * Turns UTC milliseconds into local wall-clock milliseconds. It adds the zone's raw offset and
	 * one more hour when daylight time is in effect on that date.
	 */
	public static final long millisWithOffset(java.util.Date date) {
		long time = date.getTime()+rawOffset;
		
		if(daylightTime && timeZone.inDaylightTime(date))
			return time+3600000L;

		return time;
	}
	
	/**
	 * Packs a date into 8 bytes: the Julian day number followed by the milliseconds of the day.
	 */
	public static final byte[] toPackedBytes(java.util.Date date) {
		// Shift by the Julian day of 1970-01-01, in milliseconds.
		long millis = millisWithOffset(date) + 210866803200000L;

		// Whole days and the leftover milliseconds of the day are split by 86400000, the number of
		// milliseconds in a day, giving the same layout that timestampFromBytes reads.
		byte[] day = ByteCodec.intToBytesLE((int)(millis/86400000L));
		byte[] time = ByteCodec.intToBytesLE((int)(millis%86400000L));

		byte[] pack = new byte[8];
		
		System.arraycopy(day,0,pack,0,4);
		System.arraycopy(time,0,pack,4,4);
		return pack;
	}

}
