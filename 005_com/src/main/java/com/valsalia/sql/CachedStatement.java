/*
 * Keeps the record buffer that the last seekTo fetched from the data source's handle and returns
 * it as the row state, which stays null before the first seek.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

public class CachedStatement extends AbstractTableCursor {
    private transient ResultCursor cachedValue = null;

    protected CachedStatement(final TableCursor source, final String name, StorageConfig cfg) {
        super(source, name, cfg);
    }

    protected ResultCursor getRowState() {
        return this.cachedValue;
    }

    /**
     * 读取指定位置的记录缓冲.
     */
    protected void seekTo(int position) throws SQLException {
        this.cachedValue = dataSource.getHandle().getRecordBuffer(dataSource, position);
    }
}
