package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/** The node a path names: a local file or directory, or by its prefix memory or a remote host. */
public final class FileNodeFactory {
    private FileNodeFactory() {
    }

    /** An empty path is the current directory. */
    public static FileNode create(String path, OpenOptions options) throws SQLException {
        if (path == null || path.length() == 0)
            return new LocalFile(new File("."), options);
        return new LocalFile(null, options).getChild(path, null);
    }
}
