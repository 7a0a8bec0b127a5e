package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row set that takes back, at commit, the row a CursorRequest inserted under a sequence number.
 */
public interface RowSetBase {
    void addRequest(int sequenceNo, CursorRequest request) throws SQLException;
}
