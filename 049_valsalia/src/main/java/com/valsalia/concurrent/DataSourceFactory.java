package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Files behind a network protocol (http, https, ftp, smb): no such file source is part of this
 * code, so these names are refused.
 */
class DataSourceFactory {
    static AbstractFile create(int protocol, String name, String ext, FileOptions options) throws SQLException {
        throw SQLState.SQLException("Unsupported protocol: " + name, 393216);
    }

    static AbstractFile createFile(int protocol, String name, String ext, FileOptions options) throws SQLException {
        return create(protocol, name, ext, options);
    }
}
