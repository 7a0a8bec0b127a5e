package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A file held by something else in memory, which opens its own store.
 */
public abstract class MemorySource extends RangeSource {
    public abstract RandomAccessStore openStore(int type, int timeoutMillis) throws SQLException;
}
