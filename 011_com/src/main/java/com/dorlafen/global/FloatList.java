package com.dorlafen.global;

/**
 * A growable list of float values.
 */
public class FloatList {
    private float[] values = new float[16];
    private int size;

    public void add(float v) {
        if (size == values.length) {
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        values[size++] = v;
    }

    public float get(int i) {
        if (i >= size) {
            throw new IndexOutOfBoundsException(i + " >= " + size);
        }
        return values[i];
    }

    public int size() {
        return size;
    }

    /** Cuts the list to size values, or pads it with zeros. */
    public void setSize(int size) {
        if (size > values.length) {
            values = java.util.Arrays.copyOf(values, size);
        }
        for (int i = this.size; i < size; i++) {
            values[i] = 0f;
        }
        this.size = size;
    }
}
