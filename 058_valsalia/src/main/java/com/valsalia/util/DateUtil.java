/*
 * Converts java.util.Date values to and from text, compact yyyymmdd forms, single calendar fields,
 * and an eight-byte binary timestamp that holds a little-endian Julian day and the milliseconds
 * past midnight. Most methods share one static Calendar in the default time zone. Each method that
 * uses it directly is static synchronized, so calls lock the class and none holds calendar state
 * across calls. The local parse entry points clear that calendar and pass it to parseDate,
 * parseTimeWith or parseTimestampWith, which work on whatever calendar they are given. The zone,
 * its raw offset and its daylight-time flag are read once, when the class loads.
 */
package com.valsalia.util;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities for dates.
 */

public final class DateUtil {


  /**
   * Adding this value to a day count since 1970-01-01 gives a Julian day number, and subtracting
   * it reverses the step.
   */
  private static final int julianDayOffset = (int) (2440588L); // Julian day of 1970-01-01

  private static final Calendar calendar = Calendar.getInstance();

  private static final String[] dayNames = new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
  private static final String[] monthNames = new String[]{"january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december"};

  /**
   * Later changes to the default time zone are not seen by the cached zone fields.
   */
  private static TimeZone timeZone = calendar.getTimeZone();
  private static boolean hasDaylightTime = timeZone.useDaylightTime();
  /**
   * The raw offset excludes daylight saving; toLocalMillis and fromBinaryTimestamp add or remove
   * that hour separately.
   */
  private static int rawOffset = timeZone.getRawOffset();

  public static final Date parseDate(String text) throws SQLException {
    return parseDateLocal(text);
  }

  public static final Timestamp parseTimestamp(String text) throws SQLException {
    return parseTimestampLocal(text);
  }

  public static final synchronized String formatShortDate(Date date) {
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // Two-digit year: 2005 gives 5, which is padded to "05".
    int shortYear = year % 100;

    // For example, 2005-03-07 formats as "03/07/05".
    return new StringBuffer(String.valueOf((month < 10) ? "0" : "")).append(month).append("/").append((day < 10) ? "0" : "").append(day).append("/").append((shortYear > 9) ? "" : "0").append(shortYear).toString();
  }

  public static final synchronized String formatCompactDate(Date date) {
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // Pads the year to four digits (987 becomes "0987"); 2000-12-20 gives "20001220", the layout
    // that parseCompactDate reads.
    return new StringBuffer(String.valueOf((year > 999) ? "" : ((year > 99) ? "0" : ((year > 9) ? "00" : "000")))).append(year).append((month < 10) ? "0" : "").append(month).append((day < 10) ? "0" : "").append(day).toString();
  }

  public static final synchronized Timestamp toNoonTimestamp(Date date) {
    calendar.setTime(date);
    // Keeps the calendar day and sets the time to 12:00:00.000 local time.
    calendar.set(Calendar.HOUR_OF_DAY, 12);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return new Timestamp(calendar.getTime().getTime());
  }

  public static final synchronized String formatTime(Date time) {
    calendar.setTime(time);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    return new StringBuffer(String.valueOf((hour < 10) ? "0" : "")).append(hour).append(":").append((minute < 10) ? "0" : "").append(minute).append(":").append((second < 10) ? "0" : "").append(second).toString();
  }
  /**
   * formatDateStyled.
   * 1-"yyyymmddhhmmss", 2-"hh:mm:ss PM/AM", otherwise "mm/dd/yy hh:mm:ss PM/AM"
   * @param date Date
   * @param style int
   * @return String
   */
  public static final synchronized String formatDateStyled(Date date, int style) {
    calendar.setTime(date);
      // A java.sql.Date prints its time as noon, and a Time prints its date as 1899-12-30, so only
      // the meaningful part varies.
      if (date instanceof java.sql.Date) {
      calendar.set(Calendar.HOUR_OF_DAY, 12);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
    }
    else if  (date instanceof Time) {
      calendar.set(Calendar.YEAR, 1899);
      calendar.set(Calendar.MONTH, 11);
      calendar.set(Calendar.DAY_OF_MONTH, 30);
    }
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);
    if (style == 1) {
      // Style 1 example: 2000-12-20 15:04:09 gives "20001220150409".
      return new StringBuffer(String.valueOf( (year > 999) ? "": ( (year > 99) ? "0": ( (year > 9) ? "00": "000")))).
          append(year).append( (month < 10) ? "0": "").append(month).append( (day < 10) ? "0": "").
          append(day).append( (hour < 10) ? "0": "").append(hour).
          append( (minute < 10) ? "0": "").append(minute).append( (second < 10) ? "0": "").append(second).
          toString();
    }
    else if (style == 2) {
      // Hours from 12 on are marked PM and reduced by 12, so 15 prints as "03 ... PM".
      int am = (hour < 12) ? 0 : 1;
      if (am != 0) {
        hour -= 12;
      }
      return new StringBuffer( (hour < 10) ? "0": "").append(hour).append(":").
          append( (minute < 10) ? "0": "").append(minute).append(":").append(
              (second < 10) ? "0": "").append(second).append(" ").append( (am !=
              0) ? "PM": "AM").toString();
    }
    int am = (hour < 12) ? 0 : 1;
    if (am != 0) {
      hour -= 12;
    }
    int shortYear = year % 100;
    // Default style example: "12/20/00 03:04:09 PM".
    return new StringBuffer( (month < 10) ? "0": "").append(month).append(
        "/").append( (day < 10) ? "0": "").append(day).append("/").append(
        (shortYear > 9) ? "": "0").append(shortYear).append(" ").append(
        (hour < 10) ? "0": "").append(hour).append(":").append( (minute < 10) ? "0": "").
        append(minute).append(":").append( (second < 10) ? "0": "").append(second).append(
        " ").append( (am != 0) ? "PM": "AM").toString();
  }

  public static final java.sql.Date toSqlDate(Date date) {
    return new java.sql.Date(date.getTime());
  }

  public static final synchronized Timestamp addToDate(int calendarPart, int amount, Date date) {
    calendar.setTime(date);
    // Calendar.add carries overflow into larger fields, so adding 1 month to January 31 stays
    // within February.
    calendar.add(calendarPart, amount);
    return new Timestamp(calendar.getTime().getTime());
  }

  /**
   * Parses an Integer-style date like 20001220
   */

  public static final synchronized java.sql.Date parseCompactDate(String text) {
    // Clearing first means no field from an earlier call leaks into the result; input that is not
    // exactly 8 characters, or that has non-digits, yields null.
    calendar.clear();
    if (text.length() != 8)
      return null;

    try {
      int year = Integer.valueOf(text.substring(0, 4)).intValue();
      int month = Integer.valueOf(text.substring(4, 6)).intValue();
      int day = Integer.valueOf(text.substring(6, 8)).intValue();
      // The calendar is lenient by default, so an out-of-range month or day rolls forward instead
      // of failing.
      calendar.set(year, month - 1, day, 0, 0, 0);
    } catch (NumberFormatException e) {
      return null;
    }

    return new java.sql.Date(calendar.getTime().getTime());
  }

  public static final synchronized byte[] toDateBytes(Date date) {
    if (date == null)
      return new byte[8];

    calendar.setTime(date);
    // For 2000-12-20 this computes (2000*100 + 11 + 1) * 100 + 20 = 20001220, encoded with the
    // platform charset; years below 1000 give fewer than eight bytes.
    return Integer.toString((calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)).getBytes();
  }

  /**
   * Returns the local date in long format; a Timestamp's fraction is already in its milliseconds
   */

  public static final long toLocalMillis(Date date) {
    // Turns UTC milliseconds into local wall-clock milliseconds, counting daylight saving as
    // exactly one hour.
    long time = date.getTime() + rawOffset;
    if (hasDaylightTime && timeZone.inDaylightTime(date))
      time += 60 * 60 * 1000;

    return time;
  }

  public static final byte[] toBinaryTimestamp(Date date) {
    // After this shift, whole days count from Julian day 0; local midnight of 1970-01-01 gives
    // 210866803200000 / 86400000 = 2440588 with remainder 0.
    long millis = toLocalMillis(date) + 210866803200000L; // julianDayOffset days in milliseconds

    byte[] buffer = new byte[8];
    // The first four bytes hold the Julian day and the last four the milliseconds past midnight,
    // both little-endian.
    byte[] bytes = ByteUtils.intToBytesLE((int) (millis / (24 * 60 * 60 * 1000)));
    System.arraycopy(bytes, 0, buffer, 0, 4);

    bytes = ByteUtils.intToBytesLE((int) (millis % (24 * 60 * 60 * 1000))); // time past midnight
    System.arraycopy(bytes, 0, buffer, 4, 4);
    return buffer;
  }

  public static final Timestamp fromBinaryTimestamp(byte[] data, int offset) {
    // The data is an integer julian day and an integer number of 
    // milliseconds past midnight.
    int julianDay = ByteUtils.readIntLE(data, offset, 4);
    int millisPastMidnight = ByteUtils.readIntLE(data, offset + 4, 4);
    // A record whose two words are equal and match either sentinel pattern reads as null.
    if (julianDay == millisPastMidnight && (julianDay == 0 || julianDay == 0x20202020))
      return null;

    // Rounds to whole seconds: 12501 becomes 13000, while 12500 and 12345 both become 12000.
    millisPastMidnight = millisPastMidnight % 1000 > 500 ? (millisPastMidnight / 1000 + 1) * 1000 : millisPastMidnight / 1000 * 1000;

    // Convert from local time by subtracting the raw zone offset
    long value = ((long) julianDay - julianDayOffset) * (24 * 60 * 60 * 1000) + millisPastMidnight - rawOffset;

    // Dates up to julian day 2208282 are shifted by eight days
    if (julianDay <= 2208282)
      value += 691200000L;

    // Removes the daylight hour that toLocalMillis adds, judged by the converted instant.
    if (hasDaylightTime && timeZone.inDaylightTime(new Date(value)))
      value -= 60 * 60 * 1000;

    return new Timestamp(value);
  }

  /**
   * Converts a string to date locally.
   */

  public static final synchronized Date parseDateLocal(String text) throws SQLException {
    calendar.clear();
    return parseDate(text, calendar);
  }

  /**
   * Callers own the calendar. The time fields of an uncleared calendar survive the date branch.
   * The 19-character fallback returns a Timestamp with its time of day intact. Non-digits in the
   * fixed layout raise NumberFormatException, not SQLException.
   */
  public static final Date parseDate(String text, Calendar calendar) throws SQLException {
    // Standard date format accept:
    // 0123456789
    // yyyy-mm-dd
    // yyyy/mm/dd
    // yyyy.mm.dd
    if (text.length() == 10 && text.charAt(4) == text.charAt(7) && (text.charAt(4) == '-' || text.charAt(4) == '/' || text.charAt(4) == '.')) {
      // Standard date format is acceptable for JDBC
      int year = Integer.valueOf(text.substring(0, 4)).intValue();
      // Calendar months are zero-based, so "12" becomes 11.
      int month = Integer.valueOf(text.substring(5, 7)).intValue() - 1;
      int day = Integer.valueOf(text.substring(8, 10)).intValue();

      // Ignore time...
      calendar.set(year, month, day);
      return new java.sql.Date(calendar.getTime().getTime());
    }

    // Maybe this is only a timestamp string ignoring the time part:
    if (text.length() < 19)
      throw new SQLException("Correct date format: 'yyyy-mm-dd' but you have used '" + text + "'!", "Data exception", 139264);

    // parseTimestampWith() throws an exception if the format is wrong!
    try {
      // Any timestamp parse failure is reported with the date-format message.
      return parseTimestampWith(text, calendar);
    } catch (SQLException ignore) {
      throw new SQLException("Correct date format: 'yyyy-mm-dd' but you have used '" + text + "'!", "Data exception", 139264);
    }
  }

  public static final synchronized String getDayName(Date date) {
    calendar.setTime(date);
    // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes dayNames from "sunday".
    return dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
  }

  public static final synchronized int getDayOfMonth(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  public static final synchronized int getWeekDayNumber(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_WEEK) + 1;
  }

  public static final synchronized int getDayOfYear(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  public static final synchronized int getHour24(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Converts a Date to a Julian day number.
   *
   * @param date
   * @return The Julian day number.
   */

  public static final synchronized long toJulianDay(Date date) {
    calendar.setTime(date);
    // Adds the zone and daylight offsets to get local milliseconds.
    long localDate = toNanoMillis(date) + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    long jd = localDate / (24 * 60*60*1000) + julianDayOffset;
    // Partial days round up: truncation already rounds negative values up, and the increment does
    // the same for dates from 1970 on. Local midnight of 1970-01-02 gives 86400000 ms, which is
    // exactly 2440589 with no increment.
    if (localDate % (24 * 60*60*1000) != 0) {
      calendar.setTime(date);
      if (calendar.get(Calendar.YEAR) >= 1970) // Add value if date >= 1970
        ++jd;
    }
    return jd;
  }

  public static final synchronized int getMonth(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.MONTH) + 1;
  }

  public static final synchronized String getMonthName(Date date) {
    calendar.setTime(date);
    return monthNames[calendar.get(Calendar.MONTH)];
  }

  public static final synchronized int getQuarter(Date date) {
    calendar.setTime(date);
    // Months 0 to 2 give quarter 1, and October (9) gives 4.
    return calendar.get(Calendar.MONTH) / 3 + 1;
  }

  public static final synchronized int getSecond(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.SECOND);
  }

  public static final synchronized int getSecondOfDay(Date date) {
    calendar.setTime(date);
    // For example, 01:02:03 gives (1*60 + 2)*60 + 3 = 3723.
    return (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 + calendar.get(Calendar.SECOND);
  }

  /**
   * Converts a string to Time.
   */

  public static final synchronized Time parseTime(String text) throws SQLException {
    calendar.clear();
    return parseTimeWith(text, calendar);
  }

  /**
   * On a cleared calendar the unset date fields default to 1970-01-01; the timestamp fallback
   * keeps the full date as well.
   */
  public static final Time parseTimeWith(String text, Calendar calendar) throws SQLException {
    // Standard time format:
    // 0123456789
    // hh:mm:ss
    if (text.length() == 8 && text.charAt(2) == ':' && text.charAt(5) == ':') {
      // Standard time format is acceptable for JDBC
      int hour = Integer.valueOf(text.substring(0, 2)).intValue();
      int minute = Integer.valueOf(text.substring(3, 5)).intValue();
      int second = Integer.valueOf(text.substring(6, 8)).intValue();

      // Ignore day, month, and year..
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
      return new Time(calendar.getTime().getTime());
    }

    // Maybe this is actually a timestamp string
    if (text.length() < 19)
      throw new SQLException("Correct time format: 'hh:mm:ss' but you have used '" + text + "'!", "Data exception", 139264);

    // parseTimestampWith() throws an exception if the format is wrong!
    try {
      return new Time(toNanoMillis(parseTimestampWith(text, calendar)));
    } catch (SQLException ignore) {
      throw new SQLException("Correct time format: 'hh:mm:ss' but you have used '" + text + "'!", "Data exception", 139264);
    }
  }

  /**
   * Returns the date in long format; a Timestamp's fraction is already in its milliseconds
   */

  public static final long toNanoMillis(Date date) {
    return date.getTime();
  }

  /**
   * Converts a string to timestamp locally.
   */

  public static final synchronized Timestamp parseTimestampLocal(String text) throws SQLException {
    calendar.clear();
    return parseTimestampWith(text, calendar);
  }

  /**
   * Accepts exactly 19 characters, or 21 to 29 with a '.' at position 19. Up to nine fraction
   * digits are right-padded with zeros to a nanosecond count, of which only whole milliseconds are
   * kept.
   */
  public static final Timestamp parseTimestampWith(String text, Calendar calendar) throws SQLException {
    // Standard timestamp format:
    // 01234567890123456789012
    // yyyy-mm-dd hh:mm:ss.f...
    // yyyy/mm/dd hh:mm:ss.f...
    // yyyy.mm.dd hh:mm:ss.f...

    if ((text.length() == 19 || (text.length() > 20 && text.length() < 30 && text.charAt(19) == '.')) && // The decimal value
            text.charAt(4) == text.charAt(7) && (text.charAt(4) == '-' || text.charAt(4) == '/' || text.charAt(4) == '.') && text.charAt(10) == ' ' && text.charAt(13) == ':' && text.charAt(16) == ':') {
      // Standard timestamp format is accepted for JDBC
      int year = Integer.valueOf(text.substring(0, 4)).intValue();
      int month = Integer.valueOf(text.substring(5, 7)).intValue();
      int day = Integer.valueOf(text.substring(8, 10)).intValue();

      int hour = Integer.valueOf(text.substring(11, 13)).intValue();
      int minute = Integer.valueOf(text.substring(14, 16)).intValue();
      int second = Integer.valueOf(text.substring(17, 19)).intValue();

      int nanos = 0;
      int nanoSeconds = 0;
      if (text.length() > 20) {
        byte[] temp = new byte[9];
        // The length check caps this at nine, so temp never overflows.
        int stringOverhead = text.length() - 20;

        for (int i = 0; i < stringOverhead; i++)
          temp[i] = (byte) text.charAt(i + 20);
        for (int i = stringOverhead; i < 9; i++)
          temp[i] = (byte) '0';

        nanos = Integer.valueOf(new String(temp)).intValue();

        // Milliseconds of the fractional part
        nanoSeconds = nanos / 1000000;

        if (stringOverhead > 3 && temp[3] > 52) // round up when the fourth fractional digit is 5 or more
          ++nanoSeconds;
      }

      // The millisecond field comes from the calendar (zero after clear), so the fraction is added
      // to the millisecond value afterwards.
      calendar.set(year, month - 1, day, hour, minute, second);

      return new Timestamp(calendar.getTime().getTime() + nanoSeconds);
    }

    // Maybe this is actually only a date string?!
    if (text.length() == 10) {
      try {
        return new Timestamp(parseDate(text, calendar).getTime());
      } catch (SQLException ignore) { // Maybe this wasn't a date but a wrong timestamp
      }
    }

    // This is not a date, not a timestamp and not a time!
    throw new SQLException("Correct timestamp format: `yyyy-mm-dd hh:mm:ss.f...' but you have used '" + text + "'!", "Data exception", 139264);
  }

  public static final synchronized int getWeekOfYear(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.WEEK_OF_YEAR);
  }

  public static final synchronized int getYear(Date date) {
    calendar.setTime(date);
    return calendar.get(Calendar.YEAR);
  }

  public static final boolean isLeapYear(int year) {
    // Gregorian rule from 1582 on and the every-fourth-year rule before it: 1900 is not a leap
    // year, 1500 is.
    if (year >= 1582)
      return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    else
      return year % 4 == 0;
  }

  public static final synchronized int getDifference(int calendarPart, Date date1, Date date2) {
    calendar.setTime(date1);
    // Subtracts the two field values rather than measuring elapsed time; YEAR for 2001-01-01
    // against 2000-12-31 gives 1.
    int result = calendar.get(calendarPart);

    calendar.setTime(date2);
    return result - calendar.get(calendarPart);
  }

  public static final Date parseFlexibleDate(String string) throws SQLException {
    if (string == null)
      return null;

    // Chooses the parser by length: 8 characters parse as a time, 10 as a date and anything else
    // as a timestamp.
    return string.length() == 8 ? (Date) parseTime(string) : string.length() == 10 ? parseDateLocal(string) : (Date) parseTimestampLocal(string);
  }
}
