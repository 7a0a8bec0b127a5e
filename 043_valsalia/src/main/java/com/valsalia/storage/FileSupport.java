package com.valsalia.storage;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers of the storage layer.
 */
final class FileSupport {

    private FileSupport() {
    }

    static void setLength(RandomAccessFile file, long size) throws IOException {
        file.setLength(size);
    }
}
