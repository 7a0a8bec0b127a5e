package com.valsalia.sql;

/**
 * A condition with one operator over the whole key (every key column distinct): the keys it
 * matches are the columns' values encoded and laid end to end (keyValues, sorted for a list).
 */
public class WholeKeyCondition extends IndexCondition {
    public final int operator;
    public byte[][] keyValues;
    /**
     * The range of keys the operator lets through, as the index pages walk it (null where a side
     * is open); matchFlags: bit 1 the lower bound matches itself, bit 2 the upper one.
     */
    public byte[] lowerBound, upperBound;
    public int matchFlags;

    public WholeKeyCondition(int operator, int[] columns, Object[] values) {
        super(columns, values);
        this.operator = operator;
    }

    /**
     * Sets the range from the encoded keys: above/not below a key (1031, 1033), below/not above it
     * (1032, 1034), equal to it or starting with it (1036, 1071), between two (1078), within an IN
     * list's first and last (1081); other operators bound nothing.
     */
    public void setBounds() {
        if (keyValues == null || keyValues.length == 0)
            return;
        byte[] first = keyValues[0], last = keyValues[keyValues.length - 1];
        switch (operator) {
            case 1031: lowerBound = first; break;
            case 1033: lowerBound = first; matchFlags = 1; break;
            case 1032: upperBound = first; break;
            case 1034: upperBound = first; matchFlags = 2; break;
            case 1036: case 1071: case 1078: case 1081:
                lowerBound = first; upperBound = last; matchFlags = 3; break;
            default: break;
        }
    }
}
