package com.valsalia.data;

/** The positions of the quote bytes in a line, by field, so a field's value can leave them out. */
public class QuoteMarks {
    private int[][] marks = new int[16][];

    /** Records a quote byte at position in field. */
    public void mark(int field, int position) {
        if (field >= marks.length) {
            int[][] grown = new int[Math.max(field + 1, marks.length * 2)][];
            System.arraycopy(marks, 0, grown, 0, marks.length);
            marks = grown;
        }
        int[] old = marks[field];
        int[] now = new int[old == null ? 1 : old.length + 1];
        if (old != null)
            System.arraycopy(old, 0, now, 0, old.length);
        now[now.length - 1] = position;
        marks[field] = now;
    }

    /** The quote positions of field k, or null when it holds none. */
    public int[] get(int k) {
        return k < marks.length ? marks[k] : null;
    }

    public void clear() {
        java.util.Arrays.fill(marks, null);
    }
}
