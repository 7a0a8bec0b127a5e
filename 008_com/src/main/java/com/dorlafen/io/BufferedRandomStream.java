/*
 * Presents a region of an AbstractLobStream, starting at baseOffset, as a seekable DataStream
 * whose offsets count from that base. Single-byte reads go through a 1024-byte buffer refilled
 * from the source. Bulk reads and writes discard the buffer and go straight to the source. The
 * logical position is position plus bufferPos, where position is the stream offset of buffer[0].
 * Every method that leaves the buffer first folds bufferPos into position, so that sum is kept.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public class BufferedRandomStream extends DataStream {
	private static final int BUFFER_SIZE = 1024;
	private AbstractLobStream source;
	private byte[] buffer;
	private int bufferLength;
	/**
	 * Added to every offset passed to the source, so stream offset 0 maps to this source offset.
	 */
	private long baseOffset;
	private transient long position;
	/**
	 * Index of the next unread byte in buffer, kept between 0 and bufferLength.
	 */
	private transient int bufferPos;

	public BufferedRandomStream(AbstractLobStream source) {
		this(source, 0);
	}

	public BufferedRandomStream(AbstractLobStream source, long baseOffset) {
		this.source = source;
		this.baseOffset = baseOffset;
		this.buffer = new byte[BUFFER_SIZE];
	}

	@Override
	public long size() throws SQLException {
		// Counts the bytes from baseOffset to the source end: a length of 5000 and a base of 1000
		// give 4000.
		return this.source.getLength() - this.baseOffset;
	}

	@Override
	public long position() throws SQLException {
		return this.position + this.bufferPos;
	}

	@Override
	public void seek(long pos) throws SQLException {
		// A target inside the buffered window only moves bufferPos: with position 2048 and
		// bufferLength 1024, seeking to 2500 gives bufferPos 452. Any other target empties the
		// buffer, so the next read starts at pos.
		if ((this.position <= pos) && (pos < this.position + this.bufferLength)) {
			this.bufferPos = ((int) (pos - this.position));
		} else {
			this.position = pos;
			this.bufferPos = (this.bufferLength = 0);
		}
	}

	@Override
	public int readBytes(byte[] bytes, int off, int len) throws SQLException {
		int copied = 0;
		if (this.bufferPos < this.bufferLength) {
			copied = this.bufferLength - this.bufferPos;
			if (copied > len)
				copied = len;
			System.arraycopy(this.buffer, this.bufferPos, bytes, off, copied);
			this.bufferPos += copied;
			off += copied;
			len -= copied;
		}
		if (len > 0) {
			// The remaining bytes skip the buffer: it is emptied and position is moved to the
			// logical offset, so the direct read lands right after the bytes already copied. A
			// result of zero or less adds nothing, so at end of data the count so far is returned
			// rather than -1.
			this.position += this.bufferPos;
			this.bufferLength = (this.bufferPos = 0);
			int read = this.source.writeAt(this.baseOffset + this.position, bytes, off, len);
			if (read > 0) {
				copied += read;
				this.position += read;
			}
		}
		return copied;
	}

	@Override
	public int readByte() throws SQLException {
		// Refills at the logical offset until the source yields bytes; a zero result retries and a
		// negative one returns -1.
		while (this.bufferPos >= this.bufferLength) {
			this.position += this.bufferPos;
			this.bufferLength = (this.bufferPos = 0);
			int n = this.source.writeAt(this.baseOffset + this.position, this.buffer, 0, BUFFER_SIZE);
			if (n > 0) {
				this.bufferLength = n;
				break;
			}
			if (n == 0)
				continue;
			return -1;
		}

		if (this.bufferPos < this.bufferLength) {
			return this.buffer[(this.bufferPos++)] & 0xFF;
		}
		return -1;
	}

	@Override
	public void unreadByte() throws SQLException {
		if ((this.bufferPos > 0) && (this.bufferLength > 0)) {
			this.bufferPos -= 1;
		} else {
			// Reaching here means bufferPos is 0, so the previous byte lies before position; at
			// offset 0 there is none.
			if (this.position <= 0L) {
				throw SqlErrors.create("Met BOF but need to rollback more data", 139264);
			}

			seek(this.position - 1L);
		}
	}

	@Override
	public void writeBytes(byte[] bytes, int off, int len) throws SQLException {
		// The buffer is dropped so that later readByte calls cannot serve bytes this write may
		// have replaced.
		this.position += this.bufferPos;
		this.bufferLength = (this.bufferPos = 0);
		this.source.writeAt2(this.baseOffset + this.position, bytes, off, len);
		this.position += len;
	}

	@Override
	public void writeAt(long offset, byte[] bytes, int off, int len) throws SQLException {
		// Takes an offset relative to baseOffset and leaves position and buffer untouched, as
		// readAt does.
		this.source.writeAt2(this.baseOffset + offset, bytes, off, len);
	}

	@Override
	public int readAt(long offset, byte[] bytes, int off, int len) throws SQLException {
		return this.source.writeAt(this.baseOffset + offset, bytes, off, len);
	}

	@Override
	public Object clone() {
		// The copy shares source and baseOffset but starts at position 0 with an empty buffer.
		return new BufferedRandomStream(this.source, this.baseOffset);
	}

	@Override
	public void truncate(long length) throws SQLException {
		// The length counts from baseOffset, so the source is cut at base plus length.
		this.source.truncate(this.baseOffset + length);
	}
}
