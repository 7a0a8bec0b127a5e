/*
 * Stores byte values in a file of fixed-size chunks that follows a 256-byte header block. The
 * constructor reads and checks the header fields at offset 0x80: a kind marker, the block size,
 * the chunk size and the next free chunk. writeAt may compress a value and writes a small record
 * header and the data into freshly allocated consecutive chunks, returning the first chunk number.
 * readInto reads a record back, following continuation links when its flag is set and inflating
 * compressed data. close writes the next free chunk back, and resetChain empties the store.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;

public class LargeObjectStore {

	private static final byte[] HEADER_TEXT = "Acme's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n"
			.getBytes();

	private static final byte KIND_MARKER = 0x1D;

	private static final int FIXED_BLOCK_SIZE = 256;

	private RandomAccessStore file = null;
	private VirtualFile lob = null;
	/**
	 * Always FIXED_BLOCK_SIZE after the constructor's check; it is also the byte offset of chunk
	 * 1.
	 */
	private int blockSize;
	private int chunkSize;
	/**
	 * Number of the next free chunk; chunk numbers start at 1.
	 */
	private int nextBlock;
	private int chainLength;
	private final static int MIN_SIZE = 64;
	private final static int MARKER_OFFSET = 0x80;
	/**
	 * Scratch space for header and record bytes, shared by reads, writes and the constructor; the
	 * public methods that use it are synchronized.
	 */
	private byte[] header = new byte[20];

	public VirtualFile getLob() {
		return lob;
	}

	/**
	 * Ceiling division: with chunkSize 64, a request for 150 bytes takes 3 chunks.
	 */
	private int allocateBlocks(int bytes_needed) {
		int location = nextBlock;
		nextBlock += (bytes_needed / chunkSize);
		if (bytes_needed % chunkSize != 0)
			nextBlock++;
		return location;
	}

	@Override
	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * Persists nextBlock so allocation resumes after reopening; nulling file makes later calls do
	 * nothing.
	 */
	public synchronized void close() throws SQLException {
		if (this.file != null) {
			file.writeIntN(MARKER_OFFSET + 9, nextBlock);
			file.close();
			file = null;
			lob = null;
		}
	}

	/**
	 * Opens a 4-byte block at offset 0 as a lock and reports any failure as the file being locked.
	 */
	protected LargeObjectHandle lockAndOpen(boolean write, int lock_mode)
			throws SQLException {
		try {
			return file.openBlock(null, 0L, 4L, write, lock_mode);
		} catch (SQLException sqle) {
			throw ErrorFactory.create("Large Object File " + file
					+ " has been locked by another process",
					721152);
		}
	}

	public LargeObjectStore(VirtualFile lob, int lock_mode, int block_size,
			CacheConfig config) throws SQLException {
		this.lob = lob;
		this.file = DatabaseOpener.openReader(lob, lock_mode, block_size,
				config);
		this.file.readAt(MARKER_OFFSET, header);
		this.blockSize = ByteUtils.readInt(header, 1, 4);
		this.chunkSize = ByteUtils.readInt(header, 5, 4);
		this.nextBlock = ByteUtils.readInt(header, 9, 4);
		if ((header[0] != KIND_MARKER)
				|| (blockSize != FIXED_BLOCK_SIZE)
				|| (chunkSize < 1)
				|| (nextBlock <= 0))
			throw ErrorFactory.create(
					"Acme doesn't know that kind large object file.",
					786689);
		// Smallest chunk count covering MIN_SIZE bytes: a chunkSize of 20 gives 4.
		this.chainLength = 0;
		do {
			this.chainLength++;
		} while ((this.chainLength * this.chunkSize) < MIN_SIZE);
	}

	public synchronized void setLength(int max_size) throws SQLException {
		this.file.setLength(max_size);
	}

	/**
	 * Chunk sizes of 20 or less are replaced by 64, and the next free chunk starts at 1.
	 */
	public static final byte[] createHeader(int chunk_size)
			throws SQLException {
		if (chunk_size <= 20)
			chunk_size = MIN_SIZE;
		byte[] block = new byte[FIXED_BLOCK_SIZE];
		ArrayUtil.copyInto(HEADER_TEXT, block, 0);
		block[MARKER_OFFSET] = KIND_MARKER;
		ByteUtils.writeInt(FIXED_BLOCK_SIZE, block, MARKER_OFFSET + 1, 4);
		ByteUtils.writeInt(chunk_size, block, MARKER_OFFSET + 5, 4);
		ByteUtils.writeInt(1, block, MARKER_OFFSET + 9, 4);
		return block;
	}

	public VirtualFile createTemplate(int block_size, CacheConfig config)
			throws SQLException {
		VirtualFile template = this.lob.createFile("TMPL", this.lob
				.getExtension());
		DatabaseOpener.writeBytes(template, createHeader((short) chunkSize),
				block_size, config);
		return template;
	}

	/**
	 * Chunk 1 starts right after the header block: with chunkSize 64, chunk 3 starts at 256 + 128
	 * = 384.
	 */
	private long blockOffset(int block_id) {
		return blockSize + (long) (block_id - 1) * chunkSize;
	}

	public byte[] readBytes(int block_id) throws SQLException {
		if (block_id < 1)
			return null;
		ByteBuilder builder = new ByteBuilder();
		readInto(builder, block_id);
		return builder.toByteArray();
	}

	/**
	 * Record header byte 0 holds the width of the size field in bits 0 to 2, the raw-size width in
	 * bits 3 to 5, a continuation flag in bit 6 and a compression flag in bit 7. The stored size
	 * and raw size follow from offset 4, then a 4-byte link when the continuation flag is set.
	 */
	public synchronized void readInto(ByteBuilder builder, int block_id)
			throws SQLException {
		long offset = blockOffset(block_id);
		file.readAt(offset, header);
		int len_length = (header[0] & 7);
		int raw_size_bytes = (byte) ((header[0] >>> 3) & 7);
		boolean compressed = (header[0] & 128) != 0;
		boolean more = (header[0] & 64) != 0;
		ByteUtils.readShort(header, 2, 2);
		int pos = 4;
		int size = ByteUtils.readInt(header, pos, len_length);
		pos += len_length;
		int raw_size = ByteUtils.readInt(header,
				pos, raw_size_bytes);
		pos += raw_size_bytes;
		if (more)
			pos += 4;
		// The buffer is sized to the raw size so that inflated data fits, or to the stored size
		// when compressed data was kept although it came out larger.
		int total = readChunk(this.file, offset + pos, compressed, builder
				.ensureCapacity(Math.max(raw_size, size)), 0, size);
		if (more) {
			int next;
			// Follows the chain until the link is zero or negative, appending each chunk's data at
			// total.
			while ((next = ByteUtils.readInt(header, pos - 4, 4)) > 0) {
				offset = blockOffset(next);
				file.readRange(offset, header, 0, 13);
				len_length = (header[0] & 7);
				compressed = (header[0] & 128) != 0;
				pos = 2;
				size = ByteUtils.readInt(header, pos, len_length);
				pos += 4;
				total = readChunk(this.file, offset + pos, compressed, builder
						.getBuffer(), total, size);
			}
		}
		builder.setLength(total);
	}

	/**
	 * Returns the next fill position in dest. Compressed data is inflated and copied over dest
	 * from dest_off, and an inflate that yields nothing leaves the position unchanged.
	 */
	private static int readChunk(RandomAccessStore file, long offset,
			boolean compressed, byte[] dest, int dest_off, int size)
			throws SQLException {
		int read = file.readRange(offset, dest, dest_off, size);
		if (read > 0) {
			if (compressed) {
				ByteBuilder decomp = new ByteBuilder(size);
				int decomp_size = ByteUtils.inflateInto(dest, dest_off, read,
						decomp);
				if (decomp_size > 0) {
					ArrayUtil.copyRange(decomp.getBuffer(), dest, dest_off,
							decomp_size);
					dest_off += decomp_size;
				}
			} else
				dest_off += read;
		}
		return dest_off;
	}

	/**
	 * Minimal bytes needed to hold value: 300 gives 2, and 0 gives 0.
	 */
	private final static int byteCount(int value) {
		int byte_count = 0;
		while (value > 0) {
			byte_count++;
			value = value >>> 8;
		}
		return byte_count;
	}

	/**
	 * The lock block stays open for the whole write and is closed even when the write throws.
	 */
	public synchronized int writeAt(int arg, byte[] value, int value_offset,
			int length, boolean compressible, int lock_mode)
			throws SQLException {
		LargeObjectHandle handle = lockAndOpen(false, lock_mode);
		try {
			return writeChunk(arg, value, value_offset, length, compressible);
		} finally {
			LargeObjectHandle.close(handle);
		}
	}

	/**
	 * Compression is tried only above 64 bytes and kept when the result is shorter than length +
	 * chunkSize / 3. Each width must fit in 3 bits. For example, 1000 uncompressed bytes use
	 * 2-byte fields and an 8-byte header, and 1008 bytes take 16 chunks of 64. The continuation
	 * flag is never set here.
	 */
	private int writeChunk(int arg, byte[] value, int value_offset,
			int length, boolean compressible) throws SQLException {
		int compressed_size = length;
		boolean compressed = false;
		if (compressible && length > MIN_SIZE) {
			byte[] compressed_value = ByteUtils.compress(value, value_offset,
					compressed_size);
			if (compressed_value.length < length + this.chunkSize / 3) {
				value = compressed_value;
				value_offset = 0;
				compressed = true;
				compressed_size = compressed_value.length;
			}
		}
		int size_length = byteCount(compressed_size);
		int raw_size_bytes = byteCount(length);
		if (size_length > 0x07 || raw_size_bytes > 0x07)
			throw ErrorFactory.create(length
					+ " bytes is too big to store in large object file.",
					139264);
		this.header[0] = (byte) (size_length + (raw_size_bytes << 3));
		if (compressed)
			this.header[0] |= 128;
		this.header[1] = 0;
		ByteUtils.writeInt(arg,
				this.header, 2, 2);
		int pos = 4;
		ByteUtils.writeInt(compressed_size,
				this.header, pos, size_length);
		pos += size_length;
		ByteUtils.writeInt(length,
				this.header, pos, raw_size_bytes);
		pos += raw_size_bytes;
		int location = allocateBlocks(pos + compressed_size);
		long offset = blockOffset(location);
		file.writeRange(offset, this.header, 0, pos);
		this.file.writeRange(offset + pos, value, value_offset,
				compressed_size);
		return location;
	}

	/**
	 * Truncates the file to the header block, so every stored chunk number becomes invalid.
	 */
	public synchronized int resetChain() throws SQLException {
		this.nextBlock = 1;
		this.file.writeIntN(MARKER_OFFSET + 9, this.nextBlock);
		this.file.truncate(blockSize);
		return 1;
	}

}
