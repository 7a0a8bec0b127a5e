package com.valsalia.concurrent;

import java.io.IOException;

/**
 * The client side of a file service that opens files for a DirectSource: each open file is a
 * handle id (negative when the open failed) with its own file pointer.
 */
public interface FileProxyClient {
    long openFile(String path, int mode) throws IOException;

    /** Closes the handle. */
    boolean hasLock(long handle) throws IOException;

    /** Moves the handle's file pointer to pos. */
    boolean lockRange(long handle, long pos) throws IOException;

    int readAt(long handle, byte[] bytes, int start, int length) throws IOException;

    /** The count written. */
    int writeAt(long handle, byte[] bytes, int start, int length) throws IOException;

    /** The file's length, negative when it can't be known. */
    long getLength(long handle) throws IOException;

    /** Sets the file's length. */
    boolean unlockRange(long handle, long length) throws IOException;

    /** Tries once to lock a region. */
    boolean setRange(long handle, long offset, long length, boolean shared) throws IOException;

    /** Unlocks a region. */
    boolean copyRange(long handle, long offset, long length) throws IOException;
}
