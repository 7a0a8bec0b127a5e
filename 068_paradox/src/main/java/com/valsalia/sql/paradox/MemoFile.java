/*
 * Keeps the header block of a Paradox LOB file and its list of free ranges, and places memo data
 * in the file. The constructor checks and parses the 4096-byte header, then readHeader loads the
 * free list from the header block and the chain of continuation blocks it points to. writeMemo
 * takes a free range or the file end, and refreshFreeList writes the changed list back over the
 * same chain. The header array is scratch space for all of these, which is why offset 0 is reread
 * before it is changed.
 */
package com.valsalia.sql.paradox;

import com.valsalia.global.SQLState;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ObjectVector;

import java.sql.SQLException;

/**
 * Header and free block list of a Paradox LOB (memo) file.
 */
public class MemoFile {
	protected static final short BLOCK_MARKER = 0xff;
	protected static final byte FILE_TYPE_MEMO = 2;
	protected static final byte FILE_TYPE_BLOB = 3;
	protected static final short HEADER_MARKER = 9;
	
	byte version;
	int blockSize;
	int blockCount;
	int recordSize;
	int fieldCount;
	byte flags;
	int firstFreeBlock;
	int dataOffset;
	
	/**
	 * Also holds each continuation block while the list is read or written, so after readHeader it
	 * may hold the last such block rather than offset 0.
	 */
	private byte[] header;
	/**
	 * BlobRef ranges in on-disk list order, followed by any added since the last read.
	 */
	ObjectVector freeBlocks = new ObjectVector();
	private static final int HEADER_SIZE = 0x1000;
	protected static final int BLOCK_SIZE = 0x1000;

	MemoFile(BlobFile blobFile) throws SQLException {
		header = new byte[HEADER_SIZE];
		// A file shorter than one header block is rejected before anything is read.
		if (blobFile.file.size() < HEADER_SIZE) {
			throw SQLState.SQLException("An invalid Paradox LOB file header",
					 786689);
		}

		blobFile.readBytes(0L, header);
		version = header[0];
		if (version != 0) {
			throw SQLState.SQLException(
					"Paradox driver doesn't support such a lob file. Please email support@vendor.example a paradox sample file with your lob file.",
					 786689);
		}
		blockSize = ByteConverter.getInt(header, 1, 2);
		blockCount = ByteConverter.getInt(header, 3, 2);
		recordSize = ByteConverter.getInt(header, 11, 2);
		fieldCount = ByteConverter.getInt(header, 13, 2);
		flags = header[16];
		firstFreeBlock = ByteConverter.getInt(header, 17, 2);
		dataOffset = ByteConverter.getInt(header, 19, 2);

		readHeader(blobFile);
	}


	protected void refreshFreeList(BlobFile memoFile) throws SQLException {
		// Rereads offset 0 because the header array may hold a continuation block; the in-memory
		// blockCount then replaces the on-disk count.
		memoFile.readBytes(0L, header);
		ByteConverter.putInt(blockCount, header, 3, 2); // flush final block count
		// The 3-byte pointer counts 256-byte units, so a stored 16 means offset 4096; zero means
		// there is no continuation block.
		long next = ByteConverter.getInt(header, 11 + 33, 3) * 256;

		// Stale entries are wiped before writeEntries stores up to 673 entries and returns how
		// many it wrote.
		ArrayUtil.clear(header, 56, 4038);// clear all entries
		int offset = 56;
		int i = BlobRef.writeEntries(673, header, offset, freeBlocks, 0);

		// Only when the list outgrows the existing chain is a new block added at the file end and
		// linked in.
		if(next == 0 && freeBlocks.size() > i) {
			next = allocateBlock(memoFile);
			ByteConverter.putLong(next/256, header, 11 + 33, 3);
		}

		memoFile.writeBytes(0, header);

		// continuation blocks of the free list
		while(next != 0) {
			if(memoFile.file.size() < next + HEADER_SIZE) {
				throw SQLState.SQLException("An invalid Paradox LOB file header", 786689);
			}

			long blockOffset = next;
			memoFile.readBytes(next, header);
			// A block without type byte 1 isn't a list block, and the walk stops there.
			if(header[0] != 1) {
				break;
			}

			next = ByteConverter.getInt(header, 6, 3) * 256;
			ArrayUtil.clear(header, 18, 4074);// clear all entries
			offset = 18;
			// i carries the running count, so each block continues where the previous one stopped,
			// at most 679 entries per block.
			i += BlobRef.writeEntries(679, header, offset, freeBlocks, i);
			if(next == 0 && freeBlocks.size() > i) {
				next = allocateBlock(memoFile);
				ByteConverter.putLong(next/256, header, 6, 3);
			}
			memoFile.writeBytes(blockOffset, header);
		}
	}

	/**
	 * The new block has type byte 1 and a zero next pointer, so it ends the chain; its offset is
	 * the aligned file end.
	 */
	private static long allocateBlock(BlobFile memoFile) throws SQLException {
		long next = 0L;

		byte[] header = new byte[HEADER_SIZE];		
		header[0] = 0x01;
		header[3] = (byte) 0xa7;
		header[4] = 0x02;

		next = memoFile.getAlignedEnd();

		memoFile.writeBytes(next, header);
		return next;
	}

	/**
	 * Writes the same empty list block as allocateBlock at the aligned file end and returns its
	 * offset.
	 */
	private static long appendBlock(BlobFile memoFile) throws SQLException {
		long pos = 0L;

		byte[] header = new byte[HEADER_SIZE];		
		header[0] = 0x01;
		header[3] = (byte) 0xa7;
		header[4] = 0x02;

		pos = memoFile.getAlignedEnd();

		memoFile.writeBytes(pos, header);
		return pos;
	}

	protected void readHeader(BlobFile memoFile) throws SQLException {
		memoFile.readBytes(0, header);

		// Clearing first makes a reread replace the list instead of extending it.
		freeBlocks.clear();
		blockCount = ByteConverter.getInt(header, 3, 2);			

		long next = ByteConverter.getInt(header, 11 + 33, 3) * 256;
		int offset = 56;
		BlobRef.readEntries(673, freeBlocks, header, offset);

		// continuation blocks of the free list
		while(next != 0) {
			if(memoFile.file.size() < next + HEADER_SIZE) {
				throw SQLState.SQLException("An invalid Paradox LOB file header", 786689);
			}

			memoFile.readBytes(next, header);

			if(header[0] != 1) {
				break;
			}

			next = ByteConverter.getInt(header, 6, 3) * 256;
			offset = 18;
			BlobRef.readEntries(679, freeBlocks, header, offset);
		}
	}

	protected void writeMemo(BlobFile memoFile, BlobPointer memoRef, byte[] memo) throws SQLException {
		memoRef.type = BLOCK_MARKER;

		// Memo plus its 9-byte block header is rounded up to whole blocks: 4087 bytes fit one
		// block, 4088 need two.
		int blocks = (memo.length + 9) / BLOCK_SIZE;
		if((memo.length + 9) % BLOCK_SIZE != 0) {
			++blocks;
		}
		if(blocks > 0x10000 ) {
			throw SQLState.SQLException("Memo file " + memoFile + " can't beyond a maximum file size of " + 0x10000 * 0x1000 + "." , 786950);
		}

		long blobBlockSize = blocks * BLOCK_SIZE;
		BlobRef block = null;

		// First fit: the first free range at least blobBlockSize long is taken off the list.
		for (int i = 0; i < freeBlocks.size(); ++i)
		{
			block = ((BlobRef)freeBlocks.get(i));
			if(block.size >= blobBlockSize) {
				freeBlocks.remove(i);
				break;
			} else {
				block = null;
			}
		}

		if (block == null)
		{
			block = new BlobRef();
			block.type = FILE_TYPE_BLOB;
			block.size = blobBlockSize;
		}
		
		// The file header occupies offset 0, so an offset of 0 marks a range not taken from the
		// free list; the memo then goes at the aligned file end and only header bytes 3 and 4 are
		// rewritten.
		if(block.offset == 0) {// append block for a fresh one
			memoRef.offset = memoFile.getAlignedEnd();
			ByteConverter.putInt(blockCount, header, 3, 2); // flush final block count
			memoFile.writeBytes(3, ArrayUtil.subArray(header, 3, 2));
		} else {
			memoRef.offset = block.offset;
			// The unused tail goes back on the list: a 12288-byte range holding a 2-block memo
			// leaves 4096 bytes at its offset plus 8192.
			if(block.size > blocks * BLOCK_SIZE) {
				block.size -= blocks * BLOCK_SIZE;
				block.offset += blocks * BLOCK_SIZE;
				addFreeBlock(block);
			}
			refreshFreeList(memoFile);
		}

		// write block
		byte[] buffer = new byte[9];

		buffer[0] = FILE_TYPE_MEMO;
		ByteConverter.putInt(blocks, buffer, 1, 2);
		ByteConverter.putLong(memoRef.size, buffer, 3, 4);
		ByteConverter.putInt(memoRef.recordIndex, buffer, 7, 2);
		memoFile.appendBytes(memoRef.offset, buffer, memo);
	}


	/**
	 * Requests under 2048 bytes accept only type-2 ranges. Without a match, an empty range of the
	 * fitting type is appended and its index, the list's former size, is returned.
	 */
	protected int findFreeBlock(int offset, byte[] rec, long size) throws SQLException {
		int i = offset;
		BlobRef range;

		for (i = offset; i < freeBlocks.size(); ++i)
		{
			range = ((BlobRef)freeBlocks.get(i));
			if(range.size >= size) {
				if(size < 2048L && range.type != (byte)2) {
					continue;
				}
				return i;
			}
		}

		range = new BlobRef();
		if(size < 2048L) {
			range.type = 2;
		} else {
			range.type = 3;
		}
		range.size = size;
		freeBlocks.add(range);

		return i;
	}

	protected void addFreeBlock(BlobRef range) throws SQLException {
		freeBlocks.add(range);
	}


	/**
	 * Byte 0 stays 0, so the constructor's version check accepts this image; nothing is written to
	 * disk here.
	 */
	protected final static byte[] createHeader() throws SQLException {
		byte[] header = new byte[HEADER_SIZE];

		header[1] = 0x01;
		header[3] = 0x01;
		ByteConverter.putInt(0x7382, header, 5, 2);
		ByteConverter.putInt(2, header, 7, 2);
		ByteConverter.putInt(41, header, 9, 2);
		ByteConverter.putInt(BLOCK_SIZE, header, 11, 2);
		ByteConverter.putInt(BLOCK_SIZE, header, 13, 2);
		header[16] = 0x10;
		ByteConverter.putInt(64, header, 17, 2);
		ByteConverter.putInt(BLOCK_SIZE/2, header, 19, 2);

		ByteConverter.putInt(0xa100, header, 40, 2);
		ByteConverter.putInt(2, header, 42, 2);

		return header;
	}

}
