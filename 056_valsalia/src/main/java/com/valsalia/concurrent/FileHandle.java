package com.valsalia.concurrent;

import java.io.File;

/**
 * A file of a database: a data, index or layout file, by its path.
 */
public class FileHandle {

    private final File file;

    public FileHandle(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    /** The file's name without its folder. */
    public String getName() {
        return file.getName();
    }

    public String toString() {
        return file.getPath();
    }
}
