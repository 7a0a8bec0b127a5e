package com.valsalia.concurrent;

/**
 * Regions of a file, each a position and a length, read in the order they were added.
 */
public class RegionList {
    private long[] positions = new long[4];
    private int[] lengths = new int[4];
    private int size;

    public void add(long position, int length) {
        if (size == positions.length) {
            positions = java.util.Arrays.copyOf(positions, size * 2);
            lengths = java.util.Arrays.copyOf(lengths, size * 2);
        }
        positions[size] = position;
        lengths[size] = length;
        size++;
    }

    public int size() {
        return size;
    }

    public long getPosition(int i) {
        return positions[i];
    }

    public int getLength(int i) {
        return lengths[i];
    }

    /** The bytes of all regions together. */
    public long totalLength() {
        long total = 0;
        for (int i = 0; i < size; i++) {
            total += lengths[i];
        }
        return total;
    }
}
