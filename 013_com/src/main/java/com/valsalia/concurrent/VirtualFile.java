package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file or folder that tables live in, named by its path.
 */
public abstract class VirtualFile {
    /** The path, with '/' between names. */
    public abstract String getPath();

    public abstract boolean exists();

    public abstract boolean isFile();

    public abstract boolean isDirectory();

    public abstract long length();

    public abstract boolean canWrite();

    public abstract boolean delete();

    /** The names in this folder, or null when it is no folder. */
    public abstract String[] list();

    public abstract VirtualFile getParent();

    /** The file of that name in this folder. */
    public abstract VirtualFile getChild(String name);

    public abstract boolean renameTo(VirtualFile target) throws SQLException;

    public abstract RandomAccessFile openRandomAccess(String mode) throws java.io.IOException;

    public abstract InputStream openStream() throws java.io.IOException;

    /** Whether index files may be kept beside tables in this place. */
    public boolean supportsIndexes() {
        return true;
    }

    /** The name with its extension. */
    public String getName() {
        String path = getPath();
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    /** The name without its extension. */
    public String getBaseName() {
        String name = getName();
        int i = name.lastIndexOf('.');
        return i <= 0 ? name : name.substring(0, i);
    }

    /** The extension after the last dot, or null. */
    public String getExtension() {
        String name = getName();
        int i = name.lastIndexOf('.');
        return i <= 0 ? null : name.substring(i + 1);
    }

    /** The file of the same base name with another extension (none when ext is null). */
    public VirtualFile withExtension(String ext) {
        return resolveSibling(ext == null ? getBaseName() : getBaseName() + "." + ext);
    }

    /** The file of that name in this file's folder. */
    public VirtualFile resolveSibling(String name) {
        return getParent().getChild(name);
    }

    /** A new empty file beside this one, its name the prefix, a number and the extension. */
    public VirtualFile createTemp(String prefix, String ext) throws SQLException {
        VirtualFile parent = getParent();
        for (int i = 0; ; i++) {
            VirtualFile f = parent.getChild(prefix + System.nanoTime() % 100000000L + i
                    + (ext == null ? "" : "." + ext));
            if (!f.exists()) {
                return f;
            }
        }
    }

    public String toString() {
        return getPath();
    }

    public boolean equals(Object o) {
        return o instanceof VirtualFile && getPath().equals(((VirtualFile) o).getPath());
    }

    public int hashCode() {
        return getPath().hashCode();
    }
}
