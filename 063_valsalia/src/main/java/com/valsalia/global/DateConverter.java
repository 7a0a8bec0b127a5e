/*
 * Converts between text, int field arrays and java.util or java.sql date types, and hands out
 * clock readings. Strings go through parseFields into an eight-slot array (year, month, day, hour,
 * minute, second, milliseconds, flags), which toDate turns into a java.sql.Date, Time or Timestamp
 * depending on which flags are set; toFields goes the other way. The single-argument entry points
 * lock and clear one shared static Calendar, while the overloads taking a Calendar leave locking
 * to the caller. The clock methods share lastMillis and callCount under two separate locks.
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

public final class DateConverter {

	/**
	 * Calendar keeps mutable state, so every method that uses this shared instance must hold its
	 * monitor.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	private final static int YEAR_INDEX = 0;
	private final static int MONTH_INDEX = 1;
	private final static int DAY_INDEX = 2;
	private final static int HOUR_INDEX = 3;
	private final static int MINUTE_INDEX = 4;
	private final static int SECOND_INDEX = 5;
	/**
	 * Every method here treats this slot as milliseconds: parseFields divides nanoseconds by
	 * 1,000,000 and toDate sets Calendar.MILLISECOND from it.
	 */
	private final static int NANOS_INDEX = 6;

    /**
     * Public; this slot of a field array holds the HAS_DATE and HAS_TIME bits.
     */
    public final static int FLAGS_INDEX = 7;

	private final static int HAS_DATE = 0x01;
	private final static int HAS_TIME	 = 0x02;

	private static final String[] MONTH_NAMES = new String[] {"Jan", "Feb", "Mar", "Apr", "May",
		"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	/**
	 * Last clock reading; throttledMillis returns it unchanged when calls have piled up since the
	 * last read.
	 */
	private static long lastMillis = 0;

	private static Object millisLock = new Object();

	private static int callCount = 0;

	private static Object callLock = new Object();

	/**
	 * 将字符串解析为日期：首尾含字母时依次尝试本地化日期格式及 "EEE MMM dd HH:mm:ss zzz yyyy"，
	 * 均失败时按数字字段解析；为 null、空串或仅含分隔符时返回 null
	 * @param v String
	 * @exception SQLException
	 */
	public static final Date parseDate(String v)
			throws SQLException
	{
	    if (DateConverter.isSeparatorOnly(v))
	    	return null;

	    // A letter at either end sends the text first through the default-locale date formats,
	    // from FULL down to SHORT, and then through the fixed US pattern.
	    if (Character.isLetter(v.charAt(0)) || Character.isLetter(v.charAt(v.length() - 1))) {
	      try
	      {
	        return DateFormat.getDateInstance(DateFormat.FULL).parse(v);
	      }
	      catch (ParseException ex1)
	      {
	        try
	        {
			  return DateFormat.getDateInstance(DateFormat.LONG).parse(v);
	        }
	        catch (ParseException ex2)
	        {
		      try
		      {
				return DateFormat.getDateInstance(DateFormat.MEDIUM).parse(v);
		      }
		      catch (ParseException ex3)
		      {
			  	try
			  	{
				  return DateFormat.getDateInstance(DateFormat.SHORT).parse(v);
			  	}
			  	catch (ParseException ex4)
			  	{
			  		// This parse overload returns null instead of throwing, so a miss drops
			  		// through to the numeric parse below, which may throw SQLException.
			  		Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(v, new ParsePosition(0));
			  		if (date != null)
			  			return date;
			   	}

	   		}
	        }
	     }
	     }

	     return DateConverter.toDate(DateConverter.parseFields(v));
	}

  /**
   * True for null, for empty text, or for text made only of space, '-', '/', '.' and ':'; scanning
   * from the end, it returns false at the first digit or other character.
   */
  private static final boolean isSeparatorOnly(String stringValue)
  {
    if (stringValue != null)
    {
      for (int i = stringValue.length() - 1; i >= 0; i--)
      {
        char ch = stringValue.charAt(i);
        if ((ch >= '0') && (ch <= '9'))
        {
          return false;
        }
        else if ((ch != ' ') && (ch != '-') && (ch != '/') && (ch != '.') && (ch != ':'))
        {
          return false;
        }
      }
    }
    return true;
  }

	/**
	 * Locks and clears the shared calendar, then defers to the two-argument form.
	 */
	public static final java.sql.Date parseSqlDate(String v) throws SQLException
	{
		synchronized(calendar)
	 	{
			calendar.clear();
			return DateConverter.parseSqlDate(v, calendar);
	 	}
	}
	
	public static final java.sql.Date parseSqlDate(String v,Calendar calendar)
			throws SQLException
	{
		if (DateConverter.isSeparatorOnly(v))
	    	return null;

        Date date = toDate(parseFields(v), calendar);

        // The type toDate returns shows what the text held: a date alone already is a
        // java.sql.Date, and a date with a time is cut down to a sql date at the same instant.
        if(date instanceof java.sql.Date)
            return (java.sql.Date)date;
        else if(date instanceof Timestamp)
            return ObjectUtils.toSqlDate(date.getTime());
        else
            return parseSqlDate("1899-12-30 " + v); // 仅含时间时补上默认日期后重新解析
	}

    /**
     * Clears the shared calendar and sets only its millisecond field; the default lenient Calendar
     * carries overflow into larger fields, so 3,600,000 gives one hour past the cleared base time.
     */
    public static final Time timeOfMillis(int millis)
    		throws SQLException
 	{
		synchronized (calendar)
	   	{
			calendar.clear();
		  	calendar.set(Calendar.MILLISECOND, millis);
		  	long timeMillis = DateConverter.toMillis(calendar);
		  	return new Time(timeMillis);
		}
 	}
 	
 	public static final Time parseTime(String v) throws SQLException
 	{
	 	synchronized(calendar)
	 	{
			calendar.clear();
				
			return DateConverter.parseTime(v, calendar);
	 	}
	}
	
	public static final Time parseTime(String v,Calendar calendar)
			throws SQLException
	{
	   if (DateConverter.isSeparatorOnly(v))
	    	return null;

		Date date = toDate(parseFields(v), calendar);

        // Any other result keeps its instant, so a date-only input yields a Time at that day's
        // midnight in the calendar's zone.
        if(date instanceof Time)
	 		return (Time)date;
	 	else
	 		return new Time(date.getTime());
	}
 	
 	public static final Timestamp parseTimestamp(String v) throws SQLException
	{
		synchronized(calendar)
	 	{
			calendar.clear();
			
			return DateConverter.parseTimestamp(v, calendar);
	 	}
	}
	
	public static final Timestamp parseTimestamp(String v,Calendar calendar)
			throws SQLException
	{
     	if (DateConverter.isSeparatorOnly(v))
	    	return null;

	    Date date = toDate(parseFields(v), calendar);

        // A date alone becomes a Timestamp at the same instant, that day's midnight.
        if(date instanceof Timestamp)
	 		return (Timestamp)date;
	 	else if(date instanceof java.sql.Date)
	 		return ObjectUtils.toTimestamp(date.getTime());
	 	else
	 		return parseTimestamp("1899-12-30 " + v); // 仅含时间时补上默认日期后重新解析
	}

	/**
	 * Reads numbers left to right into the slot named by current, and separators decide where the
	 * next number goes: '-' or '/' just advance, a space jumps to the day slot, a colon to the
	 * hour slot and a dot to the second slot. A leading sign, three-letter English month names and
	 * a fraction are also handled. Any character that does not fit stops the loop early, which
	 * ends in an SQLException. Afterwards the date slots are reordered into year, month, day.
	 */
	public final static int[] parseFields(String str)
			throws SQLException
	{
		char[] chars = str.toCharArray();

		int[] fields = new int[8];
		int current = 0;
		// Stays 0 until the first sign or digit; -1 negates the first seven slots at the end.
		int sign = 0;
		// Position of the dot before a fraction, used to scale the trailing digits.
		int nanoAt = -1;
		// Slot where a month name was stored, or -1.
		int month = -1;
		// Digits of the number being read; -1 when none is pending.
		int value = -1;

		// The text counts as carrying a date unless a colon arrives before any number has been
		// stored.
		fields[FLAGS_INDEX] = HAS_DATE;

		int i;
		for (i = 0; i < chars.length; i++)
		{
			char ch = chars[i];
			if (ch >= '0' && ch <= '9')
				value = value < 0 ? (ch - '0') : (value * 10 + (ch - '0'));
			else if (value < 0)
			{
				if (sign == 0)
				{
					if (ch == '-')
						sign = -1;
					else if (ch == '+')
						sign = 1;
					else if (ch != ' ')
						break;
				}
				else if (month >= 0 || (current != YEAR_INDEX && current != MONTH_INDEX) || i + 2 >= chars.length)
					break;
				else
				{
					// A month name is accepted only after a sign or digit has been seen, while in
					// the year or month slot, with at least two characters after this one, and
					// only when exactly three letters match an English abbreviation, ignoring
					// case.
					int j = 1;
					while (i + j < chars.length && Character.isLetter(chars[i + j]))
						j++;
					if (j == 3)
					{
						String ms = new String(chars, i, j);
						for (int m = 0; m < MONTH_NAMES.length; m++)
						{
							if (MONTH_NAMES[m].equalsIgnoreCase(ms))
							{
								fields[current] = m + 1;
								month = current;
								current++;
								// Skips the name; the loop's own increment then also skips the
								// character after it.
								i += j;
								break;
							}
						}
					}
					if (month < 0)
						break;
				}
			}
			else
			{
				if (sign == 0)
					sign = 1;

				if (ch == ' ')
				{
					// A space is valid only after one or two numbers; after one, that number moves
					// to the month slot so the next number becomes the day.
					if (current > DAY_INDEX || current == 0)
						break;

					if (current == MONTH_INDEX)
					{
						fields[MONTH_INDEX] = fields[0];
						fields[0] = 0;
					}

					current = DAY_INDEX;
				}
				else if (ch == ':')
				{
					if (current > MINUTE_INDEX)
						break;

					// A colon before the time part shifts the numbers already read toward the day
					// end, or drops the date flag if none were read, and reading restarts at the
					// hour slot.
					if (current < HOUR_INDEX)
					{
						if (current == MONTH_INDEX)
							fields[DAY_INDEX] = fields[0];
						else if (current == DAY_INDEX)
						{
							fields[DAY_INDEX] = fields[MONTH_INDEX];
							fields[MONTH_INDEX] = fields[0];
						}
						else if (current == 0)
							fields[FLAGS_INDEX] = 0;

						fields[0] = 0;

						current = HOUR_INDEX;
					}

					fields[FLAGS_INDEX] |= HAS_TIME;
				}
				else if (ch == '.')
				{
					// A dot is valid right after the seconds or as the first separator; either way
					// the number before it becomes seconds and the rest is read as a fraction.
					if (current > SECOND_INDEX || !(current == SECOND_INDEX || current <= 0))
						break;

					current = SECOND_INDEX;
					nanoAt = i;
					fields[FLAGS_INDEX] |= HAS_TIME;
				}

				// At most six numbers; anything after the seconds must be a fraction.
				if (current >= 6)
					break;

				fields[current++] = value;
				value = -1;
			}
		}


		// An early stop means the text did not fit. Otherwise a pending trailing number becomes
		// the fraction when a dot was seen, or fills the current slot only where that completes a
		// value; a trailing number after exactly one stored number (current 1) is rejected.
		if (i < chars.length)
			fields = null;
		else if (value > 0)
		{
			// The fraction is padded to nine digits and reduced to milliseconds, rounding on the
			// fourth digit: .1234 becomes 123400000 nanoseconds and then 123, while .1235 becomes
			// 124.
			if (nanoAt > 0)
			{
				for (i = chars.length - nanoAt - 1; i < 9; i++)
					value *= 10;

				fields[NANOS_INDEX] = value / 1000000;

				if (chars.length - nanoAt > 4 && chars[nanoAt + 4] > '4')
					fields[NANOS_INDEX]++;
			}
			else if (current == 0 || current == DAY_INDEX || current == HOUR_INDEX || current == MINUTE_INDEX || current == SECOND_INDEX)
				fields[current] = value;
			else
				fields = null;
		}

		if (fields == null)
			throw SQLState.SQLException("Correct date format: 'yyyy-mm-dd', 'hh:mm:ss' and `yyyy-mm-dd hh:mm:ss.f...', but you have used '"
							+ str + "'!", 139264);

		if ((fields[FLAGS_INDEX] & HAS_DATE) != 0)
		{
			// A month name read first (Mon dd yyyy) or second (dd Mon yyyy) is rotated so that the
			// year lands in slot 0.
			if (month >= 0)
			{
				if (month == 0)
				{
					int z = fields[DAY_INDEX];
					fields[DAY_INDEX] = fields[MONTH_INDEX];
					fields[MONTH_INDEX] = fields[0];
					fields[0] = z;
				}
				else if (month == 1)
				{
					int z = fields[DAY_INDEX];
					fields[DAY_INDEX] = fields[0];
					fields[0] = z;
				}
			}

			if (chars.length == 8 && chars[2] == '/' && chars[5] == '/') // mm/dd/yy
			{
				int z = fields[DAY_INDEX];
				fields[DAY_INDEX] = fields[MONTH_INDEX];
				fields[MONTH_INDEX] = fields[0];
				fields[0] = z;
			}

			// A day slot outside 1..31 with a first number in 1..31 means the year came last, and
			// the year moves to slot 0. The first number becomes the day when it is above 12, so
			// 25/3/Y gives day 25 and month 3; otherwise it becomes the month, so 3/4/Y gives
			// month 3 and day 4.
			if ((fields[DAY_INDEX] <= 0 || fields[DAY_INDEX] > 31) && fields[0] > 0 && fields[0] < 32)
			{
				int z = fields[0];
				fields[0] = fields[DAY_INDEX];
				if (z > 12)
					fields[DAY_INDEX] = z;
				else
				{
					fields[DAY_INDEX] = fields[MONTH_INDEX];
					fields[MONTH_INDEX] = z;
				}
			}

			// Text of at most eight characters with a year of 0..99 gets a century: 29 becomes
			// 2029, 30 becomes 1930.
			if (chars.length <= 8
					&& (fields[0] >= 0 && fields[0] >= 0 && fields[0] <= 99))
			{
				if (fields[0] <= 29)
					fields[0] += 2000;
				else
					fields[0] += 1900;
			}
		}

		if (sign < 0)
		{
			for (i = 0; i < 7; i++)
				fields[i] = -fields[i];
		}

		return fields;
	}

	/**
	 * 按给定日历将日期拆分为字段数组
	 * @param date Date
	 * @param calendar Calendar
	 * @return int[]
	 */
	private static final int[] toFields(Date date, Calendar calendar)
	{
		int[] fields = new int[8]; 
		calendar.setTime(date);

		// A Time carries no date fields and a java.sql.Date carries no time fields, so each branch
		// sets only the flag it fills; the last field slot receives milliseconds.
		if (!(date instanceof Time))
		{
			fields[YEAR_INDEX] = calendar.get(Calendar.YEAR);
			fields[MONTH_INDEX] = calendar.get(Calendar.MONTH) + 1;
			fields[DAY_INDEX] = calendar.get(Calendar.DATE);

			fields[FLAGS_INDEX] |= HAS_DATE;
		}

		if (!(date instanceof java.sql.Date))
		{
			fields[HOUR_INDEX] = calendar.get(Calendar.HOUR_OF_DAY);
			fields[MINUTE_INDEX] = calendar.get(Calendar.MINUTE);
			fields[SECOND_INDEX] = calendar.get(Calendar.SECOND);
			fields[NANOS_INDEX] = calendar.get(Calendar.MILLISECOND);

			fields[FLAGS_INDEX] |= HAS_TIME;

		}

		return fields;
	}

	public static final int[] toFields(Date date)
	{
		synchronized(calendar)
		{
			return toFields(date, calendar);
		}	
	}

	public static final Date toDate(int[] fields)
	{
		synchronized (calendar)
   		{
	  		return DateConverter.toDate(fields, calendar);
	  	}
	}

	/**
	 * 按给定日历将字段数组组装为 java.sql.Date、Time 或 Timestamp
	 * @param fields int[]
	 * @param calendar Calendar
	 * @return Date
	 */
	private static final Date toDate(int[] fields, Calendar calendar)
	{
   		// Clearing first makes any field left unset keep the calendar's base value.
   		calendar.clear();

		if ((fields[FLAGS_INDEX] & HAS_DATE) != 0)
		{
			calendar.set(Calendar.YEAR, fields[YEAR_INDEX]);
			calendar.set(Calendar.MONTH, fields[MONTH_INDEX] - 1);
			calendar.set(Calendar.DAY_OF_MONTH, fields[DAY_INDEX]);
		}

		if ((fields[FLAGS_INDEX] & HAS_TIME) != 0)
		{
			calendar.set(Calendar.HOUR_OF_DAY, fields[HOUR_INDEX]);
			calendar.set(Calendar.MINUTE, fields[MINUTE_INDEX]);
			calendar.set(Calendar.SECOND, fields[SECOND_INDEX]);
			calendar.set(Calendar.MILLISECOND, fields[NANOS_INDEX]);
		}

		long millis = DateConverter.toMillis(calendar);

		// The flags choose the type: no time flag gives java.sql.Date, time without date gives
		// Time, and both give Timestamp.
		if ((fields[FLAGS_INDEX] & HAS_TIME) == 0)
			return ObjectUtils.toSqlDate(millis);
		else if ((fields[FLAGS_INDEX] & HAS_DATE) == 0)
			return new Time(millis);
		else
			return ObjectUtils.toTimestamp(millis);
	}

	public static final long toMillis(Calendar calendar)
	{
		return calendar.getTime().getTime();
	}

	/** The same instant for a date the callers hold without a calendar (the B-tree's date keys). */
	public static final long toMillis(Date date)
	{
		return date.getTime();
	}

	/**
	 * Reads the clock into lastMillis and resets callCount, holding callLock and then millisLock.
	 */
	public static final long currentMillis()
	{
		synchronized(callLock)
	 	{
	 		synchronized(millisLock)
   			{
				DateConverter.lastMillis = System.currentTimeMillis();
   			}
			callCount = 0;
			return lastMillis;
	 	}
	}

	/**
	 * 在多线程并发访问时可防止频繁地访问操作系统
	 * @param maxCallCount int
	 * @return long
	 */
	public static final long throttledMillis(int maxCallCount)
	{
		// Each clock read resets callCount to zero, so with a single caller the count never passes
		// 1 and the clock is read every time. The cached lastMillis is returned only when more
		// than maxCallCount calls have raised the count since the last read. Zero or a negative
		// value always reads the clock.
		if (maxCallCount <= 0)
			return DateConverter.currentMillis();

		synchronized(callLock)
	 	{
	 		callCount++;
	 	}
	 	
		if (maxCallCount >= callCount)
			return DateConverter.currentMillis();
		else
			return lastMillis;
	}

	public static final java.sql.Date currentSqlDate()
	{
		return ObjectUtils.toSqlDate(DateConverter.currentMillis());
	}

	public static final Time currentTime()
	{
		return new Time(DateConverter.currentMillis());
	}

	public static final Timestamp currentTimestamp()
	{
		return ObjectUtils.toTimestamp(DateConverter.currentMillis());
	}
}
