package com.valsalia.sql;

/**
 * A cursor that listens to its table and is told of the rows other cursors change.
 */
public interface LockableCursor {
    void setChangeTracker(ChangeTracker tracker);
}
