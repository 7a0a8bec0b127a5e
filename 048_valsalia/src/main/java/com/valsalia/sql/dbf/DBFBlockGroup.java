package com.valsalia.sql.dbf;

import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;

import java.sql.SQLException;

/**
 * A tag node of an index file that holds several tags. Block allocation is
 * delegated to the header node of the file.
 */

class DBFBlockGroup extends DbfIndexNode {

    /**
     * Multiplier that turns block numbers into file positions.
     */
    private int recordsPerBlock;

    /**
     * Version byte at the start of the file header; selects the tag table
     * layout.
     */
    protected int fileType;

    /**
     * SQL type derived from the key type byte, or -9999 if unknown.
     */
    private int maxLength = -9999;

    /**
     * The key bytes of each entry in the tag table.
     */
    private byte[][] keys;

    /**
     * The file positions of the tags in the tag table.
     */
    private int[] offsets;

    /**
     * Number of blocks taken at a time when allocating.
     */
    private int step = 2;

    /**
     * Whether this Block has uncommitted changes and need to write to disk.
     */
    private boolean dirty = false;

    /**
     * Next free block number, stored at offset 32 of the header.
     */
    private int currentBlock;

    static final int DEFAULT_VALUE = 0;

    /**
     * Position released by {@link #seek} and handed out again by
     * {@link #readValue}; 0 if none.
     */
    private int pendingPosition = 0;

    /**
     * Reads a tag header at its offset and parses its key expressions.
     *
     * @param index index file to be read from.
     * @throws SQLException if reading fails.
     */
    protected DBFBlockGroup(
            DBFIndex index,
            int blockNumber,
            int offset,
            DBFBlockGroup parent,
            int linkCount,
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
        this.recordsPerBlock = linkCount;

        // The buffer is linkCount * 2 bytes and must be at least 247 long, because bytes 245 and
        // 246 are tested below. A smaller multiplier fails here instead of indexing past the end.
        if (linkCount * 2 < 247) {
            throw new SQLException("Invalid index file header");
        }
        rawData = new byte[linkCount * 2];
        getFile().readFully(rowCount, rawData);

        // The stored value is a block number, and multiplying gives a file position. For example,
        // block 3 with a multiplier of 512 gives position 1536.
        columnCount = ByteCodec.readIntLE(rawData,
                0,
                4) * linkCount;
        // sqlType and flagged both follow the same bit 0x40 of byte 8.
        if ((rawData[8] & 0x40) != 0) {
            sqlType = 1;
        } else {
            sqlType = 0;
        }
        flagged = (rawData[8] & 0x40) != 0;

        // Any other key type byte leaves maxLength at -9999, which getType reports as unknown.
        switch (rawData[9]) {
            case 0x44:
                maxLength = 91;
                break;
            case 0x4E:
                maxLength = 2;
                break;
            case 0x43:
                maxLength = 12;
                break;
            default:
                break;
        }

        length = ByteCodec.readIntLE(rawData, 12, 2);
        mode = ByteCodec.readIntLE(rawData, 14, 2);

        state = ByteCodec.readIntLE(rawData, 18, 2);

        // The key expression is zero-terminated and runs at most from offset 24 up to 244. An
        // empty one leaves sqlText unset.
        int end = 24;
        while ((end < 244) && (rawData[end] != 0)) {
            end++;
        }
        if (end > 24) {
            sqlText = CharArrays.bytesToString(rawData, 24, end - 24, encoding);
        }

        // a second string at 0x2fa is present when bytes 245 and 246 are set
        if ((rawData[245] == 0x01) && (rawData[246] == 0x01)) {
            int end1 = 0x2fa;
            // The scan stops at the buffer length, since a buffer shorter than 0x400 bytes would
            // otherwise be overrun.
            int limit1 = Math.min(0x400, rawData.length);
            while ((end1 < limit1) && (rawData[end1] != 0)) {
                end1++;
            }
            if (end1 > 0x2fa) {
                label = CharArrays.bytesToString(rawData,
                        0x2fa,
                        end1 - 0x2fa,
                        encoding);
            }
        }

        parseIndexExpressions(encoding, false);
    }

    /**
     * Returns the SQL type of this tag's key, or -9999 if unknown.
     *
     * @return a SQL type constant.
     */
    protected int getType() {
        return maxLength;
    }

    /**
     * Reads the file header and its tag table.
     */
    private DBFBlockGroup(
            DBFIndex index,
            int blockNumber)
            throws
            SQLException {
        super(
              index,
              blockNumber,
              0,
              null,
              null,
              0);
        byte data[] = new byte[512];
        getFile().readFully(rowCount, data);
        rawData = ByteCodec.subBytes(data, 0, 512);

        fileType = data[0];
        // This is the only header field read big-endian.
        recordsPerBlock = ByteCodec.readIntBE(data, 0x14, 2);
        int len = ByteCodec.readIntLE(data, 0x1c, 2);
        currentBlock = ByteCodec.readIntLE(data, 0x20, 4);
        // A stored 0 means no released position is pending.
        pendingPosition = ByteCodec.readIntLE(rawData, 0x24, 4);

        int eleSize = ((fileType == 3)
                ? 0x2b
                : 0x20); //  size of one element in this table.

        // A table larger than 512 bytes needs a bigger buffer. For example, 20 entries of 0x2b
        // bytes need 860. Smaller tables reuse the 512-byte buffer and ignore the extra bytes
        // read.
        if (data.length < eleSize * len) {
            data = new byte[eleSize * len];
        }

        int start = ((fileType == 3)
                ? 0x22b
                : 0x220); // start of table.

        getFile().readFully(rowCount + start, data);
        int off = 0;
        keys = new byte[len][];
        offsets = new int[len];

        for (int i = 0; i < len; i++) {
            int j = ByteCodec.readIntLE(data, off, 4);

            offsets[i] = j * recordsPerBlock;
            // A tag key is at most 11 bytes, cut at the first zero byte.
            keys[i] = ByteCodec.bytesUntil(data, off + 4, 11, (byte) 0);
            off += eleSize;
        }

    }

    /**
     * Reads the tag table of an index file and creates a node for each tag.
     *
     * @param index    index file to read from.
     * @param id       the block number of the file header.
     * @param encoding the encoding of key expressions.
     * @return the nodes of all tags.
     * @throws SQLException if reading fails.
     */
    protected static DbfIndexNode[] loadBlocks(
            DBFIndex index,
            int id,
            String encoding)
            throws
            SQLException {
        DBFBlockGroup group = new DBFBlockGroup(index, id);
        DbfIndexNode blocks[] = new DbfIndexNode[group.offsets.length];
        for (int i = 0; i < group.offsets.length; i++) {
            // Each tag node gets the file header as parent, so all allocation and header writes go
            // through that one header. Tag positions are numbered from 1.
            blocks[i] = new DBFBlockGroup(
                                          index,
                                          id,
                                          group.offsets[i],
                                          group,
                                          group.recordsPerBlock,
                                          group.keys[i],
                                          i + 1,
                                          encoding);
            // The page takes the header's step and multiplier, not values from the tag.
            blocks[i].linkedField = new IndexPage2((DBFBlockGroup) blocks[i], group.step, group.
	    recordsPerBlock);
        }
        return blocks;
    }

    /**
     * Sets the next free block number and marks the header as dirty.
     *
     * @param blockNumber the new next free block number.
     */
    private synchronized void setCurrentBlock(int blockNumber) {
        // An unchanged value leaves the header clean, so no write is needed.
        if (currentBlock != blockNumber) {
            currentBlock = blockNumber;

            ByteCodec.writeIntLE(currentBlock, rawData, 0x20, 4);
            dirty = true;
        }
    }

    /**
     * Sets the next free block from the given position, writes the header if
     * needed and moves the file to that position.
     *
     * @param value a file position.
     * @throws SQLException if i/o fails.
     */
    protected synchronized void seekTo(int value) throws SQLException {

        // Integer division, for example 1536 / 512 gives block 3. A position that is not
        // block-aligned rounds down.
        setCurrentBlock(value / recordsPerBlock);
        // A changed header is written out before the file position is set.
        isValid();
        getFile().seek(value);
    }

    /**
     * Returns a free position: the pending one if any, else a newly
     * allocated block.
     */
    protected synchronized int readValue() throws SQLException {

        // Only the file header, which has no parent, allocates. Tag nodes forward to it.
        if (parent == null) {
            int value = pendingPosition;

            if (pendingPosition == 0) {
                // For example, with currentBlock 10, multiplier 512 and step 2, this returns 5120
                // and the next free block becomes 12.
                value = currentBlock * recordsPerBlock;
                setCurrentBlock(currentBlock + step);
            } else {
                pendingPosition = 0; // none pending
                ByteCodec.writeIntLE(pendingPosition, rawData, 0x24, 4);
                dirty = true;
            }

            return value;

        } else {
            return parent.readValue();
        }
    }

    /**
     * Releases a position so that {@link #readValue} can hand it out again.
     */
    protected synchronized void seek(int value) throws SQLException {

        if (parent == null) {
            // Releasing the position that is already pending changes nothing.
            if (pendingPosition == value) return ;

            // the released position is the last allocated one: give it back
            if ((currentBlock - step) * recordsPerBlock ==
                value) {
                setCurrentBlock(currentBlock - step);
            } else {
                // Only one position is held; any earlier pending position is replaced.
                pendingPosition = value;
                ByteCodec.writeIntLE(pendingPosition, rawData, 0x24, 4);
                dirty = true;
            }

        } else {
            parent.seek(value);
        }
    }

    /**
     * Return true if the index file is updated.
     */
    protected synchronized boolean isValid() throws SQLException {
        boolean flag = false;

        // The parent is asked first, so the shared header is written even when this node is clean.
        // The result is true if either one wrote.
        if (parent != null) {
            flag = parent.isValid();
        }

        if (dirty) {
            getFile().writeFully(rowCount, rawData);
            dirty = false;
            return true;
        }
        return flag;
    }

}
