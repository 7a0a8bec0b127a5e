/*
 * Reads, searches, updates and bulk-builds the pages of a paged B+tree-style index kept in an
 * IndexFile. Leaf pages (flag value 2) hold fixed-width slots that pack a record number with a
 * shared-prefix count and a trailing-null count, and the rest of each key grows down from the end
 * of the body. Branch pages hold full keys, a record number and a child page. splitAndInsert,
 * insertChildEntry, insert and buildTree set each branch key from the last entry under that child.
 * loadChild loads nodes on demand, caches them in the file and ties each to its parent, so splits
 * and removals can rewrite parent entries and the sibling links inside neighbouring pages. Edits
 * change the header and body arrays and mark them dirty; flush writes them back, and the insert
 * and remove paths flush each child they change.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.DataLimit;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.engine.JoinBlock;
import com.valsalia.e.OperatorExpr;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.util.ArrayMover;

import java.sql.SQLException;

public class IndexNode {
	protected IndexFile file;
	protected IndexNode parent = null;
	/**
	 * header and body are the two parts of the page: 24 and 2024 bytes on a leaf, 12 and 2036 on a
	 * branch, so both add up to 2048 bytes.
	 */
	protected byte[] header, body;
	/**
	 * Set by edits to tell flush which array to write; flush clears them once written.
	 */
	protected boolean headerDirty = false, bodyDirty = false;
	/**
	 * Position of this page in the index file; flush writes the body at pageId plus header.length,
	 * so it is used as a byte position.
	 */
	protected int pageId = 0;
	protected int count = 0;
	/**
	 * Width in bytes of one leaf slot, or of the child page field in a branch entry; branches keep
	 * the default 4.
	 */
	protected short keyLength = 4;
	/**
	 * Deepest level a child may sit at; a deeper chain is taken as a loop in the page links and
	 * reported as needing a reindex.
	 */
	protected static final int MAX_DEPTH = 200;
	private int depth = 0;
	protected static final int MODE_NONE = 0, MODE_ENTRY = 1, MODE_NODE = 2;
	private static final int POINTER_SIZE = 4;

	/**
	 * Byte offset of this node's entry in the parent body as last found; findOffsetInParent checks
	 * it and refreshes it.
	 */
	private int offset;
	/**
	 * Value 2 marks a leaf; value 1 is set by initNode and by buildTree on the page written at
	 * node.pageId, and splits clear it.
	 */
	private int flags = 0;
	/**
	 * Positions of the neighbouring pages on the same level, -1 where there is none.
	 */
	private int leftPage = 0, rightPage = 0;
	/**
	 * Unused bytes between the last leaf slot and the lowest stored key byte.
	 */
	private int freeSpace = 0;
	/**
	 * Keeps the low prefixBits bits of a slot's first bytes, which hold the record number.
	 */
	private int valueMask = 0;
	/**
	 * Slot-relative masks for the shared-prefix count and the trailing-null count; each spans two
	 * bytes when its field crosses a byte boundary.
	 */
	private byte[] leadingBits = null, trailingBits = null;
	/**
	 * Byte index within a slot and bit shift of each count field.
	 */
	private int leadingOffset, leadingBitOffset, trailingOffset,
			trailingBitOffset;
	/**
	 * Bit widths of the record field, the shared-prefix count and the trailing-null count, packed
	 * in that order from bit 0 of a slot.
	 */
	private short prefixBits = 0, valueBits = 0, suffixBits = 0;

	// cache of the last decoded leaf key, used while splitting a leaf
	private transient byte[] restored = null;
	/**
	 * cachedIndex is the number of entries rebuildKeys has decoded, and 88888 forces a restart;
	 * cachedPos and cachedOffset are the stored-bytes start and the slot offset of the last
	 * decoded entry.
	 */
	private transient int cachedIndex = 88888, cachedPos, cachedOffset;

	/**
	 * Starts searchRange at the middle bound row; mmxxv holds two arrays per row, so a length of 6
	 * gives rows 0 to 2 and a start at row 1. Callers read the result bits as 1 take the key, 2
	 * stop after it, 4 skip it.
	 */
	protected final static int search(IndexFile file, byte[] v, int vOffset,
			int length, byte[][] mmxxv, int idx, OperatorExpr oe)
			throws SQLException {
		int pos = mmxxv.length / 2 - 1;
		return searchRange(file, v, vOffset, length, mmxxv, idx, oe,
				pos / 2, 0, pos);
	}

	/**
	 * Compares the key at v[vOffset..] with slot idx of bound row curRowNum; 0 means pass this key
	 * over without taking or stopping.
	 */
	private static final int searchRange(IndexFile file, byte[] v,
			int vOffset, int length, byte[][] mmxxv, int idx, OperatorExpr oe,
			int curRowNum, int start, int end) throws SQLException {
		// Operator 98 accepts every key without comparing.
		if (oe.operatorType == 98) {
			return 1;
		} else if (oe.operatorType == 95) {
			if (idx % 2 == 1)
				return 1;
			if (mmxxv[curRowNum * 2 + idx] == null) {
				mmxxv[curRowNum * 2 + idx] = ArrayUtil.subArray(v, vOffset, length);
			} else {
				if (ArrayUtil.compareRange(v, vOffset, length,
						mmxxv[curRowNum * 2 + idx]) == 0) {
					return 0;
				} else {
					ArrayUtil.copy(v, vOffset, mmxxv[curRowNum * 2 + idx], 0,
							length);
				}
			}
			return 1;
		}

		// Integer.MAX_VALUE from compareRange is handled together with 0 in the cases below.
		int cpo = ArrayUtil.compareRange(v, vOffset, length, mmxxv[curRowNum * 2 + idx]);
		switch (oe.operatorType) {
		// A full-length equal key matches outright; an equal prefix or the MAX_VALUE result falls
		// back to evaluating the operands on the key with trailing zero bytes trimmed. Otherwise a
		// key above the bound stops the walk and one below is skipped.
		case 38:
			if (cpo == 0 && length == file.keyLength) {
				return 1;
			}

			if (cpo == 0 || cpo == Integer.MAX_VALUE) {
				byte[] keys = ArrayUtil.subArray(v, vOffset, file.keyLength);
				keys = ArrayUtil.trimTrailing(keys, (byte) 0);
				Boolean b = OperatorExpr.evaluate(keys, (Object[]) oe.operands,
						32, null);
				if (b instanceof Boolean && b.booleanValue()) {
					return 1;
				} else {
					return 0;
				}
			}

			if (cpo > 0) {
				return 2;
			} else {
				return 4;
			}
		// Binary search over the bound rows: narrow start..end around curRowNum and recurse on the
		// middle; e.g. rows 0..4 at row 2 with a key above go to start 3 and middle 3.
		case 40:
			if (cpo == 0 || cpo == Integer.MAX_VALUE) {
				return 1;
			}

			if (cpo > 0) {
				start = curRowNum + 1;
			} else {
				end = curRowNum - 1;
			}

			int middle = (start + end) / 2;
			// The range has closed: a key beyond the last row stops the walk, one before row 0 is
			// skipped, and one falling between rows is passed over with 0.
			if (start > end || middle == curRowNum) {
				if (cpo > 0) {
					if (curRowNum >= mmxxv.length / 2 - 1)
						return 2;
					return 0;
				} else {
					if (curRowNum <= 0)
						return 4;
					return 0;
				}
			}

			return searchRange(file, v, vOffset, length, mmxxv, idx, oe,
					middle, start, end);
		// Walks up the rows one at a time while the key is at or above each bound; below a row it
		// is skipped, and at the last row a key at or below matches while one above stops the
		// walk.
		case 41:
			if (cpo == 0 || cpo == Integer.MAX_VALUE) {
				return 1;
			}

			if (curRowNum < end) {
				if (cpo >= 0) {
					return searchRange(file, v, vOffset, length, mmxxv, idx,
							oe, curRowNum + 1, start, end);
				} else {
					return 4;
				}
			} else {
				if (cpo <= 0) {
					return 1;
				} else {
					return 2;
				}
			}
		}

		// Other operators map the comparison through ConditionNode.matchAscending.
		return ConditionNode.matchAscending(cpo, oe.operatorType);
	}

	/**
	 * Gathers the record numbers of every leaf under this node in entry order; when
	 * file.descending[0] is set, DataLimit.sort reorders them.
	 */
	protected final DataLimit collectValues() throws SQLException {
		DataLimit l = new DataLimit();
		appendValues(l);
		if (file.descending[0]) {
			l.sort();
		}
		return l;
	}

	/**
	 * file.flushHeader runs first in every case. Returns true when this page was written,
	 * otherwise what flushHeader returned; both dirty arrays go out in one call.
	 */
	public boolean flush() throws SQLException {
		boolean r = file.flushHeader();
		if (headerDirty && bodyDirty) {
			file.getFile().writeTwoArraysAt(pageId, header, body);
			headerDirty = bodyDirty = false;
		} else if (headerDirty) {
			file.getFile().writeAt(pageId, header);
			headerDirty = false;
		} else if (bodyDirty) {
			file.getFile().writeAt(pageId + header.length, body);
			bodyDirty = false;
		} else {
			return r;
		}

		return true;
	}

	/**
	 * Branch entries are file.keyLength key bytes, a POINTER_SIZE record number and a keyLength child
	 * page. The cached offset is tried first; if it no longer matches, every child pointer is
	 * compared and the offset is refreshed.
	 */
	private final int findOffsetInParent() throws SQLException {
		// Only the root has no parent, so reaching here means the tree links are broken.
		if (parent == null)
			throw SQLState
					.SQLException("Please reindex index expression "
							+ file.expression
							+ ": Failed to find his parent node for a child index node at:"
							+ pageId, 143360);

		// Fast path when the remembered offset still points at an entry whose child field names
		// this page.
		if ((offset < parent.count)
				&& (pageId == ByteCodec
						.readPointer(parent.body, offset + file.keyLength
								+ POINTER_SIZE, parent.keyLength))) {
			return offset;
		}

		// Otherwise compare every child field with this page's pointer bytes, leaving offset at
		// the match for the next call.
		byte[] p = ByteCodec.pointerBytes(pageId);
		offset = 0;
		for (int i = 0; i < parent.count; i++) {
			if (ArrayUtil.compareRange(parent.body, offset
					+ file.keyLength + POINTER_SIZE, parent.keyLength, p) == 0) {
				return offset;
			}

			offset += (file.keyLength + POINTER_SIZE + parent.keyLength);
		}

		throw SQLState.SQLException("Please reindex index expression "
				+ file.expression + ": Failed to find a child node at:" + pageId
				+ " in his parent node.",
				143360);
	}

	/**
	 * Opens the root node at the position held by file.blockCount and decodes its header.
	 */
	public IndexNode(IndexFile file) throws SQLException {
		this.file = file;
		pageId = file.blockCount;
		readHeader();
	}

	/**
	 * Returns the cached node for page pos when it belongs to this parent, rebinding it when it
	 * was loaded under another object for the same parent page. A cached node under a different
	 * parent page is dropped, and the page is read again and cached.
	 */
	private static IndexNode loadChild(IndexNode parent, int pos, int off)
			throws SQLException {
		IndexNode child = parent.file.getPage(pos);
		if ((child != null) && (child.parent != parent)) {
			if (child.parent.pageId == parent.pageId) {
				child.parent = parent;
			} else {
				child = null;
			}
		}

		if (child == null) {
			child = new IndexNode(parent, pos, off);
			parent.file.putPage(child);
		}

		return child;
	}

	/**
	 * depth grows by one per level, so a page chain that loops hits MAX_DEPTH and fails instead of
	 * recursing without end.
	 */
	private IndexNode(IndexNode parent, int pos, int off) throws SQLException {
		this.parent = parent;
		file = parent.file;
		pageId = pos;
		depth = parent.depth + 1;
		if (depth > MAX_DEPTH)
			throw SQLState.SQLException("Please reindex index expression "
					+ file.expression + ": Found some recursive information at:"
					+ parent.pageId, 143360);
		offset = off;
		readHeader();
	}

	/**
	 * Reads the two flag bytes first, because the leaf bit decides the header and body sizes; then
	 * it reads both arrays and decodes the fields, and leaf pages also rebuild their count masks.
	 */
	private void readHeader() throws SQLException {
		byte[] by = new byte[2];
		file.getFile().readAt(pageId, by);
		flags = ByteCodec.readInt(by, 0, 2);
		boolean ne = (flags & 2) != 0;
		if (ne) {
			header = new byte[24];
			body = new byte[2024];
		} else {
			header = new byte[12];
			body = new byte[2036];
		}

		file.getFile().readTwoArraysAt(pageId, header, body);

		count = ByteCodec.readInt(header, 2, 2);
		leftPage = ByteCodec.readInt(header, 4, 4);
		rightPage = ByteCodec.readInt(header, 8, 4);
		if (ne) {
			freeSpace = ByteCodec.readInt(header, 12, 2);
			valueMask = ByteCodec.readInt(header, 14, 4);
			// For a 3-byte slot with prefixBits 16, valueBits 4 and selector 15: leadingOffset 2,
			// shift 0 and mask 0x0F; the trailing field starts at bit 20, so byte 2, shift 4 and
			// mask 0xF0.
			short leadingSelector = ByteCodec.toUnsigned(header[18]);
			short trailingSelector = ByteCodec.toUnsigned(header[19]);
			prefixBits = ByteCodec.toUnsigned(header[20]);
			valueBits = ByteCodec.toUnsigned(header[21]);
			suffixBits = ByteCodec.toUnsigned(header[22]);
			keyLength = ByteCodec.toUnsigned(header[23]);
			leadingOffset = prefixBits / 8;
			leadingBitOffset = prefixBits % 8;
			// A field that crosses into the next byte needs a two-byte mask whose second byte
			// holds the selector's high bits.
			if (leadingBitOffset + valueBits > 8) {
				leadingBits = new byte[2];
			} else {
				leadingBits = new byte[1];
			}
			leadingBits[0] = (byte) (leadingSelector << leadingBitOffset);
			if (leadingBits.length == 2)
				leadingBits[1] = (byte) (leadingSelector >>> (8 - leadingBitOffset));
			trailingOffset = (prefixBits + valueBits) / 8;
			trailingBitOffset = (prefixBits + valueBits) % 8;
			if (trailingBitOffset + suffixBits > 8) {
				trailingBits = new byte[2];
			} else {
				trailingBits = new byte[1];
			}
			trailingBits[0] = (byte) (trailingSelector << trailingBitOffset);
			if (trailingBits.length == 2)
				trailingBits[1] = (byte) (trailingSelector >>> (8 - trailingBitOffset));
		}
	}

	/**
	 * Assembles mask.length bytes little-endian from raw[offset..], keeping only masked bits, then
	 * shifts the field down; e.g. byte 0xA5 with mask 0xF0 and bitOffset 4 gives 0xA0 >>> 4 = 10.
	 */
	private final static int readBits(byte[] mask, byte[] raw, int offset,
			int bitOffset) {
		int r = 0;
		for (int i = mask.length - 1; i >= 0; i--) {
			r = (r << 8) | (((mask[i]) & (raw[offset + i])) & 0xFF);
		}

		return (r >>> bitOffset);
	}

	/**
	 * On a leaf, each slot's first ceil(prefixBits/8) bytes, at most 4, masked by valueMask give
	 * the record number, and zero is skipped; on a branch each child is visited in entry order.
	 */
	protected final void appendValues(DataLimit l) throws SQLException {
		if ((flags & 2) != 0) {
			// prefixBits 16 reads 2 bytes and prefixBits 20 reads 3.
			int bytesRead = prefixBits / 8 + (prefixBits % 8 == 0 ? 0 : 1);
			if (bytesRead > 4)
				bytesRead = 4;
			for (int i = 0, offset = 0; i < count; i++) {
				int pointer = ByteCodec.readInt(body, offset, bytesRead)
						& valueMask;
				if (pointer > 0)
					l.add(pointer);
				offset += keyLength;
			}
		} else {
			for (int i = 0, offset = 0; i < count; i++) {
				int point = ByteCodec.readPointer(body, offset + file.keyLength
						+ POINTER_SIZE, keyLength);
				IndexNode kid = loadChild(this, point, offset);
				kid.appendValues(l);
				offset += (file.keyLength + POINTER_SIZE + keyLength);
			}
		}
	}

	protected ColumnIndexList collectEntryList() throws SQLException {
		ObjectList l = new ObjectList();
		appendEntries(l);
		return l;
	}

	/**
	 * Decodes each leaf key into cachedByte. The first h bytes stay from the previous key, the
	 * next x come from the stored area and the trailing-count bytes become file.nullByte; each key
	 * is added as a copy because cachedByte is reused.
	 */
	private final void appendEntries(ColumnIndexList l) throws SQLException {
		if ((flags & 2) != 0) {
			byte[] cachedByte = new byte[file.keyLength];
			int cachedOffset2 = -keyLength;
			int cachedPos2 = body.length;
			int x, h = 0, cachedPos3 = 0, cachedOffset3 = 0;
			int bytesRead = prefixBits / 8 + (prefixBits % 8 == 0 ? 0 : 1);
			if (bytesRead > 4)
				bytesRead = 4;
			for (int i = 0; i < count; i++) {
				cachedOffset2 += keyLength;
				h = readBits(leadingBits, body, cachedOffset2
						+ leadingOffset, leadingBitOffset);
				cachedOffset3 = readBits(trailingBits, body,
						cachedOffset2 + trailingOffset, trailingBitOffset);
				// With file.keyLength 4, keys abcd then abxy store 4 bytes and then 2, the second
				// with h 2 and trailing count 0.
				x = file.keyLength - h - cachedOffset3;
				// Shared and trailing counts that exceed file.keyLength mean the page cannot be decoded.
				if (x < 0)
					throw SQLState.SQLException(
							"Please reindex index expression " + file.expression
									+ ": Found some corrupted information at:"
									+ pageId, 143360);
				// Stored bytes run from the end of the body toward the slots, one key after
				// another, so each key's bytes sit just below those of the key before it.
				cachedPos2 -= x;
				for (int j = 0; j < x; j++) {
					cachedByte[h + j] = body[cachedPos2 + j];
				}

				for (int j = h + x; j < cachedByte.length; j++) {
					cachedByte[j] = file.nullByte;
				}

				l.add(ArrayUtil.duplicate(cachedByte));
			}
		} else {
			for (int i = 0, offset = 0; i < count; i++) {
				int point = ByteCodec.readPointer(body, offset + file.keyLength
						+ POINTER_SIZE, keyLength);
				IndexNode kid = loadChild(this, point, offset);
				kid.appendEntries(l);
				offset += (file.keyLength + POINTER_SIZE + keyLength);
			}
		}
	}

	/**
	 * Adds to t the record numbers of keys that search accepts, using slot 0 of the bound rows on
	 * leaves and slot 1 on branches.
	 */
	public void scan(DataLimit t, OperatorExpr to, byte[][] mmxxv) throws SQLException {
		if ((flags & 2) != 0) {
			byte[] cachedByte = new byte[file.keyLength];
			int cachedOffset2 = -keyLength;
			int cachedPos2 = body.length;
			int v = 0, d = 0, cachedPos3 = 0, cachedOffset3 = 0, cachedOffset4 = 0;
			int bytesRead = prefixBits / 8 + (prefixBits % 8 == 0 ? 0 : 1);
			if (bytesRead > 4)
				bytesRead = 4;
			for (int i = 0; i < count; i++) {
				cachedOffset2 += keyLength;
				d = readBits(leadingBits, body, cachedOffset2
						+ leadingOffset, leadingBitOffset);
				cachedOffset3 = readBits(trailingBits, body,
						cachedOffset2 + trailingOffset, trailingBitOffset);
				v = file.keyLength - d - cachedOffset3;
				cachedPos2 -= v;
				for (int j = 0; j < v; j++) {
					cachedByte[d + j] = body[cachedPos2 + j];
				}

				for (int j = d + v; j < cachedByte.length; j++) {
					cachedByte[j] = file.nullByte;
				}

				// Keys are decoded in order, so the first stop result means no later key on this
				// leaf can match.
				v = search(file, cachedByte, 0, file.keyLength, mmxxv, 0, to);
				if ((v & 2) != 0)
					return;
				if ((v & 1) != 0) {
					v = ByteCodec.readInt(body, cachedOffset2,
							bytesRead)
							& valueMask;
					if (v > 0)
						t.add(v);
				}
			}
		} else {
			final int keySize = file.keyLength + POINTER_SIZE + keyLength;
			int from = 0;
			int length = count;
			// Operator 37 starts at the first separator not below mmxxv[1]; with keyType other
			// than 1, where insertLeaf rejects equal keys, a full-length bound limits the walk to
			// that one child.
			if (to.operatorType == 37) {
				from = ArrayUtil.binarySearch(body, 0, count, keySize,
						mmxxv[1]);
				// binarySearch returns -(insertion point) - 1 when absent, so -1 - from recovers
				// the insertion point.
				if (from < 0)
					from = -1 - from;

				if ((file.keyType != 1) && (from < count)) {
					if (file.keyLength == mmxxv[1].length) {
						length = from + 1;
					}
				}
			}

			int offset = from * keySize;
			for (int i = from; i < length; i++) {
				int cpt = search(file, body, offset, file.keyLength, mmxxv, 1, to);

				// A child whose separator gives the skip bit lies wholly before the range; after
				// descending into one that gave the stop bit, nothing later can match.
				if ((cpt & 4) == 0) {
					int point = ByteCodec.readPointer(body, offset + file.keyLength
							+ POINTER_SIZE, keyLength);
					IndexNode node = loadChild(this, point, offset);
					node.scan(t, to, mmxxv);
					if ((cpt & 2) != 0)
						break;
				}

				offset += keySize;
			}
		}
	}

	/**
	 * Returns the record number stored with the key equal to mmxxv[0], or 0 when there is none;
	 * leaves compare decoded keys in order and quit at the first larger one.
	 */
	public int lookup(byte[][] mmxxv) throws SQLException {
		if ((flags & 2) != 0) {
			byte[] cachedByte = new byte[file.keyLength];
			int cachedOffset2 = -keyLength;
			int cachedPos2 = body.length;
			int x, d = 0, cachedPos3 = 0, cachedOffset3 = 0, cachedOffset4 = 0;
			int bytesRead = prefixBits / 8 + (prefixBits % 8 == 0 ? 0 : 1);
			if (bytesRead > 4)
				bytesRead = 4;
			for (int i = 0; i < count; i++) {
				cachedOffset2 += keyLength;
				d = readBits(leadingBits, body, cachedOffset2
						+ leadingOffset, leadingBitOffset);
				cachedOffset3 = readBits(trailingBits, body,
						cachedOffset2 + trailingOffset, trailingBitOffset);
				x = file.keyLength - d - cachedOffset3;
				cachedPos2 -= x;
				for (int j = 0; j < x; j++) {
					cachedByte[d + j] = body[cachedPos2 + j];
				}

				for (int j = d + x; j < cachedByte.length; j++) {
					cachedByte[j] = file.nullByte;
				}

				x = ArrayUtil.compareRange(cachedByte, 0, file.keyLength, mmxxv[0]);
				if (x > 0) {
					return 0;
				} else if (x == 0) {
					return ByteCodec.readInt(body, cachedOffset2,
							bytesRead)
							& valueMask;
				}
			}

			return 0;
		} else {
			final int keySize = file.keyLength + POINTER_SIZE + keyLength;
			int from = count;
			int length = count;
			from = ArrayUtil.binarySearch(body, 0, count, keySize,
					mmxxv[1]);
			if (from < 0)
				from = -1 - from;

			// With keyType other than 1 only the child at the insertion point is tried; otherwise
			// children are tried while their separator equals the key, and the loop stops after
			// the first one above it.
			if ((file.keyType != 1) && (from < count)) {
				length = from + 1;
			}

			int offset = from * keySize;
			for (int i = from; i < length; i++) {
				int cmp = ArrayUtil.compareRange(body, offset, file.keyLength,
						mmxxv[1]);
				if (cmp >= 0) {
					int pos = ByteCodec.readPointer(body, offset + file.keyLength
							+ POINTER_SIZE, keyLength);
					IndexNode node = loadChild(this, pos, offset);
					pos = node.lookup(mmxxv);
					if (pos > 0)
						return pos;
					if (cmp > 0)
						break;
				}

				offset += keySize;
			}

			return 0;
		}
	}

	/**
	 * Counts the bytes equal to b at the end of v; e.g. {7,0,0} with b 0 gives 2, and an array
	 * made only of b gives v.length.
	 */
	private final static int countTrailing(byte[] v, byte b) {
		int count = v.length - 1;
		while ((count >= 0) && (v[count] == b))
			count--;
		return v.length - 1 - count;
	}

	/**
	 * Length of the common prefix of v and p, checking no more than len bytes.
	 */
	private final static int commonPrefixLength(byte[] v, byte[] p, int len) {
		int count = 0;
		while ((count < len) && (v[count] == p[count]))
			count++;
		return count;
	}

	/**
	 * Fills one leaf slot: the record number little-endian in the low bytes, zeros up to
	 * keyLength, then the two counts ORed into their fields. E.g. record 0x1234 in a 3-byte slot
	 * with prefixBits 16 and 4-bit counts, prefix 2 and trailing 1, gives bytes 34 12 12.
	 */
	private static void writeEntryBits(byte[] body, int offset, int key,
			int commonPrefixLength, int trailingLength, int keyLength,
			byte[] leadingBits, int leadingOffset, int leadingBitOffset,
			byte[] trailingBits, int trailingOffset, int trailingBitOffset) {
		int i = 0;
		while (key > 0) {
			body[offset + i] = (byte) (key & 0xff);
			key >>>= 8;
			i++;
		}

		while (i < keyLength) {
			body[offset + i] = 0;
			i++;
		}

		body[offset + leadingOffset] |= (byte) ((commonPrefixLength << leadingBitOffset) & 0xff);
		if (leadingBits.length == 2)
			body[offset + leadingOffset + 1] |= (byte) (commonPrefixLength >>> (8 - leadingBitOffset));
		body[offset + trailingOffset] |= (byte) ((trailingLength << trailingBitOffset) & 0xff);
		if (trailingBits.length == 2)
			body[offset + trailingOffset + 1] |= (byte) (trailingLength >>> (8 - trailingBitOffset));
	}

	/**
	 * Rewrites the two counts of the slot at offset and keeps its record bits: it clears the
	 * leading-count bits at leadingOffset and zeroes every later byte of the slot before ORing in
	 * the new values.
	 */
	private void writeBitsAt(byte[] buf, int offset, int commonPrefixLength,
			int trailingLength) {
		buf[offset + leadingOffset] &= (0xff ^ leadingBits[0]);
		for (int i = leadingOffset + 1; i < keyLength; i++) {
			buf[offset + i] = 0;
		}

		buf[offset + leadingOffset] |= (byte) ((commonPrefixLength << leadingBitOffset) & 0xff);
		if (leadingBits.length == 2)
			buf[offset + leadingOffset + 1] |= (byte) (commonPrefixLength >>> (8 - leadingBitOffset));
		buf[offset + trailingOffset] |= (byte) ((trailingLength << trailingBitOffset) & 0xff);
		if (trailingBits.length == 2)
			buf[offset + trailingOffset + 1] |= (byte) (trailingLength >>> (8 - trailingBitOffset));
	}

	/**
	 * Grows every slot by lengthIncrease bytes in place, inserting zero bytes between the record
	 * field and the counts so the record field gains 8 bits per byte.
	 */
	private void widenKeys(int lengthIncrease) {
		// to is the last byte of the widened slot area; slots are copied from the last one
		// backward so none is overwritten before it is read. E.g. 2 slots of 3 bytes growing by 1:
		// slot 1 moves to bytes 4..7 first, then slot 0 fills 0..3.
		int to = (keyLength + lengthIncrease) * count - 1;
		if (leadingBitOffset == 0) {
			for (int from = (count - 1) * keyLength; from >= 0; from -= keyLength) {
				for (int i = keyLength - 1; i >= leadingOffset; i--) {
					body[to--] = body[from + i];
				}

				for (int i = 0; i < lengthIncrease; i++) {
					body[to--] = 0;
				}

				for (int i = leadingOffset - 1; i >= 0; i--) {
					body[to--] = body[from + i];
				}
			}
		} else {
			// When the count field starts mid-byte, that byte is split: its record bits stay low
			// and its count bits move up by lengthIncrease bytes.
			byte leadingMask = (byte) ((1 << leadingBitOffset) - 1);
			byte leadingIndexbyte = (byte) (~leadingMask);
			for (int from = (count - 1) * keyLength; from >= 0; from -= keyLength) {
				for (int i = keyLength - 1; i > leadingOffset; i--) {
					body[to--] = body[from + i];
				}

				body[to--] = (byte) (body[from + leadingOffset] & leadingIndexbyte);
				for (int i = 0; i < lengthIncrease - 1; i++) {
					body[to--] = 0;
				}

				body[to--] = (byte) (body[from + leadingOffset] & leadingMask);
				for (int i = leadingOffset - 1; i >= 0; i--) {
					body[to--] = body[from + i];
				}
			}
		}

		// Stored key bytes do not move; the slot growth comes out of freeSpace.
		freeSpace -= (lengthIncrease * count);
		ByteCodec.writeInt(freeSpace, header, 12, 2);

		prefixBits += (lengthIncrease * 8);
		header[20] = (byte) prefixBits;
		// valueMask keeps the low prefixBits bits, or all 32 once prefixBits reaches 32.
		valueMask = -1 >>> (prefixBits >= 32 ? 0 : 32 - prefixBits);
		ByteCodec.writeInt(valueMask, header, 14, 4);
		keyLength += lengthIncrease;
		header[23] = (byte) keyLength;
		short leadingSelector = ByteCodec.toUnsigned(header[18]);
		short trailingSelector = ByteCodec.toUnsigned(header[19]);
		leadingOffset = prefixBits / 8;
		leadingBitOffset = prefixBits % 8;
		if (leadingBitOffset + valueBits > 8) {
			leadingBits = new byte[2];
		} else {
			leadingBits = new byte[1];
		}
		leadingBits[0] = (byte) (leadingSelector << leadingBitOffset);
		if (leadingBits.length == 2)
			leadingBits[1] = (byte) (leadingSelector >>> (8 - leadingBitOffset));
		trailingOffset = (prefixBits + valueBits) / 8;
		trailingBitOffset = (prefixBits + valueBits) % 8;
		if (trailingBitOffset + suffixBits > 8) {
			trailingBits = new byte[2];
		} else {
			trailingBits = new byte[1];
		}
		trailingBits[0] = (byte) (trailingSelector << trailingBitOffset);
		if (trailingBits.length == 2)
			trailingBits[1] = (byte) (trailingSelector >>> (8 - trailingBitOffset));
	}

	/**
	 * The sentinel makes the next rebuildKeys call decode from the first entry.
	 */
	private void resetCache() {
		cachedIndex = 88888;
	}

	/**
	 * Start of the stored bytes of entry p-1, the last one rebuildKeys(p) decoded.
	 */
	private int getCachedPosition(int p) {
		if (cachedIndex != p)
			rebuildKeys(p);
		return cachedPos;
	}

	/**
	 * Decodes the first p keys and returns a copy of entry p-1. A request below cachedIndex
	 * restarts from entry 0, while a higher one goes on from the last call; e.g. rebuildKeys(3)
	 * then rebuildKeys(5) decodes only entries 3 and 4.
	 */
	private byte[] rebuildKeys(int p) {
		if (cachedIndex != p) {
			int v;
			if (p < cachedIndex) {
				v = p;
				cachedOffset = -keyLength;
				cachedPos = body.length;
				if (restored == null)
					restored = new byte[file.keyLength];
			} else {
				v = p - cachedIndex;
				cachedOffset = (cachedIndex - 1) * keyLength;
			}

			for (int i = 0; i < v; i++) {
				cachedOffset += keyLength;
				int lead = readBits(leadingBits, body, cachedOffset
						+ leadingOffset, leadingBitOffset);
				int trail = readBits(trailingBits, body, cachedOffset
						+ trailingOffset, trailingBitOffset);
				int k = file.keyLength - lead - trail;
				cachedPos -= k;
				for (int a = 0; a < k; a++) {
					restored[lead + a] = body[cachedPos + a];
				}

				for (int a = lead + k; a < restored.length; a++) {
					restored[a] = file.nullByte;
				}
			}

			cachedIndex = p;
		}

		// A copy is returned because restored keeps changing with later calls.
		byte[] raw = new byte[restored.length];
		for (int c = 0; c < restored.length; c++) {
			raw[c] = restored[c];
		}

		return raw;
	}

	/**
	 * Record number of entry div-1, read from the slot that rebuildKeys left in cachedOffset.
	 */
	private int readValue(int div) {
		int p;
		if (cachedIndex != div)
			rebuildKeys(div);
		p = prefixBits / 8 + (prefixBits % 8 == 0 ? 0 : 1);
		if (p > 4)
			p = 4;
		return ByteCodec.readInt(body, cachedOffset, p)
				& valueMask;
	}

	/**
	 * Walks the leaf until ConditionNode.matchAscending reports a hit for op; that entry is the insert
	 * position. buf keeps the full key before it for prefix sharing. When keyType is not 1, an
	 * equal key raises a duplicate error instead.
	 */
	private boolean insertLeaf(byte[][] mmxxv, int key) throws SQLException {
		if (mmxxv[0].length > file.keyLength)
			throw SQLState.SQLException("An unknown error when insert: keyLength is "
					+ file.keyLength + " but the value length is " + mmxxv[0].length
					, 139264);

		int op;
		// The matchAscending operator that marks the insert point depends on whether equal keys
		// are rejected.
		if (file.keyType != 1) {
			op = 34;
		} else {
			op = 32;
		}
		int lastMaskedDelta = 0, cl = 0, cmp;
		byte[] buf = new byte[file.keyLength], mmxxv2 = new byte[file.keyLength];
		int k, v = 0, p = 0, pos = -keyLength, cachedPos2 = body.length;
		for (k = 0; k < count; k++) {
			pos += keyLength;
			p = readBits(leadingBits, body, pos + leadingOffset,
					leadingBitOffset);
			v = readBits(trailingBits, body, pos + trailingOffset,
					trailingBitOffset);
			cl = file.keyLength - p - v;
			if (cl < 0)
				throw SQLState.SQLException(
						"Please reindex index expression " + file.expression
								+ ": Found some corrupted information at:"
								+ pageId, 143360);
			cachedPos2 -= cl;

			for (int j = 0; j < cl; j++) {
				mmxxv2[p + j] = body[cachedPos2 + j];
			}

			for (int j = p + cl; j < mmxxv2.length; j++) {
				mmxxv2[j] = file.nullByte;
			}

			cmp = ArrayUtil.compareKeys(mmxxv2, mmxxv[0]);
			if ((ConditionNode.matchAscending(cmp, op) & 1) == 0) {
				// remember the full key before the insert point
				for (int j = 0; j < cl; j++) {
					buf[p + j] = mmxxv2[p + j];
				}

				for (int j = 0; j < v - lastMaskedDelta; j++) {
					buf[p + cl + j] = file.nullByte;
				}
				lastMaskedDelta = v;
			} else if (file.keyType != 1
					&& (cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE)) {
				throw SQLState.SQLException(
						"Failed to insert a duplicate key of Record " + key, 143360);
			} else {
				break;
			}
		}

		// Past the end: the new slot follows the last one, and no later key has to re-share a
		// prefix with it.
		if (k == count) {
			pos += keyLength;
			cl = p = v = 0;
		}

		// k is the insert index, pos the slot there, cachedPos2 the start of that entry's stored
		// bytes, cl its stored length, and p and v its counts.
		splitAndInsert(k, mmxxv, key, buf, mmxxv2, cachedPos2, pos, cl, p, v);

		headerDirty = bodyDirty = true;
		return true;
	}

	/**
	 * Inserts mmxxv[0] with record key before entry before when the page has room, and otherwise
	 * splits the leaf in two and retries. previous is the full key before the insert point and
	 * cachedByte the key at it.
	 */
	private void splitAndInsert(int before, byte[][] mmxxv, int key,
			byte[] previous, byte[] cachedByte, int cachedpos2, int pos,
			int cachedLength, int maskedBefore, int maskedAfter)
			throws SQLException {
		int i, cnt, previousLength, v;
		// The new entry stores only the bytes after its shared prefix with the previous key and
		// before its trailing nulls; e.g. azb after aa shares 1 byte and stores 2.
		cnt = countTrailing(mmxxv[0], file.nullByte);
		previousLength = (before == 0) ? 0 : commonPrefixLength(previous,
				mmxxv[0], mmxxv[0].length - cnt);
		v = mmxxv[0].length - previousLength - cnt;
		if (v < 0)
			throw SQLState.SQLException(
					"Please reindex index expression " + file.expression
							+ ": Found some corrupted information at:" + pageId,
					143360);
		// i is the space needed: one slot plus the stored bytes.
		i = keyLength + v;
		int pp = 0;
		// the record number may need wider entries
		for (int bits = bitLength(key); bits > prefixBits; bits -= 8) {
			pp++;
			i += (count + 1);
		}
		// The following key may now share more with the new key than with its old predecessor;
		// e.g. aa, azc with azb inserted: azc shared 1 and now shares 2, so it stores one byte
		// less and prefixGain is 1.
		int prefixGain = 0;
		if (before < count) {
			prefixGain = commonPrefixLength(mmxxv[0], cachedByte,
					cachedByte.length - maskedAfter) - maskedBefore;
			if (prefixGain != 0) {
				maskedBefore += prefixGain;
				cachedLength -= prefixGain;
				i -= prefixGain;
			}
		}

		// In place: widen if needed, shift the slots up one from pos, slide the later keys' stored
		// bytes down by v - prefixGain, then rewrite the following key shorter with the new key
		// above it, ending where the following key's bytes used to end.
		if (freeSpace >= i) {
			if (pp > 0) {
				widenKeys(pp);
				// Each slot before the insert point grew by pp bytes, and widenKeys already took
				// count*pp from freeSpace.
				pos = pos + before * pp;
				i -= (count * pp);
			}
			if (before < count) {
				if (prefixGain != 0) {
					writeBitsAt(body, pos, maskedBefore, maskedAfter);
				}
				ArrayMover.move(body, pos, pos + keyLength,
						count * keyLength - pos);
				// keyStart is the lowest stored byte; the stored bytes of entries after the insert
				// point lie between it and cachedpos2.
				int keyStart = freeSpace + count * keyLength;
				ArrayMover.move(body, keyStart, keyStart + prefixGain - v,
						cachedpos2 - keyStart);
				ArrayUtil.copy(cachedByte, maskedBefore,
						body, cachedpos2 + prefixGain - v, cachedLength);
			}
			writeEntryBits(body, pos, key, previousLength, cnt,
					keyLength, leadingBits, leadingOffset, leadingBitOffset,
					trailingBits, trailingOffset, trailingBitOffset);
			ArrayUtil.copy(mmxxv[0], previousLength, body,
					cachedpos2 + prefixGain - v + cachedLength, v);
			count++;
			ByteCodec.writeInt(count, header, 2, 2);
			freeSpace -= i;
			ByteCodec.writeInt(freeSpace, header, 12, 2);
		} else {
			// Split point: never 0 or count, so both halves keep entries, and otherwise count/3,
			// count/2 or 2*count/3 by where the insert falls; e.g. count 30 and before 25 give 20.
			int middle = before;
			if (middle == 0) {
				middle++;
			} else if (middle == count) {
				middle--;
			} else if (middle > count * 2 / 3) {
				middle = count * 2 / 3;
			} else if (middle > count / 3) {
				middle = count / 2;
			} else {
				middle = count / 3;
			}

			// Entries middle..count-1 go to T, the right half; the insert goes left when before is
			// below middle.
			int R = count - middle;
			boolean leftSpace = before < middle;
			byte[] T = new byte[body.length];
			// rebuildKeys(n) yields entry n-1, so these give the last left key with its record and
			// stored start, the first right key, and the page's last key with its record and
			// stored start.
			byte[] mmxxv2 = rebuildKeys(middle);
			int v1 = readValue(middle);
			int c1 = getCachedPosition(middle);
			byte[] mmxxv3 = rebuildKeys(middle + 1);
			int c2 = getCachedPosition(middle + 1);
			int cnt2 = countTrailing(mmxxv3, file.nullByte);
			byte[] mmxxv4 = rebuildKeys(count);
			int c3 = getCachedPosition(count);
			int v2 = readValue(count);
			resetCache();
			// The first right key has no predecessor on its new page, so it is stored whole less
			// trailing nulls; the other right keys keep their stored bytes, c2 - c3 of them,
			// copied just below it.
			int bytesRead = mmxxv3.length - cnt2;
			ArrayUtil.copy(mmxxv3, 0, T, T.length - bytesRead, bytesRead);
			ArrayUtil.copy(body, middle * keyLength, T, 0, R * keyLength);
			// That first slot gets prefix count 0.
			writeBitsAt(T, 0, 0, cnt2);
			ArrayUtil.copy(body, c3, T, T.length - bytesRead - (c2 - c3),
					c2 - c3);
			// Each half's free space is the gap between its slots and its stored bytes; the left
			// half keeps its stored bytes in place, from c1 to the end.
			int newFree = T.length - R * keyLength - bytesRead - (c2 - c3);
			int oldFree = c1 - middle * keyLength;

			int thisPageId, newPageId;
			// A root split puts both halves on new pages because the root page becomes a branch
			// through initNode; otherwise this page keeps its position and is evicted from the
			// page cache.
			newPageId = file.allocateRootPage();
			if (parent == null) {
				thisPageId = file.allocateRootPage();
			} else {
				thisPageId = pageId;
				file.evictPage(pageId);
			}
			// Value 1 is cleared in the header both halves are written with.
			boolean mdo = (flags & 1) != 0;
			if (mdo) {
				flags &= 65534;
				ByteCodec.writeInt(flags, header, 0, 2);
			}

			// Left insert: the right half goes to the new page, linked between this page and the
			// old right neighbour, and this object keeps the left half.
			if (leftSpace) {
				// With true, linkSibling writes the neighbour's left link at its byte 4.
				linkSibling(rightPage, newPageId, true);

				ByteCodec.writeInt(R, header, 2, 2);
				ByteCodec.writeInt(thisPageId, header, 4, 4);
				ByteCodec.writeInt(newFree, header, 12, 2);

				file.getFile().writeTwoArraysAt(newPageId, header, T);
				count = middle;
				ByteCodec.writeInt(count, header, 2, 2);
				ByteCodec.writeInt(leftPage, header, 4, 4);
				rightPage = newPageId;
				ByteCodec.writeInt(rightPage, header, 8, 4);
				freeSpace = oldFree;
				ByteCodec.writeInt(freeSpace, header, 12, 2);
			} else {
				// Right insert: the left half, body with count middle, goes to the new page
				// between the old left neighbour and this page, and this object takes T as the
				// right half.
				linkSibling(leftPage, newPageId, false);

				ByteCodec.writeInt(middle, header, 2, 2);
				ByteCodec.writeInt(thisPageId, header, 8, 4);
				ByteCodec.writeInt(oldFree, header, 12, 2);

				file.getFile().writeTwoArraysAt(newPageId, header, body);
				count = R;
				ByteCodec.writeInt(count, header, 2, 2);
				leftPage = newPageId;
				ByteCodec.writeInt(leftPage, header, 4, 4);
				ByteCodec.writeInt(rightPage, header, 8, 4);
				freeSpace = newFree;
				ByteCodec.writeInt(freeSpace, header, 12, 2);
				body = T;
			}

			// Root: retry the insert in the half this object holds, write it to its page, then
			// rebuild the root as a branch over both halves keyed by their last keys.
			if (parent == null) {
				insertLeaf(mmxxv, key);
				file.getFile().writeTwoArraysAt(thisPageId, header, body);

				if (!leftSpace) {
					// After the swap thisPageId names the left half and newPageId the right one.
					int swap = newPageId;
					newPageId = thisPageId;
					thisPageId = swap;
				}

				// When before equals middle or count, that half's separator is taken from mmxxv[1]
				// and key instead of the decoded key.
				if (before == middle) {
					mmxxv2 = mmxxv[1];
					v1 = key;
				} else if (before == count) {
					mmxxv4 = mmxxv[1];
					v2 = key;
				}

				initNode(this, mmxxv2, 0, v1, thisPageId, mmxxv4, 0, v2, newPageId);
			} else {
				// A left insert rewrites this page's parent entry with the left half's last key
				// and adds the right page after it; a right insert adds the left page before it.
				// The parent is flushed, then the insert retries here and may split again.
				int parentOffset = findOffsetInParent();
				if (leftSpace) {
					if (before == middle) {
						mmxxv2 = mmxxv[1];
						v1 = key;
					}
					ArrayUtil.copyInto(mmxxv2, parent.body,
							parentOffset, file.keyLength);
					ByteCodec.writePointer(v1, parent.body, parentOffset
							+ file.keyLength, POINTER_SIZE);
					parent.insertChildEntry(parentOffset + file.keyLength
							+ POINTER_SIZE + parent.keyLength, mmxxv4, v2,
							newPageId);
				} else {
					parent.insertChildEntry(parentOffset, mmxxv2, v1, newPageId);
				}

				parent.flush();

				insertLeaf(mmxxv, key);
			}
		}
	}

	/**
	 * Inserts a branch entry at byte offset pos: key mmxxv, record point and child page
	 * pointLength, shifting later entries up. A full page splits into this node and a new right
	 * page, and the change goes up to the parent or, on the root, into a new root through
	 * initNode.
	 */
	private void insertChildEntry(int pos, byte[] mmxxv, int point,
			int pointLength) throws SQLException {
		int keySize = file.keyLength + POINTER_SIZE + keyLength;
		// body.length / keySize is the entry capacity; e.g. 2036 / 18 = 113 for file.keyLength 10.
		if (body.length / keySize > count) {
			ArrayMover.move(body, pos, pos + keySize, count * keySize - pos);
			ArrayUtil.copyInto(mmxxv, body, pos, file.keyLength);
			ByteCodec.writePointer(point, body, pos + file.keyLength, POINTER_SIZE);
			ByteCodec.writePointer(pointLength, body, pos
					+ file.keyLength + POINTER_SIZE, keyLength);
			count++;
			ByteCodec.writeInt(count, header, 2, 2);
		} else {
			byte[] T = new byte[body.length];
			int thisPageId, newPageId;
			// middle is how many entries the left half keeps after the insert, and R = count + 1 -
			// middle go right.
			int middle = pos / keySize;
			if (middle == 0) {
				middle++;
			} else if (middle == count + 1) {
				middle--;
			} else if (middle > count * 2 / 3) {
				middle = count * 2 / 3;
			} else if (middle > count / 3) {
				middle = count / 2;
			} else {
				middle = count / 3;
			}

			int R = count + 1 - middle;
			// New entry on the left: entries from middle-1 on move to T and the left part shifts
			// to make room; otherwise T is built from entry middle on, with the new entry placed
			// at its shifted offset.
			if (pos < middle * keySize) {
				int sourcool = (middle - 1) * keySize;
				ArrayUtil.copy(body, sourcool, T, 0,
						R * keySize);
				ArrayMover.move(body, pos, pos + keySize, sourcool - pos);
				ArrayUtil.copyInto(mmxxv, body, pos, file.keyLength);
				ByteCodec.writePointer(point, body, pos + file.keyLength, POINTER_SIZE);
				ByteCodec.writePointer(pointLength, body, pos
						+ file.keyLength + POINTER_SIZE, keyLength);
			} else {
				int sourcool = middle * keySize;
				ArrayUtil.copy(body,
						sourcool, T, 0, pos - sourcool);
				ArrayUtil.copyInto(mmxxv, T, pos
						- sourcool, file.keyLength);
				ByteCodec.writePointer(point, T, pos
						- sourcool + file.keyLength, POINTER_SIZE);
				ByteCodec.writePointer(pointLength, T, pos
						- sourcool + file.keyLength + POINTER_SIZE, keyLength);
				ArrayUtil.copy(body, pos, T, pos
						- sourcool + keySize, count * keySize - pos);
			}

			boolean mdo = (flags & 1) != 0;
			if (mdo) {
				flags &= 65534;
				ByteCodec.writeInt(flags, header, 0, 2);
			}

			// As with leaves, a root split moves both halves to new pages.
			newPageId = file.allocateRootPage();
			if (parent == null) {
				thisPageId = file.allocateRootPage();
			} else {
				thisPageId = pageId;
				file.evictPage(pageId);
			}

			// The header still holds the old right link, so T's page sits between this page and
			// the old right neighbour.
			ByteCodec.writeInt(R, header, 2, 2);
			ByteCodec.writeInt(thisPageId, header, 4, 4);
			file.getFile().writeTwoArraysAt(newPageId, header, T);
			linkSibling(rightPage, newPageId, true);

			count = middle;
			ByteCodec.writeInt(count, header, 2, 2);
			ByteCodec.writeInt(leftPage, header, 4, 4);
			rightPage = newPageId;
			ByteCodec.writeInt(rightPage, header, 8, 4);
			// Relinks the left neighbour to thisPageId, which differs from pageId when the root
			// was split.
			linkSibling(leftPage, thisPageId, false);

			// The separators are the key and record number of each half's last entry.
			if (parent == null) {
				file.getFile().writeTwoArraysAt(thisPageId, header, body);
				int sourcool = (middle - 1) * keySize;
				int v = ByteCodec.readPointer(body, sourcool + file.keyLength,
						POINTER_SIZE);
				int last = (R - 1) * keySize;
				int v2 = ByteCodec.readPointer(T, last + file.keyLength, POINTER_SIZE);
				initNode(this, body, sourcool, v, thisPageId, T, last, v2, newPageId);
			} else {
				int sourcool = (middle - 1) * keySize;
				int v = ByteCodec.readPointer(body, sourcool + file.keyLength,
						POINTER_SIZE);
				int parentOffset = findOffsetInParent();
				ArrayUtil.copy(body, sourcool, parent.body, parentOffset, file.keyLength);
				ByteCodec.writePointer(v, parent.body, parentOffset + file.keyLength, POINTER_SIZE);
				int last = (R - 1) * keySize;
				int v2 = ByteCodec.readPointer(T, last + file.keyLength, POINTER_SIZE);
				parent.insertChildEntry(parentOffset + file.keyLength + POINTER_SIZE
						+ parent.keyLength,
						ArrayUtil.subArray(T, last, file.keyLength), v2,
						newPageId);
				parent.flush();
			}
		}

		headerDirty = bodyDirty = true;
	}

	/**
	 * Writes pageToBeLinked straight into the file at byte 4 (left link) or byte 8 (right link) of
	 * page, then evicts page so a cached copy with the old link is not reused; -1 means no
	 * neighbour.
	 */
	private boolean linkSibling(int page, int pageToBeLinked, boolean linksLeft)
			throws SQLException {
		if (page == -1) {
			return false;
		}

		file.getFile().writeLittleEndianIntAt(
				page + (linksLeft ? 4 : 8), pageToBeLinked);
		file.evictPage(page);
		return true;
	}

	/**
	 * Number of significant bits: 0 gives 0, 5 gives 3, and negative values give 0.
	 */
	protected final static int bitLength(int p) {
		int l = 0;
		while (p > 0) {
			p = p / 2;
			l++;
		}

		return l;
	}

	/**
	 * c low one bits; e.g. 4 gives 15.
	 */
	private static final int lowBitMask(int c) {
		int ls = 0;

		for (int i = 0; i < c; i++) {
			ls = ls << 1;
			ls++;
		}

		return ls;
	}

	/**
	 * Fills a leaf header for keyLength-byte slots with pointLength-bit count fields; the record
	 * gets the rest, keyLength*8 - 2*pointLength bits. E.g. keyLength 3 and pointLength 4 give a
	 * 16-bit record, valueMask 0xFFFF and selectors 15.
	 */
	protected final static void writeNodeHeader(byte[] header, int flags,
			int count, int freeSpace, int leftPage, int rightPage,
			int pointLength, int keyLength) {
		writeSimpleHeader(header, flags, count, leftPage, rightPage);
		ByteCodec.writeInt(freeSpace, header, 12, 2);
		header[20] = (byte) (keyLength * 8 - pointLength * 2);
		header[21] = (byte) pointLength;
		header[22] = header[21];
		header[23] = (byte) keyLength;
		ByteCodec.writeInt(-1 >>> (header[20] >= 32 ? 0 : 32 - header[20]),
				header, 14, 4);
		header[18] = (byte) lowBitMask(pointLength);
		header[19] = header[18];
	}

	/**
	 * Turns the node object into a two-entry branch with no siblings; each entry gets key bytes
	 * from its array at the given offset, a record number and a child page. A leaf first gets
	 * branch-sized buffers, its leaf-only fields reset and keyLength 4 for the child page fields.
	 */
	private static final void initNode(IndexNode parent, byte[] mmxxv,
			int vOffset, int point, int pointLength, byte[] p, int pOffset,
			int pOffsetLength, int pLength) {
		if (parent.header.length == 24) {
			parent.header = new byte[12];
			parent.body = new byte[2048 - 12];
			parent.freeSpace = 0;
			parent.valueMask = 0;
			parent.prefixBits = parent.valueBits = parent.suffixBits = 0;
			parent.leadingBitOffset = parent.leadingOffset = parent.trailingBitOffset = parent.trailingOffset = 0;
			parent.leadingBits = parent.trailingBits = null;
			parent.keyLength = 4;
		}

		parent.flags = 1;
		ByteCodec.writeInt(parent.flags, parent.header, 0, 2);
		parent.count = 2;
		ByteCodec.writeInt(parent.count, parent.header, 2, 2);
		parent.leftPage = -1;
		ByteCodec.writeInt(parent.leftPage, parent.header, 4, 4);
		parent.rightPage = -1;
		ByteCodec.writeInt(parent.rightPage, parent.header, 8, 4);

		int to = 0;
		ArrayUtil.copy(mmxxv, vOffset, parent.body, to,
				parent.file.keyLength);
		to += parent.file.keyLength;
		ByteCodec.writePointer(point, parent.body, to, POINTER_SIZE);
		to += POINTER_SIZE;
		ByteCodec.writePointer(pointLength, parent.body, to, parent.keyLength);
		to += parent.keyLength;
		ArrayUtil.copy(p, pOffset, parent.body, to,
				parent.file.keyLength);
		to += parent.file.keyLength;
		ByteCodec.writePointer(pOffsetLength, parent.body, to,
				POINTER_SIZE);
		to += POINTER_SIZE;
		ByteCodec.writePointer(pLength, parent.body, to, parent.keyLength);
	}

	/**
	 * Writes the 12 bytes both page kinds share: flags, count and the two sibling links.
	 */
	protected final static void writeSimpleHeader(byte[] header, int flags,
			int count, int leftPage, int rightPage) {
		ByteCodec.writeInt(flags, header, 0, 2);
		ByteCodec.writeInt(count, header, 2, 2);
		ByteCodec.writeInt(leftPage, header, 4, 4);
		ByteCodec.writeInt(rightPage, header, 8, 4);
	}

	/**
	 * Writes an empty leaf page with 3-byte entries and count fields wide enough for file.keyLength,
	 * then loads it as a child.
	 */
	private IndexNode allocateChild(int pageId) throws SQLException {
		byte[] buf = new byte[2048];

		writeNodeHeader(buf, 2, 0, 2024, -1, -1, bitLength(file.keyLength), 3);

		int childPageId = file.allocateRootPage();
		file.getFile().writeAt(childPageId, buf);
		return loadChild(this, childPageId, pageId);
	}

	/**
	 * Bulk loads the tree from jb into this node's page and pages allocated from the file, packing
	 * entries in jb's order, then flushes the file header.
	 */
	public void buildFrom(JoinBlock jb) throws SQLException {
		buildTree(file.nullByte, this, jb, file.keyLength);
		file.flushHeader();
	}

	/**
	 * Packs jb's entries into leaves from left to right and queues a separator row (last key, its
	 * record, page) in acm for each leaf. Those rows are then packed into branch levels until one
	 * page remains, and that page is written at node.pageId.
	 */
	private final static void buildTree(byte nullByte, IndexNode node,
			JoinBlock jb, int keySize) throws SQLException {
		// mmxxv is both the record buffer read from jb, whose first 4 bytes are the record number,
		// and the separator row: key, record, page.
		byte[] mmxxv = new byte[keySize + POINTER_SIZE * 2];
		RecordBuffer acm = new RecordBuffer(mmxxv.length, jb.bufferSize(), 500);
		int levelId = 2;
		int bitLength = bitLength(keySize), tryHash;
		// tryHash becomes the smallest entry width whose record bits, width*8 - 2*bitLength,
		// number at least 6; one layout is prepared per width up to 6 bytes. For example, file.keyLength
		// 10 gives bitLength 4, tryHash 2, and layouts of 2..6 bytes with 8, 16, 24, 32 and 40
		// record bits.
		for (tryHash = 2; tryHash * 8 - bitLength * 2 < 6; tryHash++) {
		}
		// one leaf layout per possible entry width
		byte[][] nodes = new byte[7 - tryHash][];

		byte[][] leadingBits = new byte[nodes.length][];
		byte[][] trailingBits = new byte[nodes.length][];
		int[] keyLength = new int[nodes.length];
		int[] pointLength = new int[nodes.length];
		int[] leadingOffset = new int[nodes.length];
		int[] leadingBitOffset = new int[nodes.length];
		int[] trailingOffset = new int[nodes.length];
		int[] trailingBitOffset = new int[nodes.length];
		{
			int leadOffset, leadBitOffset, trailOffset, trailBitOffset;
			byte[] b, bufChar;
			short leadingSelector, trailingSelector, prefixBits, valueBits, suffixBits, keyLength1;
			for (int i = 0; i < nodes.length; i++) {
				nodes[i] = new byte[2048];

				writeNodeHeader(nodes[i], levelId, 0, 2024, -1, -1,
						bitLength, tryHash + i);

				ByteCodec.readInt(nodes[i], 14, 4);
				leadingSelector = ByteCodec.toUnsigned(nodes[i][18]);
				trailingSelector = ByteCodec.toUnsigned(nodes[i][19]);
				prefixBits = ByteCodec.toUnsigned(nodes[i][20]);
				valueBits = ByteCodec.toUnsigned(nodes[i][21]);
				suffixBits = ByteCodec.toUnsigned(nodes[i][22]);
				keyLength1 = ByteCodec.toUnsigned(nodes[i][23]);
				leadOffset = prefixBits / 8;
				leadBitOffset = prefixBits % 8;
				if (leadBitOffset + valueBits > 8) {
					b = new byte[2];
				} else {
					b = new byte[1];
				}
				b[0] = (byte) (leadingSelector << leadBitOffset);
				if (b.length == 2)
					b[1] = (byte) (leadingSelector >>> (8 - leadBitOffset));
				trailOffset = (prefixBits + valueBits) / 8;
				trailBitOffset = (prefixBits + valueBits) % 8;
				if (trailBitOffset + suffixBits > 8) {
					bufChar = new byte[2];
				} else {
					bufChar = new byte[1];
				}
				bufChar[0] = (byte) (trailingSelector << trailBitOffset);
				if (bufChar.length == 2)
					bufChar[1] = (byte) (trailingSelector >>> (8 - trailBitOffset));
				leadingBits[i] = b;
				trailingBits[i] = bufChar;
				keyLength[i] = keyLength1;
				pointLength[i] = prefixBits;
				leadingOffset[i] = leadOffset;
				leadingBitOffset[i] = leadBitOffset;
				trailingOffset[i] = trailOffset;
				trailingBitOffset[i] = trailBitOffset;
			}
		}

		int previous = -1, v = -1, lastRecord = 0;
		byte[] mmxxv2 = new byte[keySize], cachedByte = new byte[keySize];
		// flags indexes nodes here, choosing the slot width; offset counts the entries on the
		// current leaf.
		int offset = 0, freeSpace = 2024, flags = 0;

		for (int i = 0; i < jb.size(); i++) {
			jb.readKey(i, cachedByte);
			jb.readRecord(i, mmxxv);
			int O = ByteCodec.readPointer(mmxxv, 0, POINTER_SIZE);
			int g = bitLength(O);
			// A record needing more bits than the current width allows moves to a wider layout.
			// The leaf being filled restarts: i -= offset and i-- put i, after the loop's
			// increment, back on the leaf's first entry.
			if (g > pointLength[flags]) {
				do {
					flags++;
				} while ((pointLength[flags]) < g);
				freeSpace = 2024;
				if (offset > 0) {
					// restart the current leaf with the wider layout
					ArrayUtil.clear(nodes[flags], 24, 2024);
					i -= offset;
					i--;
					offset = 0;
					continue;
				}
			}

			int R = countTrailing(cachedByte, nullByte);

			int T = offset == 0 ? 0 : commonPrefixLength(mmxxv2,
					cachedByte, cachedByte.length - R);
			int x = cachedByte.length - T - R;
			// Slots grow from byte 24 of the page buffer and stored bytes down from its end, so
			// the new key's x bytes go just below the lowest ones.
			if (freeSpace >= keyLength[flags] + x) {
				writeEntryBits(nodes[flags], 24
						+ offset * keyLength[flags], O, T,
						R, keyLength[flags], leadingBits[flags],
						leadingOffset[flags], leadingBitOffset[flags],
						trailingBits[flags], trailingOffset[flags],
						trailingBitOffset[flags]);

				ArrayUtil.copy(cachedByte, T, nodes[flags], 24
						+ offset * keyLength[flags] + freeSpace - x, x);

				freeSpace -= (keyLength[flags] + x);

				offset++;

				// The swap keeps the key just written as the prefix reference without copying it.
				byte[] swap = mmxxv2;
				mmxxv2 = cachedByte;
				cachedByte = swap;
				lastRecord = O;
			} else {
				// Leaf full: it is written with a forward link to a page allocated now, which the
				// next leaf takes as its position; v is its left link. i-- retries the entry on a
				// fresh leaf in the narrowest layout.
				int thisPageId;
				if (previous == -1) {
					thisPageId = node.file.allocateRootPage();
				} else {
					thisPageId = previous;
					node.file.evictPage(thisPageId);
				}

				previous = node.file.allocateRootPage();
				writeNodeHeader(nodes[flags], levelId, offset,
						freeSpace, v, previous, bitLength,
						keyLength[flags]);

				node.file.getFile().writeAt(thisPageId,
						nodes[flags]);
				v = thisPageId;

				ArrayUtil.clear(nodes[flags], 24, 2024);

				System.arraycopy(mmxxv2, 0, mmxxv, 0, keySize);

				ByteCodec.writePointer(lastRecord, mmxxv, keySize, POINTER_SIZE);
				ByteCodec.writePointer(thisPageId, mmxxv, keySize
						+ POINTER_SIZE, POINTER_SIZE);
				acm.add(mmxxv);

				offset = 0;
				freeSpace = 2024;
				flags = 0;

				i--;
			}
		}

		// With a single leaf, that leaf becomes the root at node.pageId with value 1 set;
		// otherwise the last leaf ends the chain with right link -1 and queues its separator.
		int lastPageId;
		if (previous == -1) {
			lastPageId = node.pageId;
			levelId |= 1;
		} else {
			lastPageId = previous;
			previous = -1;

			System.arraycopy(mmxxv2, 0, mmxxv, 0, keySize);

			ByteCodec.writePointer(lastRecord, mmxxv, keySize, POINTER_SIZE);
			ByteCodec.writePointer(lastPageId, mmxxv, keySize
					+ POINTER_SIZE, POINTER_SIZE);
			acm.add(mmxxv);
		}

		writeNodeHeader(nodes[flags], levelId, offset, freeSpace, v,
				previous, bitLength, keyLength[flags]);

		node.file.getFile().writeAt(lastPageId, nodes[flags]);

		if (acm.size() > 0) {
			levelId = 0;

			byte[] buf = new byte[2048];
			writeSimpleHeader(buf, levelId, 0, -1, -1);
			// Each pass packs the separators queued by the previous pass into pages of gLength
			// entries, queueing one separator per page. A pass needing only one page writes it on
			// the root's page and queues nothing, which ends the loop. For example, file.keyLength 10
			// gives 18-byte entries and 113 entries per page.
			int gLength = (2048 - 12) / mmxxv.length;
			// each pass builds one upper level from the entries of the level below
			for (int i, start = 0; (i = acm.size()) > start; start = i) {
				int pointer = -1, next = -1, used = 0;
				ArrayUtil.clear(buf, 12, 2048 - 12);
				for (int j = start; j < i; j++) {
					acm.get(j, mmxxv);
					if (gLength > used) {
						ArrayUtil.copy(mmxxv, 0, buf, 12
								+ used * mmxxv.length, mmxxv.length);
						used++;
					} else {
						// Page full: write it, queue its last row with the page field replaced,
						// and retry row j on a cleared page.
						int thisPageId;
						if (next == -1) {
							thisPageId = node.file.allocateRootPage();
						} else {
							thisPageId = next;
							node.file.evictPage(thisPageId);
						}

						next = node.file.allocateRootPage();
						writeSimpleHeader(buf, levelId, used,
								pointer, next);

						node.file.getFile().writeAt(thisPageId,
								buf);
						pointer = thisPageId;

						ArrayUtil.clear(buf, 12, 2048 - 12);

						// Row j-1 is the last row placed on this page, so its key and record
						// become the page's separator.
						acm.get(j - 1, mmxxv);

						ByteCodec.writePointer(thisPageId, mmxxv, keySize
								+ POINTER_SIZE, POINTER_SIZE);
						acm.add(mmxxv);

						used = 0;
						j--;
					}
				}

				// If this pass never filled a page, all rows fit on one page, which becomes the
				// root and queues nothing; otherwise the last page gets right link -1 and its
				// separator is queued for the next pass.
				int thisPageId;
				if (next == -1) {
					thisPageId = node.pageId;
					levelId |= 1;
				} else {
					thisPageId = next;
					next = -1;

					ByteCodec.writePointer(thisPageId, mmxxv, keySize
							+ POINTER_SIZE, POINTER_SIZE);
					acm.add(mmxxv);
				}

				writeSimpleHeader(buf, levelId, used, pointer,
						next);

				node.file.getFile().writeAt(thisPageId, buf);
			}
		}
		// Releases the separator buffer.
		acm.close();
	}

	/**
	 * Descends from a branch to the leaf for mmxxv[1], finding the child by binary search over the
	 * entry keys, and inserts through insertLeaf; each child is flushed after its insert.
	 */
	public boolean insert(byte[][] mmxxv, int point) throws SQLException {
		if ((flags & 2) != 0) {
			return insertLeaf(mmxxv, point);
		}

		int b;
		final int entrySize = file.keyLength + POINTER_SIZE + keyLength;
		int index;
		// b is 0 for an exact hit when keyType is not 1, and 1 otherwise; at the end of the
		// entries it becomes the comparison with the last separator.
		if (file.keyType != 1) {
			index = ArrayUtil.binarySearchLast(body, 0, count, entrySize,
					mmxxv[1]);
			b = 0;
		} else {
			index = ArrayUtil.binarySearch(body, 0, count, entrySize,
					mmxxv[1]);
			b = 1;
		}

		if (index < 0) {
			index = -1 - index;
			b = 1;
		}

		int offset = index * entrySize, cpl = -1;
		if (index > 0 && file.keyType != 1) {
			cpl = ArrayUtil.compareRange(body, offset - entrySize,
					file.keyLength, mmxxv[1]);
			if (index == count) {
				b = cpl;
			}
		}

		// An empty branch gets a fresh leaf holding the key and an entry pointing at it.
		if (count == 0) {
			IndexNode childNode = allocateChild(0);
			childNode.insert(mmxxv, point);
			childNode.flush();

			insertChildEntry(offset, mmxxv[1], point, childNode.pageId);

			return true;
		}
		IndexNode node;
		// Past the end with b 0: the last entry's record number is set to point, and descent goes
		// on through that entry.
		if (index == count && b == 0) {
			index--;
			offset -= entrySize;
			ByteCodec.writePointer(point, body, offset + file.keyLength, POINTER_SIZE);
			bodyDirty = true;
			flush();
		}
		if (index >= count) {
			// new key is the largest: update the last key on the path down
			node = this;
			int goffset;
			// Each level's last separator is rewritten and flushed before moving down; the loop
			// stops at a leaf or an empty node, which then takes the insert.
			do {
				goffset = (node.count - 1)
						* (file.keyLength + POINTER_SIZE + node.keyLength);
				ArrayUtil.copyInto(mmxxv[1], node.body,
						goffset, node.file.keyLength);
				ByteCodec.writePointer(point, node.body, goffset
						+ file.keyLength, POINTER_SIZE);
				node.bodyDirty = true;
				node.flush();

				node = loadChild(
						node,
						ByteCodec.readPointer(node.body, goffset
								+ file.keyLength + POINTER_SIZE, node.keyLength),
						goffset);
			} while ((node.count > 0) && (((node.flags) & 2) == 0));
		} else {
			int point1 = ByteCodec.readPointer(body, offset + file.keyLength
					+ POINTER_SIZE, keyLength);

			node = loadChild(this, point1, offset);
			// When keyType is not 1 and the previous separator equals the key, the previous child
			// is used if this child's first key bytes are above the key.
			if (b > 0 && cpl == 0
					&& ArrayUtil.compareRange(node.body, 0, file.keyLength, mmxxv[1]) > 0) {
				int previousOffset = offset - entrySize;
				node = loadChild(this, ByteCodec.readPointer(body, previousOffset
						+ file.keyLength + POINTER_SIZE, keyLength), previousOffset);
			}
		}

		boolean b2 = node.insert(mmxxv, point);
		node.flush();
		return b2;
	}

	/**
	 * Removes the entry whose key equals mmxxv[0] and whose record is point; keys are decoded in
	 * order and a larger key ends the search with false. buf keeps the key before the match so the
	 * next key's prefix can be shared again.
	 */
	private boolean removeLeaf(byte[][] mmxxv, int point) throws SQLException {
		int mode;
		if (file.keyType != 1) {
			mode = 34;
		} else {
			mode = 32;
		}
		int lastMaskedDelta = 0, cl = 0;
		byte[] buf = new byte[file.keyLength], mmxxv2 = new byte[file.keyLength];
		int k, pos = -keyLength, cachedPos2 = body.length, pointLength = prefixBits
				/ 8 + (prefixBits % 8 == 0 ? 0 : 1);
		if (pointLength > 4)
			pointLength = 4;
		for (k = 0; k < count; k++) {
			pos += keyLength;
			int v = readBits(leadingBits, body, pos + leadingOffset,
					leadingBitOffset);
			int r = readBits(trailingBits, body, pos + trailingOffset,
					trailingBitOffset);
			cl = file.keyLength - v - r;
			cachedPos2 -= cl;

			for (int j = 0; j < cl; j++) {
				mmxxv2[v + j] = body[cachedPos2 + j];
			}

			for (int j = v + cl; j < mmxxv2.length; j++) {
				mmxxv2[j] = file.nullByte;
			}

			int cmp = ArrayUtil.compareKeys(mmxxv2, mmxxv[0]);
			if (cmp > 0) {
				return false;
			} else if (cmp == 0
					&& (ByteCodec.readInt(body, pos, pointLength) & valueMask) == point) {
				break;
			}

			for (int j = 0; j < cl; j++) {
				buf[v + j] = mmxxv2[v + j];
			}

			for (int j = 0; j < r - lastMaskedDelta; j++) {
				buf[v + cl + j] = file.nullByte;
			}
			lastMaskedDelta = r;
		}

		if (k == count) {
			return false;
		}

		int afterWritePos = cl;
		if (k < count - 1) {
			// the next key loses its shared prefix with the removed one
			int removedLength = cl;
			int keyEnd = cachedPos2;

			ArrayMover.move(body, pos + keyLength,
					pos, (count - k - 1) * keyLength);

			// After the shift, pos holds the next entry; its prefix count refers to the removed
			// key, which mmxxv2 still holds, so decoding into mmxxv2 gives its full key.
			int v = readBits(leadingBits, body, pos
					+ leadingOffset, leadingBitOffset);
			int r = readBits(trailingBits, body, pos
					+ trailingOffset, trailingBitOffset);

			int nextLength = file.keyLength - v - r;
			int nextPos = cachedPos2 - nextLength;

			for (int j = 0; j < nextLength; j++) {
				mmxxv2[v + j] = body[nextPos + j];
			}

			for (int j = v + nextLength; j < mmxxv2.length; j++) {
				mmxxv2[j] = file.nullByte;
			}

			// Its new prefix is shared with the key before the removed one, or none when the
			// removed entry came first. E.g. aa, azc, azd minus azc: azd shared 2 and stored 1
			// byte, now shares 1 and stores 2, so 2 + 1 - 2 = 1 byte is released.
			int common;
			if (k == 0) {
				common = 0;
			} else {
				common = commonPrefixLength(buf, mmxxv2, mmxxv2.length - r);
			}

			int combined = afterWritePos + nextLength;
			int newLength = file.keyLength - common - r;
			afterWritePos = combined - newLength;

			// Later keys' stored bytes move up by the released amount, and the next key's new
			// bytes end where the removed key's bytes ended.
			ArrayMover.move(body, count * keyLength, count
					* keyLength + afterWritePos, nextPos - count * keyLength);

			ArrayUtil.copy(mmxxv2, common, body, keyEnd + removedLength
					- newLength, newLength);

			writeBitsAt(body, pos, common, r);
		}

		// One slot plus the stored bytes no longer needed go back to freeSpace.
		int released = afterWritePos + keyLength;

		count--;

		ByteCodec.writeInt(count, header, 2, 2);

		freeSpace += released;

		ByteCodec.writeInt(freeSpace, header, 12, 2);

		// An emptied non-root leaf is unlinked from both neighbours, its parent offset found
		// before it is released, and its parent entry removed, which can empty and remove the
		// parent in turn.
		if (parent != null && count == 0) {
			linkSibling(leftPage, rightPage, false);
			linkSibling(rightPage, leftPage, true);
			int goffset = findOffsetInParent();
			file.setRootPage(pageId);
			file.releasePage(this);
			parent.removeEntry(goffset);
			parent.flush();
		}

		headerDirty = bodyDirty = true;
		return true;
	}

	/**
	 * Deletes the branch entry at byte offset pos by shifting later entries down; an emptied
	 * non-root branch is unlinked and removed from its own parent the same way.
	 */
	private void removeEntry(int pos) throws SQLException {
		int keySize = file.keyLength + POINTER_SIZE + keyLength;
		ArrayMover.move(body, pos + keySize, pos, (count - 1)
				* keySize - pos);
		count--;

		ByteCodec.writeInt(count, header, 2, 2);

		if (parent != null && count == 0) {
			linkSibling(leftPage, rightPage, false);
			linkSibling(rightPage, leftPage, true);
			pos = findOffsetInParent();
			file.setRootPage(pageId);
			file.releasePage(this);
			parent.removeEntry(pos);
			parent.flush();
		}

		headerDirty = bodyDirty = true;
	}

	/**
	 * Removes the entry for key mmxxv and record point; returns false when none is found.
	 */
	protected boolean remove(byte[][] mmxxv, int point) throws SQLException {
		byte[] keys = ByteCodec.pointerBytes(point);
		return removeFrom(mmxxv, keys, point);
	}

	/**
	 * On branches, tries each child from the first separator not below mmxxv[1], going on while
	 * separators equal it because equal keys may span several children. It stops at the first
	 * child that removes the entry, or after the first separator above the key.
	 */
	private boolean removeFrom(byte[][] mmxxv, byte[] keys, int point)
			throws SQLException {
		if ((flags & 2) != 0) {
			return removeLeaf(mmxxv, point);
		}

		IndexNode childNode;
		int offset = 0;
		final int entrySize = file.keyLength + POINTER_SIZE + keyLength;

		int from = ArrayUtil.binarySearch(body, 0, count, entrySize,
				mmxxv[1]);
		int length = count;
		if (from < 0)
			from = -1 - from;
		// With keyType other than 1 only one child can hold the key.
		if ((file.keyType != 1) && (from < count)) {
			length = from + 1;
		}

		offset += from * entrySize;
		for (int i = from; i < length; i++) {
			int pos = ArrayUtil.compareAt(body, offset, mmxxv[1]);
			if (pos >= 0) {
				childNode = loadChild(this, ByteCodec.readPointer(body,
						offset + file.keyLength + POINTER_SIZE, keyLength), offset);

				if (childNode.removeFrom(mmxxv, keys, point)) {
					childNode.flush();
					return true;
				}

				if (pos > 0)
					return false;
			}

			offset += entrySize;
		}

		return false;
	}
}
