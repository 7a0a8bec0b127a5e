package com.valsalia.concurrent;

import java.io.File;

/** The root of a connection whose URL names no path: it holds no database files. */
public class MemoryRoot extends DbFile {
    public MemoryRoot(DbFile parent, ConnectionConfig config) {
        super(new File(parent == null ? ":memory:" : parent.toString(), ":memory:"));
    }

    public boolean exists() {
        return false;
    }

    public boolean isFile() {
        return false;
    }

    public boolean isDirectory() {
        return false;
    }
}
