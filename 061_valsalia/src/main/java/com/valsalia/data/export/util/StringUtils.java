package com.valsalia.data.export.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The items with the separator between them; no items give an empty string.
     */
    public static String join(String[] items, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
