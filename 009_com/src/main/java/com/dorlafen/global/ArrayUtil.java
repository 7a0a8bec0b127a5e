package com.dorlafen.global;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Locale;

/**
 * Comparison of the values that the lists and tree maps sort: null first, numbers by value,
 * strings by the collation named in lc (a language tag; none compares the characters), byte
 * arrays unsigned byte by byte, other comparable values by their own order.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b, String lc) {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof DelimitedName)
            a = ((DelimitedName) a).getJoined();
        if (b instanceof DelimitedName)
            b = ((DelimitedName) b).getJoined();
        if (a instanceof Number && b instanceof Number)
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof String && b instanceof String) {
            if (lc == null)
                return ((String) a).compareTo((String) b);
            return Collator.getInstance(Locale.forLanguageTag(lc)).compare(a, b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] x = (byte[]) a, y = (byte[]) b;
            for (int i = 0; i < x.length && i < y.length; i++)
                if (x[i] != y[i])
                    return (x[i] & 0xff) - (y[i] & 0xff);
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
