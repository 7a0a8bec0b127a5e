/*
 * Reads and maintains one index file through a 512-byte header read at pageId. parseHeader decodes
 * the header, derives the slot size and slot count, and then builds the PageIndexNode codec. Key
 * insert, delete, range scan and lookup go through that codec after the value is encoded. Page
 * allocation either reuses the page at the free-list head or appends a page aligned to pageSize.
 * Either way it patches the header bytes and marks them dirty, and flush writes the header back
 * only when it is dirty.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Equality;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.data.ByteWriter;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

class DataPage extends BaseTable {

	public byte[] header;
	public int pageId = 0;
	public int headerSize = 0;
	protected PageIndexNode codec = null;
	final static int UNSET = -1;
	protected int slotSize = 0;
	protected int slotCount = 0;
	protected int flags = 0;
	protected int pageType = 0;
	private boolean dirty = false;
	private int freeListHead = 0;
	private int pageLimit = 0;

	protected boolean writeValue(Object value, int num, int offset, String charset) throws SQLException {
		return this.codec.insertKey(this.encode(value, offset, charset), num);
	}

	protected boolean removeValue(Object value, int num, int offset, String charset) throws SQLException {
		return this.codec.deleteKey(this.encode(value, offset, charset), num);
	}

	public IntList matchRows(RowSource key, byte[][] values) throws SQLException {
		IntList list = new IntList(5);
		this.codec.scanRange(list, key, values);
		return list;
	}

	public int lookupIndex(byte[] values) throws SQLException {
		return this.codec.findPointer(values);
	}

	/**
	 * Rounds the store length up to a multiple of alignSize and writes one byte at the end of the
	 * new block to extend the file. Example: length 1000, alignSize 512: 1000 % 512 = 488, so pos
	 * = 1000 + 24 = 1024, a byte goes at 1535, and the method returns 1024.
	 */
	protected synchronized int allocAligned(int alignSize) throws SQLException {
		int pos = (int) this.store.getLength();
		if (pos % alignSize != 0) {
			pos += alignSize - pos % alignSize;
		}
		this.store.writeByteAt(pos + alignSize - 1, 0);
		return pos;
	}

	protected synchronized int allocPage() throws SQLException {
		int pos;
		// UNSET means there is no free page; parseHeader maps a stored 0 to UNSET. After a reuse
		// the head becomes UNSET, so the next call appends unless setFreeListHead has supplied
		// another page.
		if (this.freeListHead == UNSET) { // no free page, append
			pos = allocAligned(this.pageSize);
			this.pageLimit = pos + this.pageSize;
			// Offset 8 of the header holds the end of the newly appended page.
			ByteUtils.writeInt(this.pageLimit, this.header, 8, 4);
			this.dirty = true;
		} else { // reuse free page
			pos = this.freeListHead;
			this.freeListHead = UNSET;
			ByteUtils.writeInt(this.freeListHead, this.header, 4, 4);
			this.dirty = true;
		}
		return pos;
	}

	protected synchronized void setFreeListHead(int head) {
		// Writing only on a change keeps flush from rewriting a header that has not changed.
		if (this.freeListHead != head) {
			this.freeListHead = head;
			ByteUtils.writeInt(this.freeListHead, this.header, 4, 4);
			this.dirty = true;
		}
	}

	/**
	 * Returns true only when the header was dirty and has been written at pageId.
	 */
	protected synchronized boolean flush(boolean all) throws SQLException {
		if (this.dirty) {
			this.store.writeAt(this.pageId, this.header);
			this.dirty = false;
			return true;
		} else {
			return false;
		}
	}

	public void flush(ByteWriter dw) throws SQLException {
		// The codec is bulk-loaded from the writer using keyLength, and then the header is written
		// if it is dirty.
		PageIndexNode.bulkLoad(this.codec, dw, this.keyLength);
		flush(false);
	}

	protected DataPage(AbstractStore store, int pageId, byte[] packed, String charset) throws SQLException {
		super(store, true);
		this.pageId = pageId;
		// The name is set from packed before the header is read; when packed is null, the name
		// decoded from the header is applied afterwards.
		setName(packed);
		parseHeader(charset);
		if (packed == null) {
			setName(this.name);
		}
	}

	/**
	 * Header layout: size at 0, free head at 4, page limit at 8, key length at 12 (2 bytes), flags
	 * at 14, page type at 15, zero-terminated name at 16..235, condition text at 236..455 (only with flag
	 * 8), data end at 457 (2 bytes).
	 */
	protected void parseHeader(String charset) throws SQLException {
		// A fresh 512-byte buffer is filled from offset pageId, and every field below is decoded
		// from it.
		this.header = new byte[512];
		this.store.readAt(this.pageId, this.header);
		this.headerSize = ByteUtils.getIntSwapped(this.header, 0, 4);
		this.freeListHead = ByteUtils.getIntSwapped(this.header, 4, 4);
		this.pageLimit = ByteUtils.getIntSwapped(this.header, 8, 4);
		this.keyLength = ByteUtils.getIntSwapped(this.header, 12, 2);
		this.slotSize = this.keyLength + 4;
		this.flags = this.header[14];
		if ((this.flags & 4) != 0) {
			this.tableType = 4;
		} else if ((this.flags & 1) != 0) {
			this.tableType = 2;
		} else {
			this.tableType = 1;
		}
		// A stored 0 is treated as an empty free list, so page offset 0 can never be a free page.
		if (this.freeListHead == 0) {
			this.freeListHead = UNSET;
		}
		this.pageType = this.header[15];
		this.descending = new boolean[] { false };
		this.keyLengths = new int[] { this.keyLength };
		int i;
		// The name ends at the first zero byte or at 236; when no zero byte is found, all 220
		// bytes are decoded.
		for (i = 16; i < 236; i++) {
			if (this.header[i] == 0) {
				break;
			}
		}
		if (i > 16) {
			this.name = Equality.decode(ByteArrayUtil.copyRange(this.header, 16, i - 16), charset);
		}
		if ((this.flags & 8) != 0) {
			for (i = 236; i < 456; i++) {
				if (this.header[i] == 0) {
					break;
				}
			}
			if (i > 236) {
				this.conditionText = Equality.decode(ByteArrayUtil.copyRange(this.header, 236, i - 236), charset);
			}
		}
		// pageSize comes from 2 bytes at 457 and must be read before slotCount and the pageLimit
		// check, both of which use it.
		this.pageSize = ByteUtils.getIntSwapped(this.header, 457, 2);
		// Each slot is the key plus 4 bytes. Example: keyLength 8, pageSize 512: slotSize 12, (512
		// - 12) / 12 = 41 slots.
		this.slotCount = (this.pageSize - 12) / this.slotSize;
		int fileSize = (int) this.store.getLength();
		// A pageLimit of 0, or one past fileSize + pageSize, falls back to the file length.
		// Example: fileSize 4096, pageSize 512, stored limit 5000: 5000 > 4608, so pageLimit
		// becomes 4096.
		if (this.pageLimit == 0 || this.pageLimit > fileSize + this.pageSize) {
			this.pageLimit = fileSize;
		}
		// The codec is built last because its constructor is passed this page with every header
		// field already set.
		SelectParser.parseExpressions(this, charset);
		this.codec = new PageIndexNode(this);
	}

}
