/*
 * Reads and edits one 512-byte block of a B-tree index through the header's storage. Each block
 * has a 12-byte block header (flags, entry count, left and right sibling offsets, all
 * little-endian) followed by fixed-size entries of a key plus a big-endian pointer. Leaf entries
 * point at record numbers and interior entries point at child blocks, whose largest key the insert
 * and split paths store as the separator. Child nodes are built on demand with a reference back to
 * their parent, so removals and splits can rewrite the parent's entry and pass changes upward.
 * Edits set dirty (block header) and atEnd (entries), and each caller flushes a child with
 * moveNext after recursing into it.
 */
package com.valsalia.sql.dbf;

import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

class IDXNode extends Node {
	/**
	 * Same value as the 0xFFFFFFFF marker used below for an absent sibling.
	 */
	protected static final long NO_NODE = 0xFFFFFFFFL;
	protected static final int KEY_DUPLICATE_ALLOWED = 0;
	protected static final int KEY_UNIQUE = 1;
	/**
	 * Flag bit that marks a leaf block; flag bit 1 marks the root.
	 */
	protected static final int KEY_TREE = 2;

	/**
	 * Byte offset, within the parent's entry area, of the entry that points here; findSlotInParent
	 * treats it only as a hint.
	 */
	private int parentSlot;
	private int flags = 0;
	/**
	 * Offsets of the neighbouring blocks on the same level, 0xFFFFFFFF when there is none.
	 */
	private long leftSibling = 0L;
	private long rightSibling = 0L;

	/**
	 * Null only for the root node, so every upward change stops there.
	 */
	private IDXNode parent = null;

	private IDXNode spareNode = null;

	/**
	 * Opens the root block found at header.rootOffset.
	 */
	protected IDXNode(IDXHeader header) throws SQLException {
		this.parent = null;
		this.header = header;
		this.position = header.rootOffset;
		loadNode();
	}

	/**
	 * Opens a child block and remembers which parent entry led to it, for later updates to the
	 * parent.
	 */
	private IDXNode(IDXNode parent, long offset, int parentSlot)
			throws SQLException {
		this.parent = parent;
		this.header = parent.header;
		this.position = offset;
		this.parentSlot = parentSlot;
		loadNode();
	}

	/**
	 * Removes the entry with this key and record number from the subtree, matching the record
	 * number in its 4-byte big-endian form; returns true when an entry was removed.
	 */
	protected boolean parseRecord(byte[] key, int record) throws SQLException {
		return searchNode(key, ByteCodec.intToBytesBE(record), record);
	}

	private synchronized boolean searchNode(byte[] key, byte[] recordNo,
			int recno) throws SQLException {
		int offset = 0;
		boolean isLeaf = (flags & KEY_TREE) != 0;
		int recordLen = header.keyLength + lengthSize;

		// Entries are sorted, so a leaf stops at the first larger key, and entries with an equal
		// key are checked one by one against the record number.
		for (int i = 0; i < cursor; i++, offset += recordLen) {

			int comp = ByteCodec.compare(rawData, offset, key);

			if (isLeaf) {
				if (comp > 0) {
					return false;
				}
				if (comp == 0) {
					if (ByteCodec.compare(rawData, offset + header.keyLength,
							recordNo) == 0) {
						removeEntry(offset);
						return true;
					}
				}
			} else {

				// Equal keys can continue into later children, so on comp == 0 the scan goes on
				// after this child misses; a larger key ends the search, since later children hold
				// only larger keys.
				if (comp >= 0) {
					long childOffset = ByteCodec.readLongBE(rawData, offset
							+ header.keyLength, lengthSize);
					IDXNode child = new IDXNode(this, childOffset, offset);
					if (child.searchNode(key, recordNo, recno)) {
						// The child is a local object, so its edits reach storage only through
						// this flush.
						child.moveNext();
						return true;
					}
					if (comp > 0) {
						return false;
					}
				}
			}
		}

		return false;
	}

	private synchronized void removeEntry(int offset) throws SQLException {
		// After the decrement, cursor is the new count, so newCount * recordLen - offset is
		// exactly the number of bytes after the removed entry. Example: recordLen 12 with 5
		// entries, removing at offset 12, moves 4*12-12 = 36 bytes from 24 down to 12.
		cursor--;

		ByteCodec.writeIntLE(cursor, this.buffer, 2, 2);

		int len = cursor * (header.keyLength + lengthSize) - offset;
		ByteCodec.move(this.rawData, offset + header.keyLength
				+ lengthSize, offset, len);

		if (this.parent != null) {

			// an emptied child node is unlinked and released
			if (cursor == 0) {

				// The left neighbour's right pointer is set to the right neighbour, and the right
				// neighbour's left pointer is set back to the left one, so the level stays chained
				// without this block.
				updateSibling(leftSibling, rightSibling, false);

				updateSibling(rightSibling, leftSibling, true);

				// The slot is looked up before the parent changes. Removing it may in turn empty
				// the parent and release that block as well.
				int parentOffset = findSlotInParent();

				header.setFreeOffset(position);

				parent.removeEntry(parentOffset);

				parent.moveNext();
			}
		}

		// Both flags are set so that the caller's moveNext writes this node out.
		dirty = true;
		atEnd = true;
	}

	private synchronized byte[] readBytesAt(long offset) throws SQLException {
		byte[] bytes = new byte[4];
		header.getStorage().read(offset, bytes);
		return bytes;
	}

	protected Object toObject() {
		return header.forExpression;
	}

	/**
	 * Encodes a value as key bytes whose unsigned byte order follows the order of the values; the
	 * numeric type code chooses the encoding, and a null value gives curLen zero bytes.
	 */
	static final byte[] toFieldBytes(int type, Object either,
			int curLen, String encoding) throws SQLException {
		byte[] key;
		double value;
		if (either == null) {
			key = new byte[curLen];
			return key;
		}

		switch (type) {
		case 91:
		case 92:
		case 93:
			if ((either instanceof Date)) {
				Date date = (Date) either;
				long daysSince1AD = date.getTime();

				// A Date at exactly this time gets the value 0 before the sign handling below.
				if (daysSince1AD == -62135798400000L) {
					daysSince1AD = 0L;
				} else {
					daysSince1AD += 28800000L;

					// For a Timestamp, the remainder within the day is scaled into the 31 low bits
					// under the day count; a plain date keeps only the whole days shifted above
					// them.
					if ((either instanceof Timestamp)) {
						long ms = daysSince1AD % 86400000L;
						ms = (long) (ms * 8.947847275E07 / 3.6E06);
						daysSince1AD /= 86400000L;
						daysSince1AD <<= 31;
						daysSince1AD += 4702495534168932352L + ms;
					} else {
						daysSince1AD /= 86400000L;
						daysSince1AD <<= 31;
						daysSince1AD += 4702495534168932352L;
					}
				}

				// Non-negative values get the top bit set and negative ones are inverted, so
				// unsigned byte comparison orders them as signed longs.
				if (daysSince1AD >= 0L) {
					daysSince1AD |= 0x8000000000000000L;
				} else {
					daysSince1AD = ~daysSince1AD;
				}

				return ByteCodec.longToBytesBE(daysSince1AD);
			}

			break;
		case 4:
		case 5:
		case -6:
		case -5:
		case 1111:
			if ((either instanceof Number)) {
				int n = ((Number) either).intValue();
				// flip the sign bit so that keys compare as unsigned bytes
				if (n >= 0) {
					// Example: 5 becomes 0x80000005 and -1 becomes 0x7FFFFFFF, so -1 sorts before
					// 5.
					n = n | 0x80000000;
				} else {
					n = n & 0x7FFFFFFF;
				}
				return ByteCodec.intToBytesBE(n);
			}

			break;
		case 6:
		case 7:
		case 2:
		case 3:
		case 8:
			if (!(either instanceof Number))
				break;
			value = ((Number) either).doubleValue();
			key = ByteCodec.doubleToBytes(value);
			// The same ordering trick is applied to the double's bytes: positive values set the
			// top bit, and negative ones flip every bit, so larger magnitudes sort lower.
			if (value >= 0.0D) {
				key[0] |= 0x80;
			} else {
				for (int i = 0; i < key.length; i++) {
					key[i] = (byte) (key[i] ^ 0xFF);
				}
			}
			return key;
		case 1:
		case 12:
		case -1:
			byte[] bytes = null;
			if ((either instanceof String)) {
				bytes = CharsetCodec.encode((String) either, encoding);
			} else if ((either instanceof byte[])) {
				bytes = (byte[]) either;
			}

			if (bytes != null) {
				// Strings and byte arrays are cut or padded with spaces (byte 32) to curLen.
				// Example: AB with curLen 4 gives A, B, 32, 32.
				if (bytes.length == curLen) {
					return bytes;
				}
				byte[] result = new byte[curLen];
				int used = bytes.length > curLen ? curLen : bytes.length;
				for (int i = 0; i < used; i++) {
					result[i] = bytes[i];
				}
				for (int i = used; i < curLen; i++) {
					result[i] = 32;
				}
				return result;
			}

			break;
		case -7:
			if ((either instanceof Boolean)) {
				byte[] result = new byte[1];
				if (((Boolean) either).booleanValue()) {
					result[0] = 84;
				} else {
					result[0] = 70;
				}
				return result;
			}
			break;
		default:
			break;
		}

		// Reached when the value's class does not fit the type code, or when the code has no case
		// above.
		throw new SQLException("Failed to transfer class "
				+ either.getClass().getName() + ": " + either
				+ " to byte[] because data type is " + type + ".",
				"Data exception", 139264);
	}

	protected byte[] encodeValue(Object value, String encoding)
			throws SQLException {
		int type = header.getKeyType();
		int curLen = header.keyLength;
		return toFieldBytes(type, value, curLen, encoding);
	}

	protected Object createValue() {
		return header.keyExpression;
	}

	/**
	 * Writes a new block at the offset the header hands out and returns that offset. The block
	 * holds no entries, or one entry when keyBytes is given: the key cut to keyLength, with offset
	 * as its big-endian pointer.
	 */
	private synchronized long allocateBlock(int flags, byte[] keyBytes,
			int offset, long leftSibling, long rightSibling)
			throws SQLException {
		byte[] newNode = buildBlockHeader(flags, keyBytes == null ? 0 : 1,
				leftSibling, rightSibling);
		if (keyBytes != null) {
			ByteCodec.copy(keyBytes, 0, newNode, 12,
					keyBytes.length > header.keyLength ? header.keyLength
							: keyBytes.length);

			ByteCodec.writeIntBE(offset, newNode, 12 + header.keyLength,
					lengthSize);
		}
		long newOffset = header.nextFreeOffset();
		header.getStorage().write(newOffset, newNode);
		return newOffset;
	}

	/**
	 * Returns the byte offset, in the parent's entries, of the entry whose pointer equals this
	 * block's position, and leaves parentSlot at that match. A null parent or no matching entry
	 * throws an SQLException that asks for a reindex.
	 */
	private final synchronized int findSlotInParent() throws SQLException {
		if (parent == null) {
			throw new SQLException(
					"Please reindex "
							+ this.header.keyExpression
							+ ": Failed to find his parent node for a child index node at:"
							+ position, "Integrity constraint violation",
					143360);
		}

		// The position is compared as 4 big-endian bytes, the form in which pointers are stored.
		byte[] thisOffset = ByteCodec.intToBytesBE((int) position);

		// try the remembered slot first, then scan the parent
		if (ByteCodec.compareRange(this.parent.rawData, this.parentSlot
				+ header.keyLength, this.parent.lengthSize, thisOffset, 0,
				thisOffset.length) == 0) {
			return parentSlot;
		}
		this.parentSlot = 0;

		for (int i = 0; i < this.parent.cursor; i++) {
			if (ByteCodec.compareRange(this.parent.rawData, this.parentSlot
					+ header.keyLength, this.parent.lengthSize, thisOffset, 0,
					thisOffset.length) == 0) {
				return parentSlot;
			}
			this.parentSlot += header.keyLength + this.parent.lengthSize;
		}

		throw new SQLException("Please reindex " + this.header.keyExpression
				+ ": Failed to find a child node at:" + position
				+ " in his parent node.", "Integrity constraint violation",
				143360);
	}

	/**
	 * Returns a zeroed 512-byte block with the four header fields written little-endian at bytes
	 * 0, 2, 4 and 8; entries start at byte 12.
	 */
	protected static final byte[] buildBlockHeader(int flags, int cursor,
			long leftSibling, long rightSibling) {
		byte[] bytes = new byte[512];

		ByteCodec.writeIntLE(flags, bytes, 0, 2);
		ByteCodec.writeIntLE(cursor, bytes, 2, 2);
		ByteCodec.writeLongLE(leftSibling, bytes, 4, 4);
		ByteCodec.writeLongLE(rightSibling, bytes, 8, 4);
		return bytes;
	}

	/**
	 * Reads the flags alone first, then reads the 12-byte block header and the 500-byte entry area
	 * of the block at position, and decodes the count and the siblings.
	 */
	private synchronized void loadNode() throws SQLException {
		byte[] bytes = new byte[2];
		header.getStorage().read(position, bytes);
		flags = ByteCodec.readIntLE(bytes, 0, 2);

		buffer = new byte[12];

		rawData = new byte[512 - buffer.length];
		header.getStorage().readTwoBuffers(position, buffer, rawData);

		cursor = ByteCodec.readIntLE(buffer, 2, 2);

		leftSibling = ByteCodec.readLongLE(buffer, 4, 4);
		rightSibling = ByteCodec.readLongLE(buffer, 8, 4);
	}

	/**
	 * Inserts keyString with record number offset into the subtree below this node and returns
	 * true. Returns false only when a duplicate key meets uniqueMode 1.
	 */
	protected synchronized boolean isDeletedAt(byte[] keyString, int offset)
			throws SQLException {
		int pos = 0;
		int i = 0;
		int comp = -1;
		boolean isLeaf = (flags & KEY_TREE) != 0;
		// The scan stops at the first entry whose weight has bit 0x1; a nonzero uniqueMode adds 2
		// to the filter.
		int filtr = (header.uniqueMode != 0 ? 16 | 2 : 16);

		// Holds the comparison for the entry before the stopping one, and stays -1 when the scan
		// stops at the first entry.
		int prevComp = -1;

		int nextLen = header.keyLength + lengthSize;

		for (i = 0; i < cursor; i++, pos += nextLen, prevComp = comp) {

			comp = ByteCodec.compareRange(rawData, pos, header.keyLength, keyString, 0,
					keyString.length);
			if ((comparisonWeight(comp, filtr) & 0x1) != 0) {
				break;
			}
		}

		// In a leaf, pos is the place where the new entry keeps the entries in order.
		if (isLeaf) {
			// Any of 0, Integer.MAX_VALUE or Integer.MIN_VALUE counts as a duplicate here. Any
			// other nonzero uniqueMode throws.
			if ((header.uniqueMode != 0)
					&& ((comp == 0) || (comp == Integer.MAX_VALUE) || (comp == -2147483648))) {
				if (header.uniqueMode == 1) {
					return false;
				}
				throw new SQLException(
						"Failed to insert a duplicate key of Record " + offset,
						"Integrity constraint violation", 143360);
			}

			insertEntryAt(pos, keyString, offset);
			return true;
		}

		// An interior node with no entries gets a new leaf holding the single entry, plus an entry
		// here that points to that leaf.
		if (cursor == 0) {
			long childOffset = allocateBlock(KEY_TREE, keyString, offset,
					4294967295L, 4294967295L);

			insertEntryAt(pos, keyString, (int) childOffset);

			return true;
		}

		// When the scan ran past the end but the last key equals the new key, the new key goes
		// under the last entry instead of raising it.
		if ((i == cursor) && (comp == 0)) {
			i--;
			pos -= nextLen;
		}

		IDXNode child;
		if (i >= cursor) {
			// key is past the last entry: raise the last key on the way down
			IDXNode parent = this;
			// Each level's last key is overwritten and flushed before its last child is loaded.
			// This continues until a leaf or an empty interior node is reached, where the insert
			// then happens.
			do {
				int parentPos = (parent.cursor - 1)
						* (header.keyLength + parent.lengthSize);
				ByteCodec.copy(keyString, 0, parent.rawData, parentPos,
						keyString.length > parent.header.keyLength ? parent.header.keyLength
								: keyString.length);

				parent.atEnd = true;
				parent.moveNext();

				long childOffset = ByteCodec.readLongBE(parent.rawData, parentPos
						+ header.keyLength, parent.lengthSize);
				child = new IDXNode(parent, childOffset, parentPos);
				parent = child;
			} while ((parent.cursor > 0) && ((parent.flags & KEY_TREE) == 0));

		} else {

			long childOffset = ByteCodec.readLongBE(rawData, pos + header.keyLength,
					lengthSize);
			child = new IDXNode(this, childOffset, pos);

			// When the stopping entry is larger and the one before it is equal, the previous child
			// is used if this child's first key is already larger, which keeps equal keys
			// together. prevComp is 0 only when i is at least 1, so pos never goes below 0.
			if (comp > 0) {
				if (prevComp == 0) {
					if (ByteCodec.compareRange(child.rawData, 0, header.keyLength,
							keyString, 0, keyString.length) > 0) {
						pos -= nextLen;
						childOffset = ByteCodec.readLongBE(rawData, pos
								+ header.keyLength, lengthSize);
						child = new IDXNode(this, childOffset, pos);
					}
				}
			}
		}

		// The child is flushed after the recursive insert, which may have split it.
		boolean result = child.isDeletedAt(keyString, offset);
		child.moveNext();
		return result;
	}

	/**
	 * Inserts an entry at byte offset offset; recno is a record number in a leaf and a child block
	 * offset in an interior node.
	 */
	private synchronized void insertEntryAt(int offset, byte[] keyBytes,
			int recno) throws SQLException {
		int recordLen = header.keyLength + lengthSize;
		// Room check. Example: keyLength 8 and lengthSize 4 give 500/12 = 41 entries per block.
		if (this.rawData.length / recordLen > this.cursor) {
			ByteCodec.move(this.rawData, offset, offset + recordLen,
					this.cursor * recordLen - offset);
			ByteCodec.copy(keyBytes, 0, this.rawData, offset,
					keyBytes.length > header.keyLength ? header.keyLength
							: keyBytes.length);
			ByteCodec.writeIntBE(recno, this.rawData, offset + header.keyLength,
					lengthSize);
			this.cursor += 1;
			ByteCodec.writeIntLE(this.cursor, this.buffer, 2, 2);

			this.dirty = true;
			this.atEnd = true;

			return;
		}

		// the node is full: split it into two nodes
		byte[] tempBuf = new byte[this.rawData.length];

		// initRecords is how many of the cursor+1 entries stay in this node, and inserts near the
		// end keep more entries on the left. Example: cursor 41 with the insert at entry 30; 30 >
		// 27, so 27 stay here and newLen = 42 - 27 = 15 go to the right node.
		int initRecords = offset / recordLen;
		int newLen;
		if (initRecords == 0) {
			initRecords++;
		} else if (initRecords == this.cursor + 1) {
			initRecords--;
		} else if (initRecords > this.cursor * 2 / 3) {
			initRecords = this.cursor * 2 / 3;
		} else if (initRecords > this.cursor / 3) {
			initRecords = this.cursor / 2;
		} else {
			initRecords = this.cursor / 3;
		}
		newLen = this.cursor + 1 - initRecords;

		// The left part keeps only initRecords-1 old entries plus the new one, so the right part
		// starts at old entry initRecords-1.
		if (offset < initRecords * recordLen) {
			int initLen = (initRecords - 1) * recordLen;

			ByteCodec.copy(this.rawData, initLen, tempBuf, 0, newLen * recordLen);

			ByteCodec.move(this.rawData, offset, offset + recordLen, initLen
					- offset);

			ByteCodec
					.copy(
							keyBytes,
							0,
							this.rawData,
							offset,
							keyBytes.length > header.keyLength ? header.keyLength
									: keyBytes.length);

			ByteCodec
					.writeIntBE(recno, this.rawData, offset + header.keyLength,
							lengthSize);
		} else {
			// The right part gets the old entries from initRecords up to the insertion point, then
			// the new entry, then the rest.
			int initLen = initRecords * recordLen;

			ByteCodec.copy(this.rawData, initLen, tempBuf, 0, offset - initLen);

			ByteCodec
					.copy(
							keyBytes,
							0,
							tempBuf,
							offset - initLen,
							keyBytes.length > header.keyLength ? header.keyLength
									: keyBytes.length);

			ByteCodec.writeIntBE(recno, tempBuf, offset - initLen
					+ header.keyLength, lengthSize);

			ByteCodec.copy(this.rawData, offset, tempBuf, offset - initLen
					+ recordLen, this.cursor * recordLen - offset);
		}

		// The root bit is cleared before the buffer is reused for the halves, since neither half
		// stays the root.
		boolean isRoot = (flags & 1) != 0;
		if (isRoot) {
			flags &= 65534;

			ByteCodec.writeIntLE(flags, this.buffer, 0, 2);
		}

		// nextOffset receives the right half. A split root also gets a fresh block for its left
		// half, while a non-root left half stays at its own position.
		long nextOffset = header.nextFreeOffset();
		long newOffset = this.parent == null ? header.nextFreeOffset()
				: position;

		ByteCodec.writeIntLE(newLen, this.buffer, 2, 2);
		ByteCodec.writeLongLE(newOffset, this.buffer, 4, 4);
		// The right half is written with this node's block header: the same flags and right
		// sibling, a count of newLen, and the left half as its left sibling.
		header.getStorage().writeTwo(nextOffset, this.buffer, tempBuf);

		// The old right neighbour now points back to the new right half.
		updateSibling(rightSibling, nextOffset, true);

		this.cursor = initRecords;
		ByteCodec.writeIntLE(cursor, this.buffer, 2, 2);

		ByteCodec.writeLongLE(leftSibling, this.buffer, 4, 4);

		this.rightSibling = nextOffset;
		ByteCodec.writeLongLE(rightSibling, this.buffer, 8, 4);

		// Points the left neighbour at the left half, which has moved only when the root was
		// split.
		updateSibling(leftSibling, newOffset, false);

		// A split root moves its left half to newOffset and becomes, in place, a two-entry
		// interior root whose separators are the last keys of the two halves.
		if (this.parent == null) {
			header.getStorage().writeTwo(newOffset, this.buffer, this.rawData);
			initSplitRoot(this, this.rawData, (initRecords - 1) * recordLen,
					newOffset, tempBuf, (newLen - 1) * recordLen, nextOffset);
		} else {
			// The parent's separator for this node becomes the left half's last key, and an entry
			// for the right half is inserted after it. That insert may split the parent in turn.
			int parentOffset = findSlotInParent();

			ByteCodec.copy(this.rawData, (initRecords - 1) * recordLen,
					this.parent.rawData, parentOffset, header.keyLength);

			this.parent.insertEntryAt(parentOffset + header.keyLength
					+ this.parent.lengthSize,
					ByteCodec
							.subBytes(tempBuf, (newLen - 1) * recordLen,
									header.keyLength), (int) nextOffset);

			this.parent.moveNext();
		}

		this.dirty = true;
		this.atEnd = true;
	}

	/**
	 * Collects the record numbers that match arg under filter filtr, in key order, reversed for a
	 * descending tag.
	 */
	protected void readFields(ArrayList accumulator, int filtr, byte[] arg)
			throws SQLException {
		collectMatchesRec(accumulator, filtr, arg);

		if (!header.ascending) {
			reverse(accumulator);
		}
	}

	/**
	 * Writes value into a neighbour block's left-sibling field (byte 4) when desc is true, or its
	 * right-sibling field (byte 8) otherwise. Returns false without writing when node is the
	 * 0xFFFFFFFF marker.
	 */
	private synchronized boolean updateSibling(long node, long value,
			boolean desc) throws SQLException {
		if (node == 4294967295L) {
			return false;
		}

		header.getStorage().write(node + (desc ? 4 : 8),
				ByteCodec.intToBytesLE((int) value));
		return true;
	}

	/**
	 * Rewrites targetNode as a root with no siblings and two entries, each copying one separator
	 * key and its child offset.
	 */
	private static final void initSplitRoot(IDXNode targetNode, byte[] leftKey,
			int leftKeyOffset, long leftNodeOffset, byte[] rightKey,
			int rightKeyOffset, long rightNodeOffset) {
		int offset = 0;
		targetNode.flags = 1;
		ByteCodec.writeIntLE(targetNode.flags, targetNode.buffer, 0, 2);

		targetNode.cursor = 2;
		ByteCodec.writeIntLE(targetNode.cursor, targetNode.buffer, 2, 2);

		targetNode.leftSibling = 4294967295L;
		ByteCodec.writeLongLE(targetNode.leftSibling, targetNode.buffer, 4, 4);

		targetNode.rightSibling = 4294967295L;
		ByteCodec.writeLongLE(targetNode.rightSibling, targetNode.buffer, 8, 4);

		ByteCodec.copy(leftKey, leftKeyOffset, targetNode.rawData, offset,
				targetNode.header.keyLength);
		offset += targetNode.header.keyLength;

		ByteCodec.writeLongBE(leftNodeOffset, targetNode.rawData, offset,
				targetNode.lengthSize);
		offset += targetNode.lengthSize;

		ByteCodec.copy(rightKey, rightKeyOffset, targetNode.rawData, offset,
				targetNode.header.keyLength);
		offset += targetNode.header.keyLength;

		ByteCodec.writeLongBE(rightNodeOffset, targetNode.rawData, offset,
				targetNode.lengthSize);
	}

	/**
	 * Flushes the header first, then this node's block header when dirty and its entries when
	 * atEnd. Returns true if this node wrote anything, otherwise whatever the header flush
	 * reported.
	 */
	protected synchronized boolean moveNext() throws SQLException {
		boolean result = header.writeIfDirty();
		if ((!dirty) && (!atEnd))
			return result;
		if (dirty) {
			header.getStorage().write(position, buffer);
			dirty = false;
		}
		if (atEnd) {
			header.getStorage().write(position + buffer.length, rawData);
			atEnd = false;
		}
		return true;
	}

	/**
	 * As used here, weight bit 0x1 keeps a leaf entry, bit 0x2 ends the scan, and bit 0x4 skips an
	 * interior entry's subtree.
	 */
	private synchronized void collectMatchesRec(ArrayList matches, int filtr,
			byte[] pos) throws SQLException {
		int offs = 0;
		int comp = 0;
		long offset = 0L;
		if ((flags & KEY_TREE) != 0) {
			// In a leaf, offs moves past the key inside the loop body and past the pointer in the
			// loop step.
			for (int i = 0; i < cursor; i++, offs += offset) {
				comp = ByteCodec.compareRange(rawData, offs, header.keyLength, pos, 0,
						pos.length);

				offset = header.keyLength;
				offs += offset;
				comp = comparisonWeight(comp, filtr);

				if ((comp & 0x2) != 0) {
					return;
				}

				if ((comp & 0x1) != 0) {
					matches.add(new Long(ByteCodec.readLongBE(rawData, offs, lengthSize)));
				}
				offset = lengthSize;
			}

			return;
		}

		for (int i = 0; i < cursor; i++, offs += offset) {

			comp = ByteCodec.compareRange(rawData, offs, header.keyLength, pos, 0,
					pos.length);
			comp = comparisonWeight(comp, filtr);
			if ((comp & 0x4) == 0) {

				offset = header.keyLength;
				long targetOffset = ByteCodec.readLongBE(rawData, offs + (int) offset,
						lengthSize);
				IDXNode child = new IDXNode(this, targetOffset, offs);
				child.collectMatchesRec(matches, filtr, pos);

				// With the stop bit set, this child is still searched first, since it may hold the
				// last matches.
				if ((comp & 0x2) != 0) {
					break;
				}
			}
			offset = header.keyLength + lengthSize;
		}
	}

	/**
	 * Returns every record number in the tree in key order, reversed for a descending tag.
	 */
	protected ArrayList getColumns() throws SQLException {
		ArrayList list = new ArrayList(250);

		collectAll(list);

		if (!header.ascending) {
			reverse(list);
		}
		return list;
	}

	/**
	 * Depth-first walk in key order: leaves add their record numbers, and interior nodes recurse
	 * into each child in turn.
	 */
	private final synchronized void collectAll(ArrayList matches)
			throws SQLException {
		int offset = 0;
		if ((flags & KEY_TREE) != 0) {

			for (int i = 0; i < cursor; i++, offset += header.keyLength + lengthSize)
				matches.add(new Long(ByteCodec.readLongBE(rawData, offset
						+ header.keyLength, lengthSize)));
		} else {
			for (int i = 0; i < cursor; i++, offset += header.keyLength
					+ lengthSize) {
				long targetOffset = ByteCodec.readLongBE(rawData, offset
						+ header.keyLength, lengthSize);
				IDXNode child = new IDXNode(this, targetOffset, offset);
				child.collectAll(matches);
			}
		}
	}

	/**
	 * Empties this node in place without changing its flags. It clears the free offset, sets the
	 * end of the index to the end of this block, flushes the node, and truncates storage there,
	 * dropping every later block.
	 */
	protected synchronized void clearNode() throws SQLException {
		cursor = 0;
		ByteCodec.writeIntLE(cursor, buffer, 2, 2);

		leftSibling = 4294967295L;
		ByteCodec.writeLongLE(leftSibling, buffer, 4, 4);

		rightSibling = 4294967295L;
		ByteCodec.writeLongLE(rightSibling, buffer, 8, 4);

		dirty = true;
		header.setFreeOffset(4294967295L);
		((IDXHeader) header)
				.setEndOffset(position + buffer.length + rawData.length);
		moveNext();
		header.getStorage().truncate(
				position + buffer.length + rawData.length);
	}
}
