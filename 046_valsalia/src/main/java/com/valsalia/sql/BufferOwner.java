package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The owner of a ResultSetBuffer: gives its timeout and the status of a record, and takes the
 * buffer back when its last waiter leaves.
 */
interface BufferOwner {

    /** The timeout to use, defaultTimeout where none is set. */
    int resolveTimeout(boolean forRead, int defaultTimeout) throws SQLException;

    /** The status of the record with this key; zero or less when it is not to be read. */
    int recordStatus(byte[] key);

    void releaseBuffer(ResultSetBuffer buffer);
}
