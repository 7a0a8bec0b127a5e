package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A change held by a transaction (RecordList) until it ends: checked before the commit, then
 * committed, or rolled back.
 */
public interface Lockable {

    /** False when the change can no longer be committed. */
    boolean validate() throws SQLException;

    void commit() throws SQLException;

    /** @param committed true when the change had been committed and is undone after all */
    void rollback(boolean committed) throws SQLException;
}
