/*
 * A RangeLock over a byte range given by a start position and a length, both checked at
 * construction and fixed afterwards. Release only clears an active flag, so repeated releases have
 * no further effect.
 */
package com.valsalia.sql;

import com.valsalia.storage.RangeLock;
import java.sql.SQLException;

public class ByteRange extends RangeLock {
    private final long position;
    private final long length;
    private final boolean readOnly;
    private boolean active;

    public ByteRange(Object target, long position, long length, boolean readOnly) {
        super(target);
        if (position < 0)
            throw new IllegalArgumentException("Negative position");
        if (length < 0)
            throw new IllegalArgumentException("Negative size");
        // Catches long overflow: position Long.MAX_VALUE with length 1 wraps to a negative sum and
        // is refused.
        if (position + length < 0) // Some sort of overflow
            throw new IllegalArgumentException("Negative position + size");
        this.position = position;
        this.length = length;
        this.readOnly = readOnly;
        this.active = true;
    }

    public final long getPosition() {
        return position;
    }

    public final long getLength() {
        return length;
    }

    protected synchronized void release() throws SQLException {
        if (this.active) {
        	this.active =false;
        }
    }

    /**
     * Formats as position:length, for example 100:20.
     */
    public final String toString() {
        return position + ":" + length;
    }

}
