package com.valsalia.sql.dbf;

import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.expr.ValueOps;

import java.sql.SQLException;

/**
 * An index node with its own header that manages free positions itself.
 */

class DBFBlockHeader extends DbfIndexNode {

    /**
     * Marks that no released position is pending.
     */
    static final int NO_POSITION = -1;

    /**
     * Size of the header and of each allocation step.
     */
    protected static final int HEADER_SIZE = 512;

    /**
     * Option flags byte at offset 14 of the header.
     */
    protected int flags3 = 0;

    /**
     * Byte at offset 15 of the header.
     */
    protected int options = 0;

    /**
     * Cached SQL type of the key, -9999 until computed.
     */
    private int cachedMaxLength = -9999;

    /**
     * Flag to indicate whether this Block has uncommitted changes and need to
     * write to disk.
     */
    private boolean dirty = false;

    /**
     * Position released by {@link #seek} and handed out again by
     * {@link #readValue}; {@link #NO_POSITION} if none.
     */
    private int firstPosition = 0;

    /**
     * End of the allocated area; new blocks are taken from here.
     */
    private int lastPosition = 0;

    /**
     * Returns the SQL type of this node's key, computed once.
     *
     * @return a SQL type constant.
     */
    protected int getType() {

        // -9999 serves as the not-yet-computed mark. If getSqlType itself returns -9999, the type
        // is recomputed on every call.
        if (cachedMaxLength == -9999) {
            cachedMaxLength = ValueOps.getSqlType(cachedValue);
        }
        return cachedMaxLength;
    }

    /**
     * Sets the end of the allocated area and marks the header as dirty.
     *
     * @param pos the new end position.
     */
    protected synchronized void setLastPosition(int pos) {

        if (lastPosition != pos) {
            lastPosition = pos;
            ByteCodec.writeIntLE(lastPosition, rawData, 8, 4);
            dirty = true;
        }
    }

    /**
     * Returns a free position: the pending one if any, else a new block at
     * the end.
     */
    protected synchronized int readValue() {
        int value = firstPosition;

        // For example, with lastPosition 4096 this returns 4096 and moves the end to 4608.
        if (firstPosition == NO_POSITION) {
            value = lastPosition;
            setLastPosition(lastPosition + HEADER_SIZE);
        } else {
            // -1 is what gets stored on disk. On reload -1 still means none, and so does 0.
            firstPosition = NO_POSITION; // none pending
            ByteCodec.writeIntLE(firstPosition, rawData, 4, 4);
            dirty = true;
        }

        return value;
    }

    /**
     * Releases a position so that {@link #readValue} can hand it out again.
     *
     * @param value the position to release.
     */
    protected synchronized void seek(int value) {

        if (firstPosition != value) {

            // the released position is the last allocated one: give it back
            if ((lastPosition - HEADER_SIZE) == value) {
                setLastPosition(lastPosition - HEADER_SIZE);
            } else {
                // Only one position is held; any earlier pending position is replaced.
                firstPosition = value;
                ByteCodec.writeIntLE(firstPosition, rawData, 4, 4);
                dirty = true;
            }

        }
    }

    /**
     * Return true if the index file is updated.
     *
     * @throws SQLException if writing the header fails.
     */
    protected synchronized boolean isValid() throws SQLException {

        if (dirty) {
            getFile().writeFully(rowCount, rawData);
            dirty = false;
            return true;
        }

        return false;
    }

    /**
     * Reads the header at its offset and parses its key expressions.
     *
     * @param index index file to be read
     * @throws SQLException if reading fails.
     */
    protected DBFBlockHeader(
            DBFIndex index,
            int blockNumber,
            int offset,
            DbfIndexNode parent,
            byte[] key,
            int position,
            String encoding)
            throws
            SQLException {
        super(
              index,
              blockNumber,
              offset,
              parent,
              key,
              position);

        rawData = new byte[HEADER_SIZE];
        getFile().readFully(rowCount, rawData);
        columnCount = ByteCodec.readIntLE(rawData, 0, 4);
        firstPosition = ByteCodec.readIntLE(rawData, 4, 4);
        lastPosition = ByteCodec.readIntLE(rawData, 8, 4);
        length = ByteCodec.readIntLE(rawData, 12, 2);
        flags3 = rawData[14];
        // Flag 4 takes precedence over flag 1.
        if ((flags3 & 4) != 0) {
            sqlType = 4;
        } else if ((flags3 & 1) != 0) {
            sqlType = 1;
        } else {
            sqlType = 0;
        }

        // A stored 0 means nothing is pending, so it is mapped to NO_POSITION.
        if (firstPosition == 0) {
            firstPosition = NO_POSITION;
        }

        // fall back to the file length when the stored end is missing or
        // lies beyond the file
        int indexLoop = (int) getFile().size();
        // For example, with a file length of 8192, a stored 8704 is kept, while 8705 or 0 is
        // replaced by 8192.
        if ((lastPosition == 0) || (lastPosition > indexLoop + HEADER_SIZE)) {
            lastPosition = indexLoop;
        }

        options = rawData[15];

        // The key expression is zero-terminated between 0x10 and 0xec. An empty one leaves sqlText
        // unset.
        int end = 0x10;
        while ((end < 0xec) && (rawData[end] != 0)) {
            end++;
        }
        if (end > 0x10) {
            sqlText = CharArrays.bytesToString(rawData, 0x10, end - 0x10, encoding);
        }

        // a second string at 0xec is present when flag 8 is set
        if ((flags3 & 8) != 0) {
            int end3 = 0xec;
            // The second string stops at the first zero or at 0x1c8.
            while ((end3 < 0x1c8) && (rawData[end3] != 0)) {
                end3++;
            }
            if (end3 > 0xec) {
                label = CharArrays.bytesToString(rawData, 236, end3 - 236, encoding);
            }
        }

        parseIndexExpressions(encoding, true);

    }

}
