package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates the value a resource pool hands out for a key it doesn't hold yet.
 */
public interface ValueFactory {
    Object create(String src, int sharingMode, Object nullSymbol, int readRecordLength, UrlInfo connection,
                  Object defaultCharsetName) throws SQLException;
}
