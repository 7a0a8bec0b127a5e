package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A table, memo or index file of a database: its path, its extension, the type flags its opener
 * sets, the .DBC container it belongs to and the file proxy it is reached through. Written from
 * its callers; it opens the file as a FileAccess. A name given without extension gets the default
 * one, and with ignoreCase an existing file whose name differs only in case is taken, so table
 * ORDERS finds orders.dbf.
 */
public class DatabaseFile {
    private final File file;
    private int flags;
    private String tag;
    private FileProxyClient probe;

    private DatabaseFile(File file) {
        this.file = file;
    }

    public DatabaseFile(File directory, String name, String extension, boolean ignoreCase) {
        this(resolveFile(directory, name, extension, ignoreCase));
    }

    public DatabaseFile(File directory, String name, boolean otherExtensions, String extension,
            boolean ignoreCase) {
        this(resolveFile(directory, name, extension, ignoreCase));
    }

    public DatabaseFile(File file, String extension) {
        this(resolveFile(parentOf(file), file.getName(), extension, true));
    }

    /** The file of the same name in the same directory with another extension. */
    public DatabaseFile deriveExtension(String extension, boolean ignoreCase) {
        DatabaseFile derived = new DatabaseFile(find(getParent(), getBaseName() + "." + extension,
                ignoreCase));
        derived.probe = probe;
        return derived;
    }

    /** Another file in the same directory. */
    public DatabaseFile deriveName(String name) {
        DatabaseFile derived = new DatabaseFile(find(getParent(), name, true));
        derived.probe = probe;
        return derived;
    }

    /** Another file in the same directory, with the extension added when the name has none. */
    public DatabaseFile derive(String name, String extension, boolean ignoreCase) {
        DatabaseFile derived = new DatabaseFile(resolveFile(getParent(), name, extension,
                ignoreCase));
        derived.probe = probe;
        return derived;
    }

    public File getFile() {
        return file;
    }

    public String getBaseName() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public String getExtension() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public File getParent() {
        return file.getAbsoluteFile().getParentFile();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The .DBC container the table is listed in. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The file proxy the file is opened through; null for a file of this machine. */
    public void setProbe(FileProxyClient probe) {
        this.probe = probe;
    }

    public boolean renameTo(DatabaseFile target) {
        return file.renameTo(target.file);
    }

    public String toString() {
        return file.getPath();
    }

    public static File parentOf(File file) {
        return file.getAbsoluteFile().getParentFile();
    }

    /**
     * -1 for a missing path, 1 for a file, 2 for a directory, as this machine's file system has
     * it: the file proxy's requests work on files it has opened.
     */
    public static int probeType(File file, int lockType, FileProxyClient probe) {
        if (file.isDirectory())
            return 2;
        return file.exists() ? 1 : -1;
    }

    public static boolean checkFile(File file, int lockType, FileProxyClient probe) {
        return probeType(file, lockType, probe) == 1;
    }

    public static boolean checkDirectory(File file, int lockType, FileProxyClient probe) {
        return probeType(file, lockType, probe) == 2;
    }

    public static boolean checkExists(File file, int lockType, FileProxyClient probe) {
        return probeType(file, lockType, probe) != -1;
    }

    public static boolean isFile(DatabaseFile file, int lockType) {
        return file.file.isFile();
    }

    public static boolean exists(DatabaseFile file, int lockType) {
        return file.file.exists();
    }

    public static boolean delete(DatabaseFile file) {
        return file.file.delete();
    }

    /** Whether directory is root or lies under it. */
    public static boolean isInside(File root, File directory) {
        try {
            String rootPath = root.getCanonicalPath();
            String path = directory.getCanonicalPath();
            return path.equals(rootPath) || path.startsWith(rootPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** The file name in directory, with the extension added when the name has none. */
    public static File resolveFile(File directory, String name, String extension,
            boolean ignoreCase) {
        if (name.lastIndexOf('.') <= name.lastIndexOf(File.separatorChar) && extension != null
                && extension.length() > 0)
            name = name + "." + extension;
        return find(directory, name, ignoreCase);
    }

    private static File find(File directory, String name, boolean ignoreCase) {
        File file = new File(directory, name);
        if (!ignoreCase || file.exists())
            return file;
        File parent = file.getParentFile();
        String[] names = parent == null ? null : parent.list();
        if (names != null)
            for (String candidate : names)
                if (candidate.equalsIgnoreCase(file.getName()))
                    return new File(parent, candidate);
        return file;
    }

    /** A new empty file named prefix...extension in the directory. */
    public static DatabaseFile create(String prefix, String extension, File directory)
            throws SQLException {
        try {
            return new DatabaseFile(File.createTempFile(prefix, "." + extension, directory));
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to create a temporary file in " + directory + ": "
                    + e.getMessage(), 212992);
        }
    }

    /**
     * Opens the file in the open mode (0 to 3 read and write, others read only), waiting at most
     * timeout milliseconds for each access, through a buffer of bufferSize bytes; a file reached
     * through a file proxy is opened on the proxy's host.
     */
    public static FileAccess openAccess(DatabaseFile file, int mode, int lockType, int timeout,
            int bufferSize) throws SQLException {
        if (file.probe != null)
            return new ManagedRandomAccessFile(file.probe, file.file, mode, timeout);
        return new ConcurrentFile(file.file, mode, timeout, bufferSize);
    }
}
