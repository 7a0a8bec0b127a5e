/*
 * Describes a logical byte sequence as an ordered list of ByteRange pieces of a RandomAccessStore
 * and keeps the total length. appendRange merges a piece into the previous one when they are
 * adjacent. copyFrom copies a window of another map. read maps logical offsets to file positions,
 * keeping a cursor so that forward reads resume where the last one stopped. fillBuffer reads
 * pieces up to the next one marked complete.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ObjectArrayList;

public class SegmentMap {

	private ObjectArrayList segments = new ObjectArrayList();
	private int totalLength;
	/**
	 * One-byte buffer for readByte, which is synchronized because of it.
	 */
	private byte[] scratch = new byte[1];
	/**
	 * Logical start of the piece at cursor, shared by successive read calls.
	 */
	private int lastOffset = 0;
	private int cursor = 0;

	public int getSegmentCount() {
		return segments.size();
	}

	public int getLength() {
		return totalLength;
	}

	public void appendSegment(byte kind, long start, long length,
			boolean by_reference) {

		// The '=' kind is stored as a plain range, so it can merge with the previous piece.
		if (kind == '=') {
			appendRange(start, length);
		} else {
			segments
					.add(new ByteRange(kind, start, length, by_reference));
			totalLength += length;
		}
	}

	public void appendRange(long start, long length) {
		if (length > 0) {
			if (segments.size() > 0
					&& ((ByteRange) segments.get(segments.size() - 1))
							.extendIfAdjacent(start, length)) {
				totalLength += length;
			} else {
				segments.add(new ByteRange(start, length));
				totalLength += length;
			}
		}
	}

	/**
	 * j is the logical start of piece i. Once a piece reaches offset, the part from offset onward
	 * is appended, up to the remaining length.
	 */
	public void copyFrom(SegmentMap other, long offset, long length) {
		if (length > 0) {
			int i = 0, j = 0;
			ByteRange o;
			while ((i < other.segments.size()) && (j <= offset + length)) {
				o = (ByteRange) other.segments.get(i);
				if (j + o.length >= offset) {
					long start = (o.start) + (offset - j);
					long rlen = o.length - (offset - j);
					if (rlen > length)
						rlen = length;
					appendRange(start, rlen);
					length -= rlen;
					if (length <= 0)
						break;
					offset += rlen;
				}
				j += o.length;
				i++;
			}
		}
	}

	public synchronized int readByte(long offset, RandomAccessStore file)
			throws SQLException {
		return read(offset, scratch, 0, 1, file) <= 0 ? -1 : scratch[0] & 255;
	}

	public synchronized int read(long offset, byte[] dest, int dest_offset,
			int dest_size, RandomAccessStore file) throws SQLException {
		int result = 0, read;
		if (dest_size > 0) {
			// A read before the cached position restarts the scan from the first piece.
			if (lastOffset > offset) {
				lastOffset = 0;
				cursor = 0;
			}
			while ((cursor < segments.size())
					&& (lastOffset <= offset + dest_size)) {
				ByteRange o = (ByteRange) segments.get(cursor);
				if (lastOffset + o.length >= offset) {
					long pos = (o.start) + (offset - lastOffset);
					// Bytes available in this piece from offset onward, capped at dest_size. For
					// example, offset 10 in a piece starting at 8 with length 5 gives 3.
					read = (int) (o.length - (offset - lastOffset));
					if (read > dest_size)
						read = dest_size;
					file.readRange(pos, dest, dest_offset, read);
					result += read;
					dest_size -= read;
					if (dest_size <= 0)
						break;
					dest_offset += read;
					offset += read;
				}
				lastOffset += (int) o.length;
				cursor++;
			}
		}
		return result;
	}

	/**
	 * Returns the index of the last piece read when it stops before a complete piece, or the piece
	 * count when it runs off the end. The piece at current is always read even if marked complete.
	 */
	public int fillBuffer(int current, ByteBuilder target,
			RandomAccessStore file) throws SQLException {
		int i, read;
		for (i = current; i < segments.size(); i++) {
			ByteRange o = (ByteRange) segments.get(i);
			if (o.complete && i > current) {
				i--;
				break;
			}
			read = file.readRange((o.start), target.ensureCapacity(target
					.getCount()
					+ (int) o.length), target.getCount(), (int) o.length);
			target.setLength(target.getCount() + read);
		}
		return i;
	}

}
