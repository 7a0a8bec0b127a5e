package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row source that keeps its own pending rows (the cached row table, the transaction table): it
 * is told when one of its pending rows is dropped, and it fills a temporary index itself when the
 * index builder hands it one (TempIndexBuilder, source types DL and BY).
 */
public interface PendingRowSource {

    /** The pending row under KEY has been written back or dropped (HANDLE). */
    void onChange(Object key, ResultHandle handle) throws SQLException;

    /** Fills the temporary index ENTRY from the source's rows. */
    void onIndexReady(KeyedItem entry) throws SQLException;
}
