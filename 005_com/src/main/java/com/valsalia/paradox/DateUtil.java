package com.valsalia.paradox;

import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 Date utility routines.
 */
public final class DateUtil {
    /** Julian day number of 1970-01-01. */
    public static final int JULIAN_OFFSET = 2440588;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is entry 0.
     */
    private static final String[] WEEKDAY_NAMES = {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };
    /**
     * Indexed directly by the zero-based Calendar.MONTH.
     */
    private static final String[] MONTH_NAMES = {
        "January", "February", "March", "April", "May", "June", "July", "August",
        "September", "October", "November", "December"
    };

    /** Converts a date to julian date as a long. */
    public static final long toJulianDay(java.util.Date d) {
        // The calendar is shared across callers, so it is set and read only while its lock is
        // held.
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            c.setTime(d);

            return ymdToJulianDay(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                c.get(Calendar.ERA)
            );
        }
    }

    /**
     * Proleptic Gregorian day number. For 1970-01-01: shift=1, year=6769, month term 306, giving
     * 1+306+2470685+1692-67+16-32045 = 2440588, which is JULIAN_OFFSET.
     */
    private static long ymdToJulianDay(int y, int m, int d, int era) {
        // A BC year becomes an astronomical year: 1 BC is 0, 2 BC is -1.
        if (era == GregorianCalendar.BC) {
            y = 1 - y;
        }

        // shift is 1 for January and February and 0 otherwise, so the year counts from March and
        // the leap day falls at its end.
        long shift = (14 - m) / 12;
        long year = y + 4800 - shift;

        return d + (153L * (m + 12L * shift - 3L) + 2L) / 5L + 365L * year + year / 4L - year / 100L + year / 400L - 32045L;
    }

    /** Converts a julian date as a long to a java.sql.Date.*/
    public static final java.sql.Date julianDayToSqlDate(long j) {
        // Inverse of ymdToJulianDay. For 2440588: century 67, dayInCentury 25508, yearInCentury
        // 69, dayInYear 306, monthIndex 10, giving day 1, month 1, year 1970.
        long base = j + 32044L;
        long century = (4L * base + 3L) / 146097L;
        long dayInCentury = base - 146097L * century / 4L;
        long yearInCentury = (4L * dayInCentury + 3L) / 1461L;
        long dayInYear = dayInCentury - 1461L * yearInCentury / 4L;
        long monthIndex = (5L * dayInYear + 2L) / 153L;
        int d = (int) (dayInYear - (153L * monthIndex + 2L) / 5L + 1L);
        // monthIndex 10 and 11 are January and February of the following year, hence the
        // monthIndex/10 terms.
        int m = (int) (monthIndex + 3L - 12L * (monthIndex / 10L));
        int y = (int) (100L * century + yearInCentury - 4800L + monthIndex / 10L);

        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            // Clearing drops the time of day and era left by an earlier user, so the result is the
            // start of that day.
            c.clear();

            // Negative astronomical years map back to BC: -1 becomes 2 BC.
            if (y < 0) {
                y = 1 - y;
                c.set(Calendar.ERA, GregorianCalendar.BC);
            }

            c.set(Calendar.YEAR, y);
            c.set(Calendar.MONTH, m - 1);
            c.set(Calendar.DATE, d);

            return ValueConverter.dateFromMillis(DateUtils.toMillis(c));
        }
    }

    /**
     * 308 gives the time in milliseconds as a Long, 309 the weekday name and 310 the month name.
     * Any other field goes to getCalendarField and comes back as an Integer.
     */
    public static final Object getOrFormatField(java.util.Date d, int field) {
         Calendar c = DateUtils.getSharedCalendar();
         synchronized (c) {
              switch (field) {
              case 308:
                   c.setTime(d);
                   return ValueConverter.longObject(DateUtils.toMillis(c));
              case 309:
                   c.setTime(d);
                   return WEEKDAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
              case 310:
                   c.setTime(d);
                   return MONTH_NAMES[c.get(Calendar.MONTH)];
              default:
                   return getCalendarField(d,field);
              }
         }
    }

    /** Given a date and a calendar field, it returns the value of the field.*/
    public static final Integer getCalendarField(java.util.Date d, int field) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            c.setTime(d);
            return ValueConverter.integerObject(getFieldOf(c,field));
        }
    }

    /**
     * Switches rules at 1582: 1500 is a leap year, 1700 and 1900 are not, and 2000 is.
     */
    public static final boolean isLeapYear(int y) {
         // julian calendar has a leap year every 4 years
         if ( y < /*1582*/ 1582 ) {
              return y%4==0;
         } else
         // gregorian has a leap every four except every 100th 
         // year which is a leap year unless its divisible by 400
         return y%4==0 && // gregorian calendar,
                 !(y%100==0 && y%400!=0);
    }
    
    /**
     * The first seven entries are added or subtracted pairwise, but the eighth is combined with
     * bitwise OR. Both arrays need at least eight entries.
     */
    private static final java.util.Date addFieldArrays(boolean direction, int[] a, int[] b) {
        int[] result = new int[8];
        for (int i=0; i<7;++i) {
            if (direction) result[i]= a[i]+b[i];
            else result[i] = a[i]-b[i];
        }
        result[7] = a[7] | b[7];
        return DateUtils.toDate(result);
    }
    
    /** Adds or subtracts two dates */
    public static final java.util.Date addOrSubtractDates(boolean direction, java.util.Date x, java.util.Date y) 
    throws SQLException {
        return addFieldArrays(direction,DateUtils.splitDateFields(x),DateUtils.splitDateFields(y));
    }
    
    /** Adds or subtracts two dates */
    public static final java.util.Date addOrSubtractDates(boolean direction, String x, String y) 
    throws SQLException {
        return addFieldArrays(direction, DateUtils.parseDateParts(x), DateUtils.parseDateParts(y));
    }
    
    /** Adds or subtracts two dates */
    public static final java.util.Date addOrSubtractDates(boolean direction, String x, java.util.Date y) 
    throws SQLException {
        return addFieldArrays(direction, DateUtils.parseDateParts(x), DateUtils.splitDateFields(y));
    }
    
    /** Adds or subtracts two dates */
    public static final java.util.Date addOrSubtractDates(boolean direction, java.util.Date x, String y) 
    throws SQLException {
        return addFieldArrays(direction, DateUtils.splitDateFields(x), DateUtils.parseDateParts(y));
    }
    
    /** extract the day of the month of the given date */
    public static final int getDayOfMonth(java.util.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized(c) {
            c.setTime(date);
            return c.get(Calendar.DAY_OF_MONTH);
        }
    }

    /** extract the month of the given date */
    public static final int getMonth(java.util.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized(c) {
            c.setTime(date);
            return c.get(Calendar.MONTH)+1;
        }        
    }

    /** extract the year of the given date */
    public static final int getYear(java.util.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized( c) {
            c.setTime(date);
            return c.get(Calendar.YEAR); 
        }
    }
    
    /** Print date in yyyymmdd format */   
    public static final String toYyyymmdd(java.util.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized(c) {
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH)+1;        
            int day = c.get(Calendar.DAY_OF_MONTH); 
            StringBuffer sb = new StringBuffer();
            // Pads the year to four digits; 987-03-05 gives "09870305".
            sb.append(year>999 ? "" : year>99 ? "0" : year>9 ? "00" : "000").append(year);
            sb.append(month<10 ? "0" : "").append(month);
            sb.append(day<10 ? "0" : "").append(day);
            return sb.toString();
        }
    }

    /** Print the given date in mm/dd/yy format */  
    public static final String lastDayOfMonth(java.util.Date date) {
        // Formats the given day itself, keeping only the last two year digits: 2005-03-07 gives
        // "03/07/05".
        Calendar c = DateUtils.getSharedCalendar();
        synchronized(c) {
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH)+1;        
            int day = c.get(Calendar.DAY_OF_MONTH); 
            StringBuffer sb = new StringBuffer();
            year = year%100;
            sb.append(month<10 ? "0" : "").append(month).append("/");
            sb.append(day<10 ? "0" : "").append(day).append("/");
            sb.append(year>9 ? "" : "0").append(year);
            return sb.toString();        
        }
    }

    /** Print out the current time in the format hh:mm:ss */  
    public static final String currentTimeString() {
        // Uses DateUtils.getCalendar rather than the shared calendar, but still locks it while
        // reading fields.
        Calendar c = DateUtils.getCalendar();
        synchronized(c) {
            c.setTimeInMillis(DateUtils.currentMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);
            StringBuffer sb = new StringBuffer();
            sb.append(hour<10 ? "0" : "").append(hour).append(':');
            sb.append(minute<10 ? "0" : "").append(minute).append(':');
            sb.append(second<10 ? "0" : "").append(second);
            return sb.toString();
        }
    }

    /** Get a Date or Timestamp representation string for the date string in the long, short, mini format. */  
    public static final String formatDateTime(java.util.Date date, int type) {
              // type 1 gives yyyyMMddHHmmss and type 2 gives hh:mm:ss AM/PM. Any other value gives
              // MM/dd/yy hh:mm:ss AM/PM.
              Calendar c = DateUtils.getSharedCalendar();
              synchronized(c) {
                  c.setTime(date); 
                  if (date instanceof java.sql.Date) {
                      // if only the date is set, then we set the time to noon
                      c.set(Calendar.HOUR_OF_DAY,12); 
                      c.set(Calendar.MINUTE,0);
                      c.set(Calendar.SECOND,0);
                      c.set(Calendar.MILLISECOND,0);
                  } else if (date instanceof java.sql.Time) {
                      // if only the time is set, then set the date to uninitialized date
                      c.set(Calendar.YEAR,1899);
                      c.set(Calendar.MONTH,11);
                      c.set(Calendar.DAY_OF_MONTH,30);
                  }
                  int year = c.get(Calendar.YEAR);
                  int month = c.get(Calendar.MONTH)+1;        
                  int day = c.get(Calendar.DAY_OF_MONTH); 
                  int hour = c.get(Calendar.HOUR_OF_DAY);
                  int minute = c.get(Calendar.MINUTE);
                  int second = c.get(Calendar.SECOND);
                  if ( type == 1 ) /* long format */ {
                      StringBuffer sb = new StringBuffer();
                      sb.append(year>999 ? "" : year>99 ? "0" : year>9 ? "00" : "000").append(year);
                      sb.append(month<10 ? "0" : "").append(month);
                      sb.append(day<10 ? "0" : "").append(day);
                      sb.append(hour<10 ? "0" : "").append(hour);
                      sb.append(minute<10 ? "0" : "").append(minute);
                      sb.append(second<10 ? "0" : "").append(second);
                      return sb.toString();
                  } else if ( type == 2 ) /* mini format */ {
                      StringBuffer sb = new StringBuffer();
                      // Twelve-hour clock: 15:04:09 prints "03:04:09 PM".
                      boolean pm = hour >= 12;
                      hour = pm ? hour-12 : hour;
                      sb.append(hour<10 ? "0" : "").append(hour).append(":");
                      sb.append(minute<10 ? "0" : "").append(minute).append(":");
                      sb.append(second<10 ? "0" : "").append(second).append(" ");
                      sb.append(pm ? "PM" : "AM");
                      return sb.toString();
                  } else /* short format */ {
                      StringBuffer sb = new StringBuffer();
                      year = year%100;
                      sb.append(month<10 ? "0" : "").append(month).append("/");
                      sb.append(day<10 ? "0" : "").append(day).append("/");
                      sb.append(year>9 ? "" : "0").append(year);
                      boolean pm = hour >= 12;
                      hour = pm ? hour-12 : hour;
                      sb.append(" ");
                      sb.append(hour<10 ? "0" : "").append(hour).append(":");
                      sb.append(minute<10 ? "0" : "").append(minute).append(":");
                      sb.append(second<10 ? "0" : "").append(second).append(" ");
                      sb.append(pm ? "PM" : "AM");
                      return sb.toString();
                 }
            }
    }

    /** Convert a java.util.Date to java.sql.Date*/
    public static final java.sql.Date toSqlDate(java.util.Date date) {
        // The milliseconds are kept as they are; this method does not move the time to midnight.
        return ValueConverter.dateFromMillis(date.getTime());
    }

    /** Convert a java.util.Date to java.sql.Timestamp using noon as time*/
    public static final Timestamp toNoonTimestamp(java.util.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return ValueConverter.timestampFromMillis(DateUtils.toMillis(c));
        }
    }

    /** Whether the given calendar unit is a day unit */
    public static final boolean isDayUnit(int key) {
        // Months, years and the codes 302-305 and 307 also count as day units. In addToDate this
        // decides whether a java.sql.Date result stays a date.
        return key == Calendar.MONTH ||
                key == Calendar.YEAR ||
                key == Calendar.DAY_OF_MONTH ||
                key == Calendar.WEEK_OF_MONTH ||
                key == 302 ||  // not a Calendar field
                key == 303 ||  // not a Calendar field
                key == 304 ||  // not a Calendar field
                key == 305 ||  // not a Calendar field
                key == 307 ;  // not a Calendar field
    }

    /** Whether all the calendar units are day units */
    public static final boolean allDayUnits(int[] unit) {
        for (int i = 0; i < unit.length; ++i) {
            if (!isDayUnit(unit[i])) return false;
        }
        return true;
    }

    /** Whether the given calendar unit is a Time unit */
    public static final boolean isTimeUnit(int unit) {
        return unit == Calendar.HOUR_OF_DAY
               || unit == Calendar.MINUTE
               || unit == Calendar.MILLISECOND
               || unit == Calendar.SECOND
               || unit == 301;
    }

    /** Whether all the calendar units are time units */
    public static final boolean allTimeUnits(int[] unit) {
        for (int i = 0; i < unit.length; ++i) {
            if (!isTimeUnit(unit[i])) return false;
        }
        return true;
    }
    // 302 quarter, 303 decade, 304 century, 305 millennium, 307 month
    private static final void addToCalendar(Calendar c, int type, int count) {
        // Codes other than those below are passed to Calendar.add as ordinary field numbers.
        switch (type) {
        case 302:
                type=Calendar.MONTH;
                // 302 adds three months per count; 303, 304 and 305 add ten, a hundred and a
                // thousand years.
                count*=3;
                break;
        case 303:
                type=Calendar.YEAR;
                count*=10;
                break;
        case 304:
                type=Calendar.YEAR;
                count*=100;
                break;
        case 305:
                type=Calendar.YEAR;
                count*=1000;
                break;
        case 307:
                type=Calendar.MONTH;
                break;
        case 301:
                type=Calendar.MILLISECOND;
                // 301 counts are reduced to milliseconds by integer division: 2500 adds 2 and 999
                // adds nothing.
                count /= 1000;
                break;
        }
        c.add(type, count);
    }
    
    /**
     * Reads key from c, turning the non-Calendar codes into values. For 2024-05-10, 302 gives 2
     * (month index 4, 4/3+1), 303 gives 202, 304 gives 20, 305 gives 2 and 307 gives 5.
     */
    private static final int getFieldOf(Calendar c, int key) {
        int type = key;
        switch (type) {
        case 302:
                type=Calendar.MONTH;
                break;
        case 303:
        case 304:
        case 305:
                type=Calendar.YEAR;
                break;
        case 307:
                type=Calendar.MONTH;
                break;
        case 301:
                type=Calendar.MILLISECOND;
                break;
        }
        int value = c.get(type);
        switch (key) {
        case 301:
            // 301 values are milliseconds times 1000, the reverse of the scaling in addToCalendar.
            value *= 1000;
            break;
        case Calendar.WEEK_OF_YEAR:
                // A December day counted in the next year's first week reports 53 instead of 1.
                if (value==1 && c.get(Calendar.MONTH)==11) value = 53;
                break;
        case 307:
                value++;
                break;
        case 302:
            value = value/3+1;
            break;
        case 303:
            value = value/10;
            break;
        case 304:
            value = value/100;
            break;
        case 305:
            value = value/1000;
            break;

        }
        return value;
    }
    /** add count units of type to the date and return the new date */    
    public static final java.util.Date addToDate(int type, int count, java.util.Date date) {
        // Returns a java.sql.Date only for a date input with a day unit; every other input,
        // including java.sql.Time, comes back as a Timestamp.
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            c.setTime(date);
            addToCalendar(c,type,count);
            // we must make sure that if the old date was a date and the unit of 
            // adding is a day then the returned result is also a date.
            if ( (date instanceof java.sql.Date) && isDayUnit(type) ) {
                return ValueConverter.dateFromMillis(DateUtils.toMillis(c));
            } else
                return ValueConverter.timestampFromMillis(DateUtils.toMillis(c));
        }
    }

    /** for adding java.sql.Time values, it only makes sense to add hours,minutes, and seconds. 
    Also for java.sql.Date values it only makes sense to add days, months, and years*/
    public static final java.util.Date addToDate(int[] type, int[] count, java.util.Date date) {
        // type and count are read pairwise, so count must be at least as long as type. With empty
        // arrays a Date stays a Date and a Time stays a Time.
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            c.setTime(date);
            for (int i=0; i<type.length;++i) {
                addToCalendar(c,type[i],count[i]);
            }
            if ( (date instanceof java.sql.Date) && allDayUnits(type) ) {
                return ValueConverter.dateFromMillis(DateUtils.toMillis(c));
            } else if ( (date instanceof Time ) && allTimeUnits(type) ) {
                return new Time(DateUtils.toMillis(c));
            }  else
                return ValueConverter.timestampFromMillis(DateUtils.toMillis(c));
        }
    }

    /** calculates and returns the difference between the two given dates in the given units */
    public static final int diffInUnits(int type, java.util.Date date1, java.util.Date date2) {
        // Subtracts field values, not elapsed time. YEAR for 2020-12-31 minus 2021-01-01 gives -1,
        // and MONTH ignores the year, so January 2021 minus December 2020 gives -11.
        Calendar c = DateUtils.getSharedCalendar();
        synchronized (c) {
            int i1,i2;
            c.setTime(date1);
            i1 = getFieldOf(c,type);
            c.setTime(date2);
            i2 = getFieldOf(c,type);
            return i1-i2;
        }
    }

    /** calculates and returns the LastDayOfMonth. The LastDayOfMonth is either 
    the 30th or 31st or 28 or 29 in feb depending on the month and year */
    public static final java.sql.Date lastDayOfMonthDate(java.sql.Date date) {
        Calendar c = DateUtils.getSharedCalendar();
        synchronized(c) {
            c.setTime(date);
            // Adding a month before setting day 1 and stepping back a day works for any start day:
            // 2024-02-10 goes to 10 March, then 1 March, then 29 February.
            c.add(Calendar.MONTH,1);
            c.set(Calendar.DAY_OF_MONTH,1);
            c.add(Calendar.DAY_OF_MONTH,-1);
            return ValueConverter.dateFromMillis(DateUtils.toMillis(c));
        }
    }

    /** 
    Parses a fixed length character date field into a java.sql.Date. The date is 
    expected to be in the year,month,day format: yyyymmdd all written using number 
    characters. 
    @param fixedStringDate the eight character date string.
    @param parsingMode flags; with bit 0x40 set an invalid date gives null instead of a default date.*/
    public static final java.sql.Date parseDate(String fixedStringDate, int parsingMode) {
        int year;
        int month;
        int day;
        // Any length other than eight is invalid. Bit 0x40 picks null over SqlTypes.EPOCH_DATE.
        if (fixedStringDate.length()!=8) { // invalid date length 
         return (parsingMode & 0x40) != 0 ? null : SqlTypes.EPOCH_DATE; 
        }
        String y1 = fixedStringDate.substring(0,4).trim();
        try {
            year = Integer.valueOf(y1).intValue();
            // A zero or non-numeric year becomes 1900. Negative years are shifted up by one, so
            // "-005" becomes -4.
            if (year<=0) {
                year = (year==0 ? 1900 : year+1);
            }
        } catch (NumberFormatException e) {
            year = 1900;
        }
        try {
            String m1 = fixedStringDate.substring(4,6).trim();
            month = Integer.valueOf(m1).intValue();
            // An out-of-range month returns null whatever the 0x40 bit says.
            if (month<=0||month>12) {
                return null; // the month field may not be zero
            }
            String d1 = fixedStringDate.substring(6,8).trim();
            day = Integer.valueOf(d1).intValue();
            // Only the range 1-31 is checked here; a day past the month's end, such as 0231, is
            // passed on to DateUtils.makeDate.
            if (day<=0||day>31) {
                return (parsingMode & 0x40) != 0 ? null : SqlTypes.EPOCH_DATE; 
            }
        } catch (NumberFormatException e) {
            return (parsingMode & 0x40) != 0 ? null : SqlTypes.EPOCH_DATE; 
        }
        return DateUtils.makeDate(year, month, day);
    }

    /** 
    Given a java.sql.Date field, it converts it into an array of bytes in following format: 
    yyyymmdd all written using number characters. 
    A null date gives eight spaces. */
    public static final byte[] toEightByteDate(java.util.Date d) {
        byte[] result = new byte[8];
        if (d == null) {
            for (int i=0;i<result.length;++i)
                result[i]= (byte) ' ';
        } else {
            Calendar c = DateUtils.getSharedCalendar();
            synchronized ( c ) {
                c.setTime(d);
                int year = c.get(Calendar.YEAR);
                // Years below 1000 get 1000 added so the number has eight digits. The leading
                // digit is then replaced by '0' for AD or '-' for BC: 987-03-05 AD gives
                // "09870305".
                result = Integer.toString(((year<1000 ? year+1000:year)*100+c.get(Calendar.MONTH)+1)*100+c.get(Calendar.DAY_OF_MONTH)).getBytes();
                if ( year < 1000 )
                    result[0] = c.get(Calendar.ERA) == GregorianCalendar.AD ? (byte) '0' : (byte) '-';
                return result;
            }
        }
        return result;
    }
}
