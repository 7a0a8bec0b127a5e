/*
 * Formats each integer as an eight-digit, zero-padded lowercase hex string, and returns an empty
 * list for null or empty input.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CommonUtil {

    private CommonUtil() {
    }

    public static List<String> fieldsToHex(Collection<Integer> fields) {
        if (fields != null && !fields.isEmpty()) {
            List<String> result = new ArrayList<>(fields.size());

            for (Integer item : fields) {
                // For example, 524310 becomes "00080016", and -1 becomes "ffffffff" because %x
                // prints a negative int in its 32-bit two's-complement form.
                result.add(String.format("%08x", item));
            }

            return result;
        }

        return new ArrayList<>();
    }
}
