package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * The file access of Java runtimes before 1.4, which have no file channels: a random access file
 * whose region locks are kept in this process only.
 */
class StreamFileAccess extends SimpleFileAccess {
    StreamFileAccess(File file, int mode, int maxThread) throws SQLException {
        super(file, mode, maxThread);
    }
}
