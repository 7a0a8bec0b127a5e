package com.valsalia.sql;

/**
 * State of a cursor that can be copied from another of its kind and marked stale.
 */
public interface Snapshot {
    /** Marks the state as no longer current. */
    void invalidate();

    /** Copies the state of other, when it is of the same kind. */
    void copyFrom(Object other);
}
