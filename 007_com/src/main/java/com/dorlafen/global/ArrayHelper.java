package com.dorlafen.global;

/** Array helpers of the parser. */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    /** A copy of array (null for none) with value added at the end. */
    public static Object[] append(Object[] array, Object value) {
        if (array == null) {
            return new Object[] {value};
        }
        return ArrayUtil.append(array, value);
    }
}
