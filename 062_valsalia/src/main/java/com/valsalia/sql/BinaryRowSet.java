package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row set that takes back, at commit, the row a BinaryRequest inserted under a byte key.
 */
public interface BinaryRowSet {
    void addBinaryRequest(byte[] key, BinaryRequest request) throws SQLException;
}
