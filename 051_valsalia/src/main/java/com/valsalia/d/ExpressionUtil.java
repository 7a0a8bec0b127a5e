package com.valsalia.d;

import com.valsalia.global.FileList;

/**
 * Helpers on parsed expression values.
 */
public final class ExpressionUtil {

    /** Parse item type of a value list. */
    public static final int LIST = 58;

    private ExpressionUtil() {
    }

    /**
     * The value as a list of the given item type: a list of that type is kept, a row (array) gives
     * its elements, any other value a list of one.
     */
    public static FileList toList(Object value, int type) {
        if (type == LIST && value instanceof FileList) {
            return (FileList) value;
        }
        FileList list = new FileList(10);
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
