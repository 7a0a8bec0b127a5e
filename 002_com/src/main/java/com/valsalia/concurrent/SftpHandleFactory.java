package com.valsalia.concurrent;

import java.sql.SQLException;

/** Opens the shared SFTP host connection that SftpFile's pool hands out for a node. */
class SftpHandleFactory implements HandleFactory {
    public Object createHandle(String url, int mode, Object context, int lockMode, OpenOptions opt, Object previous) throws SQLException {
        return new SftpFile(url, (BufferedFile) context, mode, lockMode, opt);
    }
}
