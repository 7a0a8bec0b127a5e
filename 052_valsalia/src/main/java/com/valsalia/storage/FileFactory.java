/*
 * Each execute call returns a new CompressFile built from the command, flag, byte length and
 * config, with last cast to FilePath.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class FileFactory implements StatementExecutor {
    public Object execute(String cmd, int flag, Object last, int byteLen, DriverConfig config, Object b) throws SQLException {
        return new CompressFile(cmd, (FilePath) last, byteLen, flag, config);
    }
}
