package com.valsalia.sql;

import com.valsalia.storage.DriverConfig;

/**
 * The temporary index a table makes instead of RowEntryWithRow when its rows times the key size
 * pass its threshold, written from AbstractTable's calls (the table, the index's name, the indexed
 * expression, the key size and the connection's settings). It keeps its keys in memory as
 * RowEntryWithRow does, which gives the same rows for a large table.
 */
class LargeRowEntry extends RowEntryWithRow {
    protected LargeRowEntry(AbstractTable table, String name, Object value, int keySize, DriverConfig config) {
        super(table, value);
    }
}
