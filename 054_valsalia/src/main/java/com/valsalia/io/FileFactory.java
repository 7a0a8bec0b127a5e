package com.valsalia.io;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Opens the files the driver reads and writes.
 */
public final class FileFactory {

    /** Modes of open: read only; write anew (an existing file is emptied); read and write. */
    public static final int READ = 0, CREATE = 1, READ_WRITE = 2;

    private FileFactory() {
    }

    /** Opens path in mode READ, CREATE or READ_WRITE; the latter two create a missing file. */
    public static RandomFile open(VirtualFile path, int mode, int bufferSize, FileOptions options) throws SQLException {
        try {
            RandomAccessFile file = new RandomAccessFile(path.getFile(), mode == READ ? "r" : "rw");
            if (mode == CREATE) {
                file.setLength(0);
            }
            return new RandomFile(file);
        } catch (IOException e) {
            throw SQLState.SQLException("Can't open " + path + ": " + e.getMessage(), 139264);
        }
    }
}
