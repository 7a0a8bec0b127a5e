package com.valsalia.sql.excel;

import com.valsalia.global.ObjectList;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The workbook state that records read and write against: the BIFF version, the charset of
 * its byte strings, its sheets, its cell formats (XF records) and its shared strings.
 */
class WorkbookContext {

    /** Cells take the first XF record after the 15 style XFs unless they name another. */
    private static final int DEFAULT_CELL_XF = 15;
    /** Serial number of 1970-01-01 in the 1900 date system. */
    private static final int EPOCH_SERIAL = 25569;
    private static final long DAY_MILLIS = 86400000L;

    protected int biffVersion = 8;
    protected String charset;
    protected final ObjectList formats = new ObjectList();
    protected final ObjectList sharedStrings = new ObjectList();
    /** The BOUNDSHEET record of each sheet, in workbook order. */
    protected final ObjectList sheets = new ObjectList();

    protected boolean isBiff8() {
        return biffVersion == 8;
    }

    protected boolean isBiff5() {
        return biffVersion == 5;
    }

    protected int getDefaultXfIndex() {
        return DEFAULT_CELL_XF;
    }

    protected String getCharset() {
        return charset;
    }

    protected ExtendedFormatRecord getExtendedFormat(int index) {
        return index >= 0 && index < formats.size() ? (ExtendedFormatRecord) formats.get(index) : null;
    }

    /**
     * The Format of a built-in number format index: the date and time indexes (14-22, 45-47)
     * give a date format, the numeric ones a number format, General, text and indexes of the
     * workbook's own formats none.
     */
    protected Format getFormat(int formatIndex) {
        if ((formatIndex >= 14 && formatIndex <= 17) || formatIndex == 22) {
            return new SimpleDateFormat(formatIndex == 22 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        }
        if ((formatIndex >= 18 && formatIndex <= 21) || (formatIndex >= 45 && formatIndex <= 47)) {
            return new SimpleDateFormat("HH:mm:ss");
        }
        if ((formatIndex >= 1 && formatIndex <= 13) || (formatIndex >= 37 && formatIndex <= 44) || formatIndex == 48) {
            return new DecimalFormat("0.##########");
        }
        return null;
    }

    protected LabelRecord getSheet(int index) {
        return (LabelRecord) sheets.get(index);
    }

    protected String lookupString(int index) {
        return (String) sharedStrings.get(index);
    }

    protected int indexOfSharedString(String value) {
        return sharedStrings.indexOf(value);
    }

    protected void addSharedString(String value) {
        sharedStrings.add(value);
    }

    /** A serial day number, in local time, as a Date. */
    protected static Date toDate(double serial, WorkbookContext context) {
        long local = Math.round((serial - EPOCH_SERIAL) * DAY_MILLIS);
        return new Date(local - TimeZone.getDefault().getOffset(local));
    }

    /** A Date as a serial day number in local time. */
    protected static double toSerial(Date date, WorkbookContext context) {
        long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        return (double) local / DAY_MILLIS + EPOCH_SERIAL;
    }
}
