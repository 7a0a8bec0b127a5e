package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Stand-in: files behind a remote protocol are served by the driver's file server, which this
 * part does not hold. Opening one fails with an SQLException.
 */
class RemoteFile {
    static FileBase create(String name, String suffix) throws SQLException {
        throw SQLState.SQLException("No file server is available for " + name, 0x60000);
    }
}
