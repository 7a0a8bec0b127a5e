package com.ellerel.pacs.gateway.plugin.clearcanvas.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Common Util methods.
 */
public final class CommonUtil {
    /**
     * Failures are logged here and never rethrown; callers get an empty string instead.
     */
    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    private CommonUtil() {
    }

    /**
     * Convert object to string value.
     *
     * @param item to be converted.
     * @return string value of object.
     */
    public static String getStringVal(final Object item) {
        if (item == null) {
            // A null becomes an empty string rather than the text "null" that String.valueOf would
            // give.
            return "";
        }

        return String.valueOf(item);
    }

    /**
     * Check if string is null or empty.
     *
     * @param item to be checked.
     * @return {@code true} if string is empty or null.
     */
    public static boolean isEmpty(final String item) {
        if (item == null) {
            return true;
        }

        return item.isEmpty();
    }

    /**
     * Check if collection is null or empty.
     *
     * @param item to be checked.
     * @return {@code true} if collection is empty or null.
     */
    public static boolean isEmpty(final Collection<?> item) {
        if (item == null) {
            return true;
        }

        return item.isEmpty();
    }

    /**
     * Convert fields integer list to hex format list.
     *
     * @param fields to be converted.
     * @return hex list format.
     */
    public static List<String> fieldsToHex(final List<Integer> fields) {
        if (fields == null || fields.isEmpty()) {
            return new ArrayList<>();
        }

        final List<String> result = new ArrayList<>();

        for (final Integer item : fields) {
            // Each value becomes eight lowercase, zero-padded hex digits, so 1048592 gives
            // "00100010". A negative value prints as its two's-complement bits, so -1 gives
            // "ffffffff".
            result.add(String.format("%08x", item));
        }

        return result;
    }

    /**
     * Convert filters map to map with added values as hex format.
     *
     * @param filters to be converted.
     * @return map with hex values.
     */
    public static Map<String, Object> filtersToHex(final Map<Integer, Object> filters) {
        if (filters == null || filters.isEmpty()) {
            return new HashMap<>();
        }

        final Map<String, Object> result = new HashMap<>();

        for (final Map.Entry<Integer, Object> item : filters.entrySet()) {
            // Distinct integer keys always give distinct hex keys, so no entry is lost. Values are
            // carried over as they are.
            result.put(String.format("%08x", item.getKey()), item.getValue());
        }

        return result;
    }

    /**
     * Convert date from format yyyyMMdd to yyyy-MM-dd.
     *
     * @param dateString to be formated.
     * @return reformated date.
     */
    public static String formatToDate(final String dateString) {
        final String dateFrom = getStringVal(dateString);
        final String formatFrom = "yyyyMMdd";
        final String formatTo = "yyyy-MM-dd";

        if (dateFrom.isEmpty()) {
            return "";
        }

        // An unparseable date returns an empty string, the same as empty input, so callers cannot
        // tell the two apart.
        try {
            return LocalDate.parse(dateFrom, DateTimeFormatter.ofPattern(formatFrom))
                    .format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            log.error("Failed to apply date reformat from:{} to {}", formatFrom, formatTo, e);
            return "";
        }
    }

    /**
     * Remove milliseconds from date and time.
     *
     * @param dateTimeString to be formatted.
     * @return date and time string without milliseconds.
     */
    public static String removeMilliseconds(final String dateTimeString) {
        // The split uses a literal dot, so "143005.123" gives "143005" and text with no dot comes
        // back whole. An empty string still yields one part.
        final String[] parts = getStringVal(dateTimeString).split("\\.");

        if (parts.length > 0) {
            return parts[0];
        }

        // This is reached only when the input is made of dots alone, because split drops trailing
        // empty parts and returns an empty array.
        return "";
    }

    /**
     * Convert time from format HHmmss to HH:mm:ss.
     *
     * @param timeString to be formated.
     * @return reformated time.
     */
    public static String formatToTime(final String timeString) {
        final String timeFrom = getStringVal(timeString);
        final String formatFrom = "HHmmss";
        final String formatTo = "HH:mm:ss";

        if (timeFrom.isEmpty()) {
            return "";
        }

        try {
            // The fraction is stripped first because the HHmmss pattern has no field for it. For
            // example, "143005.123" gives "14:30:05".
            return LocalTime.parse(removeMilliseconds(timeFrom), DateTimeFormatter.ofPattern(formatFrom))
                    .format(DateTimeFormatter.ofPattern(formatTo));
        } catch (DateTimeParseException | IllegalArgumentException e) {
            log.error("Failed to apply time reformat from:{} to {}", formatFrom, formatTo, e);
            return "";
        }
    }

    /**
     * Get data from response.
     *
     * @param dataMap to convert from.
     * @param index to get data from.
     * @return data field converted to string.
     */
    public static String getData(final ScrollableResults dataMap, final int index) {
        // The index is the zero-based column of the current row, so the cursor must already be on
        // a row.
        final Object data = dataMap.get(index);
        if (data == null) {
            return "";
        }

        return data.toString();
    }

    /**
     * Check if node is valid and not null.
     *
     * @param node to be checked.
     * @param nodeName to be compared.
     * @return {@code true} if node is not null, has attributes and name is same as provided.
     */
    public static boolean validNode(final Node node, final String nodeName) {
        // In DOM only element nodes report attributes, so text nodes and elements without
        // attributes are rejected even when the name matches.
        return node != null && node.hasAttributes() && node.getNodeName().equals(nodeName);
    }
}
