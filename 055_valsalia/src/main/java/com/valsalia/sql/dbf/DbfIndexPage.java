/*
 * Implements one 512-byte page of an index over record numbers, kept as a tree. Interior pages
 * hold 8-byte entries, each pairing an upper record-number bound with a child page offset. Pages
 * with flag value 2 are bitmap leaves, with one bit per record starting at baseRecord. Lookup,
 * collection and insertion start at a page and descend through the first entry whose bound is at
 * least the record number, loading children through the owner's node cache. A full interior page,
 * or a bitmap leaf that cannot cover a record, splits, and the parent gains an entry; a splitting
 * root keeps its offset and is rewritten as a two-entry interior page.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntArrays;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class DbfIndexPage extends BaseIndexNode {

	/**
	 * Value 2 marks a bitmap leaf and value 1 is set by initRootNode on a root; both are kept in
	 * header bytes 0-1.
	 */
	private int flags = 0;
	/**
	 * prevPage and nextPage are offsets of the neighbouring pages, -1 when there is none, kept in
	 * header bytes 4-7 and 8-11.
	 */
	private int prevPage = 0;
	private int nextPage = 0;
	/**
	 * First record number covered by a bitmap leaf, from header bytes 12-15; writeNodeHeader
	 * always makes it a multiple of PAGE_SPAN.
	 */
	private int baseRecord = 0;

	protected static final int NODE_TYPE_INDEX = 0;
	protected static final int NODE_TYPE_LEAF = 1;
	protected static final int NODE_TYPE_ROOT = 2;

	// number of records covered by one bitmap leaf page
	private static final int PAGE_SPAN = 3968;

	/**
	 * An interior data area is 512 - 12 = 500 bytes, room for 62 whole 8-byte entries. PAGE_SPAN
	 * is likewise the 496-byte bitmap area times 8 bits.
	 */
	private static final int MAX_ENTRIES = 62;

	/**
	 * Byte offset of this page's entry inside the parent's data. findChildSlot checks this value
	 * first and replaces it when it is stale.
	 */
	private int childOffset;

	/**
	 * Reads the page that the owner's state places at the inherited offset.
	 */
	protected DbfIndexPage( DBFExtendedTable ownerFile) throws SQLException {
		super(ownerFile);
		load();
	}

	/**
	 * Reuses a cached page when it belongs to this parent. A cached page whose parent is a
	 * different object at the same offset is re-parented; one whose parent has another offset is
	 * discarded and the page is reread. Freshly read pages are added to the cache.
	 */
	private static DbfIndexPage loadChild( DbfIndexPage parent, int offset, int childOffset) throws SQLException {
		BaseIndexNode node = parent.file.getCachedNode(offset);
		if (node != null && node.parent != parent) {
			if (node.parent.offset == parent.offset) {
				node.parent = parent;
			} else {
				node = null;
			}
		}
		if (node == null) {
			node = new DbfIndexPage(parent, offset, childOffset);
			parent.file.addCachedNode(node);
		}
		return (DbfIndexPage) node;
	}

	private DbfIndexPage(DbfIndexPage parent, int offset, int childOffset) throws SQLException {
		super(parent, offset);
		this.childOffset = childOffset;
		load();
	}

	/**
	 * The 2-byte flags are read first because they decide whether the header is 16 or 12 bytes;
	 * header and data are then read together.
	 */
	protected void load() throws SQLException {
		byte[] buf = new byte[2];
		file.getFile().readAt(offset, buf);
		flags = BinaryCodec.readIntLE(buf, 0, 2);
		boolean extended = (flags & 2) != 0;
		if (extended) {
			header = new byte[16];
			data = new byte[512 - 16];
		} else {
			header = new byte[12];
			data = new byte[512 - 12];
		}
		file.getFile().readPairAt(offset, header, data);
		count = BinaryCodec.readIntLE(header, 2, 2);
		prevPage = BinaryCodec.readIntLE(header, 4, 4);
		nextPage = BinaryCodec.readIntLE(header, 8, 4);
		if (extended) {
			baseRecord = ByteUtils.readIntAt(header, 12, 4);
		}

	}

	/**
	 * Adds to the sink the record numbers that match the key. A bitmap leaf tests its bits, and an
	 * interior page recurses into every child in entry order.
	 */
	protected void collect(IntSink set, BinaryExpr expr, byte[][] key, int direction) throws SQLException {
		int i;
		if ((flags & 2) != 0) {// bitmap leaf node
			// When baseRecord is 0, the scan starts at bit 1, so record 0 is never reported.
			i = baseRecord == 0 ? 1 : 0;
			switch (expr.operator) {
				case 25 :
				case 32 :
					byte keyByte = key[0][0];
					for (; i < count; i++) {
						if (IntArrays.getBit(data[i / 8], i % 8) == keyByte) {
							set.add(baseRecord + i);
						}
					}
					break;
				default :
					byte[] subKey = new byte[1];
					for (; i < count; i++) {
						subKey[0] = IntArrays.getBit(data[i / 8], i % 8);
						// search gets a one-byte key built from the bit and counts as a match when
						// bit 0 of its result is set.
						if ((search(
							file, subKey, 0, file.keyLength, key, 0, expr)
							& 1)
							!= 0) {
							set.add(baseRecord + i);
						}
					}
					break;
			}
		} else {
			int offset;
			for (i = offset = 0; i < count; i++) {
				DbfIndexPage child =
					loadChild(
						this,
						ByteUtils.readIntAt(data, offset + 4, pointerSize),
						offset);
				child.collect(set, expr, key, direction);
				offset += 8;
			}
		}
	}

	/**
	 * Appends every record number up to count for each leaf reached, in tree order, whatever the
	 * bit values are.
	 */
	protected void writeTo( IntList list) throws SQLException {
		int i;
		if ((flags & 2) != 0) {
			for (i = baseRecord == 0 ? 1 : 0; i < count; i++) {
				list.add(baseRecord + i);
			}
		} else {
			int offset = 0;
			for (i = 0; i < count; i++) {
				DbfIndexPage child =
					loadChild(
						this,
						ByteUtils.readIntAt(data, offset + 4, pointerSize),
						offset);
				child.writeTo(list);
				offset += 8;
			}
		}
	}

	/**
	 * Sets the record's bit when key[0][0] is 1 and clears it otherwise, then flushes. It returns
	 * false when the record is outside the leaf's count or below every bound.
	 */
	protected boolean find(byte[][] key, int recno) throws SQLException {
		int i, offset;
		if ((flags & 2) != 0) {
			i = recno - baseRecord;
			if (i >= 0 && i < count) {
				if (key[0][0] == 1) {
					// Set a bit
					data[i / 8] = IntArrays.setBit(data[i / 8], i % 8);
				} else {
					data[i / 8] = IntArrays.clearBit(data[i / 8], i % 8);
				}
				dataDirty = true;
				flush();
				return true;
			}
		} else {
			for (i = offset = 0; i < count; i++) {
				// Descends into the first entry whose bound is at least recno, e.g. bounds 3967
				// and 7935 send recno 5000 to the second child.
				if (ByteUtils.readIntAt(data, offset, pointerSize) >= recno) {
					DbfIndexPage child =
						loadChild(
							this,
							ByteUtils.readIntAt(
								data,
								offset + 4,
								pointerSize),
							offset);
					return child.find(key, recno);
				}
				offset += 8;
			}
		}
		return false;
	}

	/**
	 * Fills the common 12-byte header: type or flags, count, prev and next links, all
	 * little-endian.
	 */
	protected static final void writeNodeFields(
		byte[] header,
		int nodeType,
		int curKeyCount,
		int prevNodeId,
		int nextNodeId) {
		BinaryCodec.writeIntLE(nodeType, header, 0, 2);
		BinaryCodec.writeIntLE((curKeyCount), header, 2, 2);
		BinaryCodec.writeIntLE(prevNodeId, header, 4, 4);
		BinaryCodec.writeIntLE(nextNodeId, header, 8, 4);
	}

	/**
	 * For recno 5000: baseRecno is 3968 and offset 1032, the count is set to 1033, and bit 0 of
	 * byte 16+129 is set when a value is given. The array must be a whole page, because the bitmap
	 * starts at byte 16.
	 */
	protected static void writeNodeHeader(byte[] header,
			int nodeType, byte[] maxCompiledIndexValue, int recno, int prevNodeId,
			int nextNodeId) throws SQLException {
		int baseRecno = recno / PAGE_SPAN * PAGE_SPAN;
		ByteUtils.writeIntAt(baseRecno, header, 12, 4);
		int offset = recno - baseRecno;
		writeNodeFields(header, nodeType, offset + 1, prevNodeId, nextNodeId);
		if (maxCompiledIndexValue != null) {
			header[16 + offset / 8] = IntArrays.setBit(header[16 + offset / 8], offset % 8);
		}
	}

	/**
	 * Builds a bitmap leaf holding one record and writes it to a page from allocatePage.
	 */
	private int writeNewPage(
		int nodeType,
		byte[] maxCompiledIndexValue,
		int recno,
		int prevNodeId,
		int nextNodeId)
		throws SQLException {
		byte[] newData = new byte[512];
		writeNodeHeader(
			newData,
			nodeType,
			maxCompiledIndexValue,
			recno,
			prevNodeId,
			nextNodeId);
		int offset = file.allocatePage();
		file.getFile().writeAt(offset, newData);
		return offset;
	}

	/**
	 * Bitmap leaves handle the insert themselves. Interior pages route to the child whose bound
	 * covers recno, or create a new leaf when no bound does.
	 */
	protected boolean insert(byte[][] key, int recno) throws SQLException {
		if ((flags & 2) != 0) {
			return insertOverflow(key, recno);
		}
		int offset;
		int i;
		int childNodeId = 0;
		for (i = offset = 0; i < count; i++) {
			if (ByteUtils.readIntAt(data, offset, pointerSize) >= recno) {
				childNodeId = ByteUtils.readIntAt(data, offset + 4, pointerSize);
				break;//has child node
			}
			offset += 8;
		}
		// childNodeId stays 0 when every bound is below recno; offset is then count*8, so the new
		// leaf's entry is appended with a bound that ends its PAGE_SPAN block, e.g. 7935 for recno
		// 5000.
		if (childNodeId == 0) {
			// no leaf node to hold the key,create one.
			childNodeId = writeNewPage(2, key[1], recno, -1, -1);
			insertEntry(offset, recno / PAGE_SPAN * PAGE_SPAN + PAGE_SPAN - 1, childNodeId);
			return true;
		}
		return loadChild(
			this,
			childNodeId,
			offset).insert(key, recno);
	}

	/**
	 * Patches the prev link (offset+4) or the next link (offset+8) of another page directly on
	 * disk and evicts that page's cached copy.
	 */
	private boolean updatePageLink( int offset, int nodeId, boolean isPrev)  throws SQLException {
		if (offset == -1)// -1 means no linked page
			return false;
		file.getFile().writeAt(
			offset + (isPrev ? 4 : 8),
			BinaryCodec.intToBytes(nodeId));
		file.evictNodeAt(offset);
		return true;
	}

	/**
	 * Adds an entry at a byte offset, shifting later entries right, or splits the page when 62
	 * entries are already present.
	 */
	private void insertEntry( int offset,
		int recno, int nodeId) throws SQLException {
		int EntrySize = 8;
		if (MAX_ENTRIES > count) {
			BinaryCodec.moveBytes(
				data,
				offset,
				offset + EntrySize,
				count * EntrySize - offset);
			ByteUtils.writeIntAt(recno, data, offset, pointerSize);
			ByteUtils.writeIntAt(nodeId, data, offset + 4, pointerSize);
			count++;
			BinaryCodec.writeIntLE(
				count,
				header,
				2,
				2);
		} else {
			//////////split node/////////
			byte[] sub = new byte[data.length];
			// The split point keeps both halves non-empty. Slot 0 gives 1 and slot count gives
			// count-1; otherwise roughly a third, half or two thirds of count is used. For count
			// 62 and slot 50, 50 > 41, so split is 41 and the right half gets 63 - 41 = 22
			// entries.
			int split = offset / EntrySize;
			if (split == 0) {//insert after 0
				split++;
			} else if (split == count) {//insert before 'count'
				split--;
			} else if (split > 2 * count / 3) {
				split = 2 * count / 3;
			} else if (split > count / 3) {
				split = count / 2;
			} else {
				split = count / 3;
			}
			int subCount = count + 1 - split;
			// The new entry falls in the left half. The right half takes entries split-1 onward,
			// and the left half shifts its remaining entries to make room.
			if (offset < split * EntrySize) {
				int splitStart = (split - 1) * EntrySize;
				ArrayUtil.copyBytes(
					data,
					splitStart,
					sub,
					0,
					subCount * EntrySize);
				BinaryCodec.moveBytes(
					data,
					offset,
					offset + EntrySize,
					splitStart - offset);
				ByteUtils.writeIntAt(recno, data, offset, pointerSize);
				ByteUtils.writeIntAt(
					nodeId,
					data,
					offset + 4,
					pointerSize);
			} else {
				// The new entry falls in the right half, which is built from entries split up to
				// the slot, then the new entry, then the rest.
				int splitStart = split * EntrySize;
				ArrayUtil.copyBytes(data, splitStart, sub, 0, offset - splitStart);
				ByteUtils.writeIntAt(recno, sub, offset - splitStart, pointerSize);
				ByteUtils.writeIntAt(nodeId, sub, offset - splitStart + 4, pointerSize);
				ArrayUtil.copyBytes(
					data,
					offset,
					sub,
					offset - splitStart + EntrySize,
					count * EntrySize - offset);
			}
			// clear flag bit 0
			if (((flags & 1) != 0)) {
				// Halves written from this header must not carry the root bit; a root is marked
				// again by initRootNode.
				flags &= 0xfffe;
				BinaryCodec.writeIntLE(flags, header, 0, 2);
			}

			// A root keeps its offset for the new root, so its left half moves to a newly
			// allocated page. Otherwise the left half stays in place and its cached copy is
			// evicted.
			int rightSiblingNodeId = file.allocatePage();
			int leftSiblingNodeId;
			if (parent == null) {
				leftSiblingNodeId = file.allocatePage();
			} else {
				leftSiblingNodeId = this.offset;
				file.evictNodeAt(this.offset);
			}
			BinaryCodec.writeIntLE(
				subCount,
				header,
				2,
				2);
			BinaryCodec.writeIntLE(
				leftSiblingNodeId,
				header,
				4,
				4);
			// The right half is written with subCount, a prev link to the left half, and the old
			// next link still in the header.
			file.getFile().writePairAt(
				rightSiblingNodeId,
				header,
				sub);
			updatePageLink(
				nextPage,
				rightSiblingNodeId,
				true);
			/////update header
			count = split;
			BinaryCodec.writeIntLE(
				count,
				header,
				2,
				2);
			BinaryCodec.writeIntLE(
				prevPage,
				header,
				4,
				4);
			nextPage = rightSiblingNodeId;
			BinaryCodec.writeIntLE(
				nextPage,
				header,
				8,
				4);

			// Points the previous page's next link at the left half, which has moved when a root
			// splits.
			updatePageLink(
				prevPage,
				leftSiblingNodeId,
				false);
			// The left half goes to its new page, and this object at the root offset becomes a
			// two-entry root whose bounds are the last bounds of each half.
			if (parent == null) {
				file.getFile().writePairAt(
					leftSiblingNodeId,
					header,
					data);
				//init new root node
				initRootNode(
					this,
					ByteUtils.readIntAt(
						data,
						(split - 1) * EntrySize,
						pointerSize),
					leftSiblingNodeId,
					ByteUtils.readIntAt(
						sub,
						(subCount - 1) * EntrySize,
						pointerSize),
					rightSiblingNodeId);
			} else {
				////////update index in parent node
				int nodeMaxKey = ByteUtils.readIntAt(
					data,
					(split - 1) * EntrySize,
					pointerSize);
				// The parent's entry for this page gets the left half's new last bound. The right
				// half is inserted right after it, which may split the parent in turn.
				int childSlot = findChildSlot();
				ByteUtils.writeIntAt(
					nodeMaxKey,
					parent.data,
					childSlot,
					pointerSize);
				int nodeMaxId = ByteUtils.readIntAt(
					sub,
					(subCount - 1) * EntrySize,
					pointerSize);
				// now add new index in parent node.
				((DbfIndexPage) parent).insertEntry(
					childSlot + EntrySize,
					nodeMaxId,
					rightSiblingNodeId);
			}
		}
		// Header and data both changed, so both are marked for flush.
		headerDirty = true;
		dataDirty = true;
		flush();
	}

	/**
	 * Returns the byte offset of this page's entry in the parent. It throws when there is no
	 * parent or when no entry points to this page.
	 */
	private final int findChildSlot() throws SQLException {
		if (parent == null) {
			throw SQLState.SQLException("Please reindex index expression "+file.expression+": Failed to find his parent node for a child index node at:"+offset,143360 );
		}
		if (this.offset
			== ByteUtils.readIntAt(
				parent.data,
				childOffset + 4,
				pointerSize)) {
			return childOffset;
		}
		byte[] tmp = ByteUtils.toBytes(offset);
		// The scan overwrites childOffset as it goes, so the hint is refreshed for later calls.
		for (int i = childOffset = 0; i < parent.count; i++) {
			if (ArrayUtil.compareRange(parent.data, childOffset + 4, pointerSize, tmp)
				== 0) {
				return childOffset;
			}
			childOffset += 8;
		}
		throw SQLState.SQLException("Please reindex index expression "+file.expression+": Failed to find a child node at:"+offset+" in his parent node.",143360);
	}

	/**
	 * Turns the page at the root offset into an interior page with two entries and no neighbours.
	 */
	private static final void initRootNode( DbfIndexPage parent, int key1, int id1, int key2, int id2) {
		// A bitmap leaf being promoted gets the interior layout: a 12-byte header, a 500-byte data
		// area and 4-byte pointers.
		if (parent.header.length == 16) {
			parent.header = new byte[12];
			parent.data = new byte[512 - 12];
			parent.pointerSize = 4;
		}
		parent.flags = 1;
		BinaryCodec.writeIntLE( parent.flags, parent.header, 0, 2);
		parent.count = 2;
		BinaryCodec.writeIntLE( parent.count, parent.header, 2, 2);
		parent.prevPage = -1;
		BinaryCodec.writeIntLE( parent.prevPage, parent.header, 4, 4);
		parent.nextPage = -1;
		BinaryCodec.writeIntLE( parent.nextPage, parent.header, 8, 4);
		int offset = 0;
		ByteUtils.writeIntAt(key1, parent.data, offset, 4);
		offset += 4;
		ByteUtils.writeIntAt(id1, parent.data, offset, parent.pointerSize);
		offset += parent.pointerSize;
		ByteUtils.writeIntAt(key2, parent.data, offset, 4);
		offset += 4;
		ByteUtils.writeIntAt(id2, parent.data, offset, parent.pointerSize);

	}

	private boolean insertOverflow(byte[][] key, int recno) throws SQLException {
		int i = recno - baseRecord;
		// A record inside the span only sets or clears its bit, and count grows to cover it, e.g.
		// baseRecord 3968 and recno 4000 give bit 32 and a count of at least 33.
		if (i >= 0 && i < PAGE_SPAN) {
			if (key[0][0] == 1) {
				data[i / 8] = IntArrays.setBit(data[i / 8], i % 8);
			} else {
				data[i / 8] = IntArrays.clearBit(data[i / 8], i % 8);
			}
			if (i >= count) {
				count = i + 1;
				BinaryCodec.writeIntLE(
					count,
					header,
					2,
					2);
			}
			headerDirty = true;
			dataDirty = true;
			flush();
			return true;
		}
		int nodeId,nodeId2;
		boolean leftFirst;
		// Outside the span a second leaf is needed. A root moves its bitmap to a new page so that
		// its offset can become the interior root, while any other page keeps its own offset.
		if (parent == null) {// root node
			nodeId = file.allocatePage();
		} else {
			nodeId = offset;
			file.evictNodeAt(offset);
		}
		nodeId2 = file.allocatePage();
		byte[] tmp = new byte[512];
		// A record below baseRecord puts the new leaf before this one, and any other record puts
		// it after; only this page's link and the new leaf's header are set here.
		if (i < 0) {
			writeNodeHeader(
				tmp,
				2,
				key[1],
				recno,
				prevPage,
				nodeId);
			prevPage = nodeId2;
			BinaryCodec.writeIntLE(
				prevPage,
				header,
				4,
				4);
			leftFirst = true;
		} else {
			writeNodeHeader(
				tmp,
				2,
				key[1],
				recno,
				nodeId,
				nextPage);
			nextPage = nodeId2;
			BinaryCodec.writeIntLE(
				nextPage,
				header,
				8,
				4);
			leftFirst = false;
		}
		// clear flag bit 0
		if (((flags & 1) != 0)) {
			flags &= 0xfffe;
			BinaryCodec.writeIntLE(
				flags,
				header,
				0,
				2);

		}
		file.getFile().writePairAt(  nodeId,header,data);
		file.getFile().writeAt(nodeId2,tmp);
		if (parent == null) {
			//init new root node
			int key1, key2;
			// The swap makes the lower-numbered leaf the first root entry. Each bound is the last
			// record number of that leaf's PAGE_SPAN block.
			if (leftFirst) {
				i = nodeId2;
				nodeId2 = nodeId;
				nodeId = i;
				key1 =
					recno / PAGE_SPAN * PAGE_SPAN + PAGE_SPAN - 1;
				key2 = baseRecord + PAGE_SPAN - 1;
			} else {
				key1 = baseRecord + PAGE_SPAN - 1;
				key2 = recno / PAGE_SPAN * PAGE_SPAN + PAGE_SPAN - 1;
			}
			initRootNode(this, key1, nodeId, key2, nodeId2);
			headerDirty = true;
			dataDirty = true;
			flush();
		} else {
			// register the new leaf node in the parent node
			i = findChildSlot();
			if (i >= 0)
				i += 8;
			((DbfIndexPage) parent).insertEntry(
				i,
				recno / PAGE_SPAN * PAGE_SPAN + PAGE_SPAN - 1,
				nodeId2);
		}
		return true;
	}

}
