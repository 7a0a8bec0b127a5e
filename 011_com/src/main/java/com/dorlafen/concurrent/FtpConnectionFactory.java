package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * Opens the connection handle that FtpFile's pool keeps for a server and user.
 */
public class FtpConnectionFactory implements CursorCreator {
    public Object createCursor(String key, int mode, Object source, int level, StoreConfig config, Object cached)
            throws SQLException {
        return new FtpFile(key, (TempSource) source, level, mode, config);
    }
}
