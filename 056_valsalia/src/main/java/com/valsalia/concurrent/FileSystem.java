package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;

/**
 * Opens a connection's files by path and writes their contents.
 */
public final class FileSystem {

    private FileSystem() {
    }

    public static FileHandle open(String path, ConnectionConfig config) {
        return new FileHandle(new File(path));
    }

    /** Writes data as the whole content of file; null data leaves a new file empty. */
    public static void write(FileHandle file, byte[] data, int lockSize, ConnectionConfig config) throws SQLException {
        try {
            Files.write(file.getFile().toPath(), data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to write " + file + ": " + e.getMessage(), 0x8000);
        }
    }
}
