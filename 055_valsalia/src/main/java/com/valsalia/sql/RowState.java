package com.valsalia.sql;

/**
 * State of a row taken from a result buffer
 */

abstract class RowState {

    /**
     * Flags taken from the result buffer
     */
    protected transient boolean[] flags;

    /**
     * Values taken from the result buffer
     */
    protected transient Object[] values = null;

    /**
     * Array of custom fields associated with this state
     */
    protected Object[] fields = null;

    /**
     * Index of the row
     */
    protected transient int rowIndex;

    /**
     * Capacity; 10 when no positive value is given
     */
    protected transient int capacity;

    /**
     * Offsets for each column of this row
     */
    transient int offsets[];

    /**
     * @param b
     *            Result buffer supplying flags and values
     * @param f
     *            Custom fields associated with current row
     * @param i
     *            Index of row
     * @param n
     *            Capacity
     */
    protected RowState(ResultBuffer b, Object f[], int i, int n) {
        // The buffer's arrays are shared, not copied, so a change made through either one shows in
        // the other.
        flags = b.caseFlags;
        values = b.charData;
        fields = f;
        rowIndex = i;
        // For example, n of 0 or -3 gives a capacity of 10.
        capacity = (n > 0) ? n : 10;
    }

    /**
     * Only drops references. offsets is not cleared by clearState.
     */
    protected void finalize() {
        clearState();
    }

    /**
     * To drop the references held by this state
     */
    protected void clearState() {
        flags = null;
        values = null;
        fields = null;
    }
}
