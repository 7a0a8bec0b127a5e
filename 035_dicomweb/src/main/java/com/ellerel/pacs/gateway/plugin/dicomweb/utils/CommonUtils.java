/*
 * Small string helpers for logging and checks: quoting values for dumps, formatting integer tag
 * ids as eight-digit lowercase hex, and an empty test that accepts null.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class CommonUtils {
    
    private CommonUtils() {
    }
    
    /**
     * Quoting keeps empty values visible in logs, so "" prints as '' while null prints as null
     * without quotes.
     */
    public static String getDump(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value + "'";
    }
    
    public static Collection<String> fieldsToHex(Collection<Integer> fields) {
        Collection<String> result = new ArrayList<>();
        if (fields == null) {
            return result;
        }
        for (Integer item : fields) {
            // Each id is zero-padded to eight hex digits, so 0x00100010 gives "00100010"; a null
            // collection gives an empty list.
            result.add(String.format("%08x", item));
        }
        return result;
    }

    public static Collection<String> filtersToHex(Map<Integer, Object> filters) {
        Collection<String> filter = new ArrayList<>();
        if (filters == null) {
            return filter;
        }
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            // Each entry becomes the hex key, '=' and the value's string form, so key 0x00100020
            // with value "123" gives "00100020=123", in the map's iteration order.
            filter.add(String.format("%08x", item.getKey()) + "=" + item.getValue());
        }
        return filter;
    }
    
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

}
