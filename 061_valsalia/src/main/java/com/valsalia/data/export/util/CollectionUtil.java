package com.valsalia.data.export.util;

import java.util.Iterator;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Removes the elements the predicate answers 0 for.
     */
    public static void filter(List list, Comparable predicate) {
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            if (predicate.compareTo(i.next()) == 0) {
                i.remove();
            }
        }
    }
}
