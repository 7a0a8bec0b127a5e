package com.valsalia.concurrent;

import java.sql.SQLException;

/** A file or directory of a database: on disk, in memory, in an archive or on a remote host. */
public abstract class FileNode {
    public abstract String getName();

    /** The path that names the node to a user. */
    public abstract String getPath();

    public abstract long length() throws SQLException;

    public String toString() {
        return getPath();
    }
}
