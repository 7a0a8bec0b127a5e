package com.valsalia.concurrent;

/** The bytes a new file starts with. */
public final class FileContent {
    final byte[] bytes;

    private FileContent(byte[] bytes) {
        this.bytes = bytes;
    }

    /** length zero bytes. */
    public static FileContent ofLength(int length) {
        return new FileContent(new byte[length]);
    }
}
