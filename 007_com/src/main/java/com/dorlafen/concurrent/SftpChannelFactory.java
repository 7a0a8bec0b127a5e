package com.dorlafen.concurrent;

import java.sql.SQLException;

/** Opens the sftp session of a server for the pool of {@link SftpFile}. */
class SftpChannelFactory implements TableResolver {
    public Object resolve(String name, int mode, Object context, int type, ConnectOptions options, Object cached)
            throws SQLException {
        return new SftpFile(name, (AbstractFile) context, mode, 0, options);
    }
}
