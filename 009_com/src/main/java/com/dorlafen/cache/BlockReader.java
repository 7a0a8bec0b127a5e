/*
 * Reader that decodes text held as chunks in a RandomAccessStore, with a SegmentMap saying where
 * the chunks lie. When the decoded chars of the current chunk run out, it asks the map to fill the
 * byte buffer from the next chunk index, decodes those bytes with the charset, and then serves
 * chars from the resulting array. A read returns at most what is left of the current chunk, and it
 * returns -1 once the chunk index reaches the segment count.
 */
package com.dorlafen.cache;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class BlockReader
        extends Reader {
    RandomAccessStore source;

    SegmentMap chunkTable;

    String charset;

    /**
     * Starts at -1 so the first increment loads chunk 0; afterwards it holds whatever index
     * fillBuffer returns.
     */
    int chunkIndex = -1;

    int charOffset;

    char[] charBuffer;

    com.dorlafen.global.ByteBuilder buffer = new com.dorlafen.global.ByteBuilder(1024);

    public BlockReader(RandomAccessStore source, SegmentMap chunkTable, String charset) {
        this.source = source;
        this.chunkTable = chunkTable;
        this.charset = charset;
    }

    @Override
    public int read(char[] buffer, int off, int length) throws IOException {
        if (chunkIndex >= chunkTable.getSegmentCount()) {
            return -1;
        }

        // Load and decode the next chunk once the current one is used up
        if (charBuffer == null || charOffset >= charBuffer.length) {
            try {
                chunkIndex++;
                charOffset = 0;
                this.buffer.setLength(0);
                // fillBuffer may move the index on, and the returned value replaces the
                // incremented one.
                chunkIndex = chunkTable.fillBuffer(chunkIndex, this.buffer, source);
                charBuffer = com.dorlafen.global.StringCodec.decode(this.buffer.getBuffer(), 0, this.buffer.getCount(), charset).toCharArray();
            } catch (SQLException e) {
                // Reader.read may only throw IOException, so only the message of the SQLException
                // is carried over.
                throw new IOException(e.getMessage());
            }
        }

        // Clamps the copy to the chars left in the chunk: with 10 left and 64 requested, 10 are
        // copied and 10 is returned.
        if (charOffset + length > charBuffer.length) {
            length = charBuffer.length - charOffset;
        }
        System.arraycopy(charBuffer, charOffset, buffer, off, length);
        charOffset += length;
        return length;
    }

    @Override
    public void close() throws IOException {
        // Only the store reference is dropped; the chunk table and decoded chars stay in memory.
        source = null;
    }

}
