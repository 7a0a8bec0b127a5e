/*
 * Maps a logical byte sequence onto ranges of a large-object file. blocks holds RangeBuffers in
 * logical order, and length is the sum of their lengths. addRange and addFill append blocks, with
 * addRange merging into the last block when that block extends to take it. copyRange takes a
 * logical slice of another map. readBytes and writeTo walk the blocks, converting logical
 * positions to file positions and calling the AbstractLobStream's writeAt for each piece.
 */
package com.dorlafen.io;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

public class RangeMap {

    private ObjectArrayList blocks = new ObjectArrayList();

    /**
     * Total logical length, the sum of every block's length.
     */
    private int length;

    /**
     * One-byte buffer shared by readByte calls, which is why readByte and readBytes are
     * synchronized.
     */
    private byte[] singleByte = new byte[1];

    /**
     * Cursor kept between reads: the logical start of block lastBlockIndex, so sequential reads
     * resume there instead of scanning from block 0.
     */
    private int lastBlockPosition = 0;

    private int lastBlockIndex = 0;

    public int getBlockCount() {
        return blocks.size();
    }

    public int getLength() {
        return length;
    }

    /**
     * A fill byte of '=' adds a plain range; any other byte adds a filled
     * range.
     */
    public void addFill(
        byte c,
        long position,
        long length,
        boolean complete) {
        if (c == '=') {
            addRange(position, length);
        } else {
            // Filled ranges are never merged with the previous block.
            blocks.append(new RangeBuffer(c, position, length, complete));
            this.length += length;
        }
    }

    /**
     * This method merges sequential ranges if possible.
     */
    public void addRange(long position, long length) {
        // A zero or negative length adds nothing.
        if (length > 0) {

            if (blocks.size() > 0
                && ((RangeBuffer) blocks.get(blocks.size() - 1))
                    .extend(position, length)) {
                this.length += length;
            } else {
                blocks.append(new RangeBuffer(position, length));
                this.length += length;
            }
        }
    }

    /**
     * Copy all ranges from a second block starting in the indicated position
     * with a span of the designated length. The position is expressed in the
     * coordinate system of the bound array of the other block.
     */
    public void copyRange(RangeMap source, long position, long length) {

        if (length > 0) {
            int size = 0;
            for (int i = 0; i < source.blocks.size()
                    && size <= position + length; i++) {
                RangeBuffer r = (RangeBuffer) source.blocks.get(i);
                // size is the logical start of block i, and any block ending at or after position
                // holds part of the slice.
                if (size + r.length >= position) {
                    // For example, take source blocks (start 100, length 10) and (start 500,
                    // length 20), with position 5 and length 10. Block 0 gives base 105 and 5
                    // bytes, and position becomes 10. Block 1 then gives base 500 and the last 5
                    // bytes, so this map gains the ranges 105 to 110 and 500 to 505.
                    long base = r.start
                            + (position - size);
                    long lobDelta = r.length
                            - (position - size);
                    if (lobDelta > length) {
                        lobDelta = length;
                    }

                    addRange(base, lobDelta);
                    length -= lobDelta;
                    if (length <= 0) {
                        break;
                    }
                    position += lobDelta;
                }
                size += r.length;
            }
        }
    }

    public synchronized int readByte(long position, AbstractLobStream file)
            throws SQLException {
        return (readBytes(position, singleByte, 0, 1, file) <= 0) ? -1
                : singleByte[0] & 0xFF;
    }

    public synchronized int readBytes(long position, byte[] bytes, int offset,
            int length, AbstractLobStream file) throws SQLException {
        int result = 0;
        if (length > 0) {
            // A read before the cursor restarts the walk from the first block.
            if (lastBlockPosition > position) {
                lastBlockPosition = 0;
                lastBlockIndex = 0;
            }
            for (; lastBlockIndex < blocks.size()
                    && lastBlockPosition <= position + length; lastBlockIndex++) {
                RangeBuffer r = (RangeBuffer) blocks
                        .get(lastBlockIndex);

                if (lastBlockPosition + r.length >= position) {
                    long base = r.start
                            + (position - lastBlockPosition);
                    // The bytes this block holds from position on, capped at what is still wanted.
                    int publishedInput = (int) (r.length - (position - lastBlockPosition));
                    if (publishedInput > length) {
                        publishedInput = length;
                    }
                    file.writeAt(
                        base,
                        bytes,
                        offset,
                        publishedInput);
                    result += publishedInput;
                    length -= publishedInput;
                    if (length <= 0) {
                        // Returning here skips the cursor advance, so the cursor stays on this
                        // block and the next sequential read resumes inside it.
                        return result;
                    }
                    offset += publishedInput;
                    position += publishedInput;
                }
                lastBlockPosition += r.length;
            }
        }
        return result;
    }

    /**
     * Sequentially append the RangeBuffers contained in this RangeMap, starting
     * at the indicated index position. Return the index of the last RangeBuffer
     * appended.
     */
    public int writeTo(int index, BinaryBuffer buffer,
            AbstractLobStream file) throws SQLException {
        // A block whose complete flag is set ends the run unless it is the first one, so a run
        // starts at index and stops before the next complete block. For example, flags true,
        // false, false, true with index 0 append blocks 0 to 2 and return 2. With no later
        // complete block the loop runs out and the result is blocks.size().
        int i = index;
        for (; i < blocks.size(); i++) {
            RangeBuffer r = (RangeBuffer) this.blocks.get(i);
            if (r.complete && i > index) {
                i--;
                break;
            }

            // The buffer is grown to hold r.length more bytes, and writeAt fills it from its
            // current end. The count writeAt returns then extends the buffer's length.
            int buflen = file.writeAt(
                r.start,
                buffer.bufferWithCapacity(buffer.getLength()
                        + (int) r.length),
                buffer.getLength(),
                (int) r.length);

            buffer.setLength(buffer.getLength() + buflen);
        }
        return i;
    }
}
