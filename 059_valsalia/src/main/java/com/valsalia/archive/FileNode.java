package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The bytes of one memory file; release frees them, and a released node can no longer be read.
 */
class FileNode {

    private byte[] data = new byte[0];

    long length() throws SQLException {
        if (data == null) {
            throw SQLState.SQLException("Memory file has been released", 0x60000);
        }
        return data.length;
    }

    void release() {
        data = null;
    }
}
