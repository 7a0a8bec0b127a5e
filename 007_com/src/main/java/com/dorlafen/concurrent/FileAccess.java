package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/** Opens files and creates missing ones. */
public final class FileAccess {
    private FileAccess() {
    }

    /** Opens file; mode bit 4 ({@link FileHandle#READ_ONLY}) for reading only. */
    public static FileHandle open(FileObject file, int mode, int bufferSize, ConnectOptions options) throws SQLException {
        if ((mode & FileHandle.READ_ONLY) != 0 && !file.isFile()) {
            throw ExceptionFactory.create("File " + file + " doesn't exist.", 212992);
        }
        return file.openHandle(mode, bufferSize);
    }

    /** Creates file, holding header when one is given, unless it exists already. */
    public static void prepare(FileObject file, byte[] header, int bufferSize, ConnectOptions options)
            throws SQLException {
        if (file.exists()) {
            return;
        }
        FileObject parent = file.getParent();
        if (parent != null && !parent.exists()) {
            parent.createDirectories();
        }
        FileHandle handle = file.openHandle(0, bufferSize);
        try {
            if (header != null) {
                handle.writeAt(0L, header, 0, header.length);
            }
        } finally {
            handle.close();
        }
    }

    /** The file a database path names, a relative one taken from base. */
    public static FileObject resolve(String path, String base, ConnectOptions options) throws SQLException {
        return FileFactory.create(path, base, options);
    }

    /** A new file beside the system's temporary files whose name starts with prefix. */
    public static FileObject createTempFile(String prefix, ConnectOptions options) throws SQLException {
        try {
            java.io.File f = java.io.File.createTempFile(prefix, ".tmp");
            f.deleteOnExit();
            return new LocalFile(f, "tmp", options);
        } catch (java.io.IOException e) {
            throw ExceptionFactory.create("Failed to create a temporary file: " + e.getMessage(), 393216);
        }
    }
}
