package com.ellerel.pacs.gateway.plugin.qr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common utility methods
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

    /**
     * Hex tag code as string for Integer values
     * @param fields list of Integer tag ids
     * @return list of tag ids in hex as string values
     */
    public static List<String> fieldsToHex(List<Integer> fields) {
        // Null or empty input gives a new empty list, never null.
        if (fields == null || fields.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>(fields.size());
        for (Integer item : fields) {
            result.add(getFormedTag(item));
        }
        return result;
    }

    /**
     * Hex tag code as string for keys
     * @param filters map with key as Integer and value as object
     * @return map with hex string keys and the same values
     */
    public static Map<String, Object> filtersToHex(Map<Integer, Object> filters) {
        if (filters == null || filters.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, Object> result = new HashMap<>(filters.size());
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            result.put(getFormedTag(item.getKey()), item.getValue());
        }
        return result;
    }

    public static String getString(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Examples: "20200101 - 20201231" becomes "20200101-20201231", and "20200101" becomes the open
     * range "20200101-". Defaults apply only when currentDate is blank: "" with "20200101" and ""
     * gives "20200101-", and both defaults empty give null.
     */
    public static String getFormattedDate(String currentDate, String defaultStartDate, String defaultEndDate) {
        currentDate = getString(currentDate).trim();
        String dateFrom = getString(defaultStartDate);
        String dateTo = getString(defaultEndDate);
        if (currentDate.isEmpty()) {
            if (dateFrom.isEmpty() && dateTo.isEmpty()) {
                return null;
            }
            return dateFrom + "-" + dateTo;
        } else {
            dateFrom = "";
            dateTo = "";
            String[] dates = currentDate.split("-");
            if (dates.length > 0 && !dates[0].isEmpty()) {
                dateFrom = dates[0].trim();
            }
            if (dates.length > 1 && !dates[1].isEmpty()) {
                dateTo = dates[1].trim();
            }
            return dateFrom + "-" + dateTo;
        }
    }

    /**
     * Gives 8 lowercase hex digits, e.g. 0x00100020 becomes "00100020". A non-integer value throws
     * IllegalFormatConversionException.
     */
    public static String getFormedTag(Object value) {
        return String.format("%08x", value);
    }

    /**
     * Return endtime in milliseconds
     *
     * @param timeout timeout
     * @return endtime in milliseconds
     */
    public static long getEndTime(long timeout) {
        // A zero or negative timeout means effectively unbounded, Integer.MAX_VALUE ms, about 24.8
        // days.
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }
        return System.currentTimeMillis() + timeout;
    }
}
