package com.valsalia.sql;

import com.dorlafen.global.IntCollection;

import java.sql.SQLException;

/**
 * An index a table keeps in memory beside its index files. It follows every record change, and
 * lookups on it give record numbers.
 */
public interface IndexHandle {
    int getCount() throws SQLException;

    IntCollection openRowSet(RowSetRequest request, Object[] key) throws SQLException;

    /** The indexes over some of the columns, for indexUpdateColumns. */
    Object selectIndexes(AbstractTable table, ColumnDefinition[] columns, boolean unique) throws SQLException;

    void indexChange(int recordNumber, RecordKey record, int flags, String encoding) throws SQLException;

    void indexRemove(int recordNumber, RecordKey record, int flags, String encoding) throws SQLException;

    void indexUpdate(int recordNumber, RecordKey before, RecordKey after, int flags, String encoding)
            throws SQLException;

    void indexUpdateColumns(Object indexes, int recordNumber, RecordKey before, RecordKey after, int flags,
            String encoding) throws SQLException;

    void flush() throws SQLException;
}
