package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Makes the files of a connection: a path as a VirtualFile, new files, temporary files, and open
 * RecordFiles.
 */
public final class FileFactory {
    private FileFactory() {
    }

    /** The file at a path of its own: absolute, or relative to the working folder. */
    public static VirtualFile create(String path, ConnectionConfig config) {
        return new LocalFile(new File(path));
    }

    /** A new empty temporary file, named with the prefix, deleted when the JVM ends. */
    public static VirtualFile createTemp(String prefix, ConnectionConfig config) throws SQLException {
        try {
            File f = File.createTempFile(prefix, null);
            f.deleteOnExit();
            return new LocalFile(f);
        } catch (IOException e) {
            throw SqlErrors.create("Failed to create a temporary file: " + e.getMessage(), e, 393216);
        }
    }

    /** Creates the file (replacing one there) holding content, which may be null for none. */
    public static void create(VirtualFile file, byte[] content, int lockType, ConnectionConfig config)
            throws SQLException {
        RecordFile out = open(file, 0, lockType, config);
        try {
            out.truncate(0);
            if (content != null && content.length > 0) {
                out.write(0L, content);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Opens the file. Modes 3 to 6 read; the others read and write where the file and the
     * connection allow, and mode 0 creates a missing file.
     */
    public static RecordFile open(VirtualFile file, int mode, int lockType, ConnectionConfig config)
            throws SQLException {
        if (!(file instanceof LocalFile)) {
            throw SqlErrors.create("Can't open " + file + ": only files on disk are read by this release", 393216);
        }
        boolean readOnly = mode >= 3 && mode <= 6 || config != null && config.accessMode == 1;
        if (!file.exists()) {
            if (mode != 0) {
                throw SqlErrors.create("File " + file + " doesn't exist.", 212992);
            }
            readOnly = false;
        } else if (!file.canWrite()) {
            readOnly = true;
        }
        return new DiskRecordFile((LocalFile) file, !readOnly);
    }
}
