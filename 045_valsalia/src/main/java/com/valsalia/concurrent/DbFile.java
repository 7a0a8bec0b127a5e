package com.valsalia.concurrent;

import com.dorlafen.global.SqlException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A database file or folder on the local file system: the connection's root, its databases and
 * table files, named relative to each other.
 */
public class DbFile {
    private final File file;

    public DbFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getName() {
        return file.getName();
    }

    /** The name without its extension. */
    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the name's last dot, or null where there is none. */
    public String getExtension() {
        return extensionOf(file.getName());
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** Whether this is a file that can be opened for reading. */
    public boolean isAccessible() {
        return file.isFile() && file.canRead();
    }

    /** Whether the file is on this machine's file system. */
    public boolean isLocal() {
        return true;
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public long length() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public boolean renameTo(DbFile dest) {
        return file.renameTo(dest.file);
    }

    /** The names in this folder. */
    public String[] list() throws SQLException {
        String[] names = file.list();
        if (names == null) {
            throw SqlException.create(file + " isn't a readable directory.", 0x2e000);
        }
        return names;
    }

    public DbFile getParentFile() {
        File parent = file.getParentFile();
        return parent == null ? null : new DbFile(parent);
    }

    /** The file of the given name in this folder. */
    public DbFile child(String name) {
        return new DbFile(new File(file, name));
    }

    public DbFile childWithExtension(String name, String extension) {
        return child(withExtension(name, extension));
    }

    /** The file of the given name in this file's folder. */
    public DbFile sibling(String name) {
        return new DbFile(new File(file.getParentFile(), name));
    }

    public DbFile siblingWithExtension(String name, String extension) {
        return sibling(withExtension(name, extension));
    }

    /** This file with its extension replaced. */
    public DbFile withExtension(String extension) {
        return siblingWithExtension(getBaseName(), extension);
    }

    /** A file beside this one, named from prefix and extension, that doesn't exist yet. */
    public DbFile resolveSibling(String prefix, String extension) throws SQLException {
        try {
            File temp = File.createTempFile(prefix, "." + extension, file.getParentFile());
            temp.delete();
            return new DbFile(temp);
        } catch (IOException e) {
            throw SqlException.wrap(e, 0x2e000);
        }
    }

    /** Whether f lies in this folder or below it. */
    public boolean contains(DbFile f) {
        try {
            String root = file.getCanonicalPath() + File.separator;
            return f.file.getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    public String toString() {
        return file.getPath();
    }

    /** Whether name's extension is one of extensions, in any letter case. */
    public static boolean hasExtension(String[] extensions, String name) {
        String ext = extensionOf(name);
        if (ext == null || extensions == null) {
            return false;
        }
        for (int i = 0; i < extensions.length; i++) {
            if (ext.equalsIgnoreCase(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /** Whether a database of this extension is a folder: one named with no extension. */
    public static boolean isFolderType(String extension) {
        return extension == null;
    }

    /** Where the path's root ends (after "/" or "C:\"), or -1 for a relative path. */
    public static int rootIndex(String path) {
        if (path.startsWith("/") || path.startsWith("\\")) {
            return 1;
        }
        if (path.length() > 2 && path.charAt(1) == ':' && (path.charAt(2) == '/' || path.charAt(2) == '\\')) {
            return 3;
        }
        return -1;
    }

    private static String extensionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    private static String withExtension(String name, String extension) {
        return extension == null ? name : name + "." + extension;
    }

    /** The folder the file is in (a folder is its own root). */
    public DbFile getRoot() {
        return isDirectory() ? this : getParentFile();
    }
}
