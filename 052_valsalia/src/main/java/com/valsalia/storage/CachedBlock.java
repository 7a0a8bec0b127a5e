package com.valsalia.storage;

/**
 * A cached block of a storage.
 */
public class CachedBlock {
    public int length = 0; //actual length that is in this block

    /**
     * Null until a caller assigns a buffer.
     */
    public byte[] data = null;
    public boolean dirty = false; //if this block need to be written back.

}
