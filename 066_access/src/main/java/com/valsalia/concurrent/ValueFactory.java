package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates the value a resource pool hands out for a key it doesn't hold yet.
 */
public interface ValueFactory {
    Object create(String key, int openMode, Object source, int mode, UrlInfo url,
                  Object defaultCharsetName) throws SQLException;
}
