package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuffer;

/**
 * Where the payload of a large object lies in its store: the chunks the block chain was read into,
 * in order, each a position and a length, and whether it starts a unit written at once (a chain
 * start). A unit's chunks are read together, so a text unit is decoded whole.
 */
public class LobChunkList implements BlobSource {
	private long[] positions = new long[4];
	private int[] lengths = new int[4];
	private boolean[] starts = new boolean[4];
	private int count;
	private long total;

	/** Appends the chunk of len bytes at pos; type is the large object's type code. */
	public void add(byte type, long pos, int len, boolean chainStart) {
		if (count == positions.length) {
			positions = java.util.Arrays.copyOf(positions, count * 2);
			lengths = java.util.Arrays.copyOf(lengths, count * 2);
			starts = java.util.Arrays.copyOf(starts, count * 2);
		}
		positions[count] = pos;
		lengths[count] = len;
		starts[count] = chainStart;
		count++;
		total += len;
	}

	/** Appends the chunk of len bytes at pos, one row of a chain read as one unit (DataPage). */
	public void add(long pos, int len) {
		add((byte) 0, pos, len, count == 0);
	}

	public long length() {
		return total;
	}

	public int readInto(int offset, byte[] b, int off, int len, AbstractStore store) throws SQLException {
		int read = 0;
		long chunkStart = 0;
		for (int i = 0; i < count && read < len; i++) {
			long chunkEnd = chunkStart + lengths[i];
			if (offset + read < chunkEnd) {
				int from = (int) (offset + read - chunkStart);
				int n = Math.min(len - read, lengths[i] - from);
				store.readBytesAt(positions[i] + from, b, off + read, n);
				read += n;
			}
			chunkStart = chunkEnd;
		}
		return read;
	}

	public int lastChunk() {
		return count - 1;
	}

	/** Appends the chunk at index and the chunks after it up to the next chain start. */
	public int readChunk(int index, ByteBuffer buffer, AbstractStore store) throws SQLException {
		int i = index;
		do {
			int n = store.readBufferAt(positions[i], buffer, buffer.size(), lengths[i]);
			buffer.setSize(buffer.size() + Math.max(n, 0));
			i++;
		} while (i < count && !starts[i]);
		return i - 1;
	}
}
