package com.valsalia.storage;

import java.io.File;

/**
 * A local file that several LockableFiles of this process open at once; they share the region
 * locks kept here.
 */
public class SharedFile {
    final File file;
    final LockTable locks = new LockTable();

    public SharedFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
