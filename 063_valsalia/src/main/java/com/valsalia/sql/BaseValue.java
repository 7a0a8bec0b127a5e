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
}
