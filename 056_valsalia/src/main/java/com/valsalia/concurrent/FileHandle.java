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

    /** The file of the same base name with that extension (added where the name has none). */
    public FileHandle withExtension(String ext) {
        return withName(getBaseName(), ext);
    }

    /** The name without its folder and without its extension. */
    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean delete() {
        return file.delete();
    }

    /** The file name.ext (name alone where ext is null) in this file's folder. */
    public FileHandle withName(String name, String ext) {
        return resolve(ext == null ? name : name + "." + ext);
    }

    /** The file name.ext in this folder. */
    public FileHandle child(String name, String ext) {
        return new FileHandle(new File(file, name + "." + ext));
    }

    /** The file's path as the connection named it. */
    public String getPath() {
        return file.getPath();
    }

    /** The name the table's source goes by: the file's path. */
    public String getSourceName() {
        return file.getPath();
    }

    public boolean isFile() {
        return file.isFile();
    }

    /** The file of the same base name with another extension, beside this one. */
    public FileHandle sibling(String ext) {
        return withName(getBaseName(), ext);
    }
}
