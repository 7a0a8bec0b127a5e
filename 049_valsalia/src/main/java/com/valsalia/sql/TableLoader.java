package com.valsalia.sql;

import com.valsalia.concurrent.EntryFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * Opens the CachedTable that CachedTable.openTable asks its cache for, written from it: the
 * source is the connection, the table and the statement's metadata; the entry holds the
 * metadata, which it owns (StatementMetaData.owner), acquired in the asked mode.
 */
final class TableLoader implements EntryFactory {
    public Object create(String name, int type, Object source, int mode, FileOptions options, Object previous)
            throws SQLException {
        Object[] args = (Object[]) source;
        StatementMetaData meta = (StatementMetaData) args[2];
        CachedTable table = new CachedTable(name, ((ColumnMeta) args[1]).getTable(), meta, mode, options.readMode,
                options.timeout);
        meta.owner = table;
        return table;
    }
}
