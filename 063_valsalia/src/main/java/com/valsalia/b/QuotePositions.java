package com.valsalia.b;

/**
 * The quotes of the fields on one CSV line: for field i, the offsets of its opening and closing
 * quote, or null when the field isn't quoted. set(i, offset) records the next quote of field i.
 */
public class QuotePositions {
    private int[][] quotes;

    public QuotePositions(int capacity) {
        quotes = new int[Math.max(capacity, 4)][];
    }

    public void set(int field, int offset) {
        if (field >= quotes.length) {
            int[][] n = new int[Math.max(field + 1, quotes.length * 2)][];
            System.arraycopy(quotes, 0, n, 0, quotes.length);
            quotes = n;
        }
        int[] q = quotes[field];
        if (q == null)
            quotes[field] = new int[] {offset, -1};
        else
            q[1] = offset;
    }

    public int[] get(int field) {
        return field < quotes.length ? quotes[field] : null;
    }

    public void clear() {
        java.util.Arrays.fill(quotes, null);
    }
}
