/*
 * Converts and formats dates for SQL values through one shared Calendar in the default time zone.
 * Every method that sets that calendar holds its monitor, so concurrent callers cannot interleave
 * setTime and get. Julian day numbers link calendar dates to day counts: toJulianDay and
 * fromJulianDay are inverse integer formulas, and timestampFromBytes builds timestamps from a
 * stored day number plus milliseconds. Field codes from 301 up extend the Calendar field constants
 * and are translated in addToCalendar and getCalendarValue, which the add, diff and getter methods
 * share. Result types follow the input: java.sql.Date, Time or Timestamp.
 */
package com.valsalia.rowset;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.SqlDateConverter;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <p>SQL日期转换工具</p>
 */
public final class DateUtil
  {
  private static final int JULIAN_DAY_OFFSET = 2440588;

  /**
   * Mutable and shared across threads, so each method holds its monitor for the whole
   * set-then-read sequence.
   */
  private static final Calendar calendar = Calendar.getInstance();

  private static final String[] dayNames =
  {
    "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
    "Saturday"};

  private static final String[] monthNames =
  {
    "January", "February", "March", "April", "May", "June", "July", "August",
    "September", "October", "November", "December"};

  //时区相关
  private static TimeZone timeZone = calendar.getTimeZone();
  /**
   * Captured once, when the class loads, from the default calendar's zone, so the offset helpers
   * do not see later changes to the default zone.
   */
  private static boolean useDaylightTime = timeZone.useDaylightTime();
  private static int rawOffset = timeZone.getRawOffset();

  //时区转换
  public static final long localToUtcMillis(long millis)
    {
    // Removes the zone's standard offset, then one more hour (3600000 ms) when daylight time is in
    // effect an hour before the shifted instant. In a zone at +2h without daylight time, local
    // 12:00 becomes 10:00 UTC.
    millis -= rawOffset;
    if (DateUtil.useDaylightTime &&
        DateUtil.timeZone.inDaylightTime(new Date(millis - 3600000L)))
      {
      millis -= 3600000L;
      }
    return millis;
    }

  public static final long dateToLocalMillis(java.util.Date date)
    {
    long millis = date.getTime();
    // Inverse direction: adds the standard offset, plus an hour when the date is in daylight time.
    // An offset of 28800000 ms turns UTC midnight into 08:00.
    millis += rawOffset;
    if (DateUtil.useDaylightTime && DateUtil.timeZone.inDaylightTime(date))
      {
      millis += 3600000L;
      }
    return millis;
    }

  //日期转换
  public static final long toJulianDay(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      // Calendar months are 0-based, hence the +1. The era is passed so that BC years can be
      // renumbered.
      DateUtil.calendar.setTime(date);
      return DateUtil.julianDayNumber(DateUtil.calendar.get(Calendar.YEAR),
                                      DateUtil.calendar.get(Calendar.
          MONTH) +
                                      1,
                                      DateUtil.calendar.get(Calendar.DATE),
                                      DateUtil.calendar.get(Calendar.ERA));
      }
    }

  private static long julianDayNumber(int _y, int _n, int _d, int _i)
    {
    // Era 0 is GregorianCalendar.BC. 1 - year switches to astronomical numbering, so 1 BC becomes
    // 0 and 2 BC becomes -1.
    if (_i == 0)
      {
      _y = 1 - _y;
      }
    // _l is 1 for January and February and 0 otherwise, so those months count as months 13 and 14
    // of the previous year and the leap day falls at the end of the shifted year. For year 2000,
    // month 1, day 1: _l = 1, _m = 6799, the month term is 306, and the sum is 2451545.
    long _l = (14 - _n) / 12;
    long _m = _y + 4800 - _l;
    return _d + (153 * (_n + 12 * _l - 3) + 2) / 5 + 365 * _m + _m / 4 -
        _m / 100 +
        _m / 400 - 32045;
    }

  public static final Date fromJulianDay(long _l)
    {
    // Inverts julianDayNumber by peeling off 400-year cycles (146097 days), then 4-year cycles
    // (1461 days), then March-based months (153 days per 5 months). For 2451545: _y = 67, _n = 99
    // and _m = 10. That gives day 1, month 1 and year 6700 + 99 - 4800 + 1 = 2000.
    long _j = _l + 32044L;
    long _y = (4 * _j + 3) / 146097;
    _j -= 146097 * _y / 4;
    long _n = (4 * _j + 3) / 1461;
    _j -= 1461 * _n / 4;
    long _m = (5 * _j + 2) / 153;
    int _d = (int)(_j - (153 * _m + 2) / 5 + 1L);
    int _o = (int)(_m + 3L - 12 * (_m / 10));
    int _p = (int)(100 * _y + _n - 4800 + _m / 10L);
    synchronized (DateUtil.calendar)
      {
      // clear() drops any earlier time of day and era, so the result is midnight of that day in
      // the calendar's zone.
      DateUtil.calendar.clear();
      // A year of 0 or below is in astronomical numbering and is turned back into a BC year, so 0
      // becomes 1 BC.
      if (_p < 0)
        {
        _p = 1 - _p;
        DateUtil.calendar.set(Calendar.ERA, GregorianCalendar.BC);
        }
      DateUtil.calendar.set(Calendar.YEAR, _p);
      DateUtil.calendar.set(Calendar.MONTH, _o - 1);
      DateUtil.calendar.set(Calendar.DATE, _d);
      return com.valsalia.global.DateUtil.newDate(SqlDateConverter
                                          .calendarMillis(DateUtil.
          calendar));
      }
    }

  public static final Object getDateValue(java.util.Date date, int op)
    {
    synchronized (DateUtil.calendar)
      {
      Object value = null;
      // Codes 308 to 310 are handled here. Any other code goes to getCalendarField as a Calendar
      // field or an extended code.
      switch (op)
        {
        case 308:
          DateUtil.calendar.setTime(date);
          value = com.valsalia.global.DateUtil
              .boxLong(SqlDateConverter.calendarMillis(DateUtil.calendar));
          break;
        case 309:
          DateUtil.calendar.setTime(date);
          // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes dayNames.
          value = DateUtil.dayNames[DateUtil.calendar.get(Calendar.DAY_OF_WEEK) - 1];
          break;
        case 310:
          DateUtil.calendar.setTime(date);
          // MONTH is 0-based and indexes monthNames directly.
          value = DateUtil.
              monthNames[DateUtil.calendar.get(Calendar.MONTH)];
          break;
        default:
          value = DateUtil.getCalendarField(date, op);
          break;
        }
      return value;
      }
    }

  public static final Integer getCalendarField(java.util.Date date, int field)
    {
    synchronized (DateUtil.calendar)
      {
      // Extended codes are resolved through getCalendarValue. The nested lock taken when called
      // from getDateValue is reentrant.
      DateUtil.calendar.setTime(date);
      return com.valsalia.global.DateUtil
          .newInteger(DateUtil.getCalendarValue(DateUtil.calendar, field));
      }
    }

  public static final boolean isLeapYear(int year)
    {
    // Uses the Gregorian rule from 1582 on and a plain every-fourth-year rule before that: 1900 is
    // not a leap year, but 1500 is.
    if (year >= 1582)
      {
      return (year % 4 == 0) && ( (year % 100 != 0) || (year % 400 == 0));
      }
    else
      {
      return (year % 4 == 0);
      }
    }

  //日期运算
  private static final java.util.Date addOrSubtractFields(boolean add, int[] fields1,
      int[] fields2)
    {
    // Only the first seven entries are added or subtracted; the eighth is combined with bitwise
    // OR. Each input must therefore hold at least eight entries.
    int[] fields = new int[8];
    for (int i = 0; i < 7; ++i)
      {
      if (add)
        {
        fields[i] = fields1[i] + fields2[i];
        }
      else
        {
        // Subtraction is first minus second, so operand order matters in the callers below.
        fields[i] = (fields1[i] - fields2[i]);
        }
      }
    fields[7] = (fields1[7] | fields2[7]);
    return SqlDateConverter.fieldsToDate(fields);
    }

  public static final java.util.Date addOrSubtractDates(boolean add, java.util.Date d1, java.util.Date d2)
    throws java.sql.SQLException
    {
    // Both operands are split into field arrays and combined by addOrSubtractFields. The string
    // and date variants differ only in how each side is split.
    return DateUtil.addOrSubtractFields(add, SqlDateConverter.dateToFields(d1),
                                        SqlDateConverter.dateToFields(d2));
    }

  public static final java.util.Date addOrSubtractStrings(boolean add, String str1,
                                                String str2) throws
      SQLException
    {
    return DateUtil.addOrSubtractFields(add,
                                        SqlDateConverter.parseFields(str1),
                                        SqlDateConverter.
                                        parseFields(str2));
    }

  public static final java.util.Date addOrSubtractStringDate(boolean add, String s,
                                                   java.util.Date d) throws SQLException
    {
    return DateUtil.addOrSubtractFields(add, SqlDateConverter.parseFields(s),
                                        SqlDateConverter.dateToFields(d));
    }

  public static final java.util.Date addOrSubtractDateString(boolean add, java.util.Date d,
                                                   String s) throws SQLException
    {
    return DateUtil.addOrSubtractFields(add, SqlDateConverter.dateToFields(d),
                                        SqlDateConverter.parseFields(s));
    }

  public static final int getDayOfMonth(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      return DateUtil.calendar.get(Calendar.DAY_OF_MONTH);
      }
    }

  public static final int getMonth(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // Adding 1 turns the 0-based MONTH into 1 to 12.
      return DateUtil.calendar.get(Calendar.MONTH) + 1;
      }
    }

  public static final int getSecondsOfDay(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // Counts seconds since midnight: 13:45:30 gives (13 * 60 + 45) * 60 + 30 = 49530.
      return ( (DateUtil.calendar.get(Calendar.HOUR_OF_DAY) * 60 +
                DateUtil.calendar.get(Calendar.MINUTE)) * 60 +
              DateUtil.calendar.get(Calendar.SECOND));
      }
    }

  public static final int getYear(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      return DateUtil.calendar.get(Calendar.YEAR);
      }
    }

  //日期格式化
  public static final String toYyyymmdd(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      int year = DateUtil.calendar.get(Calendar.YEAR);
      int month = DateUtil.calendar.get(Calendar.MONTH) + 1;
      int day = DateUtil.calendar.get(Calendar.DAY_OF_MONTH);
      // The nested ternary left-pads the year to four digits, and month and day get a leading zero
      // below 10. Year 987, month 6, day 5 yields 09870605.
      return (new StringBuffer()).append( (
          (year > 999) ? "" : ( (year > 99) ? "0" : ( (year > 9) ? "00" :
                                                     "000"))) + year).append(
          (month < 10) ? "0" : "").append(month).append( (day < 10) ? "0" : "").
          append(day).
          toString();
      }
    }

  public static final String toDateString(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      int year = DateUtil.calendar.get(Calendar.YEAR);
      int month = DateUtil.calendar.get(Calendar.MONTH) + 1;
      int day = DateUtil.calendar.get(Calendar.DAY_OF_MONTH);
      // Keeps only the last two digits of the year, padded to two, giving MM/dd/yy.
      int yy = year % 100;
      return (new StringBuffer()).append( (month < 10) ? "0" : "").
          append(month).
          append("/").append( (day < 10) ? "0" : "").append(day).append("/").
          append( (
          yy > 9) ? "" : "0").append(yy).
          toString();
      }
    }

  public static final String toTimeString(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      int hour = DateUtil.calendar.get(Calendar.HOUR_OF_DAY);
      int minute = DateUtil.calendar.get(Calendar.MINUTE);
      int second = DateUtil.calendar.get(Calendar.SECOND);
      // Uses 24-hour fields, each zero-padded to two digits: 7:05:09 prints as 07:05:09.
      return (new StringBuffer()).append( (hour < 10) ? "0" : "").append(hour).
          append(":").
          append( (minute < 10) ? "0" : "").append(minute).append(":").
          append( (
          second < 10) ? "0" : "").append(second).
          toString();
      }
    }

  //fmt 为 1 时输出 yyyyMMddHHmmss，为 2 时只输出 12 小时制时间，其余输出 MM/dd/yy 加 12 小时制时间
  public static final String formatDate(java.util.Date date, int fmt)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // A java.sql.Date input has its time set to 12:00:00.000, and a Time input has its date set
      // to 30 December 1899. Other types keep both parts.
      if (date instanceof Date)
        {
        DateUtil.calendar.set(Calendar.HOUR_OF_DAY, 12);
        DateUtil.calendar.set(Calendar.MINUTE, 0);
        DateUtil.calendar.set(Calendar.SECOND, 0);
        DateUtil.calendar.set(Calendar.MILLISECOND, 0);
        }
      else if (date instanceof Time)
        {
        DateUtil.calendar.set(Calendar.YEAR, 1899);
        DateUtil.calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        DateUtil.calendar.set(Calendar.DAY_OF_MONTH, 30);
        }
      int year = DateUtil.calendar.get(Calendar.YEAR);
      int month = DateUtil.calendar.get(Calendar.MONTH) + 1;
      int day = DateUtil.calendar.get(Calendar.DAY_OF_MONTH);
      int hour = DateUtil.calendar.get(Calendar.HOUR_OF_DAY);
      int minute = DateUtil.calendar.get(Calendar.MINUTE);
      int second = DateUtil.calendar.get(Calendar.SECOND);
      if (fmt == 1)
        {
        return (new StringBuffer()).append( ( (year > 999) ? "" :
                                             ( (year > 99) ? "0" :
                                              ( (year > 9) ? "00" : "000"))) +
                                           year).
            append( (month < 10) ? "0" : "").append(month).
            append( (day < 10) ? "0" : "").append(day).
            append( (hour < 10) ? "0" : "").append(hour).
            append( (minute < 10) ? "0" : "").append(minute).
            append( (
            second < 10) ? "0" : "").append(second).
            toString();
        }
      else if (fmt == 2)
        {
        // Hours 12 to 23 lose 12 and get PM; hours 0 to 11 stay as they are with AM. So 15:07:00
        // prints 03:07:00 PM, and both midnight and noon print hour 00.
        int pm = (hour >= 12) ? 1 : 0;
        if (pm != 0)
          {
          hour -= 12;
          }
        return (new StringBuffer()).append( (hour < 10) ? "0" : "").
            append(hour).
            append(":").append( (minute < 10) ? "0" : "").append(minute).append(
            ":").append( (second < 10) ? "0" : "").
            append(second).append(" ").
            append( (pm != 0) ? "PM" : "AM").
            toString();
        }
      else
        {
        // Same 12-hour conversion as above, printed after an MM/dd/yy date.
        int pm = (hour >= 12) ? 1 : 0;
        if (pm != 0)
          {
          hour -= 12;
          }
        int yy = year % 100;
        return (new StringBuffer()).append( (month < 10) ? "0" : "").
            append(month).
            append("/").append( (day < 10) ? "0" : "").
            append(day).append("/").
            append( (yy > 9) ? "" : "0").append(yy).append(" ").
            append( (hour < 10) ? "0" : "").
            append(hour).append(":").append( (minute < 10) ? "0" : "").
            append(minute).
            append(":").append( (second < 10) ? "0" : "").append(second).append(
            " ").
            append( (pm != 0) ? "PM" : "AM").
            toString();
        }
      }
    }

  //日期类型转换
  public static final java.sql.Date toSqlDate(java.util.Date date)
    {
    // Passes the raw millisecond value without touching the time of day.
    return com.valsalia.global.DateUtil.newDate(date.getTime());
    }

  public static final java.sql.Timestamp toTimestamp(java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // Unlike toSqlDate, replaces the time of day with 12:00:00.000 before building the
      // Timestamp.
      DateUtil.calendar.set(Calendar.HOUR_OF_DAY, 12);
      DateUtil.calendar.set(Calendar.MINUTE, 0);
      DateUtil.calendar.set(Calendar.SECOND, 0);
      DateUtil.calendar.set(Calendar.MILLISECOND, 0);
      return com.valsalia.global.DateUtil
          .newTimestamp(SqlDateConverter.calendarMillis(DateUtil.calendar));
      }
    }

  //301 以上为扩展字段代码，由 addToCalendar/getCalendarValue 映射到 Calendar 字段
  public static final boolean isDateField(int field)
    {
    // Calendar date constants plus extended codes 302 to 305 and 307 count as date fields. 301 is
    // a time field, and 306 is in neither set.
    return (field == Calendar.DATE || field == Calendar.WEEK_OF_MONTH ||
            field == Calendar.MONTH ||
            field == Calendar.YEAR || field == 302 ||
            field == 303 ||
            field == 304 || field == 305 ||
            field == 307);
    }

  public static final boolean allDateFields(int[] fields)
    {
    // An empty array yields true.
    for (int i = 0; i < fields.length; i++)
      {
      if (!isDateField(fields[i]))
        {
        return false;
        }
      }
    return true;
    }

  public static final boolean isTimeField(int field)
    {
    return (field == Calendar.HOUR_OF_DAY || field == Calendar.MINUTE ||
            field == Calendar.SECOND || field == Calendar.MILLISECOND ||
            field == 301);
    }

  public static final boolean allTimeFields(int[] fields)
    {
    // An empty array yields true here as well.
    for (int i = 0; i < fields.length; i++)
      {
      if (!isTimeField(fields[i]))
        {
        return false;
        }
      }
    return true;
    }

  //日期运算
  private static final void addToCalendar(Calendar calendar, int field,
                                          int amount)
    {
    // Extended codes are rewritten to a Calendar field and a scaled amount; any other code passes
    // through as a Calendar field. 301 with 5000 adds 5 ms, and 999 adds none because of integer
    // division. 302 with 3 adds 6 months, 303 with 2 adds 20 years, and 307 with 4 adds 3 months.
    switch (field)
      {
      case 301:
        field = Calendar.MILLISECOND;
        amount /= 1000;
        break;
      case 302:
        field = Calendar.MONTH;
        amount = (amount - 1) * 3;
        break;
      case 303:
        field = Calendar.YEAR;
        amount = amount * 10;
        break;
      case 304:
        field = Calendar.YEAR;
        amount = amount * 100;
        break;
      case 305:
        field = Calendar.YEAR;
        amount = amount * 1000;
        break;
      case 307:
        field = Calendar.MONTH;
        --amount;
        break;
      }
    calendar.add(field, amount);
    }

  private static final int getCalendarValue(Calendar calendar, int field)
    {
    // Mirrors addToCalendar: the first switch picks which Calendar field to read, and the second
    // rescales the raw value.
    int calendarField = field;
    switch (calendarField)
      {
      case 301:
        calendarField = Calendar.MILLISECOND;
        break;
      case 302:
        calendarField = Calendar.MONTH;
        break;
      case 303:
      case 304:
      case 305:
        calendarField = Calendar.YEAR;
        break;
      case 307:
        calendarField = Calendar.MONTH;
        break;
      }
    int amount = calendar.get(calendarField);
    // 301 multiplies milliseconds by 1000. 302 maps month indexes 0-2 to 1, 3-5 to 2 and so on up
    // to 4. 303, 304 and 305 divide the year by 10, 100 and 1000, so 1987 gives 198, 19 and 1. 307
    // turns the 0-based month into 1 to 12.
    switch (field)
      {
      case 301:
        amount *= 1000;
        break;
      case 302:
        amount = amount / 3 + 1;
        break;
      case 303:
        amount /= 10;
        break;
      case 304:
        amount /= 100;
        break;
      case 305:
        amount /= 1000;
        break;
      case 307:
        ++amount;
        break;
      }
    return amount;
    }

  //增减某字段数
  public static final java.util.Date addToDate(int field, int amount, java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      DateUtil.addToCalendar(DateUtil.calendar, field, amount);
      // The result stays a java.sql.Date only when the input is one and the field is a date field.
      // Every other combination, Time inputs included, yields a Timestamp.
      if ( (date instanceof Date) && DateUtil.isDateField(field))
        {
        return com.valsalia.global.DateUtil
            .newDate(SqlDateConverter.calendarMillis(DateUtil.calendar));
        }
      else
        {
        return com.valsalia.global.DateUtil
            .newTimestamp(SqlDateConverter.calendarMillis(DateUtil.calendar));
        }
      }
    }

  public static final java.util.Date addToDateArrays(int[] fields, int[] amounts,
                                           java.util.Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // Amounts are applied in array order, each on the previous result, and amounts must be at
      // least as long as fields. Order matters: in a non-leap year, 30 January plus one month and
      // then one day gives 1 March, but one day and then one month gives 28 February.
      for (int i = 0; i < fields.length; i++)
        {
        DateUtil.addToCalendar(DateUtil.calendar, fields[i], amounts[i]);
        }
      // Returns a java.sql.Date when the input is a Date and every field is a date field, a Time
      // when the input is a Time and every field is a time field, and a Timestamp otherwise. An
      // empty fields array passes both checks, so the input's own type is kept.
      if ( (date instanceof Date) && DateUtil.allDateFields(fields))
        {
        return com.valsalia.global.DateUtil
            .newDate(SqlDateConverter.calendarMillis(DateUtil.calendar));
        }
      if ( (date instanceof Time) && DateUtil.allTimeFields(fields))
        {
        return
            new Time(SqlDateConverter.calendarMillis(DateUtil.
                                                            calendar));
        }
      return com.valsalia.global.DateUtil
          .newTimestamp(SqlDateConverter.calendarMillis(DateUtil.calendar));
      }
    }

  public static final int diffInFields(int field, java.util.Date date1, java.util.Date date2)
    {
    synchronized (DateUtil.calendar)
      {
      // Subtracts field values, not elapsed time. With Calendar.MONTH, a January date minus the
      // preceding December gives 0 - 11 = -11, because the year is ignored.
      DateUtil.calendar.setTime(date1);
      int value1 = DateUtil.getCalendarValue(DateUtil.calendar, field);
      DateUtil.calendar.setTime(date2);
      int value2 = DateUtil.getCalendarValue(DateUtil.calendar, field);
      return value1 - value2;
      }
    }

  public static final java.sql.Date lastDayOfMonth(Date date)
    {
    synchronized (DateUtil.calendar)
      {
      DateUtil.calendar.setTime(date);
      // Steps to the next month, then to its day 1, then back one day. For 31 January, adding a
      // month clamps to the end of February, day 1 gives 1 February, and minus one day gives 31
      // January.
      DateUtil.calendar.add(Calendar.MONTH, 1);
      DateUtil.calendar.set(Calendar.DAY_OF_MONTH, 1);
      DateUtil.calendar.add(Calendar.DATE, -1);
      return com.valsalia.global.DateUtil
          .newDate(SqlDateConverter.calendarMillis(DateUtil.calendar));
      }
    }

  //yyyymmdd 字符串转日期
  public static final Date parseDate(String value)
    {
    synchronized (DateUtil.calendar)
      {
      // clear() zeroes the milliseconds that set(...) below leaves untouched, and leaves the
      // calendar cleared when null is returned.
      DateUtil.calendar.clear();
      // Accepts only exactly eight characters in yyyymmdd order. Each part is trimmed, so padding
      // spaces inside a part are tolerated.
      if (value.length() != 8)
        {
        return null;
        }
      int year;
      try
        {
        year = Integer.valueOf(value.substring(0, 4).trim()).intValue();
        // A year of 0 becomes 1900, and a negative year moves one step toward zero, so -1 becomes
        // 0. An unparsable year also falls back to 1900 instead of failing.
        if (year <= 0)
          {
          year = (year == 0) ? 1900 : (year + 1);
          }
        }
      catch (NumberFormatException _e)
        {
        year = 1900;
        }
      try
        {
        int month = Integer.valueOf(value.substring(4, 6).trim()).intValue();
        if (month <= 0 || month > 12)
          {
          return null;
          }
        int day = Integer.valueOf(value.substring(6, 8).trim()).intValue();
        // The day is checked only against 1 to 31, not against the month's length. The default
        // lenient calendar rolls day 31 of a 30-day month into the next month.
        if (day <= 0 || day > 31)
          {
          return null;
          }
        DateUtil.calendar.set(year, month - 1, day, 0, 0, 0);
        }
      catch (NumberFormatException _e)
        {
        return null;
        }
      return com.valsalia.global.DateUtil
          .newDate(SqlDateConverter.calendarMillis(DateUtil.calendar));
      }
    }

  public static final byte[] toDateBytes(java.util.Date date)
    {
    byte[] result = new byte[8];
    // A null date gives eight bytes, each of value 32.
    if (date == null)
      {
      for (int i = 0; i < result.length; i++)
        {
        result[i] = 32;
        }
      }
    else
      {
      synchronized (DateUtil.calendar)
        {
        DateUtil.calendar.setTime(date);
        int year = DateUtil.calendar.get(Calendar.YEAR);
        int month = DateUtil.calendar.get(Calendar.MONTH) + 1;
        int day = DateUtil.calendar.get(Calendar.DAY_OF_MONTH);
        int timeUnit;
        // Years below 1000 get 1000 added so the number always has eight digits, and the first
        // digit is then overwritten. Year 987, month 6, day 5 gives 19870605 before the overwrite.
        if (year < 1000)
          {
          timeUnit = 1000;
          }
        else
          {
          timeUnit = 0;
          }
        result = (Integer.toString( ((year + timeUnit) * 100 + month) * 100 + day)).getBytes();
        //年份不足四位时首字节改为纪元标记
        if (year < 1000)
          {
          result[0] = (DateUtil.calendar.get(Calendar.ERA) == 1) ? (byte) '0' :
              (byte)'-';
          }
        }
      }
    return result;
    }

  public static final java.sql.Timestamp timestampFromBytes(byte[] buffer,
      int offset)
    {
    // Reads a 4-byte day number followed by a 4-byte count of milliseconds, both through
    // ByteUtil.toInt.
    int date = ByteUtil.toInt(buffer, offset, 4);
    offset += 4;
    int time = ByteUtil.toInt(buffer, offset, 4);
    // Two equal words that are both 0, or both 538976288, mean no value and give null.
    if (date == time && (date == 0 || date == 538976288))
      {
      return null;
      }
    // Rounds the time to the nearest second, with exactly 500 rounding down: 1501 becomes 2000 and
    // 1500 becomes 1000.
    if (time % 1000 > 500)
      {
      time = (time / 1000 + 1) * 1000;
      }
    else
      {
      time = time / 1000 * 1000;
      }
    // fromJulianDay gives midnight of that day, and the rounded milliseconds are added to it.
    return com.valsalia.global.DateUtil
        .newTimestamp(DateUtil.fromJulianDay((long)date).getTime() +
               time);
    }

  public static final byte[] toPackedBytes(java.util.Date date)
    {
    // Local milliseconds are shifted by a fixed offset, then split into a whole-day count
    // (86400000 ms per day) and the remainder within that day. Each is cast to int and stored as 4
    // bytes, day first.
    long millis = dateToLocalMillis(date) + 210866803200000L;
    byte[] date0 = ByteUtil.toBytes((int) ( (millis / 86400000L)));
    byte[] time0 = ByteUtil.toBytes((int) ( (millis % 86400000L)));
    byte[] result = new byte[8];
    System.arraycopy(date0, 0, result, 0, 4);
    System.arraycopy(time0, 0, result, 4, 4);
    return result;
    }
  }
