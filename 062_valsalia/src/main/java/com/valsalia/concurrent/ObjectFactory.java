package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates the object an ObjectCache hands out for a key it doesn't hold yet.
 */
public interface ObjectFactory {
    Object create(String key, int mode, Object file, int fileMode, ConnectionInfo connInfo, Object extras)
        throws SQLException;
}
