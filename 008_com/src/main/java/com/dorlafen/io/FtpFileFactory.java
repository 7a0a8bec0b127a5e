package com.dorlafen.io;

import java.sql.SQLException;

/**
 * Builds an FtpFileHandle for each entry; ptr must be a UrlFileObject, or the cast throws
 * ClassCastException.
 */
class FtpFileFactory implements EntryFactory {
    @Override
    public Object create(String dir, int type, Object ptr, int file, ConnectionSettings mode, Object additional) throws SQLException {
        return new FtpFileHandle(dir, (UrlFileObject) ptr, file, type, mode);
    }
}
