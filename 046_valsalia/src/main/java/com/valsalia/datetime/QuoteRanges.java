package com.valsalia.datetime;

/**
 * The positions of the quote bytes in the fields of a row, by field index.
 */
public class QuoteRanges {
    private int[][] quotes;

    private int[] counts;

    public QuoteRanges(int maxFields) {
        quotes = new int[Math.max(maxFields, 1)][];
        counts = new int[quotes.length];
    }

    /** Records a quote byte at position in the field at fieldIndex. */
    public void add(int fieldIndex, int position) {
        if (fieldIndex >= quotes.length) {
            int n = Math.max(fieldIndex + 1, quotes.length * 2);
            quotes = java.util.Arrays.copyOf(quotes, n);
            counts = java.util.Arrays.copyOf(counts, n);
        }
        int[] q = quotes[fieldIndex];
        if (q == null) {
            q = quotes[fieldIndex] = new int[4];
        } else if (counts[fieldIndex] == q.length) {
            q = quotes[fieldIndex] = java.util.Arrays.copyOf(q, q.length * 2);
        }
        q[counts[fieldIndex]++] = position;
    }

    /** The quote positions of the field in order, or null when it has none. */
    public int[] getQuotes(int fieldIndex) {
        if (fieldIndex >= counts.length || counts[fieldIndex] == 0) return null;
        return java.util.Arrays.copyOf(quotes[fieldIndex], counts[fieldIndex]);
    }

    public void clear() {
        java.util.Arrays.fill(counts, 0);
    }
}
