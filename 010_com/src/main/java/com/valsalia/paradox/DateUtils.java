/*
 * Date and time helpers that do Julian day conversion, field extraction and arithmetic keyed by
 * part codes, and fixed-layout text and byte formatting. Each method borrows the calendar from
 * CalendarUtil and holds its lock across the whole set-then-read sequence, because setTime and set
 * change that calendar's state. Part codes below 301 are used directly as java.util.Calendar field
 * numbers. Codes 301 to 307 are translated into scaled MONTH, YEAR or MILLISECOND operations by
 * addToCalendar and getCalendarField, which reverse each other's scaling. Results keep the
 * narrowest JDBC type the inputs allow: java.sql.Date, Time or Timestamp.
 */
package com.valsalia.paradox;

import com.dorlafen.global.CalendarUtil;
import com.dorlafen.global.Defaults;
import com.dorlafen.global.ObjectUtil;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtils
{
    /**
     * Julian day number of 1970-01-01 under julianDay: the formula gives 1 + 306 + 2470685 + 1692
     * - 67 + 16 - 32045 = 2440588.
     */
    public static final int JULIAN_DAY_OFFSET = 2440588;
    
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since DAY_OF_WEEK runs from 1 for Sunday to 7.
     */
    private static final String[] WEEKDAY_NAMES = new String[] {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };
    
    /**
     * Indexed directly by Calendar.MONTH, which is zero-based.
     */
    private static final String[] MONTH_NAMES = new String[] {
        "January", "February", "March", "April",
        "May", "June", "July", "August",
        "September", "October", "November", "December"
    };
    
    /**
     * Reads year, one-based month, day and era from the date, and lets julianDay do the
     * arithmetic.
     */
    public static final long toJulianDay(Date date)
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar)
        {
            calendar.setTime(date);                              //设置为指定日期
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH); 
            int era = calendar.get(Calendar.ERA);    
            return julianDay(year,month,day,era);
        }
    }
    
    private static long julianDay(int year, int month, int date, int era)
    {
        int y = year;  
        if (era == 0) {
            // Era 0 is GregorianCalendar.BC; 1 BC becomes year 0 and 2 BC becomes -1, so the
            // formula runs on a continuous year line.
            y = 1-y; // this is where negative year numbers are used            
        }
        int m = month;
        int d = date;        
        
        // (14-m)/12 is 1 for January and February and 0 otherwise, which moves those two months to
        // the end of the previous year so leap days fall last. For 1970-01-01 the result is
        // 2440588.
        long julian = d + (153*(m+12*((14-m)/12))-457)/5 + 365*(y+4800-((14-m)/12)) + (y+4800-((14-m)/12))/4 - (y+4800-((14-m)/12))/100 + (y+4800-((14-m)/12))/400 - 32045;
        return julian;
    }

    /**
     * Inverse of julianDay. For 2440588: Z=2472632, W=67, X=25508, Y=69, E=306 and m=10, which
     * gives d=1, y=1970 and, after the month shift, month 1.
     */
    public static final java.sql.Date fromJulianDay(long jd) {
        int y,m,d;
        long E,W,X,Y,Z;

        Z = jd + 32044;
        W = (4*Z+3)/146097;
        X = Z - W*146097/4;
        Y = (4*X+3)/1461;
        E = X - Y*1461/4;
        m = (int)((5*E+2)/153);

        d = (int)(E - (153*m+2)/5 + 1);
        y = (int)(100*W + Y - 4800 + m/10);
        // m was counted from March (0) to February (11), so values 10 and 11 become January and
        // February, and y was already bumped by m/10 above.
        m = m+3 - 12*(m/10);

        Calendar cal = CalendarUtil.getCalendar();
        synchronized (cal) {
            // Clearing first leaves the time fields at zero and drops any era left by an earlier
            // caller before the year is set.
            cal.clear();
            // Turns a negative astronomical year back into a BC era year, so -1 becomes 2 BC,
            // mirroring julianDay.
            if (y < 0) {
                y = 1-y;
                cal.set(Calendar.ERA, GregorianCalendar.BC);
            }
            cal.set(Calendar.YEAR, y);
            cal.set(Calendar.MONTH, m-1);
            cal.set(Calendar.DAY_OF_MONTH, d);
            return ObjectUtil.newDate(CalendarUtil.toMillis(cal));
        }
    }
        
    /**
     * Part 308 yields the instant in milliseconds, 309 the weekday name and 310 the English month
     * name; every other code goes through getDatePartInt as an Integer.
     */
    public static final Object getDatePart(Date date, int part) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            switch (part) {
            case 308:
                calendar.setTime(date);
                return ObjectUtil.valueOf(CalendarUtil.toMillis(calendar));

            case 309:
                calendar.setTime(date);
                return WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                
            case 310:
                calendar.setTime(date);
                return MONTH_NAMES[calendar.get(Calendar.MONTH)];
                
            default:
                return getDatePartInt(date, part);
            }
        }
    }

    public static final Integer getDatePartInt(Date date, int part) 
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            return ObjectUtil.valueOf(getCalendarField(calendar, part));
        }
    }

    /**
     * Uses the Gregorian rule from 1582 on and the plain every-fourth-year rule before it, so 1900
     * is not a leap year but 1500 is.
     */
    public static final boolean isLeapYear(int year) 
    {
        if (year >= 1582) 
        {
            return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
        }
        else
        {
            return year % 4 == 0;
        }
    }

    // Adds or subtracts the first seven fields element by element; the last field is OR-ed
    private static final Date shiftFields(boolean add,int[] fields1, int[] fields2)
    {
        // Only indexes 0 to 7 of each input are read, so both field arrays must hold at least
        // eight entries.
        int[] fields = new int[8];
        for (int i = 0; i < 7; i++) 
        {
            if (add) 
            {
                fields[i] = (fields1[i] + fields2[i]);
            }
            else 
            {
                fields[i] = (fields1[i] - fields2[i]);
            }
        }
        fields[7] = (fields1[7] | fields2[7]);
        return CalendarUtil.toDate(fields);
    }

    /**
     * Each overload converts its operands to field arrays, Dates through toFields and strings
     * through parseFields. It keeps their order, so subtraction is always first minus second.
     */
    public static final Date addOrSubtract(boolean add, Date date1, Date date2) throws SQLException 
    {
        return shiftFields(add, CalendarUtil.toFields(date1), CalendarUtil.toFields(date2));
    }

    public static final Date addOrSubtract(boolean add, String text1, String text2)
            throws SQLException 
    {
        return shiftFields(add, CalendarUtil.parseFields(text1), CalendarUtil.parseFields(text2));
    }

    public static final Date addOrSubtract(boolean add, String text, Date date) throws SQLException 
    {
        return shiftFields(add, CalendarUtil.parseFields(text), CalendarUtil.toFields(date));
    }

    public static final Date addOrSubtract(boolean add, Date date, String text) throws SQLException 
    {
        return shiftFields(add, CalendarUtil.toFields(date), CalendarUtil.parseFields(text));
    }

    public static final int getDayOfMonth(Date date)//找到该月日期
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    public static final int getMonth(Date date) 
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            // Calendar.MONTH is zero-based, so one is added to report months as 1 to 12.
            return 1 + calendar.get(Calendar.MONTH);
        }
    }

    public static final int getYear(Date date) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date);
            return calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Formats as yyyyMMdd with the year zero-padded to four digits; year 987, month 3, day 5 gives
     * "09870305".
     */
    public static final String formatDateCompact(Date date) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = 1 + calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            String str1 = year > 999 ? "" : year > 99 ? "0" : year > 9 ? "00" : "000";
            String str2 = month < 10 ? "0" : "";
            String str3 = day < 10 ? "0" : "";

            return str1 + year + str2 + month + str3 + day;
        }
    }

    /**
     * Formats the given date itself as MM/dd/yy with a two-digit year; year 1987, month 3, day 5
     * gives "03/05/87".
     */
    public static final String endOfMonth(Date date) 
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = 1 + calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int shortYear = year % 100;

            String str1 = month < 10 ? "0" : "";
            String str2 = day < 10 ? "0" : "";
            String str3 = shortYear > 9 ? "" : "0";
            return str1 + month + "/" + str2 + day + "/" + str3 + shortYear;
        }
    }

    /**
     * Uses the local calendar and CalendarUtil's clock, producing 24-hour HH:mm:ss.
     */
    public static final String currentTimeString() {
        Calendar calendar = CalendarUtil.getLocalCalendar();
        synchronized (calendar) {
            calendar.setTimeInMillis(CalendarUtil.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            String str1 = hour < 10 ? "0" : "";
            String str2 = minute < 10 ? "0" : "";
            String str3 = second < 10 ? "0" : "";

            return str1 + hour + ":" + str2 + minute + ":" + str3 + second;
        }
    }

    /**
     * Mode 1 gives yyyyMMddHHmmss, mode 2 gives hh:mm:ss with AM or PM, and any other mode gives
     * MM/dd/yy hh:mm:ss with AM or PM.
     */
    public static final String formatDateTime(Date date, int mode)//格式化日期类型与时间类型
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            if ((date instanceof java.sql.Date)) 
            {
                // A java.sql.Date carries no meaningful time, so its clock is pinned to
                // 12:00:00.000 before formatting.
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } 
            else if ((date instanceof Time)) 
            {
                // A Time carries no meaningful date, so its date is pinned to 1899-12-30 (MONTH 11
                // is December).
                calendar.set(Calendar.YEAR, 1899);
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, 30);
            }
            int year = calendar.get(Calendar.YEAR);
            int month = 1 + calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            if (mode == 1)//格式化时间戳类型
            {

                String str1 = year > 999 ? "" : year > 99 ? "0" : year > 9 ? "00" : "000";
                String str2 = month < 10 ? "0" : "";
                String str3 = day < 10 ? "0" : "";
                String str4 = hour < 10 ? "0" : "";
                String str5 = minute < 10 ? "0" : "";
                String str6 = second < 10 ? "0" : "";

                return str1 + year + str2 + month + str3 + day + str4 + hour + str5 + minute + str6 + second;
            }
            if (mode == 2)//格式化时间
            {
                // Converts to a 12-hour clock by subtracting 12 from hours 12 to 23, so 13:05:09
                // prints "01:05:09 PM" and noon prints "00:00:00 PM".
                int pm = hour >= 12 ? 1 : 0;
                if (pm != 0)
                {
                    hour -= 12;
                }
                String str1 = hour < 10 ? "0" : "";
                String str2 = minute < 10 ? "0" : "";
                String str3 = second < 10 ? "0" : "";
                String str4 = pm != 0 ? "PM" : "AM";
                return str1 + hour + ":" + str2 + minute + ":" + str3 + second + " " + str4;
            }
            // The default mode applies the same 12-hour conversion before building the MM/dd/yy
            // form.
            int pm = hour >= 12 ? 1 : 0;
            if (pm != 0)
            {
                hour -= 12;
            }

            int shortYear = year % 100;

            String str1 = month < 10 ? "0" : "";
            String str2 = day < 10 ? "0" : "";
            String str3 = shortYear > 9 ? "" : "0";
            String str4 = hour < 10 ? "0" : "";
            String str5 = minute < 10 ? "0" : "";
            String str6 = second < 10 ? "0" : "";
            String str7 = pm != 0 ? "PM" : "AM";
            return str1 + month + "/" + str2 + day + "/" + str3 + shortYear + " " + str4 + hour + ":" + str5 + minute + ":" + str6 + second + " " + str7;
        }
    }

    public static final java.sql.Date toSqlDate(Date date) 
    {
        return ObjectUtil.newDate(date.getTime());//该日期转化为毫秒数 
    }

    /**
     * Keeps the calendar date but sets the time to noon, as formatDateTime does for java.sql.Date.
     */
    public static final Timestamp toTimestamp(Date date)
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) 
        {
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return ObjectUtil.newTimestamp(CalendarUtil.toMillis(calendar));//里面都转化为毫秒数
        }
    }

    /**
     * Codes 1, 2, 4 and 5 are the Calendar constants YEAR, MONTH, WEEK_OF_MONTH and DATE; the 30x
     * codes are the scaled date units used by addToCalendar.
     */
    public static final boolean isDateField(int part) 
    {
        switch (part) 
        {
            case 5:
            case 4:
            case 2:
            case 1:
            case 302:
            case 303:
            case 304:
            case 305:
            case 307:
                return true;
            default:
                return false;
        }
    }

    /**
     * An empty array yields true, since no element fails the test.
     */
    public static final boolean allDateFields(int[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (!isDateField(parts[i]))
            {
                return false;
            }
        }
        return true;
    }     

    /**
     * Codes 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, and 301 is the
     * scaled millisecond unit.
     */
    public static final boolean isTimeField(int part) 
    {
        switch (part) 
        {
            case 11:
            case 12:
            case 13:
            case 14:
            case 301:
            return true;

            default:
            return false;
        }
    }

    public static final boolean allTimeFields(int[] parts) 
    {
        for (int i = 0; i < parts.length; i++)
        {
            if (!isTimeField(parts[i])) 
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the 30x codes onto Calendar fields with scaled amounts: 307 adds months, 303 adds 10
     * years per unit, 304 adds 100 years and 305 adds 1000 years. Other codes are passed to
     * Calendar.add as field numbers unchanged.
     */
    private static final void addToCalendar(Calendar calendar, int part, int amount) 
    {
        int field = part;
        switch (field)
        {
            case 307:
            field = Calendar.MONTH;
            break;
            case 302:                             //quarter: three months per unit
            field = Calendar.MONTH;
            amount *= 3; 
            break;
            case 303:
            field = Calendar.YEAR;
            amount *= 10;
            break;
            case 304:
            field = Calendar.YEAR;
            amount *= 100;
            break;
            case 305:
            field = Calendar.YEAR;
            amount *= 1000;
            break;
            case 301:
            // Integer division truncates toward zero, so an amount of 1500 adds 1 millisecond and
            // 999 adds none.
            field = Calendar.MILLISECOND;
            amount /= 1000;
        }

        calendar.add(field, amount);
    }

    /**
     * Reads a Calendar field and rescales it to match addToCalendar's units. For 302, MONTH index
     * 7 gives 7/3+1 = 3; for 303, year 1987 gives 198; for 307 the month becomes one-based; for
     * 301 milliseconds are multiplied by 1000.
     */
    private static final int getCalendarField(Calendar calendar, int part) {
        int field = part;

        switch (field) {
        case 307:
            field = Calendar.MONTH;
            break;
        default:
            break;
        case 302:
            field = Calendar.MONTH;
            break;
        case 303:
        case 304:
        case 305:
            field = Calendar.YEAR;
            break;
        case 301:
            field = Calendar.MILLISECOND;
        }

        int value = calendar.get(field);
        switch (part) {
        // Part 3 is Calendar.WEEK_OF_YEAR.
        case 3:
            if ((value == 1) && (calendar.get(Calendar.MONTH) == 11))
            {           // week 1 falling in December counts as week 53
                value = 53;
            }
            break;
        case 302:
            value = value / 3 + 1;
            break;
        case 303:
            value /= 10 ; 
            break;
        case 304:
            value /= 100;
            break;
        case 305:
            value /= 1000;
            break;
        case 307:
            value++;
            break;
        case 301:
            value *= 1000;
        }

        return value;
    }

    /**
     * The result stays a java.sql.Date only when the input was one and the part is date-level;
     * otherwise a Timestamp is returned so the time part is not lost.
     */
    public static final Date addDatePart(int part, int amount, Date date) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date);
            addToCalendar(calendar, part, amount);
            if ((date instanceof java.sql.Date) && (isDateField(part)))
            {
                return ObjectUtil.newDate(CalendarUtil.toMillis(calendar));
            }

            return ObjectUtil.newTimestamp(CalendarUtil.toMillis(calendar));
        }
    }

    /**
     * parts and amounts are parallel arrays and amounts must have at least parts.length entries.
     * The narrow result types apply only when every part is of the matching kind; mixed parts
     * yield a Timestamp.
     */
    public static final Date addDateParts(int[] parts, int[] amounts, Date date) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date);
            for (int i = 0; i < parts.length; i++) {
                addToCalendar(calendar, parts[i], amounts[i]);
            }
            if ((date instanceof java.sql.Date) && (allDateFields(parts)))
            {
                return ObjectUtil.newDate(CalendarUtil.toMillis(calendar));
            }

            if ((date instanceof Time) && (allTimeFields(parts))) {
                return new Time(CalendarUtil.toMillis(calendar));
            }

            return ObjectUtil.newTimestamp(CalendarUtil.toMillis(calendar));
        }
    }

    /**
     * Returns the difference of the two extracted field values, date1 minus date2, not a count of
     * elapsed units; for part 1 (YEAR), years 2001 and 1999 give 2.
     */
    public static final int diffDatePart(int part, Date date1,
            Date date2) {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date1);
            int value1 = getCalendarField(calendar, part);
            calendar.setTime(date2);
            int value2 = getCalendarField(calendar, part);
            return value1 - value2;
        }
    }

    public static final java.sql.Date lastDayOfMonth(java.sql.Date date)
    {
        Calendar calendar = CalendarUtil.getCalendar();
        synchronized (calendar) {
            calendar.setTime(date);
            // Moving ahead a month, going to day 1 and stepping back one day lands on the last day
            // whatever the starting day. A date on the 31st first clamps into the next month, then
            // drops to its day 1, then steps back to the 31st.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return ObjectUtil.newDate(CalendarUtil.toMillis(calendar));
        }
    }
    /**
     * Parses a String in yyyyMMdd form into a java.sql.Date.
     * @param date The String representing the yyyyMMdd of a Date.
     * @param options Option flags; with 0x40 set, malformed input yields null instead of the default date.
     * @return The parsed date, null if the month is out of range, otherwise the default date
     * or null (see options) for malformed input. An unreadable year is taken as 1900.
     * @exception NullPointerException if date is null.
     */
    public static final java.sql.Date parseDate(String date, int options)
    {
        // Any length other than 8 is malformed; flag 0x40 chooses null over Defaults.DEFAULT_DATE.
        if(date.length() != 8)
        {
            if((options & 0x40) != 0)
            {
                return null;
            }
            return Defaults.DEFAULT_DATE;
        }

        int year, month, d;
        try
        {
            year = Integer.valueOf(date.substring(0, 4).trim());
            // A negative year is moved one toward zero, so -1 becomes 0, and a year of exactly 0
            // becomes 1900.
            if(year<=0 && year != 0)
            {
                year++;
            }
            else if(year == 0)
            {
                year = 1900;
            }
        }
        catch(NumberFormatException exc)
        {
            year = 1900;
        }

        try
        {
            month = Integer.valueOf(date.substring(4, 6).trim());
            if(month<=0 || month>12)
            {
                return null;
            }

            d = Integer.valueOf(date.substring(6, 8).trim());
            // Only the 1 to 31 range is checked here, not the day count of the given month.
            if(d<=0 || d>31)
            {
                if((options & 0x40) != 0)
                {
                    return null;
                }
                return Defaults.DEFAULT_DATE;
            }
        }
        catch(NumberFormatException exc)
        {
            if((options & 0x40) != 0)
            {
                return null;
            }
            return Defaults.DEFAULT_DATE;
        }
        // month is passed one-based, as parsed from the text.
        return CalendarUtil.newDate(year, month, d);
    }

    /**
     * Format input date into yyyyMMdd.
     * @param date the date, or null for eight blanks
     * @return This Date represented in yyyyMMdd format.
     */
    public static final byte[] formatDateBytes(Date date)
    {
        // A null date yields eight ASCII spaces.
        byte[] byteDate = new byte[8];
        if(date == null)
        {
            for(int i = 0; i < byteDate.length; i++)
            {
                byteDate[i] = ' ';
            }
        }
        else
        {
            Calendar cal = CalendarUtil.getCalendar();
            synchronized (cal)
            {
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                boolean loop1 = false;
                // Years below 1000 get 1000 added so the number always has eight digits. The first
                // digit is then replaced by '0' for AD or '-' for BC: year 987, month 3, day 5
                // gives "19870305" and then "09870305", and 45 BC gives "-0450305".
                if(year < 1000)
                {
                    loop1 = true;
                    year += 1000;
                }
                byteDate = Integer.toString((year*100 +
                    1 + cal.get(Calendar.MONTH))*100 +
                    cal.get(Calendar.DATE)).getBytes();       //day
                if(loop1)
                {
                    byteDate[0] = (cal.get(Calendar.ERA)==GregorianCalendar.AD) ? (byte)'0' : (byte)'-';
                }
            }
        }
        return byteDate;
    }


}
