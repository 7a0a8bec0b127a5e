package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Turns a path into a file: "_memory_/name" is a memory file, a URL (sftp, http, https, ftp,
 * smb, ftps, ftpes) a file on that server, anything else a local file; a relative path is taken
 * from the database path.
 */
public final class FileFactory {
    private FileFactory() {
    }

    public static FileObject create(String path, String databasePath, ConnectOptions options) throws SQLException {
        int protocol = AbstractFile.protocolOf(path);
        if (protocol == 1) {
            String name = path.length() > "_memory_".length() + 1 ? path.substring("_memory_".length() + 1) : null;
            return MemoryFile.create(true, name, null, options);
        }
        if (protocol > 1) {
            return FtpFile.openFile(protocol, path, null, null, options);
        }
        File f = new File(path);
        if (!f.isAbsolute() && FileObject.rootIndex(path) < 0 && databasePath != null && databasePath.length() > 0) {
            if (AbstractFile.protocolOf(databasePath) != 0) {
                return create(databasePath, null, options).resolveChild(path, null);
            }
            f = new File(databasePath, path);
        }
        return new LocalFile(f, null, options);
    }

    /** Opens file (see {@link FileAccess#open}). */
    public static FileHandle create(FileObject file, int mode, int bufferSize, ConnectOptions options, int blockSize)
            throws SQLException {
        return FileAccess.open(file, mode, bufferSize, options);
    }

    /** Creates file with header when it doesn't exist (see {@link FileAccess#prepare}). */
    public static void create(FileObject file, byte[] header, int bufferSize, ConnectOptions options)
            throws SQLException {
        FileAccess.prepare(file, header, bufferSize, options);
    }

    /** Opens a new temporary file, deleted when the JVM ends. */
    public static FileHandle createTemp(String prefix, ConnectOptions options) throws SQLException {
        try {
            File f = File.createTempFile(prefix, ".tmp");
            f.deleteOnExit();
            return FileHandle.open(new LocalFile(f, "tmp", options), 0);
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to create a temporary file: " + e.getMessage(), 393216);
        }
    }
}
