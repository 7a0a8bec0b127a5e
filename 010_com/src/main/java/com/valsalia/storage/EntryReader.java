/*
 * Reader that decodes an entry's text from archive segments one chunk at a time. Each refill has
 * the SegmentList copy the next segments into a byte buffer, decodes those bytes with the given
 * encoding, and then serves characters from the decoded array until it is used up.
 */
package com.valsalia.storage;

import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class EntryReader extends Reader {
	PositionedStorage archive;
	SegmentList index;
	String encoding;
	int chunkIndex = -1;
	int chunkPos;
	char[] chars;
	SerialBuffer byteBuf = new SerialBuffer(1024);

	public EntryReader(PositionedStorage archive,
			SegmentList index, String encoding) {
		this.archive = archive;
		this.index = index;
		this.encoding = encoding;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		// End of stream once the chunk index has moved past the last segment.
		if (chunkIndex >= index.getSegmentCount()) {
			return -1;
		}
		if (chars == null || chunkPos >= chars.length) {
			// decode the next chunk of segments
			try {
				chunkIndex++;
				chunkPos = 0;
				byteBuf.setSize(0);
				// The returned index replaces chunkIndex, so the next refill starts one past the
				// segments just read.
				chunkIndex = index.transferSegments(chunkIndex, byteBuf, archive);
				chars = StringCodec.decode(byteBuf.getBuffer(), 0, byteBuf.size(),
						encoding).toCharArray();
			} catch (SQLException e) {
				// SQL failures become an IOException carrying only the message, as Reader's
				// signature requires.
				throw new IOException(e.getMessage());
			}
		}
		// The copy is capped at what remains of the current decoded chunk, so one call never spans
		// two chunks.
		if (chunkPos + length > chars.length) {
			length = chars.length - chunkPos;
		}
		System.arraycopy(chars, chunkPos, buffer, offset, length);
		chunkPos += length;
		return length;
	}

	@Override
	public void close() throws IOException {
		archive = null;
	}
}
