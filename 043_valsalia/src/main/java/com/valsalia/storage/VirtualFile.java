package com.valsalia.storage;

import java.io.File;

/**
 * A file of a database as the tables name it.
 */
public class VirtualFile {

    protected final File file;

    public VirtualFile(File file) {
        this.file = file;
    }

    /** The time of the last change (ms), 0 when the file is missing. */
    public long lastModified() {
        return file.lastModified();
    }

    /** Two handles are equal when they name the same file. */
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    public int hashCode() {
        return file.hashCode();
    }

    public String toString() {
        return file.getPath();
    }
}
