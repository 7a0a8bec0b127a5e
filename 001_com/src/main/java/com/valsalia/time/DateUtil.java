/*
 * Converts java.util.Date values to and from several text and byte forms, and reads single
 * calendar fields from them. Most methods load their input into one shared Calendar with setTime
 * or clear, then read or set its fields. Every method that touches that Calendar is static
 * synchronized so that concurrent calls cannot overwrite each other's state in between. Results
 * therefore follow the Calendar's default time zone and locale. toPackedBytes writes the day count
 * into bytes 0 to 3 and the milliseconds within the day into bytes 4 to 7; bytesToTimestamp reads
 * them back from off and off + 4.
 */
package com.valsalia.time;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类：日期与时间的格式化、解析及字段计算
 */
public final class DateUtil {
    // 1970-01-01 的儒略日
    private static final int dayOffset = 2440588;
    /**
     * This single mutable instance is shared by all callers, so each use must reset it first with
     * setTime or clear and must hold the class lock.
     */
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * This array is indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which Calendar numbers
     * 1, maps to index 0.
     */
    private static final String[] weekdayNames = {"sunday", "monday",
            "tuesday", "wednesday", "thursday",
            "friday", "saturday"};
    /**
     * This array is indexed directly by the 0-based Calendar.MONTH.
     */
    private static final String[] monthNames = {"january", "february",
            "march", "april", "may", "june",
            "july", "august", "september",
            "october", "november", "december"};

    /**
     * 把日期按照美国时间格式 MM/dd/yy 输出
     * @param date
     * @return
     */
    public static final synchronized String formatUsDate(final Date date) {
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Each part is zero-padded to two digits and the century is dropped. For example, month 3,
        // day 7 and a year ending in 5 give 03/07/05.
        int Y = y % 100;
        return new String(new StringBuffer(m < 10 ? "0" : "").append(m).append("/")
                .append(day < 10 ? "0" : "").append(day).append("/").append
                        (Y > 9 ? "" : "0").append(Y).toString());
    }

    /**
     *把日期转换成 YYYYMMDD 格式的字符串
     *
     * @param date
     * @return
     */
    public static final synchronized String formatCompactDate(final Date date) {
        // YYYYMMDD
        calendar.setTime(date);
        // The year is padded to at least four digits, so 5 becomes 0005, and month and day to two.
        // Years up to 9999 therefore always give eight characters.
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        return
                new String(new StringBuffer(y > 999 ? "" : (y > 99 ? "0" :
                        (y > 9 ? "00" : "000"))).append(y).append(m < 10 ? "0" :
                        "").append(m).append(d < 10 ? "0" : "").append(d).toString());
    }

    /**
     * 对时间戳进行加减运算 第一个参数是Calendar的字段
     * 第二个是需要间隔的值，第三个是时间戳
     *
     * @param field
     * @param amount
     * @param date
     * @return
     */
    public static final synchronized Timestamp addField(int field, int amount,
                                                        final Date date) {
        // field is a Calendar constant such as Calendar.DAY_OF_MONTH. A negative amount moves
        // backwards, and overflow carries into larger fields as Calendar.add does.
        calendar.setTime(date);
        calendar.add(field, amount);
        return new Timestamp(calendar.getTime().getTime());
    }

    /**
     * 把 YYYYMMDD 格式的字符串解析成Date对象，长度不对时返回null
     *
     * @param D
     * @return Date
     */
    public static final synchronized java.sql.Date parseCompactDate(String D) {
        // clear() zeroes every field, so the result's time of day and milliseconds are 0 rather
        // than values left over from an earlier call.
        calendar.clear();
        int Y, M, d;
        // Only the length is checked. Non-digit text makes Integer.valueOf throw
        // NumberFormatException, and a value such as month 13 is rolled over by the lenient
        // Calendar rather than rejected.
        if (D.length() != 8) {
            return null;
        }
        Y = Integer.valueOf(D.substring(0, 4));
        M = Integer.valueOf(D.substring(4, 6));
        d = Integer.valueOf(D.substring(6, 8));
        calendar.set(Y, M - 1, d, 0, 0, 0);
        return new java.sql.Date(calendar.getTime().getTime());
    }

    /**
     * 把日期转换成字节数组
     *
     * @param date
     * @return
     */
    public static final synchronized byte[] toDigitBytes(Date date) {
        // A null date yields a fresh eight-byte array instead of the digit form.
        if (date == null) {
            return new byte[8];
        }
        calendar.setTime(date);
        // (year*100 + month)*100 + day packs the fields into one decimal number; for example,
        // month 3 and day 7 give year*10000 + 307. Its digits are encoded with the default
        // charset, which is eight bytes for a four-digit year.
        return (Integer.toString((calendar.get(Calendar.YEAR) * 100 +
                (calendar.get(Calendar.MONTH) + 1)) * 100 + calendar.get(Calendar.DATE))).getBytes();
    }

    /**
     * 把字节数组转换成日期
     *
     * @param bytes
     * @param off
     * @return
     */
    public final static Timestamp bytesToTimestamp(byte[] bytes, int off) {
        // This reads two four-byte integers: the day number at off and the milliseconds within
        // that day at off + 4.
        int day = ByteCodec.readIntLE(bytes, off, 4);
        int millis = ByteCodec.readIntLE(bytes, off + 4, 4);
        // A day number of zero stands for no value and yields null.
        if (day == 0) {
            return null;
        } else {
            // The l suffix makes the product long; in int arithmetic, more than about 24 days away
            // from dayOffset would overflow. Subtracting dayOffset turns the day number into days
            // since the epoch.
            return new Timestamp((day - dayOffset) * 86400000l + (millis - 28800000));
        }
    }
    final public static byte[] toPackedBytes(Date date) {
        // The epoch milliseconds are shifted by the two constants so that dividing by 86400000
        // gives the day number and the remainder gives the time of day. For example, a remainder
        // of 3600000 is one hour into the day.
        long tmp = getMillis(date) + 210866803200000l + 28800000;
        int u1 = (int) (tmp / 86400000); // Julian day number
        int u2 = (int) (tmp % 86400000); // milliseconds in that day
        final byte[] dayBytes = ByteCodec.intToBytesLE(u1);
        final byte[] millisBytes = ByteCodec.intToBytesLE(u2);
        final byte[] ret = new byte[8];
        System.arraycopy(dayBytes, 0, ret, 0, 4);
        System.arraycopy(millisBytes, 0, ret, 4, 4);
        return ret;
    }

    /**
     * 把 yyyy-mm-dd 格式的字符串解析成年月日
     *
     * @param D
     * @return
     * @throws java.lang.Exception
     */
    public static final synchronized java.sql.Date parseDate(String D) throws
            Exception { // indicated YYYY-MM-DD
        int Y, M, d;
        // Only the length and the dash positions are validated; any non-digit is left for
        // Integer.valueOf to reject with NumberFormatException.
        if (D.length() != 10 || D.charAt(4) != '-' || D.charAt(7) != '-') {
            throw new Exception("Correct date format: 'yyyy-mm-dd'" +
                    " but you have used '" + D + "'!");
        }
        Y = Integer.valueOf(D.substring(0, 4));
        M = Integer.valueOf(D.substring(5, 7));
        d = Integer.valueOf(D.substring(8, 10));
        // Clearing before set leaves the time at midnight with 0 milliseconds, whatever earlier
        // calls did to the shared calendar.
        calendar.clear();
        calendar.set(Y, M - 1, d);
        return new java.sql.Date(calendar.getTime().
                getTime());
    }

    /**
     * 返回星期几的英文名称
     *
     * @param date
     * @return
     */
    public static final synchronized String weekdayName(final Date date) {
        calendar.setTime(date);
        // DAY_OF_WEEK 从1开始
        return weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 返回ONE BASED 日期
     * @param date
     * @return
     */
    public static final synchronized Integer dayOfMonth(final Date date) {
        calendar.setTime(date);
        return new Integer(calendar.get(Calendar.DAY_OF_MONTH)); // ONE-BASED
    }

    public static final synchronized Integer dayOfWeek(final Date date) {
        calendar.setTime(date);
        // This returns the raw Calendar value, 1 for Sunday through 7 for Saturday, unlike
        // weekdayName, which shifts it to a 0-based index.
        return new Integer(calendar.get(Calendar.DAY_OF_WEEK));
    }

    public static final synchronized Integer dayOfYear(final Date date) {
        calendar.setTime(date);
        return new Integer(calendar.get(Calendar.DAY_OF_YEAR));
    }

    public static final synchronized Integer hourOfDay(final Date date) {
        calendar.setTime(date);
        // The value is on the 24-hour scale, 0 to 23.
        return new Integer(calendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 计算日期对应的儒略日
     *
     * @param date
     * @return
     */
    public static final synchronized long toJulianDay(final Date date) {
        long millis = getMillis(date);
        calendar.setTime(date);
        // Adding the zone and daylight-saving offsets makes days count on local wall-clock time
        // rather than UTC.
        millis += calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET);
        long days = (millis / 86400000) + dayOffset;
        // Integer division truncates toward zero, so positive millis are rounded down and need the
        // extra day, while negative millis are already rounded up. For example, 1.5 days of millis
        // gives dayOffset + 1 and then dayOffset + 2.
        if (millis % 86400000 != 0) {
            calendar.setTime(date);
            // a partial day from 1970 on counts as one more day
            if (calendar.get(Calendar.YEAR) >= 1970) {
                days++;
            }
        }
        return days;
    }

    /**
     * 给定一个时间戳，返回月份（从1开始）
     * @param date
     * @return
     */
    public static final synchronized Integer month(final Date date) {
        calendar.setTime(date);
        return new Integer(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 返回月份的英文名称
     * @param date
     * @return
     */
    public static final synchronized String monthName(final Date date) {
        calendar.setTime(date);
        return monthNames[calendar.get(Calendar.MONTH)];
    }

    public static final synchronized Integer quarter(final Date date) {
        calendar.setTime(date);
        // Integer division groups the 0-based months in threes; for example, index 4 gives 4/3 + 1
        // = 2.
        return new Integer((calendar.get(Calendar.MONTH) / 3) + 1);
    }

    /**
     * 返回时间的秒,一分钟有60秒，算出这是这分钟的第几秒
     * @param date
     * @return
     */
    public static final synchronized Integer second(final Date date) {
        calendar.setTime(date);
        return new Integer(calendar.get(Calendar.SECOND));
    }

    /**
     * 把字符串转换成时间，字符串的格式是 hh:mm:ss
     * @param T
     * @return
     * @throws java.lang.Exception
     */
    public static final Time parseTime(String T) throws Exception {
        // hh:mm:ss
        int h, m, s;
        // The format has fixed two-digit fields. This method builds a java.sql.Time directly
        // without the shared calendar, so it needs no lock.
        if (T.length() != 8 || T.charAt(2) != ':' || T.charAt(5) != ':') {
            throw new Exception("Correct time format: 'hh:mm:ss'" +
                    " but you have used '" + T + "'!");
        }
        h = Integer.valueOf(T.substring(0, 2));
        m = Integer.valueOf(T.substring(3, 5));
        s = Integer.valueOf(T.substring(6, 8));
        return new Time(h, m, s);
    }

    /**
     * 给定一个时间戳，返回他的毫秒计数
     * @param date
     * @return
     */
    public static final long getMillis(final Date date) {
        long ret;
        // Both branches end in getTime, and a null date throws NullPointerException.
        if (date instanceof Timestamp) {
            Timestamp ts = (Timestamp) date;
            ret = ts.getTime();
        } else {
            ret = date.getTime();
        }
        return ret;
    }

    /**
     * 把字符串转换成时间戳，字符串的格式  yyyy-mm-dd hh:mm:ss 包含年月日时分秒，或者再包括若干位秒的小数
     * @param T
     * @return
     * @throws java.lang.Exception
     */
    public static final synchronized Timestamp parseTimestamp(String T) throws
            Exception {
        // Accepted lengths are 19, or 21 to 29 with a '.' at index 19, so a fraction has 1 to 9
        // digits. A bare trailing dot (length 20) and longer fractions are rejected.
        int Y, M, d, h, m, s, n;
        // yyyy-mm-dd hh:mm:ss
        // yyyy-mm-dd hh:mm:ss.f...
        if (!(T.length() == 19 || (T.length() > 20 && T.length() < 30 &&
                T.charAt(19) == '.')) || T.charAt(4) != '-' || T.charAt(7) != '-' ||
                T.charAt(10) != ' ' || T.charAt(13) != ':' || T.charAt(16) != ':') {
            throw new Exception(
                    "Correct timestamp format: `yyyy-mm-dd hh:mm:ss.f...'" +
                            " but you have used '" + T +
                            "'!");
        }
        Y = Integer.valueOf(T.substring(0, 4));
        M = Integer.valueOf(T.substring(5, 7));
        d = Integer.valueOf(T.substring(8, 10));
        h = Integer.valueOf(T.substring(11, 13));
        m = Integer.valueOf(T.substring(14, 16));
        s = Integer.valueOf(T.substring(17, 19));
        if (T.length() <= 20) {
            n = 0;
        } else {
            // 小数部分补足9位，得到纳秒
            byte[] t = new byte[9];
            // The fraction is right-padded with '0' to nine digits so it reads as nanoseconds; for
            // example, '12' becomes '120000000', which is 120000000 ns.
            int len = T.length() - 20;
            for (int j = 0; j < len; j++) {
                t[j] = (byte) T.charAt(j + 20);
            }
            for (int i = len; i < 9; i++) {
                t[i] = (byte) '0';
            }
            n = Integer.valueOf(new String(t));
        }
        // The cleared Calendar gives whole seconds with 0 milliseconds, and setNanos then supplies
        // the whole sub-second part.
        calendar.clear();
        calendar.set(Y, M - 1, d, h, m, s);
        Timestamp ts = new Timestamp(calendar.getTime().getTime());
        ts.setNanos(n);
        return ts;
    }

    /**
     * 严格解析失败时，给个位数的月、日、时、分、秒补零后再解析
     * @param T
     * @return
     * @throws java.lang.Exception
     */
    public static final synchronized Timestamp parseTimestampLenient(String T) throws
            Exception {
        try {
            return parseTimestamp(T);
        } catch (Exception e) {
            // fall through to the lenient parsing below
        }
        // Each index checked assumes the earlier paddings were already made, so the order matters.
        // For 'yyyy-m-d h:m:s' (length 14), the steps give 'yyyy-mm-d h:m:s', then 'yyyy-mm-dd
        // h:m:s', 'yyyy-mm-dd hh:m:s' and 'yyyy-mm-dd hh:mm:s', and the length-18 step then pads
        // the seconds. A string too short for these indexes throws
        // StringIndexOutOfBoundsException.
        if (T.charAt(6) == '-') {
            T = new StringBuffer(T.substring(0, 5)).append(
                    "0").append(T.substring(5)).toString();
        }
        if (T.charAt(9) == ' ') {
            T = new StringBuffer(T.substring(0, 8)).append(
                    "0").append(T.substring(8)).toString();
        }
        if (T.charAt(12) == ':') {
            T = new StringBuffer(T.substring(0, 11)).append(
                    "0").append(T.substring(11)).toString();
        }
        if (T.charAt(15) == ':') {
            T = new StringBuffer(T.substring(0, 14)).append(
                    "0").append(T.substring(14)).toString();
        }
        // A length of exactly 18 means only the seconds are still single-digit, so they are padded
        // only when no fraction follows.
        if (T.length() == 18) {
            T = new StringBuffer(T.substring(0, 17)).append(
                    "0").append(T.substring(17)).toString();
        }
        // A string that is still malformed throws from this second strict parse.
        return parseTimestamp(T);
    }

    /**
     * 返回年份中的第几周
     * @param date
     * @return
     */
    public static final synchronized Integer weekOfYear(final Date date) {
        calendar.setTime(date);
        // Week numbering depends on the calendar's first day of the week and minimal days in the
        // first week, both taken from the default locale.
        return new Integer(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    public static final synchronized Integer year(final Date date) {
        calendar.setTime(date);
        return new Integer(calendar.get(Calendar.YEAR));
    }

    /**
     * 判断一个年，是不是闰年
     * @param Y
     * @return
     */
    public static final boolean isLeapYear(final int Y) {
        // From 1582 on, the Gregorian rule applies, so 1900 is not a leap year and 2000 is. Before
        // that, every fourth year counts, so 1500 is a leap year.
        if (Y  >= 1582) {
            return (Y % 4) == 0 && ((Y % 100) != 0 || (Y % 400) == 0);
        }
        // before 1582: Julian calendar
        else {

            return (Y % 4) == 0;
        }
    }

    /**
     * 返回两个日期在指定字段上的差值
     * @param field
     * @param value1
     * @param value2
     * @return
     */
    public static final synchronized int fieldDifference(final int field, final Date value1, final Date value2) {
        // Only the one field is compared, not elapsed time. For Calendar.MONTH, indexes 0 and 11
        // give -11 even for dates a month apart across a year end.
        calendar.setTime(value1);
        final int year1 = calendar.get(field);
        calendar.setTime(value2);
        return year1 - calendar.get(field);
    }
}
