/*
 * Static helpers used across the plugin that tolerate null input: emptiness tests for strings,
 * lists and maps, turning objects into strings with null mapped to an empty string, integer
 * parsing that falls back to -1, and writing integer tag numbers as eight-digit lowercase hex,
 * either alone or as tag=value filter strings.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils {

    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    private CommonUtils() {
    }

    /**
     * Whitespace-only strings count as empty, so "  " returns true.
     */
    public static boolean isEmpty(String item) {
        if (item == null) {
            return true;
        }
        return item.trim().isEmpty();
    }

    public static boolean isEmpty(List<?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> item) {
        if (item == null) {
            return true;
        }
        return item.isEmpty();
    }

    public static String getString(Object item) {
        if (item == null) {
            return "";
        }
        return String.valueOf(item);
    }

    public static int getInt(String value) {
        // -1 is returned for null, blank or non-numeric input; the input is trimmed before
        // parsing, so " 12 " gives 12.
        int result = -1;
        if (!isEmpty(value)) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (Exception e) {
                log.error("Failed to parse number:{}", value, e);
            }
        }
        return result;
    }

    public static List<String> fieldsToHex(List<Integer> fields) {
        List<String> result = new ArrayList<>();
        if (isEmpty(fields)) {
            return result;
        }
        for (Integer item : fields) {
            // Zero-padded lowercase hex, e.g. 1048608 (0x00100020) becomes "00100020".
            result.add(String.format("%08x", item));
        }
        return result;
    }

    public static List<String> filtersToHex(Map<Integer, Object> filters) {
        List<String> filter = new ArrayList<>();
        if (isEmpty(filters)) {
            return filter;
        }
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            // Each entry becomes the hex key, '=', then the value's string form, e.g. key
            // 0x00080060 with value "CT" gives "00080060=CT"; output order follows the map's
            // iteration order.
            filter.add(String.format("%08x", item.getKey()) + "=" + item.getValue());
        }
        return filter;
    }

}
