package com.dorlafen.concurrent;

/** The access modes a table or file is opened in, as FileHandle reads them. */
public class AccessModes {
    /** A mode without the read-only bit writes. */
    public static boolean isWriteMode(int mode) {
        return (mode & FileHandle.READ_ONLY) == 0;
    }
}
