package com.valsalia.concurrent;

/** The bytes a new file starts with. */
public final class FileContent {
    final byte[] bytes;

    private FileContent(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * A new large object file whose blocks are length bytes (20 or less gives 64): its header, as
     * LargeObjectFile.buildHeader lays it out and LargeObjectFile reads it back. The text tables
     * create their .lob companions with it.
     */
    public static FileContent ofLength(int length) throws java.sql.SQLException {
        return new FileContent(LargeObjectFile.buildHeader(length));
    }
}
