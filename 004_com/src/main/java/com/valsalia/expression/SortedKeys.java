package com.valsalia.expression;

import java.sql.SQLException;

/**
 * The keys of a table's records in index order, with the record each came from, as an index is
 * rebuilt from them.
 */
public interface SortedKeys {
    int size();

    /** Copies key i into buffer at offset. */
    void copyKey(int i, byte[] buffer, int offset) throws SQLException;

    /** Copies the record number of key i, four bytes with the high byte first, into buffer at offset. */
    void copyRecordNumber(int i, byte[] buffer, int offset) throws SQLException;

    /** How many keys the buffers that hold them in a rebuild should expect. */
    int getBufferSource();
}
