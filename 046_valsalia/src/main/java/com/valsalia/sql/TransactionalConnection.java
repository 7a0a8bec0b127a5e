package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A connection handle that holds its changes back until commit (isolation 2, 4 and 8) and reads
 * its own pending changes.
 */
public interface TransactionalConnection extends ConnectionHandle {
    /** A number for a record inserted before commit; the commit gives it its real one. */
    int nextRecordNumber();

    /** Keeps the image of a record changed before commit. */
    void addRowImage(RowImage image);

    /** Leaves the rollback of a change to the end of the transaction. */
    void deferRollback(ChangeRecord change);

    /** Lays the pending change of record recordNumber, if any, over the bytes read from the file. */
    void readPending(int recordNumber, byte[] record) throws SQLException;
}
