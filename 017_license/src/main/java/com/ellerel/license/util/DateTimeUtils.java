/*
 * Parses date strings in yyyy-MM-dd or yyyy-MM-dd HH:mm:ss form and compares them with the current
 * clock or with each other. Parsing goes through parseDate and parseDateTime, which log failures
 * and return null, so callers fall back to 0, false or an empty string instead of throwing.
 * escapeDateValue turns all-zero placeholder dates into empty strings before any comparison.
 */
package com.ellerel.license.util;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeUtils {
    private static final Logger log = LoggerFactory.getLogger(DateTimeUtils.class);

    private DateTimeUtils() {}
    /**
     * The date is treated as expiring at the last second of that day, plus one second to reach the
     * next day's start; e.g. at 23:59:58 on that day the gap is 1000 ms, so 2000 is returned. Past
     * dates give negative values, and empty or unparseable input gives 0.
     */
    public static long millisFromNow(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            LocalDateTime dateTime = parseDateTime(dateString + " 23:59:59");
            if (dateTime == null) {
                return 0L;
            }
            return Duration.between(LocalDateTime.now(), dateTime).toMillis() + 1000;
        }
        return 0L;
    }

    /**
     * Integer division truncates to the largest unit reached: 90,000,000 ms passes 86,400,000 and
     * yields "1 days", 5,400,000 yields "1 hours", and anything under 60,000 yields "0 minutes".
     */
    public static String millisToReadableString(Long millis) {
        if (millis >= 24 * 3600 * 1000) {
            return millis / (24 * 3600 * 1000) + " days";
        } else if (millis >= 3600 * 1000) {
            return millis / (3600 * 1000) + " hours";
        } else {
            return millis / (60 * 1000) + " minutes";
        }
    }

    /**
     * Both sides are taken at midnight, so the time of day is ignored and whole calendar days are
     * counted; past dates are negative, and unparseable input returns 0, the same as today.
     */
    public static long daysFromNow(String dateString) {
        LocalDate localDate = parseDate(dateString);
        if (localDate != null) {
            return Duration.between(
                    LocalDate.now().atStartOfDay(),
                    localDate.atStartOfDay()
            ).toDays();
        }
        return 0L;
    }

    public static String currentDateTime(String format) {
        if (!CommonUtils.isEmpty(format)) {
            try {
                return LocalDateTime.now().format(DateTimeFormatter.ofPattern(format));
            } catch (Exception e) {
                log.error("Failed to get current date with format:{}", format, e);
            }
        }
        return "";
    }

    public static LocalDate parseDate(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            try {
                return LocalDate.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            } catch (Exception e) {
                log.error("Failed to apply format:yyyy-MM-dd for {}", dateString, e);
            }
        }
        return null;
    }

    public static LocalDateTime parseDateTime(String dateString) {
        if (!CommonUtils.isEmpty(dateString)) {
            try {
                return LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            } catch (DateTimeParseException | IllegalArgumentException e) {
                log.error("Failed to apply format:yyyy-MM-dd for {}", dateString, e);
            }
        }
        return null;
    }

    public static String escapeDateValue(String value) {
        if (CommonUtils.isEmpty(value) || "0000-00-00".equals(value) || "0000-00-00 00:00".equals(value) || "0000-00-00 00:00:00".equals(value)) {
            return "";
        }
        return value;
    }

    /**
     * True only when date2 falls on a later day than date1; equal days, placeholders and empty or
     * unparseable input all give false.
     */
    public static boolean date1IsOlderThenDate2(String date1, String date2) {
        date1 = escapeDateValue(date1);
        date2 = escapeDateValue(date2);
        if (!date1.isEmpty() && !date2.isEmpty()) {
            LocalDate d1 = parseDate(date1);
            LocalDate d2 = parseDate(date2);
            if (d1 != null && d2 != null) {
                return d2.isAfter(d1);
            }
        }
        return false;
    }

    public static boolean dateIsOlderThanNow(String date) {
        date = escapeDateValue(date);
        if (date.isEmpty()) return false;
        LocalDate d = parseDate(date);
        // Strictly before today, so a date equal to today is not older.
        return d != null && LocalDate.now().isAfter(d);
    }

    public static boolean dateTimeIsOlderThanNow(String dateTime) {
        dateTime = escapeDateValue(dateTime);
        if (dateTime.isEmpty()) return false;
        LocalDateTime d = parseDateTime(dateTime);
        return d != null && LocalDateTime.now().isAfter(d);
    }
}
