package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row owner that keeps its changes offline (snapshot types 2, 4 and 8) until they are
 * committed: the row images it changed, ids for the rows it inserts, and its own view of a row.
 */
public interface OfflineRowSet extends RowSetOwner {

    void addRowImage(RowImage image) throws SQLException;

    byte[] newRowId() throws SQLException;

    void rollback(ChangeRecord change) throws SQLException;

    /** The row as this owner sees it: its offline change of the row where it has one, else stored. */
    Object[] mergeOffline(byte[] rowId, Object[] stored) throws SQLException;
}
