package com.ellerel.pacs.gateway.plugin.filesystem.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Turns DICOM DA and TM values into the forms the viewer shows: yyyy-MM-dd and HH:mm:ss.
 */
public final class DicomDateAndTime {

    private DicomDateAndTime() {
    }

    /**
     * "20240131" becomes "2024-01-31". A value that is no DICOM date is returned as given.
     */
    public static String formatDicomDate(String value) {
        try {
            return LocalDate.parse(value.trim(), DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (DateTimeParseException e) {
            return value;
        }
    }

    /**
     * "093015.123" becomes "09:30:15", and the short forms "0930" and "09" become "09:30:00" and
     * "09:00:00". A value that is no DICOM time is returned as given.
     */
    public static String formatDicomTime(String value) {
        String time = value.trim();
        int fraction = time.indexOf('.');
        if (fraction >= 0) {
            time = time.substring(0, fraction);
        }
        try {
            return LocalTime.parse((time + "0000").substring(0, 6), DateTimeFormatter.ofPattern("HHmmss"))
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            return value;
        }
    }
}
