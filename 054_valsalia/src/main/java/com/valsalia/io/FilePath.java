package com.valsalia.io;

import java.io.File;

/**
 * A file's path, as the driver names the files it opens and writes.
 */
public class FilePath {

    private final File file;

    public FilePath(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    /** The same path with its extension (the part after the last dot of the name) replaced. */
    public FilePath withExtension(String extension) {
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf(File.separatorChar)) {
            dot = path.length();
        }
        return new FilePath(path.substring(0, dot) + "." + extension);
    }

    public String toString() {
        return file.getPath();
    }
}
