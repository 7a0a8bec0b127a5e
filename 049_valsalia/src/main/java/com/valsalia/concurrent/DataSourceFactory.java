package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Files behind a network protocol (http, https, ftp, smb), the kind of file the table managers
 * accept beside a plain file: no such file source is part of this code, so these names are
 * refused and no such file is ever made.
 */
public abstract class DataSourceFactory extends AbstractFile {
    static AbstractFile create(int protocol, String name, String ext, FileOptions options) throws SQLException {
        throw SQLState.SQLException("Unsupported protocol: " + name, 393216);
    }

    static AbstractFile createFile(int protocol, String name, String ext, FileOptions options) throws SQLException {
        return create(protocol, name, ext, options);
    }
}
