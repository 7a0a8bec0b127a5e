package com.valsalia.global;

/**
 * Values of index keys and names.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    public static byte[] getBytes(String text, String encoding) {
        return text == null ? new byte[0] : TextCodec.encode(text, encoding);
    }

    /**
     * Two values are equal when both are null, when they are equal objects, or when they are
     * equal numbers of different classes.
     */
    public static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Number && b instanceof Number) {
            try {
                return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            }
        }
        if (a instanceof byte[] && b instanceof byte[])
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        return a.equals(b);
    }
}
