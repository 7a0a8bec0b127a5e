package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * A database folder or file on the local disk: the root folder of a connection, a catalog, a
 * table's file. Names are relative to their parent; getPath is the whole path.
 */
public class DatabaseFile {
    protected final File file;

    public DatabaseFile(File file) {
        this.file = file;
    }

    /**
     * The kind of storage a path names: 1 memory ("_memory_..."), 2 http(s), 3 ftp, 4 jar, 5 another
     * URL scheme, 0 a local file.
     */
    public static int getType(String path) {
        String p = path.toLowerCase();
        if (p.startsWith("_memory_"))
            return 1;
        if (p.startsWith("http://") || p.startsWith("https://"))
            return 2;
        if (p.startsWith("ftp://"))
            return 3;
        if (p.startsWith("jar:"))
            return 4;
        int colon = p.indexOf("://");
        return colon > 1 && !p.startsWith("file:") ? 5 : 0;
    }

    /** A path is absolute when it names a drive or root folder, memory or a URL. */
    public static boolean isAbsolutePath(String path) {
        return getType(path) != 0 || new File(path).isAbsolute();
    }

    /** getType, and -1 for a relative local path (one that a catalog may prefix). */
    public static int pathType(String path) {
        int type = getType(path);
        return type == 0 && !new File(path).isAbsolute() ? -1 : type;
    }

    /** Whether name ends with "." and one of extensions, case ignored. */
    public static boolean hasExtension(String[] extensions, String name) {
        for (int i = 0; i < extensions.length; i++)
            if (name.toLowerCase().endsWith("." + extensions[i].toLowerCase()))
                return true;
        return false;
    }

    /** Whether name ends with an archive suffix, the only databases CREATE and DROP DATABASE take. */
    public static boolean hasCompressedSuffix(String name) {
        return hasExtension(new String[] {"zip", "jar", "gz", "tar", "bz2", "tgz"}, name);
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    /** The pool key: the absolute path, so one file opened under two paths is shared. */
    public String getKey() {
        return file.getAbsolutePath();
    }

    /** The database's name: the file's base name. */
    public String getDatabaseName() {
        return getBaseName();
    }

    /** The name without its suffix: "books" for books.xml. */
    public String getBaseName() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The text after the name's last dot ("xml" for books.xml), null when there is none. */
    public String getSuffix() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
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

    /** Missing, or there but not readable. */
    public boolean isInaccessible() {
        return !file.exists() || !file.canRead();
    }

    public long length() {
        return file.length();
    }

    /** When the file was last changed, in milliseconds; 0 when it doesn't exist. */
    public long lastModified() {
        return file.lastModified();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /** The names in this folder; fails when this is no folder or can't be read. */
    public String[] list() throws SQLException {
        String[] names = file.list();
        if (names == null)
            throw SQLState.SQLException("Failed to list " + file.getPath(), 393216);
        return names;
    }

    /** name may hold several levels, as in a/b/books.xml. */
    public DatabaseFile getChild(String name) {
        return new DatabaseFile(new File(file, name));
    }

    /** The child name, with "." and extension appended when extension is not null. */
    public DatabaseFile childWithExtension(String name, String extension) {
        return getChild(extension == null ? name : name + "." + extension);
    }

    public boolean delete() {
        return file.delete();
    }

    /** null at the top of the disk. */
    public DatabaseFile getParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new DatabaseFile(parent);
    }

    /** Whether other lies in this folder or below it. */
    public boolean contains(DatabaseFile other) {
        String root = file.getAbsoluteFile().toPath().normalize().toString();
        String path = other.file.getAbsoluteFile().toPath().normalize().toString();
        return path.startsWith(root) && path.length() > root.length()
                && path.charAt(root.length()) == File.separatorChar;
    }

    /** The same kind of path to the same place. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getPath().equals(((DatabaseFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
