package com.dorlafen.global;

/**
 * The row ids of a selection, each found by its position in the selection.
 */
public class BitVector {
    private final java.util.HashMap<Long, Integer> positions = new java.util.HashMap<>();

    /** Takes the ids of rows in their order; a repeated id keeps its first position. */
    public BitVector(LongList rows) {
        for (int i = 0; i < rows.size(); i++) {
            positions.putIfAbsent(rows.get(i), i);
        }
    }

    /** The position of rowId in the selection, or -1 where it is not in it. */
    public int indexOf(long rowId) {
        Integer pos = positions.get(rowId);
        return pos == null ? -1 : pos.intValue();
    }
}
