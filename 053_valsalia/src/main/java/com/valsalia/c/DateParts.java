package com.valsalia.c;

import java.util.Calendar;
import java.util.Date;

/**
 * The calendar parts of a date in the local time zone, as the index headers store the date of
 * their last update: full year, month from 1 to 12, day of the month.
 */
public final class DateParts {

  private DateParts() {
  }

  public static int getYear(Date date) {
    return calendar(date).get(Calendar.YEAR);
  }

  public static int getMonth(Date date) {
    return calendar(date).get(Calendar.MONTH) + 1;
  }

  public static int getDay(Date date) {
    return calendar(date).get(Calendar.DAY_OF_MONTH);
  }

  private static Calendar calendar(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar;
  }
}
