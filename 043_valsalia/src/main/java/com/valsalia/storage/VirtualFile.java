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

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    /** The file's name without its extension. */
    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The text after the last dot of the file's name; null when it has none. */
    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /** A new empty file beside this one, named prefix, a unique number and extension. */
    public VirtualFile createTempFile(String prefix, String extension) throws java.sql.SQLException {
        try {
            return new VirtualFile(File.createTempFile(prefix, extension == null ? null : "." + extension,
                    file.getAbsoluteFile().getParentFile()));
        } catch (java.io.IOException e) {
            throw com.valsalia.global.SQLState.SQLException("Failed to create a temporary file beside " + file, e, 393216);
        }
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
