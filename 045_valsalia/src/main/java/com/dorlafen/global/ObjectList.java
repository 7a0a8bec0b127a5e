package com.dorlafen.global;

/**
 * Growable list of objects, read by index.
 */
public class ObjectList extends java.util.ArrayList<Object> {

    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    /** count new lists of the given capacity. */
    public static ObjectList[] newArray(int count, int capacity) {
        ObjectList[] lists = new ObjectList[count];
        for (int i = 0; i < count; i++) {
            lists[i] = new ObjectList(capacity);
        }
        return lists;
    }

    /** Removes the element at index and returns it. */
    public Object take(int index) {
        return remove(index);
    }

    /** Removes the last element and returns it, as a pool hands back the one it took in last. */
    public Object take() {
        return remove(size() - 1);
    }

    /** Adds values from index from on. */
    public void addArray(Object[] values, int from) {
        for (int i = from; i < values.length; i++) {
            add(values[i]);
        }
    }

    /** Sets the element at index. */
    public void replace(int index, Object value) {
        set(index, value);
    }

    /**
     * Sorts the rows (Object[]) by the values in columns, in order: nulls first, text compared by
     * its bytes in charset (unsigned; as Java strings where charset is null), other values by
     * their natural order.
     */
    public void sort(final int[] columns, final String charset) {
        super.sort(new java.util.Comparator<Object>() {
            public int compare(Object a, Object b) {
                Object[] x = (Object[]) a;
                Object[] y = (Object[]) b;
                for (int i = 0; i < columns.length; i++) {
                    int c = compareValues(x[columns[i]], y[columns[i]], charset);
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }

    private static int compareValues(Object a, Object b, String charset) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String && charset != null) {
            java.nio.charset.Charset cs = java.nio.charset.Charset.forName(charset);
            byte[] x = ((String) a).getBytes(cs);
            byte[] y = ((String) b).getBytes(cs);
            for (int i = 0; i < x.length && i < y.length; i++) {
                if (x[i] != y[i]) {
                    return (x[i] & 0xff) - (y[i] & 0xff);
                }
            }
            return x.length - y.length;
        }
        return ((Comparable) a).compareTo(b);
    }
}
