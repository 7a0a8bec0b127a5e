package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Turns DICOM DA, TM and DT values into the forms the viewer shows: yyyy-MM-dd, HH:mm:ss and
 * yyyy-MM-dd HH:mm:ss. Null, and a value that is none of these, is returned as given.
 */
public final class DicomDateAndTime {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private DicomDateAndTime() {
    }

    /**
     * "20240131" becomes "2024-01-31".
     */
    public static String formatDicomDate(String value) {
        try {
            return value == null ? null : parseDate(value.trim()).toString();
        } catch (DateTimeParseException e) {
            return value;
        }
    }

    /**
     * "093015.123" becomes "09:30:15"; the short forms "0930" and "09" become "09:30:00" and
     * "09:00:00".
     */
    public static String formatDicomTime(String value) {
        try {
            return value == null ? null : parseTime(value.trim()).format(TIME);
        } catch (DateTimeParseException e) {
            return value;
        }
    }

    /**
     * "20240131093015.123+0100" becomes "2024-01-31 09:30:15": the offset is dropped, and a date
     * alone gives midnight.
     */
    public static String formatDicomDatetime(String value) {
        if (value == null) {
            return null;
        }
        String datetime = value.trim().split("[+-]")[0];
        try {
            LocalDate date = parseDate(datetime.substring(0, Math.min(8, datetime.length())));
            LocalTime time = datetime.length() > 8 ? parseTime(datetime.substring(8)) : LocalTime.MIDNIGHT;
            return date + " " + time.format(TIME);
        } catch (DateTimeParseException e) {
            return value;
        }
    }

    private static LocalDate parseDate(String date) {
        return LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * The fraction is dropped and missing minutes and seconds count as zero.
     */
    private static LocalTime parseTime(String time) {
        int fraction = time.indexOf('.');
        String whole = fraction >= 0 ? time.substring(0, fraction) : time;
        if (whole.length() < 2 || whole.length() > 6 || whole.length() % 2 != 0) {
            throw new DateTimeParseException("Not a DICOM time", time, 0);
        }
        return LocalTime.parse((whole + "0000").substring(0, 6), DateTimeFormatter.ofPattern("HHmmss"));
    }
}
