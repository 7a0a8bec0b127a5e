/*
 * Reads text from a byte store one block at a time. Each time the decoded char buffer runs out,
 * the next range from the write range list is flushed into a byte builder, decoded with the given
 * encoding, and handed out in pieces; the block index and the offset into the decoded buffer carry
 * the position between calls.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.StringUtil;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class CharBlockReader extends Reader {
	AbstractByteStore source;
	WriteRangeList blockSource;
	String encoding;
	int blockIndex = -1;

	int offset;
	char[] charBuffer;
	ByteBuilder buffer = new ByteBuilder(1024);
	
    public CharBlockReader(AbstractByteStore source, WriteRangeList blocks
    		, String encoding) {
    	super();
    	this.source = source;
    	blockSource = blocks;
    	this.encoding = encoding;
    }

	public int read(char[] outBuf, int off, int len) throws IOException {
		// Once the index has passed the last segment, every later call reports end of stream.
		if (blockIndex >= blockSource.segmentCount()) {
			return -1;
		}
		if (charBuffer==null||offset>=charBuffer.length)
			try {
				blockIndex++;
				offset = 0;
				buffer.setSize(0);
				// The index returned by flush replaces the incremented one, so the next refill
				// continues from wherever flush stopped.
				blockIndex = blockSource.flush(blockIndex,
						this.buffer, source);
				charBuffer = StringUtil.newString(
						buffer.toByteArray(), 0, buffer.size(), encoding).toCharArray();
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		// A read never spans two blocks; it is cut at the end of the current decoded buffer, so
		// callers can get short counts.
		if (offset+len>charBuffer.length) len = (charBuffer.length-offset);
		System.arraycopy(charBuffer, offset, outBuf, off, len);
		offset += len;
		return len;
	}

	public void close() throws IOException {
		source = null;
	}
}
