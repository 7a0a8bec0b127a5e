package com.valsalia.sql;

/**
 * A set of row positions as a cursor or an index lookup gives it (missing from the first commit,
 * written from its subclasses): a shared set is copied before its first change, so other holders
 * of the same data never see the edit; type tells the kind of rows it counts.
 */
public abstract class BaseValue implements java.io.Serializable {
    protected transient boolean shared;
    protected int type;

    protected BaseValue(boolean shared, int type) {
        this.shared = shared;
        this.type = type;
    }

    /** The number of positions held. */
    public abstract int getLength();

    /**
     * The cursor the planner walks a restricted source's positions with: -1 before the first,
     * getLength() after the last.
     */
    protected transient int cursor = -1;

    public void beforeFirst() {
        cursor = -1;
    }

    public void afterLast() {
        cursor = getLength();
    }

    /** Moves step positions, backwards when negative; false once the cursor leaves the positions. */
    public boolean next(int step) {
        cursor = Math.max(-1, Math.min(getLength(), cursor + step));
        return cursor >= 0 && cursor < getLength();
    }

    /** The record number at the cursor. */
    public int current() {
        return getIntAt(cursor);
    }

    /** The record number at position i. */
    protected abstract int getIntAt(int i);

    /** Replaces the position at i by the record number the bytes hold. */
    public abstract void write(int i, byte[] bytes);

    /** Adds the record number the bytes hold. */
    public abstract void append(byte[] bytes);

    /** Room for that many more positions; a set that needs none ignores it. */
    public void setFetchSize(int rows) {
    }
}
