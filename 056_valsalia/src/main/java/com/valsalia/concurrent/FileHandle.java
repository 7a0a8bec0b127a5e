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

    public boolean exists() {
        return file.exists();
    }

    /** The file of that name in this file's folder. */
    public FileHandle resolve(String name) {
        return new FileHandle(new File(file.getParentFile(), name));
    }

    /** The extension of the name (after its last dot), or null. */
    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /** The kind of the file, told by its extension; "" where it has none. */
    public String getKind() {
        String ext = getExtension();
        return ext == null ? "" : ext;
    }

    public FileHandle withExtension(String ext) {
        return new FileHandle(new File(file.getPath() + "." + ext));
    }
}
