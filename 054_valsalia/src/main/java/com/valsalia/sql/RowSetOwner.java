package com.valsalia.sql;

/** What changes a table's rows: it names the snapshot its changes are kept in. */
public interface RowSetOwner {

    SnapshotCenter getSnapshotCenter();
}
