package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File length changes for the file streams.
 */
final class FileUtils {
    private FileUtils() {
    }

    static void setLength(RandomAccessFile file, long length) throws IOException {
        file.setLength(length);
    }

    static void setFileLength(RandomAccessFile file, long length) throws IOException {
        file.setLength(length);
    }
}
