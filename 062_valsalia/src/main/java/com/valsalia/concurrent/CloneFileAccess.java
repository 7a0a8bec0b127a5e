package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A CloneFile opened: the local file it clones, read and written like any disk file.
 */
public class CloneFileAccess extends RandomFileAccess {
    public CloneFileAccess(String fileName, CloneFile file, int lockMode, int timeout) throws SQLException {
        super(fileName, file.getNativeHandle(), lockMode, timeout);
    }
}
