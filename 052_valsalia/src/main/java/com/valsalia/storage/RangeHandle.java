package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A Class which manages access to a range of bytes within a AbstractStorage.
 */
public class RangeHandle extends Handle {

    private AbstractStorage lobStream;
    private final long offset;
    private final long size;
    private final boolean readOnly;
    private boolean open;

    /**
     * @param owner     the owner of this handle
     * @param lobStream the storage containing the range
     * @param offset    the starting position of the range
     * @param size      the size of the range in bytes
     * @param readOnly  true if the handle is read only.
     */
    protected RangeHandle(Object owner, AbstractStorage lobStream, long offset,
                          long size, boolean readOnly) {
        super(owner);
        if (offset < 0) {
            throw new IllegalArgumentException("Negative position");
        } else if (size < 0) {
            throw new IllegalArgumentException("Negative size");
        } else if (offset + size < 0) {
            throw new IllegalArgumentException("Negative position + size");
        }

        this.lobStream = lobStream;
        this.offset = offset;
        this.size = size;
        this.readOnly = readOnly;
        this.open = true;
    }

    public final long getPosition() {
        return offset;
    }

    public final long getSize() {
        return size;
    }

    protected synchronized void doClose() throws java.sql.SQLException {
        // The open flag keeps a second close from unlocking the region twice. The storage
        // reference is cleared only after a successful unlock.
        if (open) {
            lobStream.unlockRegion(offset, getSize());
            open = false;
            lobStream = null;
        }
    }

    /**
     * Example: offset 100, size 20 gives "100:20".
     */
    public final String toString() {
        return offset + ":" + size;
    }

}
