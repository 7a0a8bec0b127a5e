package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A table, memo or index file of a database: its path, its extension and the type flags its
 * opener sets. Written from its callers (the memo file so far); it opens the file as a
 * FileAccess.
 */
public class DatabaseFile {
    private final File file;
    private int flags;

    private DatabaseFile(File file) {
        this.file = file;
    }

    /**
     * The file of the same name in the same directory with another extension. With matchCase an
     * extension in lower case gives the new one in lower case, as test.dbf goes with test.fpt.
     */
    public DatabaseFile deriveExtension(String extension, boolean matchCase) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String current = getExtension();
        if (matchCase && current.length() > 0 && current.equals(current.toLowerCase()))
            extension = extension.toLowerCase();
        return new DatabaseFile(new File(file.getParentFile(), base + "." + extension));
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

    public String toString() {
        return file.getPath();
    }

    public static boolean isFile(DatabaseFile file, int lockType) {
        return file.file.isFile();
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
     * timeout milliseconds for each access, through a buffer of bufferSize bytes.
     */
    public static FileAccess openAccess(DatabaseFile file, int mode, int lockType, int timeout,
            int bufferSize) throws SQLException {
        return new ConcurrentFile(file.file, mode, timeout, bufferSize);
    }
}
