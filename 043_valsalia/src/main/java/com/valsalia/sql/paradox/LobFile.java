/*
 * Keeps the free-block list of a Paradox LOB file that is read and written through a LobStore, and
 * allocates space for new values. The constructor reads the first page into the header buffer,
 * takes its counters from it and loads the free list. writeValue reserves space for a value,
 * either first-fit from the list or by appending a block, and returns any leftover space to the
 * list. refreshHeader then writes the list back over the header page and a chain of continuation
 * pages. The header buffer is also used to read each chain page, so after a chain walk it holds
 * the last page visited.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.NumberCodec;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LobFile {
	protected static final short BLOB_MARK = 0xFF;
	protected static final byte TYPE_FIELD_A = 2, TYPE_FIELD_B = 3;

	protected static final short MAX_SLOTS = 9;
	
	byte version;
	int recordSize, blockCount, firstBlock, fileBlocks;
	byte modifier;
	int freeBlock, lastBlock;
	private byte[] header;
	/**
	 * Holds BlobPointer entries; their order decides which block a first-fit search picks.
	 */
	ObjectList freeList = new ObjectList();

	/**
	 * 4096 bytes; a value always takes a whole number of these units.
	 */
	private static final int BLOCK_SIZE = 256 * 16;
	protected static final int PAGE_SIZE = 0x1000;
	
	/**
	 * Throws when the file is shorter than one page or the version byte is not 0; on success the
	 * free list is already loaded.
	 */
	LobFile(LobStore owner) throws SQLException {
		header = new byte[PAGE_SIZE];
		if (owner.file.length() < PAGE_SIZE)
			throw SQLState.SQLException("An invalid Paradox LOB file header", 786689);
		owner.readBytes(0, header);
		version = header[0];
		if (version != 0)
			throw SQLState.SQLException("Paradox driver doesn't support such a lob file. Please email webmaster@vendor.example a paradox sample file with your lob file.", 786689);
		recordSize = NumberCodec.read(header, 0x01, 2);
		blockCount = NumberCodec.read(header, 0x03, 2);
		firstBlock = NumberCodec.read(header, 0x0B, 2);
		fileBlocks = NumberCodec.read(header, 0x0D, 2);
		modifier = header[0x10];
		freeBlock = NumberCodec.read(header, 0x11, 2);
		lastBlock = NumberCodec.read(header, 0x13, 2);
		loadFreeList(owner);
	}
	
	protected void refreshHeader(LobStore owner) throws SQLException {
		owner.readBytes(0, header);
		NumberCodec.write(blockCount, header, 0x03, 2);
		long ptr;
		int posn;
		// Chain links are stored as 3-byte numbers in units of 0x100 bytes, so a stored 0x10 means
		// byte offset 0x1000; a link of 0 ends the chain.
		ptr = NumberCodec.read(header, 0x2C, 3) * 0x100;
		ByteArrays.clear(header, 0x38, PAGE_SIZE - 0x3A);
		// The count that writeEntries returns becomes the list index where the next page starts
		// writing.
		posn = BlobPointer.writeEntries(0x2A1, header, 0x38, freeList, 0);
		// A new continuation page is appended and linked only when the chain ends here but list
		// entries are still unwritten.
		if (ptr == 0 && freeList.size() > posn) {
			ptr = allocateBlock(owner);
			NumberCodec.write(ptr / 0x100, header, 0x2C, 3);
		}
		owner.writeBytes(0, header);
		// Each continuation page must start with byte 1; any other value ends the walk without an
		// error.
		while (ptr != 0) {
			if (owner.file.length() < ptr + PAGE_SIZE)
				throw SQLState.SQLException("An invalid Paradox LOB file header", 786689);
			long page = ptr;
			owner.readBytes(ptr, header);
			if (header[0] != 1)
				break;
			ptr = NumberCodec.read(header, 0x06, 3) * 0x100;
			ByteArrays.clear(header, 0x12, PAGE_SIZE - 0x16);
			posn += BlobPointer.writeEntries(0x2A7, header, 0x12, freeList, posn);
			if (ptr == 0 && freeList.size() > posn) {
				ptr = allocateBlock(owner);
				NumberCodec.write(ptr / 0x100, header, 0x06, 3);
			}
			owner.writeBytes(page, header);
		}
	}
		
	private static long allocateBlock(LobStore owner) throws SQLException {
		byte[] buffer = new byte[PAGE_SIZE];
		buffer[0] = 0x01;
		buffer[0x03] = (byte)0xA7;
		buffer[0x04] = 0x02;
		long addr = owner.appendBlock();
		owner.writeBytes(addr, buffer);
		return addr;
	}

	private static long createFreeListPage(LobStore owner) throws SQLException {
		byte[] buffer = new byte[PAGE_SIZE];
		buffer[0] = 0x01;
		buffer[0x03] = (byte)0xA7;
		buffer[0x04] = 0x02;
		long nBlock = owner.appendBlock();
		owner.writeBytes(nBlock, buffer);
		return nBlock;
	}
	
	/**
	 * Reads the same layout that refreshHeader writes: the list is cleared and refilled from the
	 * header page, then from each linked page, until a link is 0 or a page fails the type-byte
	 * check.
	 */
	protected void loadFreeList(LobStore owner) throws SQLException {
		owner.readBytes(0, header);
		long ptr;
		freeList.clear();
		blockCount = NumberCodec.read(header, 0x03, 2);
		ptr = NumberCodec.read(header, 0x2C, 3) * 0x100;
		BlobPointer.readEntries(0x2A1, freeList, header, 0x38);
		while (ptr != 0) {
			if (owner.file.length() < ptr + PAGE_SIZE)
				throw SQLState.SQLException("An invalid Paradox LOB file header", 786689);
			owner.readBytes(ptr, header);
			if (header[0] != 1)
				break;
			ptr = NumberCodec.read(header, 0x06, 3) * 0x100;
			BlobPointer.readEntries(0x2A7, freeList, header, 0x12);
		}
	}
	
	
	protected void writeValue(LobStore owner, BlobReference value,
			byte[] buffer) throws SQLException {
		value.type = BLOB_MARK;
		// Rounds up to whole units, counting the 9-byte blob header: for a 5000-byte value, 5009 /
		// 4096 is 1 with a remainder, which gives 2 units and an nSize of 8192.
		int nUnits = (buffer.length + 9) / BLOCK_SIZE;
		if ((buffer.length + 9) % BLOCK_SIZE != 0)
			nUnits ++;
		long nSize = nUnits * BLOCK_SIZE;
		boolean fetchBlock = false;
		int posn = 0;
		BlobPointer buf = null;
		// The first free entry at least nSize long is removed from the list. If no entry is large
		// enough, a new pointer of exactly nSize is built.
		while (!fetchBlock && posn < freeList.size()) {
			buf = (BlobPointer) freeList.get(posn);
			if (buf.size >= nSize) {
				freeList.remove(posn);
				fetchBlock = true;
			}
			else
				buf = null;
			posn++;
		}
		if (buf == null) {
			buf = new BlobPointer();
			buf.type = TYPE_FIELD_B;
			buf.size = nSize;
		}
		// Refresh header's block count
		if (buf.offset == 0) {
			value.offset = owner.appendBlock();
			NumberCodec.write(blockCount, header, 0x03, 2);
			owner.writeBytes(0x03, NumberCodec.toBytes((short)blockCount));
		}
		else {
			value.offset = buf.offset;
			// Splits a larger free block: taking 8192 bytes from a 16384-byte block at offset X
			// puts an 8192-byte block at X + 8192 back on the list.
			if (buf.size > nUnits * BLOCK_SIZE) {
				buf.size -= nUnits * BLOCK_SIZE;
				buf.offset += nUnits * BLOCK_SIZE;
				addFreeBlock(buf);
			}
			refreshHeader(owner);
		}
		// Write blob header
		byte[] blobHeader = new byte[9];
		blobHeader[0] = TYPE_FIELD_A;
		NumberCodec.write(nUnits, blobHeader, 0x01, 2);
		NumberCodec.write(value.size, blobHeader, 0x03, 4);
		NumberCodec.write(value.index, blobHeader, 0x07, 2);
		owner.appendBytes(value.offset, blobHeader, buffer);
	}
	
	/**
	 * Returns the index of the first entry, from offset onward, that is long enough; when length
	 * is below 0x800 the entry must also be TYPE_FIELD_A. With no match, a new entry of this
	 * length is appended and its index is returned, which is the old list size, for example 3 for
	 * a list of three.
	 */
	protected int findFreeBlock(int offset, byte[] buffer, long length) throws SQLException { 
		// a free block must be large enough; small requests need a TYPE_FIELD_A block
		int i;
		for (i = offset; i < freeList.size(); i++) {
			BlobPointer ptr = (BlobPointer) freeList.get(i);
			if (ptr.size >= length && (length >= 0x800 || ptr.type == TYPE_FIELD_A))
				return i;
		}
		BlobPointer ptr = new BlobPointer();
		if (length < 0x800)
			ptr.type = TYPE_FIELD_A;
		else
			ptr.type = TYPE_FIELD_B;
		ptr.size = length;
		freeList.add(ptr);
		return i;
	}
	
	protected void addFreeBlock(BlobPointer ptr) throws SQLException {
		freeList.add(ptr);
	}
	
	/**
	 * Builds a new header page; byte 0 stays 0, so the constructor's version check accepts it.
	 */
	protected static final byte[] createHeader() throws SQLException {
		byte[] buffer = new byte[PAGE_SIZE];
		buffer[0x01] = 0x01;
		buffer[0x03] = 0x01;
		NumberCodec.write(0x7382, buffer, 0x05, 2);
		NumberCodec.write(0x02, buffer, 0x07, 2);
		NumberCodec.write(0x29, buffer, 0x09, 2);
		NumberCodec.write(PAGE_SIZE, buffer, 0x0B, 2);
		NumberCodec.write(PAGE_SIZE, buffer, 0x0D, 2);
		buffer[0x10] = 0x10;
		NumberCodec.write(0x40, buffer, 0x11, 2);
		NumberCodec.write(0x800, buffer, 0x13, 2);
		NumberCodec.write(0xA100, buffer, 0x28, 2);
		NumberCodec.write(0x02, buffer, 0x2A, 2);
		return buffer;
	}
}
