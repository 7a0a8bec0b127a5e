package com.valsalia.concurrent;

/**
 * The pieces of a value stored in a file: each a file position and a length, in order.
 */
public class SegmentList {
    private long[] positions = new long[8];
    private int[] lengths = new int[8];
    private int count;

    public void add(long position, int length) {
        if (count == positions.length) {
            positions = java.util.Arrays.copyOf(positions, count * 2);
            lengths = java.util.Arrays.copyOf(lengths, count * 2);
        }
        positions[count] = position;
        lengths[count] = length;
        count++;
    }

    public int size() {
        return count;
    }

    public long getPosition(int index) {
        return positions[index];
    }

    public int getLength(int index) {
        return lengths[index];
    }

    /** The sum of the lengths. */
    public long totalLength() {
        long total = 0;
        for (int i = 0; i < count; i++) {
            total += lengths[i];
        }
        return total;
    }
}
