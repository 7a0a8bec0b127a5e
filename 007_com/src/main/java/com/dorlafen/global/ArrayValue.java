package com.dorlafen.global;

/** An array value: its elements and the SQL type of its elements. */
public class ArrayValue implements java.io.Serializable {
    private final Object[] elements;
    private final int type;

    public ArrayValue(Object[] elements, int type) {
        this.elements = elements;
        this.type = type;
    }

    /** The element at i, or {@link Sentinels#END} past the last one. */
    public Object get(int i) {
        return i >= 0 && i < elements.length ? elements[i] : Sentinels.END;
    }

    public int getType() {
        return type;
    }

    public Object[] toArray() {
        return elements.clone();
    }
}
