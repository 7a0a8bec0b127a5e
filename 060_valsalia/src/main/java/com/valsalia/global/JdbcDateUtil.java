/*
 * Converts between date/time strings, Calendar fields and JDBC `Date`, `Time` and `Timestamp`
 * values, and caches the wall-clock reading. The string parsers first turn empty or mask-only
 * input into null. They then call `parseDateParts(...)`, which yields an eight-slot int array:
 * year, month, day, hour, minute, second, milliseconds, and a flag mask. `fromDatePartsWith(...)`
 * picks the result type from that mask. Most helpers share one static Calendar and lock it, or a
 * caller-supplied Calendar, for the span of each set-and-read sequence, because Calendar holds
 * mutable state.
 */
package com.valsalia.global;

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

/**
 * 日期、时间和时间戳转换类。
 */
public final class JdbcDateUtil
{
	/**
	 * The time zone, its daylight-saving flag and its raw offset in milliseconds are read once,
	 * when the class loads, from this shared Calendar.
	 */
	private static final Calendar defaultCalendar = Calendar.getInstance();
	private static TimeZone timeZone = getCalendar().getTimeZone();
	private static boolean usesDaylightTime = timeZone.useDaylightTime();
	private static int rawOffset = timeZone.getRawOffset();
	/**
	 * These are indexes into the parts array. Despite its name, slot `NANOS` holds milliseconds,
	 * both after fraction scaling and in `toDateParts(...)`.
	 */
	private static final int YEAR = 0,
	MONTH = 1,
	DAY = 2,
	HOUR = 3,
	MINUTE = 4,
	SECOND = 5,
	NANOS = 6;
	public static final int FLAGS = 7;
	private static final int DATE_FLAG = 1, TIME_FLAG = 2;
	private static final String[] monthNames =
	{
		"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
		"Nov", "Dec"
	};
	/**
	 * `lastMillis` caches the last clock reading. `tickCount` counts `tickMillis(...)` calls since
	 * that reading.
	 */
	private static long lastMillis = 0;
	private static Object millisLock = new Object();
	private static int tickCount = 0;
	private static Object tickLock = new Object();

	/**
	 * 得到当前的日历对象。
	 *
	 * @return 日历
	 */
	public static final Calendar getCalendar()
	{
		return defaultCalendar;
	}

	/**
	 * 转换为本地时间（包括夏令时）。
	 *
	 * @param millis 要转换的时间
	 *
	 * @return 转换后的时间
	 */
	public static final long toLocalMillis(long millis)
	{
		// Removes the raw offset, then removes one more hour if daylight time applied an hour
		// before the adjusted instant. For example, with a raw offset of 3600000, input 7200000
		// becomes 3600000 before the daylight check.
		millis -= rawOffset;
		if (usesDaylightTime &&
			timeZone.inDaylightTime(new Date(millis - 3600000)))
		{
			millis -= 3600000;
		}
		return millis;
	}

	/**
	 * 得到加上时区偏移（包括夏令时）后的毫秒数。
	 *
	 * @param date 要转换的日期
	 *
	 * @return 转换后的时间
	 */
	public static final long toOffsetMillis(java.util.Date date)
	{
		// A null date yields 0. Otherwise the raw offset is added, plus 3600000 when the date
		// falls in daylight time.
		long millis = 0;
		if (date != null)
		{
			millis = date.getTime() + rawOffset;
			if (usesDaylightTime && timeZone.inDaylightTime(date))
			{
				millis += 3600000;
			}
		}
		return millis;
	}

	/**
	 * 分析日期字符串。
	 *
	 * @param dateStr 要分析的日期字符串
	 *
	 * @return 日期
	 *
	 * @throws SQLException When String is illegal
	 */
	public static final java.util.Date parseDate(String dateStr) throws
		SQLException
	{
		// Null, blank and mask-only strings return null, so any string past this point is
		// non-empty and `charAt(0)` is in range.
		if (isEmptyDatePlaceholder(dateStr)) { return null; }
		else
		{
			try
			{
				return fromDateParts(parseDateParts(dateStr));
			}
			catch(SQLException e)
			{
				// The locale text formats are tried only when the string starts or ends with a
				// letter. If every attempt fails, the original `SQLException` from the numeric
				// parser is rethrown.
				if (Character.isLetter(dateStr.charAt(0)) ||
					Character.
					isLetter(dateStr.charAt(dateStr.length() - 1)))
				{
					try
					{
						return DateFormat.getDateInstance(DateFormat.FULL).
							parse(dateStr);
					} catch (ParseException e1)
					{
						try
						{
							return DateFormat.getDateInstance(DateFormat.LONG).
								parse(dateStr);
						} catch (ParseException e2)
						{
							try
							{
								return DateFormat.getDateInstance(DateFormat.MEDIUM).
									parse(dateStr);
							} catch (ParseException e3)
							{
								try
								{
									return DateFormat.getDateInstance(DateFormat.
										SHORT).parse(dateStr);
								} catch (ParseException e4)
								{
									// This pattern is the form produced by
									// `java.util.Date.toString()`. The `ParsePosition` overload
									// returns null on failure instead of throwing, so the code
									// falls through to the rethrow.
									java.util.Date date = (new SimpleDateFormat(
										"EEE MMM dd HH:mm:ss zzz yyyy",
										Locale.US)).
										parse(dateStr, new ParsePosition(0));
									if (date != null) { return date; }
								}
							}
						}
					}
				}
				throw e;
			}
		}
	}

	/**
	 * Returns true for null, for strings of at most four characters that trim to empty, and for
	 * longer strings made only of spaces, `*` and the separators `- / . :`. For example,
	 * "****-**-** **:**:**" is true.
	 */
	private static final boolean isEmptyDatePlaceholder(String dateStr)
	{
		if (dateStr != null)
		{
			if (dateStr.length() > 4)
			{
				StringBuffer sb = new StringBuffer();
				char lc = 0;
				for (int i = dateStr.length() - 1; i >= 0; i--)
				{
					char c = dateStr.charAt(i);
					if (c == ' ' || c == '*') { }
					else if (c == '-' || c == '/' || c == '.' || c == ':')
					{
						// `lc` is updated for spaces and stars as well, so only two separators
						// with nothing between them reject.
						if (lc == '-' || lc == '/' || lc == '.' || lc == ':')
						{
							return false;
						}
						sb.append(c);
					}
					else { return false; }
					lc = c;
				}
				// Separators are collected right to left. None at all means the string is spaces
				// and stars only. A pair must be identical. Three to five must not alternate, so a
				// separator may not equal the one two places later.
				if (sb.length() == 0) { }
				else if (sb.length() > 5 || sb.length() < 2) { return false; }
				else if (sb.length() == 2)
				{
					return sb.charAt(0) == sb.charAt(1);
				}
				else
				{
					for (int i = 0; i < sb.length() - 2; i++)
					{
						if (sb.charAt(i) == sb.charAt(i + 2)) { return false; }
					}
				}
			}
			else if (dateStr.trim().length() > 0) { return false; }
		}
		return true;
	}

	/**
	 * 分析日期字符串到SQL的日期对象。
	 *
	 * @param dateStr 要分析的日期字符串
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return SQL日期
	 */
	public static final Date parseSqlDate(String dateStr,
										  Calendar localTimes) throws
		SQLException
	{
		if (isEmptyDatePlaceholder(dateStr))
		{
			return null;
		}
		else
		{
			// A time-only string is retried with a fixed date prefix, so it parses as a timestamp
			// and is reduced to a date.
			Object obj = fromDatePartsWith(parseDateParts(dateStr),
										   localTimes);
			if (obj instanceof Date)
			{
				return (Date) obj;
			}
			else if (obj instanceof Timestamp)
			{
				return ValueConverter.toDate(((java.util.Date)obj).getTime());
			}
			else
			{
				return parseSqlDate("1899-12-30 " + dateStr, localTimes);
			}
		}
	}

	/**
	 * 得到SQL日期。
	 *
	 * @param date 日期
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return SQL日期
	 */
	public static final Date toSqlDate(java.util.Date date,
									   Calendar localTimes)
	{
		if (date == null)
		{
			return null;
		}
		else
		{
			if (localTimes == null)
			{
				localTimes = getCalendar();
			}
			// The Calendar is locked so no other thread changes its fields between `setTime(...)`
			// and the read-back. Zeroing the time fields gives midnight in that Calendar's zone.
			synchronized (localTimes)
			{
				localTimes.setTime(date);
				localTimes.set(Calendar.HOUR_OF_DAY, 0);
				localTimes.set(Calendar.MINUTE, 0);
				localTimes.set(Calendar.SECOND, 0);
				localTimes.set(Calendar.MILLISECOND, 0);
				return ValueConverter.toDate(calendarMillis(localTimes));
			}
		}
	}

	/**
	 * 用年月日创建日期对象，注意：它直接使用本地时间。
	 *
	 * @param year 年
	 * @param month 月（从1开始）
	 * @param day 日
	 *
	 * @return 日期
	 */
	public static final Date makeDate(int year, int month, int day)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			cal.clear();
			// Calendar months are 0-based. The earlier `clear()` keeps milliseconds from a
			// previous use out of the result.
			cal.set(year, month - 1, day, 0, 0, 0);
			return ValueConverter.toDate(calendarMillis(cal));
		}
	}

	/**
	 * 得到时间。
	 *
	 * @param date 日期
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return 要得到的时间
	 */
	public static final Time toSqlTime(java.util.Date date,
									   Calendar localTimes)
	{
		if (date == null)
		{
			return null;
		}
		else
		{
			if (localTimes == null)
			{
				localTimes = getCalendar();
			}
			synchronized (localTimes)
			{
				localTimes.setTime(date);
				// Keeps the hour, minute and second but moves the date to 1970-01-01, the day JDBC
				// `Time` values use.
				localTimes.set(Calendar.YEAR, 1970);
				localTimes.set(Calendar.MONTH, 0);
				localTimes.set(Calendar.DATE, 1);
				localTimes.set(Calendar.MILLISECOND, 0);
				return new Time(calendarMillis(localTimes));
			}
		}
	}

	/**
	 * 用时分秒创建时间对象。
	 * 注意：它直接使用本地时间。
	 *
	 * @param hour 小时
	 * @param minute 分钟
	 * @param sec 秒
	 *
	 * @return 时间
	 */
	public static final Time makeTime(int hour, int minute, int sec)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			// After `clear()`, the date fields fall back to the 1970-01-01 epoch date in the
			// Calendar's zone.
			cal.clear();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, sec);
			return new Time(calendarMillis(cal));
		}
	}

	/**
	 * 得到一天中开始后的毫秒所代表的时间(00:00:00.xxx)。
	 *
	 * @param millis 毫秒数
	 *
	 * @return 时间对象
	 */
	public final static Time timeFromMillis(int millis) throws SQLException
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			cal.clear();
			// A lenient Calendar carries milliseconds over into the higher fields, so 3723000
			// gives 01:02:03.
			cal.set(Calendar.MILLISECOND, millis);
			long time = calendarMillis(cal);
			return new Time(time);
		}
	}

	/**
	 * 分析时间字符串。
	 *
	 * @param timeStr 时间字符串
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return 时间
	 *
	 * @throws SQLException 要转换的字符串不是标准的时间
	 */
	public static final Time parseTime(String timeStr,
									   Calendar localTimes) throws
		SQLException
	{
		if (isEmptyDatePlaceholder(timeStr)) { return null; }
		else
		{
			Object obj = fromDatePartsWith(parseDateParts(timeStr),
										   localTimes);
			if (obj instanceof Time)
			{
				return (Time) obj;
			}
			else
			{
				// A date or timestamp result is wrapped as-is, so the date part stays in the
				// `Time`'s millis.
				return new Time(((java.util.Date)obj).getTime());
			}
		}
	}

	/**
	 * 得到时间戳。
	 *
	 * @param date 时刻
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return 时间戳
	 */
	public static final Timestamp toTimestamp(java.util.Date date,
											  Calendar localTimes)
	{
		if (date == null)
		{
			return null;
		}
		else
		{
			if (localTimes == null)
			{
				localTimes = getCalendar();
			}
			synchronized (localTimes)
			{
				localTimes.setTime(date);
				return ValueConverter.toTimestamp(calendarMillis(localTimes));
			}
		}
	}

	/**
	 * 分析时间戳字符串。
	 *
	 * @param stamp 时间戳字符串
	 * @param localTimes 要使用的日历，null表示默认日历
	 *
	 * @return 时间戳
	 *
	 * @throws SQLException 要转换的字符串不是标准的时间戳
	 */
	public static final Timestamp parseTimestamp(String stamp,
												 Calendar localTimes) throws
		SQLException
	{
		if (isEmptyDatePlaceholder(stamp)) { return null; }
		else
		{
			Object obj = fromDatePartsWith(parseDateParts(stamp),
										   localTimes);
			if (obj instanceof Timestamp) { return (Timestamp) obj; }
			else if (obj instanceof Date)
			{
				return ValueConverter.toTimestamp(((Date) obj).getTime());
			}
			else
			{
				// This is the same time-only fallback as in `parseSqlDate(...)`.
				return parseTimestamp("1899-12-30 " + stamp, localTimes);
			}
		}
	}

	/**
	 * 分析日期字符串。
	 *
	 * @param dateStr 要分析的日期字符串
	 *
	 * @return 日期
	 */
	public static final int[] parseDateParts(String dateStr)
		throws SQLException
	{
		char[] chars = dateStr.toCharArray();
		int[] parts = new int[FLAGS + 1];
		// `value` of -1 means no digits are pending. `piece` is the next slot to fill. `sign`
		// stays 0 until the first separator or sign. `lastP` marks the fraction separator.
		// `monthPos` is the slot of a three-letter month name. `count` counts stored parts.
		int sign = 0, lastP = -1, value = -1, piece = 0, cP, count = 0;
		int monthPos = -1;
		// Input counts as a date until a time separator changes the mask.
		parts[FLAGS] = DATE_FLAG;
		for (cP = 0; cP < chars.length; cP++)
		{
			if (chars[cP] >= '0' && chars[cP] <= '9')
			{
				if (value < 0) { value = (int)chars[cP] - '0'; }
				else
				{
					value = (value * 10) + ((int)chars[cP] - '0');
				}
			}
			else if (value < 0)
			{
				// Before any number, only a sign or spaces may appear. Later, a letter run is
				// accepted only as a month name in the first or second slot.
				if (sign == 0)
				{
					if (chars[cP] == '-') { sign = -1; }
					else if (chars[cP] == '+') { sign = 1; }
					else if (chars[cP] != ' ') { break; }
				}
				else
				{
					if (monthPos >= 0 || (piece != 0 && piece != 1) ||
						cP + 2 >= chars.length)
					{
						break;
					}
					int nameLen = 1;
					while (cP + nameLen < chars.length &&
						   Character.isLetter(chars[cP + nameLen]))
					{
						nameLen++;
					}
					if (nameLen == 3)
					{
						String monthName = new String(chars, cP, nameLen);
						for (int i = 0; i < monthNames.length; i++)
						{
							if (monthNames[i].equalsIgnoreCase(monthName))
							{
								// For "05-Jan-2020" the name fills slot 1 with 1. The skip past
								// the name plus the loop increment also consumes the following
								// "-".
								monthPos = piece;
								parts[monthPos] = i + 1;
								piece++;
								// skip the month name and the separator after it
								cP += nameLen;
								count++;
								break;
							}
						}
					}
					if (monthPos < 0) { break; }
				}
			}
			else
			{
				if (sign == 0) { sign = 1; }
				if (chars[cP] == ' ')
				{
					// After hour and minute, a space is accepted only before a trailing "A", "P",
					// "AM" or "PM". "P" adds 12 to the hour.
					if (piece > 3)
					{
						if (cP + 1 > chars.length - 1 ||
							(chars[cP + 1] != 'A' && chars[cP + 1] != 'P') ||
							(cP + 2 != chars.length &&
							 (cP + 2 >= chars.length || chars[cP + 2] != 'M')))
						{
							break;
						}
						if (chars[cP + 1] == 'P') { parts[HOUR] += 12; }
						cP++;
						if (cP + 1 < chars.length) { if (chars[cP + 1] == 'M') { cP++; } }
						parts[FLAGS] |= TIME_FLAG;
					}
					else if (piece > 2 || piece == 0) { break; }
					else if (piece == 1)
					{
						// A single number followed by a space moves into the month slot.
						parts[1] = parts[0];
						parts[0] = 0;
						count++;
					}
					piece = 2;
				}
				else if (chars[cP] == ':')
				{
					if (piece > 4) { break; }
					// A colon before three date fields means the numbers read so far shift toward
					// the day slot and the pending number becomes the hour. If nothing was read,
					// the date flag is cleared and the result is time-only.
					if (piece < 3)
					{
						if (piece == 1) { parts[2] = parts[0]; }
						else if (piece == 2)
						{
							parts[2] = parts[1];
							parts[1] = parts[0];
						}
						else if (piece == 0)
						{
							parts[FLAGS] = 0;
						}
						parts[0] = 0;
						count++;
						piece = 3;
					}
					parts[FLAGS] |= TIME_FLAG;
				}
				else if (chars[cP] == '.' || chars[cP] == ',')
				{
					// A dot or comma is allowed only first or after the seconds. It turns the
					// pending number into seconds and remembers where the fraction starts.
					if (piece > SECOND || piece != SECOND && piece > 0) { break; }
					piece = SECOND;
					parts[FLAGS] |= TIME_FLAG;
					lastP = cP;
				}
				else if (chars[cP] == 'A' || chars[cP] == 'P')
				{
					if (piece < MINUTE) { break; }
					if (chars[cP] == 'P') { parts[HOUR] += 12; }
					if (cP + 1 <= chars.length - 1 && chars[cP + 1] == 'M')
					{
						cP++;
					}
					parts[FLAGS] |= TIME_FLAG;
				}
				// Every separator stores the pending number in the next slot. A seventh number
				// makes the input invalid.
				if (piece < NANOS)
				{
					parts[piece++] = value;
					count++;
					value = -1;
				}
				else { break; }
			}
		}
		// A break left characters unread, which marks the input invalid.
		if (cP < chars.length) { parts = null; }
		else if (value > 0)
		{
			// The fraction is padded to nine digits and then divided down to milliseconds. ".5"
			// gives 500000000, which becomes 500. For ".1235" the fourth digit, 5, rounds 123 up
			// to 124.
			if (lastP > 0)
			{
				int frac = chars.length - lastP - 1;
				for (; frac < 9; frac++)
				{
					value *= 10;
				}
				parts[FLAGS - 1] = value / 1000000;
				if (chars.length - lastP > 4 && chars[lastP + 4] > '4')
				{
					// Round up
					parts[FLAGS - 1]++;
				}
			}
			else if (piece == 0 || piece == 2 || piece == 3 || piece == 4 || piece == 5)
			{
				// A trailing number of 0 is not stored, but its slot already holds 0. A trailing
				// number after only one stored part, as in "2020-5", makes the input invalid.
				parts[piece++] = value;
				count++;
			}
			else { parts = null; }
		}
		// At least two stored parts are required, so "2020" alone is rejected.
		if (count < 2) { parts = null; }
		if (parts != null)
		{
			// Among the date slots, at most one may exceed 31 (the year) and at most two may
			// exceed 12. Among the time slots, none may exceed 60 and at most two may exceed 24.
			if ((parts[FLAGS] & DATE_FLAG) != 0)
			{
				int overDay = 0, overMonth = 0;
				for (int i = 0; i <= 2; i++)
				{
					if (parts[i] > 31)
					{
						overDay++;
						overMonth++;
					}
					else if (parts[i] > 12) { overMonth++; }
				}
				if (overDay > 1 || overMonth > 2) { parts = null; }
			}
			if (parts != null && (parts[FLAGS] & TIME_FLAG) != 0)
			{
				int overMinute = 0, overHour = 0;
				for (int i = 3; i <= 5; i++)
				{
					if (parts[i] > 60)
					{
						overMinute++;
						overHour++;
					}
					else if (parts[i] > 24) { overHour++; }
				}
				if (overMinute > 0 || overHour > 2) { parts = null; }
			}
		}
		if (parts == null)
		{
			throw SQLState.SQLException(
				"Correct date format: 'yyyy-mm-dd', 'hh:mm:ss' and `yyyy-mm-dd hh:mm:ss.f...', " +
				"but you have used '" +
				dateStr + "'!", 139264);
		}
		else
		{
			if ((parts[FLAGS] & DATE_FLAG) != 0)
			{
				// A month name is rotated into place: month-day-year becomes year-month-day, and
				// day-month-year swaps its first and third slots. "05-Jan-2020" gives 2020, 1, 5.
				if (monthPos >= 0)
				{
					if (monthPos == 0)
					{
						value = parts[2];
						parts[2] = parts[1];
						parts[1] = parts[0];
						parts[0] = value;
					}
					else if (monthPos == 1)
					{
						value = parts[2];
						parts[2] = parts[0];
						parts[0] = value;
					}
				}
				// An eight-character "mm/dd/yy" string is rotated to year-month-day. "12/31/99"
				// gives 99, 12, 31.
				if (chars.length == 8 && chars[2] == '/' && chars[5] == '/')
				{
					value = parts[2];
					parts[2] = parts[1];
					parts[1] = parts[0];
					parts[0] = value;
				}
				// If the day slot is out of 1..31 but the first slot fits, the first slot was not
				// the year. "31-12-2020" gives 2020-12-31, and "05-12-2020" is read month-first
				// and gives 2020-05-12.
				if (!(parts[2] > 0 && parts[2] <= 31) &&
					parts[0] > 0 && parts[0] < 32)
				{
					value = parts[0];
					parts[0] = parts[2];
					if (value > 12) { parts[2] = value; }
					else
					{
						parts[2] = parts[1];
						parts[1] = value;
					}
				}
				// For strings of at most nine characters, a two-digit year of 0 to 29 becomes 2000
				// to 2029, and 30 to 99 becomes 1930 to 1999. So "12/31/99" gives 1999.
				if (chars.length <= 9 && parts[0] >= 0 && parts[0] >= 0 &&
					parts[0] <= 99)
				{
					if (parts[0] <= 29) { parts[0] += 2000; }
					else { parts[0] += 1900; }
				}
			}
			// A leading "-" negates all seven value slots but not the flag mask.
			if (sign < 0)
			{
				// Negative
				for (int i = 0; i < FLAGS; i++)
				{
					parts[i] = -parts[i];
				}
			}
		}
		return parts;
	}

	/**
	 * 把一个日期对象转换为各个部分，这些部分包括：年、月、日、时、分、秒、毫秒。
	 *
	 * @param date java.util.Date对象
	 * @param cal 转换时必须使用的日历
	 *
	 * @return 包括年月日的数字
	 */
	private static final int[] toDateParts(java.util.Date date,
										   Calendar cal)
	{
		int[] parts = new int[FLAGS + 1];
		cal.setTime(date);
		// `java.sql.Time` gets no date fields and `java.sql.Date` gets no time fields. Any other
		// `java.util.Date`, including `Timestamp`, gets both flags.
		if (! (date instanceof Time))
		{
			parts[YEAR] = cal.get(Calendar.YEAR);
			parts[MONTH] = cal.get(Calendar.MONTH) + 1;
			parts[DAY] = cal.get(Calendar.DATE);
			parts[FLAGS] |= DATE_FLAG;
		}
		if (! (date instanceof Date))
		{
			parts[HOUR] = cal.get(Calendar.HOUR_OF_DAY);
			parts[MINUTE] = cal.get(Calendar.MINUTE);
			parts[SECOND] = cal.get(Calendar.SECOND);
			parts[NANOS] = cal.get(Calendar.MILLISECOND);
			parts[FLAGS] |= TIME_FLAG;
		}
		return parts;
	}

	/**
	 * 把一个日期对象转换为几个部分
	 *
	 * @param date java.util.Date对象
	 *
	 * @return 包括年月日的数字
	 */
	public static final int[] getDateParts(java.util.Date date)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			return toDateParts(date, cal);
		}
	}

	/**
	 * 根据各种成员来得到时间，用于整型分成一系列符号的整型数组来最后建立日期。
	 *
	 * @param parts 分成一系列符号的整型数组
	 *
	 * @return
	 */
	public static final java.util.Date fromDateParts(int[] parts)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			return fromDatePartsWith(parts, cal);
		}
	}

	/**
	 * 根据各种成员来得到时间，用于整型分成一系列符号的整型数组来最后建立日期。
	 *
	 * @param parts 分成一系列符号的整型数组
	 * @param cal 要使用的日历，null表示默认日历
	 *
	 * @return
	 */
	private static final java.util.Date fromDatePartsWith(int[] parts,
		Calendar cal)
	{
		if (cal == null)
		{
			cal = getCalendar();
		}
		synchronized (cal)
		{
			// Clearing makes every field the parts leave unset default to the epoch values.
			cal.clear();
			if ((parts[FLAGS] & DATE_FLAG) != 0)
			{
				cal.set(Calendar.YEAR, parts[YEAR]);
				cal.set(Calendar.MONTH, parts[MONTH] - 1);
				cal.set(Calendar.DATE, parts[DAY]);
			}
			if ((parts[FLAGS] & TIME_FLAG) != 0)
			{
				cal.set(Calendar.HOUR_OF_DAY, parts[HOUR]);
				cal.set(Calendar.MINUTE, parts[MINUTE]);
				cal.set(Calendar.SECOND, parts[SECOND]);
				cal.set(Calendar.MILLISECOND, parts[NANOS]);
			}
			long ms = calendarMillis(cal);
			// Date only gives `Date`, time only gives `Time`, and both flags give `Timestamp`. A
			// mask of 0 also gives `Date`.
			if ((parts[FLAGS] & TIME_FLAG) == 0)
			{
				return ValueConverter.toDate(ms);
			}
			else if ((parts[FLAGS] & DATE_FLAG) == 0)
			{
				return new Time(ms);
			}
			else
			{
				return ValueConverter.toTimestamp(ms);
			}
		}
	}

	/**
	 * 取得12点时的时间毫秒数。
	 *
	 * @param date 日期
	 *
	 * @return 12点时的时间毫秒数
	 */
	public static final long getNoonMillis(java.util.Date date)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			cal.setTime(date);
			cal.set(Calendar.HOUR_OF_DAY, 12);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return calendarMillis(cal);
		}
	}

	/**
	 * 得到一天中的秒数。
	 *
	 * @param date 带时间的日期
	 *
	 * @return 秒数
	 */
	public static final int secondsOfDay(java.util.Date date)
	{
		Calendar cal = getCalendar();
		synchronized (cal)
		{
			cal.setTime(date);
			// 10:30:15 gives (10*60+30)*60+15 = 37815.
			return (cal.get(Calendar.HOUR_OF_DAY) * 60 +
					cal.get(Calendar.MINUTE)) * 60 +
				cal.get(Calendar.SECOND);
		}
	}

	/**
	 * 得到日历的毫秒时间部分。
	 *
	 * @param date 日历
	 *
	 * @return 毫秒
	 */
	public static final long calendarMillis(Calendar date)
	{
		return date.getTime().getTime();
	}

	/**
	 * 得到下一时间的数字。
	 *
	 * @return 下一时间的数字
	 */
	public static final long nextTimeMillis()
	{
		synchronized (tickLock)
		{
			synchronized (millisLock)
			{
				// Each refresh resets `tickCount`, so the next `tickMillis(...)` calls start a new
				// count.
				lastMillis = System.currentTimeMillis();
			}
			tickCount = 0;
			return lastMillis;
		}
	}

	/**
	 * 得到时间的数字，但有精度设置。
	 *
	 * @param sleep 要循环的次数，0表示重新得到时间，1表示循环一次时分配时间
	 *
	 * @return 时间的数字
	 */
	public static final long tickMillis(int sleep)
	{
		if (sleep <= 0) { return nextTimeMillis(); }
		synchronized (tickLock)
		{
			tickCount++;
		}
		// With a `sleep` of 3, the three calls after a refresh return the cached reading, and the
		// fourth reads the clock again.
		if (tickCount > sleep || lastMillis == 0) { return nextTimeMillis(); }
		else { return lastMillis; }
	}

	/**
	 * 得到当前的日期。
	 *
	 * @return 日期
	 */
	public static final Date currentSqlDate()
	{
		// The three `current` helpers each take a fresh reading and reset the tick count.
		return ValueConverter.toDate(nextTimeMillis());
	}

	/**
	 * 得到当前的时刻。
	 *
	 * @return 时刻
	 */
	public static final Time currentSqlTime()
	{
		return new Time(nextTimeMillis());
	}

	/**
	 * 得到当前的时间戳。
	 *
	 * @return 时间戳
	 */
	public static final Timestamp currentSqlTimestamp()
	{
		return ValueConverter.toTimestamp(nextTimeMillis());
	}
}
