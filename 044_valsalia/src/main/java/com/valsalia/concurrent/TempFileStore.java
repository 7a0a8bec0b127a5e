package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A temporary file that keeps the blocks a memory buffer spills. The file is made beside the
 * given one's folder (or the system's temp folder) on first use and deleted on release.
 */
class TempFileStore {
    private final File near;
    private File file;
    private RandomAccessFile access;

    TempFileStore(File near) {
        this.near = near;
    }

    /** A new empty temporary file named prefix*.ext in dir, or in the system's temp folder. */
    static File createTempFile(String prefix, String ext, File dir) throws SQLException {
        try {
            if (prefix == null || prefix.length() < 3) {
                prefix = (prefix == null ? "" : prefix) + "tmp";
            }
            return File.createTempFile(prefix, ext == null ? null : "." + ext, dir);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to create a temporary file: " + e, 393216);
        }
    }

    private RandomAccessFile open() throws SQLException {
        if (access == null) {
            File dir = near == null ? null : (near.isDirectory() ? near : near.getParentFile());
            if (dir != null && !dir.canWrite()) {
                dir = null;
            }
            file = createTempFile("blk", "tmp", dir);
            file.deleteOnExit();
            try {
                access = new RandomAccessFile(file, "rw");
            } catch (IOException e) {
                throw SQLState.SQLException("Failed to open the temporary file " + file + ": " + e, 393216);
            }
        }
        return access;
    }

    void writeAt(long position, byte[] buffer, int offset, int length) throws SQLException {
        try {
            RandomAccessFile f = open();
            f.seek(position);
            f.write(buffer, offset, length);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to write the temporary file " + file + ": " + e, 393216);
        }
    }

    /** Reads up to length bytes; the count read, 0 past the end. */
    int readAt(long position, byte[] buffer, int offset, int length) throws SQLException {
        try {
            RandomAccessFile f = open();
            f.seek(position);
            int total = 0;
            while (total < length) {
                int n = f.read(buffer, offset + total, length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to read the temporary file " + file + ": " + e, 393216);
        }
    }

    long length() throws SQLException {
        try {
            return access == null ? 0 : access.length();
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to read the temporary file " + file + ": " + e, 393216);
        }
    }

    /** Closes and deletes the file. */
    void release() {
        if (access != null) {
            try {
                access.close();
            } catch (IOException e) {
                // the file is deleted all the same
            }
            access = null;
            file.delete();
            file = null;
        }
    }
}
