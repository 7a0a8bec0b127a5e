package com.valsalia.sql.dbf;

import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.sql.AbstractIndexKey;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.value.ExternalSorter;

import java.sql.SQLException;

/**
 * Stand-in for the reader of IDX/CDX index files whose first byte is 'R' (1024-byte nodes) or 0x81
 * (512-byte nodes). The header layout of these files is not in this part, so opening one reports
 * that the index has to be rebuilt; the other index layouts (TableNode, DbfIndex, NtxIndex,
 * DbfDataFile) open as usual.
 */
class DbfIndexFile extends IndexedCommand {
    DbfIndexFile(AbstractByteStore[] stores, int number, long offset, byte[] buffer, int position, StorageConfig config,
            String label) throws SQLException {
        super(stores, number, offset, buffer, position, config, label);
        throw unsupported();
    }

    private static SQLException unsupported() {
        return SqlErrors.createSqlException("This IDX/CDX index layout can't be read here; please reindex the table", 143360);
    }

    public int getBlockSize() {
        return 0;
    }

    public int getSqlType() {
        return 0;
    }

    public long nextKey() throws SQLException {
        throw unsupported();
    }

    public void setPosition(int previous) throws SQLException {
        throw unsupported();
    }

    public boolean setOption(boolean force) throws SQLException {
        throw unsupported();
    }

    public void refresh() throws SQLException {
        throw unsupported();
    }

    public void load(ExternalSorter sorter) throws SQLException {
        throw unsupported();
    }

    protected void build(ResourcePath path, AbstractByteStore store, AbstractIndexKey[] columns, String encoding, AbstractTable table)
            throws SQLException {
        throw unsupported();
    }

    protected byte[] buildKey(int length, Object value, String encoding) throws SQLException {
        throw unsupported();
    }
}
