/*
 * Parses a multi-tag index file. The private constructor reads the file header's block size, tag
 * and block counts, free offset and tag table, and openTags builds one tag header and node for
 * each table entry. Tag headers get the file header as their parent, and free-space, allocation
 * and flush calls pass on to nextHeader when it is set, so the header without one keeps the block
 * count and a single free offset.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;

import java.sql.SQLException;

class MDXHeader extends Header {
	private int blockSize;
	private int keyType = -9999;
	private long[] tagOffsets;
	private int reservedBlocks = 2;
	private boolean headerDirty = false;

	private int blockCount;

	static final long NO_OFFSET = 0L;

	private long freeOffset = 0L;

	/**
	 * Reads the first 512 bytes at headerOffset. The tag table starts 544 bytes in, with 32-byte
	 * entries whose first 4 bytes give a block number; the 512-byte buffer is reused unless there
	 * are more than 16 tags.
	 */
	private MDXHeader(DBFIndex connection, int mode) throws SQLException {
		super(connection, mode, 0L, null);
		byte[] header = new byte[512];
		getStorage().read(headerOffset, header);
		rawHeader = ByteCodec.subBytes(header, 0, 512);

		blockSize = ByteCodec.readIntLE(header, 20, 2);

		int tagCount = ByteCodec.readIntLE(header, 28, 2);

		blockCount = ByteCodec.readIntLE(header, 32, 4);

		freeOffset = ByteCodec.readIntLE(rawHeader, 36, 4);

		if (tagCount > 16) {
			header = new byte[tagCount * 32];
		}
		getStorage().read(headerOffset + 544L, header);
		int pos = 0;
		tagOffsets = new long[tagCount];
		for (int n = 0; n < tagCount; n++) {
			int blockNumber = ByteCodec.readIntLE(header, pos, 4);
			// Example: block 3 with a blockSize of 512 gives offset 1536.
			tagOffsets[n] = (blockNumber * blockSize);
			pos += 32;
		}
	}

	/**
	 * Reads two blocks of a tag header at offset and decodes the root block, flags, key type,
	 * lengths, and the NUL-terminated key and FOR expressions.
	 */
	protected MDXHeader(DBFIndex connection, int mode, long offset,
			MDXHeader parentHeader, int blockSize, String charset)
			throws SQLException {
		super(connection, mode, offset, parentHeader);
		this.blockSize = blockSize;
		rawHeader = new byte[blockSize * 2];

		getStorage().read(this.headerOffset, rawHeader);

		rootOffset = (ByteCodec.readIntLE(rawHeader, 0, 4) * blockSize);

		// Flag byte 8: bit 0x40 makes the keys unique, and bit 0x08 marks a descending tag.
		if ((rawHeader[8] & 0x40) != 0)
			uniqueMode = 1;
		else {
			uniqueMode = 0;
		}
		ascending = ((rawHeader[8] & 0x08) == 0);

		// Type byte: 67, 78 and 68 map to key types 1, 2 and 91; any other byte leaves keyType at
		// -9999.
		switch (rawHeader[9]) {
		case 67:
			keyType = 1;
			break;
		case 78:
			keyType = 2;
			break;
		case 68:
			keyType = 91;
			break;
		}

		keyLength = ByteCodec.readIntLE(rawHeader, 12, 2);

		maxEntries = ByteCodec.readIntLE(rawHeader, 14, 2);

		entryLength = ByteCodec.readIntLE(rawHeader, 18, 2);

		int keyIdx = 24;
		for (int n = 24; n < 244; n++) {
			if (rawHeader[n] == 0) {
				break;
			}
			keyIdx++;
		}
		if (keyIdx > 24) {
			keyExpression = new String(rawHeader, 24, keyIdx - 24);
		}

		// The FOR expression is read from byte 762 only when bytes 245 and 246 are both 1.
		if ((rawHeader[245] == 1) && (rawHeader[246] == 1)) {
			int forIdx = 762;
			for (int m = 762; m < 1024; m++) {
				if (rawHeader[m] == 0) {
					break;
				}
				forIdx++;
			}
			if (forIdx > 762) {
				forExpression = new String(rawHeader, 762, forIdx - 762);
			}
		}

		// A parse failure prints a warning and leaves that expression as its raw string.
		try {
			if (keyExpression != null) {

				keyExpression = parseExpression((String) keyExpression,
						charset);
			}
			if (forExpression != null) {

				forExpression = parseExpression((String) forExpression,
						charset);
			}
		} catch (Error e) {

			System.out.println("Key Expression: " + keyExpression);
			if (forExpression != null) {
				System.out.println("For Expression: " + forExpression);
			}
			System.out.println("Warning: " + e.getMessage());
		} catch (Exception e) {
			System.out.println("Key Expression: " + keyExpression);
			if (forExpression != null) {
				System.out.println("For Expression: " + forExpression);
			}
			System.out.println("Warning: " + e.getMessage());
		}
	}

	/**
	 * Without a nextHeader, this returns the remembered free offset and clears it, or, when there
	 * is none, the offset just past the current blocks.
	 */
	protected synchronized long nextFreeOffset() throws SQLException {
		if (nextHeader == null) {
			long result = freeOffset;

			// no released block available: grow the file
			if (freeOffset == 0L) {
				// Example: blockCount 10 and blockSize 512 return 5120 and raise blockCount to 12.
				result = blockCount * blockSize;

				setBlockCount(blockCount + reservedBlocks);
			} else {
				freeOffset = 0L;

				ByteCodec.writeLongLE(freeOffset, rawHeader, 36, 4);

				headerDirty = true;
			}

			return result;
		}

		return nextHeader.nextFreeOffset();
	}

	protected int getKeyType() {
		return keyType;
	}

	protected static Node[] openTags(DBFIndex connection, int mode, String charset)
			throws SQLException {
		MDXHeader header = new MDXHeader(connection, mode);
		Node[] nodes = new Node[header.tagOffsets.length];
		for (int n = 0; n < header.tagOffsets.length; n++) {

			nodes[n] = new MDXNode(new MDXHeader(connection, mode,
					header.tagOffsets[n], header, header.blockSize, charset), header.reservedBlocks,
					header.blockSize);
		}
		return nodes;
	}

	protected synchronized void setFreeOffset(long nextFreeOffset)
			throws SQLException {
		if (nextHeader == null) {
			if (freeOffset != nextFreeOffset) {
				// A released block at the start of the last allocation unit shrinks the block
				// count instead; otherwise the offset replaces the remembered one.
				if ((blockCount - reservedBlocks) * blockSize == nextFreeOffset) {
					setBlockCount(blockCount - reservedBlocks);
				} else {
					freeOffset = nextFreeOffset;

					ByteCodec.writeLongLE(freeOffset, rawHeader, 36, 4);

					headerDirty = true;
				}
			}
		} else
			nextHeader.setFreeOffset(nextFreeOffset);
	}

	/**
	 * Sets the block count from the new length, rounded down, writes the header, then truncates
	 * storage.
	 */
	protected synchronized void setFileLength(long newLength)
			throws SQLException {
		setBlockCount((int) (newLength / blockSize));
		writeIfDirty();
		getStorage().truncate(newLength);
	}

	private synchronized void setBlockCount(int newCount) {
		if (blockCount != newCount) {
			blockCount = newCount;
			ByteCodec.writeIntLE(blockCount, rawHeader, 32, 4);

			headerDirty = true;
		}
	}

	/**
	 * Flushes the chained header before this one, and returns true if either of them wrote.
	 */
	protected synchronized boolean writeIfDirty() throws SQLException {
		boolean result = false;

		if (nextHeader != null) {
			result = nextHeader.writeIfDirty();
		}

		if (headerDirty) {
			getStorage().write(headerOffset, rawHeader);
			headerDirty = false;
			return true;
		}

		return result;
	}
}
