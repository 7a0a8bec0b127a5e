package com.valsalia.io;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Opens the files the driver reads and writes.
 */
public final class FileFactory {

    private FileFactory() {
    }

    /**
     * Opens path; mode 0 reads, 1 reads and writes (creating the file). A file opened for
     * writing starts empty, as the callers write it whole.
     */
    public static RandomFile open(VirtualFile path, int mode, int bufferSize, FileOptions options) throws SQLException {
        try {
            RandomAccessFile file = new RandomAccessFile(path.getFile(), mode == 0 ? "r" : "rw");
            if (mode != 0) {
                file.setLength(0);
            }
            return new RandomFile(file);
        } catch (IOException e) {
            throw SQLState.SQLException("Can't open " + path + ": " + e.getMessage(), 139264);
        }
    }
}
