package com.dorlafen.sql;

import java.sql.SQLException;

/**
 * A large value that a stream or writer hands its content to when it is closed, from a 1-based
 * position.
 */
public interface LobSink {
    int setBytes(long pos, byte[] bytes) throws SQLException;

    int setChars(long pos, char[] chars) throws SQLException;
}
