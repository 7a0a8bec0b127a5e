/*
 * Converts, formats, parses and does arithmetic on java.util.Date values, reading and writing
 * their fields through Calendar instances. Nearly every method loads the date into one shared GMT
 * Calendar inside a block synchronized on it, so fields are read in GMT and concurrent callers
 * cannot interleave setTime and get. The local-zone Calendar is used only by toDateBytes. Field
 * codes above 300 are translated to Calendar fields and scaled by addToField and getFieldValue.
 * The add* methods and the building of new date objects are delegated to DateTimeFields and
 * ValueFactory.
 */
package com.valsalia.datetime;

import com.valsalia.global.ValueFactory;
import com.valsalia.global.DateTimeFields;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils
{
  /**
   * Julian day number of the Unix epoch day: gregorianToJulianDay(1970, 1, 1, 1) returns exactly
   * this value.
   */
  public static final int UNIX_EPOCH_JULIAN_DAY = 2440588;
  /**
   * Shared mutable Calendar; every use holds its monitor, because Calendar is not thread-safe and
   * setTime followed by get must not be interleaved.
   */
  private static final Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

  private static final Calendar localCalendar = Calendar.getInstance();
  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, since that field runs from 1 for Sunday to 7 for
   * Saturday.
   */
  private static final String[] DAY_NAMES = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

  /**
   * Indexed directly by the zero-based Calendar.MONTH value.
   */
  private static final String[] MONTH_NAMES = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

  /**
   * Reads year, month (made 1-based), day and era in GMT, so the result is the Julian day of the
   * GMT calendar date and the time of day is ignored.
   */
  public static final long toJulianDay(Date date)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      return gregorianToJulianDay(gmtCalendar.get(1), gmtCalendar.get(2) + 1, gmtCalendar.get(5), gmtCalendar.get(0));
    }
  }

  // Era 0 is BC; such years are mapped to astronomical numbering before the conversion.
  private static long gregorianToJulianDay(int year, int month, int day, int era)
  {
    if (era == 0) year = 1 - year;

    // l1 is 1 for January and February and 0 otherwise, moving those months to the end of the
    // previous year so that the leap day falls last.
    long l1 = (14 - month) / 12;
    long l2 = year + 4800 - l1;
    // For year 1970, month 1, day 1: l1 = 1 and l2 = 6769, and 1 + 306 + 2470685 + 1692 - 67 + 16
    // - 32045 = 2440588.
    return day + (153L * (month + 12L * l1 - 3L) + 2L) / 5L + 365L * l2 + l2 / 4L - l2 / 100L + l2 / 400L - 32045L;
  }

  /**
   * Inverse of gregorianToJulianDay: l2 counts 400-year cycles, l3 counts 4-year cycles within
   * them, and l4 counts March-based months. For 2440588 the steps give l2 = 67, l3 = 69 and l4 =
   * 10, hence day 1, month 1, year 1970.
   */
  public static final java.sql.Date fromJulianDay(long julianDay) {
    long l1 = julianDay + 32044L;
    long l2 = (4L * l1 + 3L) / 146097L;
    l1 -= l2 * 146097L / 4L;
    long l3 = (4L * l1 + 3L) / 1461L;
    l1 -= 1461L * l3 / 4L;
    long l4 = (5L * l1 + 2L) / 153L;
    int i = (int)(l1 - (153L * l4 + 2L) / 5L + 1L);
    int j = (int)(l4 + 3L - 12L * (l4 / 10L));
    int k = (int)(100L * l2 + l3 - 4800L + l4 / 10L);

    synchronized (gmtCalendar) {
      // clear() resets all fields, so stale time and era values from an earlier call do not leak
      // into the new date.
      gmtCalendar.clear();
      // Negative astronomical years become BC years with the era set to BC; for example, -5
      // becomes year 6 BC.
      if (k < 0) {
        k = 1 - k;

        gmtCalendar.set(0, 0);
      }
      gmtCalendar.set(1, k);
      gmtCalendar.set(2, j - 1);
      gmtCalendar.set(5, i);
      return ValueFactory.newDate(DateTimeFields.getMillis(gmtCalendar));
    }
  }

  /**
   * Codes 308, 309 and 310 are handled here. 308 returns the milliseconds that
   * DateTimeFields.getMillis computes, 309 the English weekday name and 310 the month name. Any
   * other code goes to getCalendarField, which takes the gmtCalendar lock again; Java monitors are
   * reentrant, so this does not block.
   */
  public static final Object getDatePart(Date date, int field)
  {
    synchronized (gmtCalendar) {
      Object result;
      switch (field) {
      case 308:
        gmtCalendar.setTime(date);

        long millis = DateTimeFields.getMillis(gmtCalendar);
        result = ValueFactory.boxLong(millis);
        break;
      case 309:
        gmtCalendar.setTime(date);
        result = DAY_NAMES[gmtCalendar.get(7) - 1];
        break;
      case 310:
        gmtCalendar.setTime(date);
        result = MONTH_NAMES[gmtCalendar.get(2)];
        break;
      default:
        return getCalendarField(date, field);
      }

      return result;
    }
  }

  /**
   * The field code is first translated and scaled by getFieldValue, so extended codes such as 302
   * return derived values rather than raw Calendar fields.
   */
  public static final Integer getCalendarField(Date date, int field)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      return ValueFactory.boxInt(getFieldValue(gmtCalendar, field));
    }
  }

  /**
   * Uses the Gregorian rule from 1582 on and the plain every-fourth-year rule before that, so 1900
   * is not a leap year but 1500 is.
   */
  public static final boolean isLeapYear(int year) {
    if (year >= 1582) {
      return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
    }

    return year % 4 == 0;
  }

  /**
   * Combines two eight-element field arrays. Slots 0 to 6 are summed, or subtracted element by
   * element when add is false; slot 7 is OR-ed. DateTimeFields.fromFields then builds the result.
   */
  private static final Date addFields(boolean add, int[] fields1, int[] fields2)
  {
    int[] resultFields = new int[8];
    for (int i = 0; i < 7; i++) {
      if (add)
        resultFields[i] = (fields1[i] + fields2[i]);
      else resultFields[i] = (fields1[i] - fields2[i]);
    }
    resultFields[7] = (fields1[7] | fields2[7]);

    return DateTimeFields.fromFields(resultFields);
  }

  /**
   * Each add* wrapper only converts its operands, a Date through toFields and a String through
   * parseFields, and keeps the operand order that subtraction depends on.
   */
  public static final Date addDates(boolean add, Date date1, Date date2) throws SQLException {
    return addFields(add, DateTimeFields.toFields(date1), DateTimeFields.toFields(date2));
  }

  public static final Date addStrings(boolean add, String text1, String text2)
    throws SQLException
  {
    return addFields(add, DateTimeFields.parseFields(text1), DateTimeFields.parseFields(text2));
  }

  public static final Date addStringDate(boolean add, String text, Date date)
    throws SQLException
  {
    return addFields(add, DateTimeFields.parseFields(text), DateTimeFields.toFields(date));
  }

  public static final Date addDateString(boolean add, Date date, String text)
    throws SQLException
  {
    return addFields(add, DateTimeFields.toFields(date), DateTimeFields.parseFields(text));
  }

  public static final int getDayOfMonth(Date date)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      return gmtCalendar.get(5);
    }
  }

  /**
   * Calendar.MONTH is zero-based, so 1 is added to return 1 to 12.
   */
  public static final int getMonth(Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      return gmtCalendar.get(2) + 1;
    }
  }

  public static final int getYear(Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      return gmtCalendar.get(1);
    }
  }

  /**
   * Builds yyyyMMdd with the year zero-padded to four digits; year 45, month 3, day 7 gives
   * 00450307.
   */
  public static final String toCompactString(Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      int i = gmtCalendar.get(1);
      int j = gmtCalendar.get(2) + 1;
      int k = gmtCalendar.get(5);

      return "" + (i > 999 ? "" : i > 99 ? "0" : i > 9 ? "00" : "000") + "" + i + (j < 10 ? "0" : "") + "" + j + (k < 10 ? "0" : "") + "" + k;
    }
  }

  public static final String toShortDateString(Date date)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      int i = gmtCalendar.get(1);
      int j = gmtCalendar.get(2) + 1;
      int k = gmtCalendar.get(5);

      // Only the last two digits of the year are kept and then padded, so the epoch day prints as
      // 01/01/70.
      if (i > 99) i %= 100;

      return "" + (j < 10 ? "0" : "") + "" + j + "/" + (k < 10 ? "0" : "") + k + "/" + (i > 9 ? "" : "0") + "" + i;
    }
  }

  /**
   * Returns the 24-hour HH:mm:ss time of day in GMT.
   */
  public static final String toTimeString(Date date)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      int i = gmtCalendar.get(11);
      int j = gmtCalendar.get(12);
      int k = gmtCalendar.get(13);

      return "" + (i < 10 ? "0" : "") + "" + i + ":" + (j < 10 ? "0" : "") + "" + j + ":" + (k < 10 ? "0" : "") + k;
    }
  }

  /**
   * java.sql.Date values are printed at noon and Time values on a fixed base date before
   * formatting. Style 1 gives yyyyMMddHHmmss, style 2 a 12-hour time with AM or PM, and any other
   * style MM/dd/yy followed by that 12-hour time.
   */
  public static final String formatDate(Date date, int style)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      // The time is forced to 12:00:00.000, so a date-only value always prints with the same time
      // of day.
      if ((date instanceof java.sql.Date)) {
        gmtCalendar.set(11, 12);
        gmtCalendar.set(12, 0);
        gmtCalendar.set(13, 0);
        gmtCalendar.set(14, 0);
      }
      else if ((date instanceof Time)) {
        // Times are placed on the base date 1899-12-30.
        gmtCalendar.set(1, 1899);
        gmtCalendar.set(2, 11);
        gmtCalendar.set(5, 30);
      }
      int i = gmtCalendar.get(1);
      int j = gmtCalendar.get(2) + 1;
      int k = gmtCalendar.get(5);
      int m = gmtCalendar.get(11);
      int n = gmtCalendar.get(12);
      int i1 = gmtCalendar.get(13);

      if (style == 1) {
        return "" + (i > 999 ? "" : i > 99 ? "0" : i > 9 ? "00" : "000") + "" + i + (j < 10 ? "0" : "") + "" + j + (k < 10 ? "0" : "") + "" + k + (m < 10 ? "0" : "") + "" + m + (n < 10 ? "0" : "") + "" + n + (i1 < 10 ? "0" : "") + i1;
      }if (style == 2)
      {
        // Hours from 12 up get PM and lose 12, so hour 13 prints as 01 PM and noon prints as 00
        // PM.
        int i2 = m >= 12 ? 1 : 0;
        if (i2 != 0) m -= 12;
        return "" + (m < 10 ? "0" : "") + "" + m + ":" + (n < 10 ? "0" : "") + n + ":" + (i1 < 10 ? "0" : "") + i1 + " " + (i2 != 0 ? "PM" : "AM");
      }

      int i2 = m >= 12 ? 1 : 0;
      if (i2 != 0) m -= 12;

      if (i > 99) i %= 100;

      return "" + (j < 10 ? "0" : "") + "" + j + "/" + (k < 10 ? "0" : "") + k + "/" + (i > 9 ? "" : "0") + "" + i + " " + (m < 10 ? "0" : "") + m + ":" + (n < 10 ? "0" : "") + n + ":" + (i1 < 10 ? "0" : "") + i1 + " " + (i2 != 0 ? "PM" : "AM");
    }
  }

  /**
   * Keeps the same millisecond value; no fields are reset.
   */
  public static final java.sql.Date toSqlDate(Date date)
  {
    return ValueFactory.newDate(date.getTime());
  }

  public static final Timestamp toTimestamp(Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      // The time of day is set to noon GMT before the Timestamp is built, so the input's own time
      // is discarded.
      gmtCalendar.set(11, 12);
      gmtCalendar.set(12, 0);
      gmtCalendar.set(13, 0);
      gmtCalendar.set(14, 0);
      long millis = DateTimeFields.getMillis(gmtCalendar);
      return ValueFactory.newTimestamp(millis);
    }
  }

  /**
   * Date-part codes are the Calendar YEAR, MONTH, WEEK_OF_MONTH and DAY_OF_MONTH fields plus the
   * extended codes 302 to 305 and 307; 301 is not among them.
   */
  public static final boolean isDatePartField(int field)
  {
    return (field == 5) || (field == 4) || (field == 2) || (field == 1) || (field == 302) || (field == 303) || (field == 304) || (field == 305) || (field == 307);
  }

  public static final boolean isDatePartArray(int[] fields)
  {
    // An empty array passes, because the loop finds no failing code.
    for (int i = 0; i < fields.length; i++) {
      if (!isDatePartField(fields[i]))
        return false;
    }
    return true;
  }

  public static final boolean isTimePartField(int field) {
    // Time-part codes are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND plus the extended code 301.
    return (field == 11) || (field == 12) || (field == 13) || (field == 14) || (field == 301);
  }

  public static final boolean isTimePartArray(int[] fields)
  {
    for (int i = 0; i < fields.length; i++) {
      if (!isTimePartField(fields[i]))
        return false;
    }
    return true;
  }

  // Codes above 300 are extended units mapped onto Calendar fields (quarters, decades, centuries, ...).
  private static final void addToField(Calendar calendar, int field, int amount) {
    // Codes not in the switch go to Calendar.add unchanged. 301 divides the amount by 1000 with
    // truncation and adds milliseconds, so 2500 adds 2. 307 adds amount - 1 months. 302 adds
    // (amount - 1) * 3 months, so 2 adds 3. 303, 304 and 305 add 10, 100 and 1000 years per unit.
    int i = field;
    switch (field) {
    case 301:
      i = 14;
      amount /= 1000; break;
    case 307:
      i = 2;
      amount--; break;
    case 302:
      i = 2;
      amount = (amount - 1) * 3; break;
    case 303:
      i = 1;
      amount *= 10; break;
    case 304:
      i = 1;
      amount *= 100; break;
    case 305:
      i = 1;
      amount *= 1000; break;
    }

    calendar.add(i, amount);
  }

  private static final int getFieldValue(Calendar calendar, int field)
  {
    // The first switch picks the Calendar field to read and the second rescales it. 302 turns
    // zero-based month 4 into 4 / 3 + 1 = 2, and 307 adds 1 to the month. 303, 304 and 305 reduce
    // year 1970 to 197, 19 and 1, and 301 multiplies milliseconds by 1000.
    int i = field;
    switch (i) {
    case 301:
      i = 14; break;
    case 307:
      i = 2; break;
    case 302:
      i = 2; break;
    case 303:
    case 304:
    case 305:
      i = 1;
    }

    int j = calendar.get(i);

    switch (field) {
    case 301:
      j *= 1000; break;
    case 307:
      j++; break;
    case 302:
      j = j / 3 + 1; break;
    case 303:
      j /= 10; break;
    case 304:
      j /= 100; break;
    case 305:
      j /= 1000; break;
    }

    return j;
  }

  /**
   * The result is a java.sql.Date only when the input is one and the code is a date part;
   * everything else, Time inputs included, becomes a Timestamp.
   */
  public static final Date addToDate(int field, int amount, Date date)
  {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      addToField(gmtCalendar, field, amount);

      if (((date instanceof java.sql.Date)) && (isDatePartField(field)))
        return ValueFactory.newDate(DateTimeFields.getMillis(gmtCalendar));
      return ValueFactory.newTimestamp(DateTimeFields.getMillis(gmtCalendar));
    }
  }

  /**
   * fields and amounts are read in parallel, so amounts must be at least as long as fields. The
   * additions apply in array order, which matters when a month change clamps the day.
   */
  public static final Date addToDateFields(int[] fields, int[] amounts, Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);

      for (int i = 0; i < fields.length; i++) {
        addToField(gmtCalendar, fields[i], amounts[i]);
      }
      if (((date instanceof java.sql.Date)) && (isDatePartArray(fields)))
        return ValueFactory.newDate(DateTimeFields.getMillis(gmtCalendar));
      // A Time input keeps its type only when every code is a time part.
      if (((date instanceof Time)) && (isTimePartArray(fields)))
        return new Time(DateTimeFields.getMillis(gmtCalendar));
      return ValueFactory.newTimestamp(DateTimeFields.getMillis(gmtCalendar));
    }
  }

  /**
   * Subtracts scaled field values, not elapsed units. With YEAR, two dates one day apart across a
   * year boundary differ by 1, while dates eleven months apart within one year differ by 0.
   */
  public static final int diffFields(int field, Date date1, Date date2) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date1);
      int i = getFieldValue(gmtCalendar, field);
      gmtCalendar.setTime(date2);
      int j = getFieldValue(gmtCalendar, field);
      return i - j;
    }
  }

  public static final java.sql.Date lastDayOfMonth(java.sql.Date date) {
    synchronized (gmtCalendar) {
      gmtCalendar.setTime(date);
      // Moving to the next month first, then to its first day and back one day gives the right end
      // even from a 31st: the month add clamps the day, and setting day 1 afterwards removes that
      // effect.
      gmtCalendar.add(2, 1);
      gmtCalendar.set(5, 1);
      gmtCalendar.add(5, -1);
      return ValueFactory.newDate(DateTimeFields.getMillis(gmtCalendar));
    }
  }

  // Parses a yyyyMMdd string; an unparsable year falls back to 1900.
  public static final java.sql.Date parseCompactDate(String text)
  {
    // Any length other than 8 returns null before any parsing.
    if (text.length() != 8) {
      return null;
    }

    int i = 1900;
    try {
      i = Integer.valueOf(text.substring(0, 4).trim()).intValue();

      // Year 0 becomes 1900 and a negative year is raised by one, so -5 becomes -4.
      if (i <= 0) {
        if (i == 0)
          i = 1900;
        else
          i++;
      }
    } catch (NumberFormatException e) { i = 1900; }

    int j;
    int k;
    try
    {
      j = Integer.valueOf(text.substring(4, 6).trim()).intValue();

      // Month must be 1 to 12 and day 1 to 31; this method does not check the day against the
      // length of the month.
      if ((j <= 0) || (j > 12)) {
        return null;
      }

      k = Integer.valueOf(text.substring(6, 8).trim()).intValue();

      if ((k <= 0) || (k > 31))
        return null;
    }
    catch (NumberFormatException e) {
      return null;
    }

    return DateTimeFields.createDate(i, j, k);
  }

  /**
   * A null date yields eight bytes of value 32. Otherwise the result is the digits of (year * 100
   * + month) * 100 + day, so year 1970, month 1, day 1 gives the bytes of 19700101, encoded with
   * the platform default charset.
   */
  public static final byte[] toDateBytes(Date date) {
    byte[] bytes = new byte[8];

    if (date == null) {
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = 32;
      }
    }
    else
    {
      // A value that lies exactly on a GMT day boundary is read with the GMT calendar; any other
      // value is read in the default time zone.
      Calendar calendar = date.getTime() % 86400000L == 0L ? gmtCalendar : localCalendar;

      synchronized (calendar) {
        calendar.setTime(date);
        int i = calendar.get(1);

        // Years below 1000 get 1000 added so the number still has eight digits; year 45, month 3,
        // day 7 gives 10450307, and the leading digit is replaced below.
        bytes = Integer.toString(((i < 1000 ? i + 1000 : i) * 100 + (calendar.get(2) + 1)) * 100 + calendar.get(5)).getBytes();

        if (i < 1000)
        {
          // Years below 1000 are written with a leading '0' (AD) or '-' (BC).
          bytes[0] = ((byte)(calendar.get(0) == 1 ? 48 : 45));
        }
      }
    }

    return bytes;
  }
}
