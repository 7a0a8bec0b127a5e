package com.valsalia.concurrent;

import java.io.File;

/**
 * A database file that is not under the connection's database root, such as one in memory or in
 * the temporary folder: the connection's checks let it be written outside the root.
 */
public class VirtualFile extends DbFile {
    public VirtualFile(File file) {
        super(file);
    }
}
