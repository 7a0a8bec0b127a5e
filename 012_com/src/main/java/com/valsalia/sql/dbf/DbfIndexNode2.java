/*
 * Implements one node of a disk-based B-tree index that supports two on-disk layouts, chosen by
 * the file's version field. In version 82 nodes, child pointers, record numbers and keys sit in
 * three separate arrays; in the other layout, each entry interleaves pointer, record number and
 * key. A node reads its block on construction, and children are fetched lazily through the file's
 * node cache, each remembering where its pointer sits in the parent. Searches and traversals walk
 * entries in order and descend into an entry's child before handling the entry itself. Inserts and
 * deletes edit nodeData in place, split full nodes or release emptied ones, and mark the node
 * dirty, while bulkLoad builds a whole tree level by level from pre-sorted rows.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.RecordCollector;
import com.dorlafen.global.RowVisitor;
import com.dorlafen.global.SqlExceptions;
import com.valsalia.b.ArrayShift;
import com.valsalia.c.RecordSpool;
import com.valsalia.aggregate.AggregateRows;
import com.valsalia.sql.IndexImpl;
import com.valsalia.sql.IndexMath;
import com.valsalia.sql.IndexNodeBase;
import com.valsalia.sql.KeyMatch;
import com.valsalia.sql.RecordFilter;
import com.valsalia.sql.SearchState;

import java.sql.SQLException;

class DbfIndexNode2 extends IndexNodeBase {

	/**
	 * Byte offset of this node's pointer inside the parent's nodeData. findChildIndex tries it
	 * first and rewrites it during its fallback scan.
	 */
	private int lastChildIndex;

	/**
	 * Finds the offset of this node's pointer inside its parent node.
	 */
	private final int findChildIndex() throws SQLException {
		// Without a parent there is no pointer to search for, so the failure is reported as a
		// request to reindex.
		if (parent == null) {
			throw SqlExceptions.create("Please reindex index expression "
					+ file.expression + ": Failed to find his parent node "
					+ "for a child index node at:" + nodeAddress, 143360);
		}
		DbfIndexFile f = (DbfIndexFile) file;
		IndexNodeBase p = (IndexNodeBase) parent;
		if (f.version == 82) {
			// Parents store child pointers as block numbers, so the node's byte address is divided
			// by the block size before comparing; for example, address 5120 with itemSize 1024
			// gives block 5.
			int blkidx = (int) (nodeAddress / f.itemSize);
			// The remembered offset is checked first, but only while it is below the parent's
			// entry count, so the scan is skipped when it still matches.
			if (lastChildIndex < p.entryCount) {
				if (blkidx == ByteUtil.readUnsigned(p.nodeData, lastChildIndex,
						p.valueSize())) {
					return lastChildIndex;
				}
			}
			lastChildIndex = 0;
			// Version 82 packs entryCount + 1 pointers one valueSize apart, so this scan also
			// covers the trailing pointer and leaves lastChildIndex at the matching offset.
			for (int i = 0; i <= p.entryCount; i++) {
				if (ByteUtil.readUnsigned(p.nodeData, lastChildIndex,
						p.valueSize()) == blkidx) {
					return lastChildIndex;
				}
				lastChildIndex += p.valueSize();
			}
		} else {
			int blkidx = (int) (nodeAddress / f.itemSize);
			if (lastChildIndex < p.entryCount) {
				if (blkidx == ByteUtil.readUnsigned(p.nodeData, lastChildIndex,
						p.valueSize())) {
					return lastChildIndex;
				}
			}
			lastChildIndex = 0;
			// Here each entry holds a pointer, a record number and a key, so each step skips all
			// three; only entryCount pointers are checked.
			for (int i = 0; i < p.entryCount; i++) {
				if (ByteUtil.readUnsigned(p.nodeData, lastChildIndex,
						p.valueSize()) == blkidx) {
					return lastChildIndex;
				}
				lastChildIndex += p.valueSize() * 2 + f.keyLength;
			}
		}
		// Reached when no pointer in the parent names this node's block, meaning parent and child
		// disagree on disk.
		throw SqlExceptions.create("Please reindex index expression "
				+ f.expression + ": Failed to find a child node at:"
				+ nodeAddress + " in his parent node.", 143360);
	}

	/**
	 * Builds a node for the file and reads its header and body at once.
	 */
	protected DbfIndexNode2(DbfIndexFile f) throws SQLException {
		super(f);
		readHeader();
	}

	/**
	 * Returns the cached node for nodeAddress, or reads a new one and caches it, so repeated
	 * descents share one object and its unsaved edits. lastChildIndex is the offset of the pointer
	 * in parentNode that led here.
	 */
	private static DbfIndexNode2 getOrCreateChild(DbfIndexNode2 parentNode,
			long nodeAddress, int lastChildIndex) throws SQLException  {
		IndexNodeBase child = (IndexNodeBase) parentNode.file.findCachedNode(
				parentNode, nodeAddress);
		if (child == null) {
			child = new DbfIndexNode2(parentNode, nodeAddress, lastChildIndex);
			parentNode.file.cacheNode(child);
		}
		return (DbfIndexNode2) child;
	}

	/**
	 * The pointer offset seeds lastChildIndex before readHeader runs; for the non-82 layout,
	 * readHeader then replaces it.
	 */
	private DbfIndexNode2(DbfIndexNode2 parentNode, long nodeAddress,
			int lastChildIndex) throws SQLException  {
		super(parentNode, nodeAddress);
		this.lastChildIndex = lastChildIndex;
		readHeader();
	}

	@Override
	protected void readHeader() throws SQLException  {
		DbfIndexFile f = (DbfIndexFile) file;
		if (f.version == 82) {
			headerData = new byte[4];
			nodeData = new byte[1020];
		} else {
			headerData = new byte[12];
			nodeData = new byte[500];
		}
		f.blocks().readNode(nodeAddress, headerData, nodeData);
		// The first four header bytes hold the entry count; insertAt, split and removeAt keep this
		// field in step with entryCount.
		entryCount = ByteUtil.readUnsigned(headerData, 0, 4);
		if (f.version != 82) {
			// Non-82 nodes take lastChildIndex from the first two header bytes, multiplied by
			// four, instead of the value passed in.
			lastChildIndex = ByteUtil.readUnsigned(headerData, 0, 2) * 4;
		}
	}

	/**
	 * Visits every record number stored in this node and its children.
	 * 
	 * @param collector
	 * @throws SQLException
	 */
	@Override
	public final void traverse(RowVisitor collector) throws SQLException  {
		DbfIndexFile f = (DbfIndexFile) file;
		int idx = 0;
		if (f.version == 82) {
			for (int i = 0; i < entryCount; i++) {
				// Visits in key order: first the child to the left of entry i, then the entry's
				// own record. A pointer of 0 means no child, and pointers are block numbers
				// multiplied by 1024.
				int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
				if (nodeAddress != 0) {
					getOrCreateChild(this, nodeAddress, idx).traverse(collector);
				}
				// Record numbers live in a second array that starts rootPointer slots plus four
				// bytes in. A 0 record marks a slot cleared by removeAt and is skipped.
				int v = ByteUtil.readUnsigned(nodeData, idx
						+ f.rootPointer * valueSize() + 4, valueSize());
				if (v > 0) {
					collector.visit(v);
				}
				idx += valueSize();
			}
			// After the loop, idx points at the trailing pointer, whose subtree holds keys after
			// every entry of this node.
			int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
			if (nodeAddress != 0) {
				getOrCreateChild(this, nodeAddress, idx).traverse(collector);
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				// Non-82 entries are interleaved as pointer, then record at +valueSize, then key;
				// pointers here are multiplied by 512 rather than 1024.
				int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 512;
				if (nodeAddress != 0) {
					getOrCreateChild(this, nodeAddress, idx).traverse(collector);
				}
				idx += valueSize();
				int v = ByteUtil.readUnsigned(nodeData, idx, valueSize());
				if (v > 0) {
					collector.visit(v);
				}
				// Steps over the record slot and the key to reach the next entry's pointer; this
				// layout has no trailing pointer to follow.
				idx += valueSize() + f.keyLength;
			}
		}
	}

	/**
	 * Collects the record numbers whose keys match the given arguments.
	 * 
	 * @param collector
	 * @throws SQLException
	 */
	@Override
	public void fetchRecords(RecordCollector collector, byte[][] args,
			int colIdx, Object colInfo, int nodeIdx) throws SQLException  {
		DbfIndexFile f = (DbfIndexFile) file;
		int idx = 0;
		if (f.version == 82) {
			for (int i = 0; i < entryCount; i++) {
				// Keys sit after both the pointer and record arrays. searchEntry returns bit flags
				// that steer this scan.
				int compareResult = searchEntry(f, nodeData,
						f.rootPointer * valueSize() * 2 + 4 + i * f.keyLength,
						nodeIdx, args, colIdx, colInfo, true);
				// When bit 4 is clear, the entry's left subtree is searched before the entry
				// itself.
				if ((compareResult & 4) == 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
					if (nodeAddress != 0) {
						getOrCreateChild(this, nodeAddress, idx)
								.fetchRecords(collector, args, colIdx, colInfo,
										nodeIdx);
						if ((compareResult & 2) != 0) {
							break;
						}
					}
				}
				// Bit 2 ends the loop over entries; otherwise bit 1 adds this entry's record,
				// skipping the 0 that marks an empty slot.
				if ((compareResult & 2) != 0) {
					break;
				} else if ((compareResult & 1) != 0) {
					int v = ByteUtil.readUnsigned(nodeData, idx
							+ f.rootPointer * valueSize() + 4, valueSize());
					if (v > 0) {
						collector.add(v);
					}
				}
				idx += valueSize();
			}
			// After the loop, the child at idx is searched as well, whatever the last flags were.
			int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
			if (nodeAddress != 0) {
				getOrCreateChild(this, nodeAddress, idx).fetchRecords(collector,
						args, colIdx, colInfo, nodeIdx);
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				// In the interleaved layout, the key starts two value slots past the entry's
				// pointer.
				int compareResult = searchEntry(f, nodeData, idx
						+ valueSize() * 2, nodeIdx, args, colIdx, colInfo, true);
				if ((compareResult & 4) == 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 512;
					if (nodeAddress != 0) {
						getOrCreateChild(this, nodeAddress, idx)
								.fetchRecords(collector, args, colIdx, colInfo,
										nodeIdx);
						if ((compareResult & 2) != 0) {
							break;
						}
					}
				}
				// idx is moved onto the record slot before the flag checks, so the read below
				// returns the record number rather than the pointer.
				idx += valueSize();
				if ((compareResult & 2) != 0) {
					break;
				} else if ((compareResult & 1) != 0) {
					int v = ByteUtil.readUnsigned(nodeData, idx, valueSize());
					if (v > 0) {
						collector.add(v);
					}
				}
				idx += valueSize() + f.keyLength;
			}
		}
	}

	/**
	 * Collects the record numbers whose keys pass the given filter.
	 * 
	 * @param collector
	 * @throws SQLException
	 */
	@Override
	public void fetchRecordsFiltered(RecordCollector collector, RecordFilter recordFilter,
			SearchState searchState) throws SQLException {
		DbfIndexFile f = (DbfIndexFile) file;
		int idx = 0;
		if (f.version == 82) {
			for (int i = 0; i < entryCount; i++) {
				// Mirrors fetchRecords, but searchEntryFiltered applies recordFilter and carries
				// searchState between calls; the flag bits are used the same way.
				int compareResult = searchEntryFiltered(f, nodeData,
						f.rootPointer * valueSize() * 2 + 4 + i * f.keyLength,
						recordFilter, searchState, true);
				if ((compareResult & 4) == 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
					if (nodeAddress != 0) {
						getOrCreateChild(this, nodeAddress, idx)
								.fetchRecordsFiltered(collector, recordFilter, searchState);
						if ((compareResult & 2) != 0) {
							break;
						}
					}
				}
				if ((compareResult & 2) != 0) {
					break;
				} else if ((compareResult & 1) != 0) {
					int v = ByteUtil.readUnsigned(nodeData, idx
							+ f.rootPointer * valueSize() + 4, valueSize());
					if (v > 0) {
						collector.add(v);
					}
				}
				idx += valueSize();
			}
			// The child at the final offset is searched regardless of the flags seen in the loop.
			int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
			if (nodeAddress != 0) {
				getOrCreateChild(this, nodeAddress, idx)
						.fetchRecordsFiltered(collector, recordFilter, searchState);
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				// Same interleaved offsets as fetchRecords: the key lies two value slots after the
				// pointer.
				int compareResult = searchEntryFiltered(f, nodeData, idx
						+ valueSize() * 2, recordFilter, searchState, true);
				if ((compareResult & 4) == 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 512;
					if (nodeAddress != 0) {
						getOrCreateChild(this, nodeAddress, idx)
								.fetchRecordsFiltered(collector, recordFilter, searchState);
						if ((compareResult & 2) != 0) {
							break;
						}
					}
				}
				idx += valueSize();
				if ((compareResult & 2) != 0) {
					break;
				} else if ((compareResult & 1) != 0) {
					int v = ByteUtil.readUnsigned(nodeData, idx, valueSize());
					if (v > 0) {
						collector.add(v);
					}
				}
				idx += valueSize() + f.keyLength;
			}
		}
	}

	@Override
	public int lookup(byte[] key) throws SQLException  {
		DbfIndexFile f = (DbfIndexFile) file;
		int idx = 0;
		if (f.version == 82) {
			for (int i = 0; i < entryCount; i++) {
				// A non-negative compareKey result first sends the search into the entry's left
				// child. After that, a positive result stops the scan and zero returns the entry's
				// own record.
				int compareResult = f.compareKey(nodeData,
						f.rootPointer * valueSize() * 2 + 4 + i * f.keyLength,
						f.keyLength, key);
				if (compareResult >= 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
					if (nodeAddress != 0) {
						int rowNr = getOrCreateChild(this, nodeAddress, idx)
								.lookup(key);
						// A positive row number from the child is the answer; 0 means the child
						// had no match.
						if (rowNr > 0) {
							return rowNr;
						} else if (compareResult > 0) {
							break;
						}
					}
				}
				if (compareResult > 0) {
					break;
				} else if (compareResult == 0) {
					// A zero record slot is passed over, so the loop continues with the next entry
					// and then the trailing child.
					int rowNr = ByteUtil.readUnsigned(nodeData, idx
							+ f.rootPointer * valueSize() + 4, valueSize());
					if (rowNr > 0) {
						return rowNr;
					}
				}
				idx += valueSize();
			}
			// Keys after every entry can only be under the trailing pointer.
			int nodeAddress = ByteUtil.readUnsigned(nodeData, idx, valueSize()) * 1024;
			if (nodeAddress != 0) {
				int rowNr = getOrCreateChild(this, nodeAddress, idx)
						.lookup(key);
				if (rowNr > 0) {
					return rowNr;
				}
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				int compareResult = f.compareKey(nodeData, idx
						+ valueSize() * 2, f.keyLength, key);
				if (compareResult >= 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, idx,
							valueSize()) * 512;
					if (nodeAddress != 0) {
						int rowNr = getOrCreateChild(this, nodeAddress, idx)
								.lookup(key);
						if (rowNr > 0) {
							return rowNr;
						} else if (compareResult > 0) {
							break;
						}
					}
				}
				idx += valueSize();
				if (compareResult > 0) {
					break;
				} else if (compareResult == 0) {
					// In this layout, the record number is returned as read, without the positive
					// check.
					return ByteUtil.readUnsigned(nodeData, idx, valueSize());
				}
				idx += valueSize() + f.keyLength;
			}
		}
		// 0 is the not-found result, the same value this class tests for when a child lookup
		// fails.
		return 0;
	}

	/**
	 * Inserts a key at the given offset, splitting the node when it is full.
	 */
	private void insertAt(int pos, byte[] key, long recNo, boolean asRecord) throws SQLException {
		DbfIndexFile f = (DbfIndexFile) file;
		// rootPointer is used as the node's entry capacity in every offset computed here.
		int capacity = f.rootPointer;
		// With room left, later entries shift up one slot and the new entry is written at pos.
		// Example for version 82 with capacity 100, keyLength 10 and pos 8 (entry 2): pointers
		// move from byte 8 to 12, records from 412 to 416, keys from 824 to 834, and the key is
		// copied to 824.
		if (capacity > entryCount) {
			if (f.version == 82) {
				ArrayShift.move(nodeData, pos, pos + 4, entryCount * 4 - pos + 4);
				// asRecord decides where recNo goes: a record insert stores it as the record
				// number with a 0 child pointer, and a pointer insert does the reverse.
				ByteUtil.putLong(asRecord ? 0L : recNo, nodeData, pos, valueSize());
				ArrayShift.move(nodeData, pos + capacity * 4 + 4, pos + capacity * 4 + 8,
						entryCount * 4 - pos);
				ByteUtil.putLong(asRecord ? recNo : 0L, nodeData, pos + capacity * 4 + 4,
						valueSize());
				ArrayShift.move(nodeData, capacity * 8 + 4 + pos / 4 * f.keyLength,
						capacity * 8 + 4 + pos / 4 * f.keyLength + f.keyLength,
						(entryCount * 4 - pos) / 4 * f.keyLength);
				ArrayUtil.copyInto(key, nodeData, capacity * 8 + 4 + pos / 4 * f.keyLength,
						f.keyLength);
			} else {
				int entrySize = f.entrySize;
				// For the interleaved layout, one move shifts whole entries; the pointer then goes
				// at pos, the record at pos+4 and the key at pos+8.
				ArrayShift.move(nodeData, pos, pos + entrySize, entryCount * entrySize - pos);
				ByteUtil.putLong(asRecord ? 0L : recNo, nodeData, pos, valueSize());
				ByteUtil.putLong(asRecord ? recNo : 0L, nodeData, pos + 4, valueSize());
				ArrayUtil.copyInto(key, nodeData, pos + 8, f.keyLength);
			}
			entryCount++;
			// The header count and the countChanged and dirty flags are set together, so the node
			// is later written with its new count.
			ByteUtil.writeUnsigned(entryCount, headerData, 0, 4);
			countChanged = true;
			dirty = true;
			onModified();
		} else {
			// A full node is split first, then the insert is retried from the parent, or from this
			// node when it is the root, which recomputes the position.
			split(pos);
			(parent == null ? this : (DbfIndexNode2) parent).insertEntry(key, recNo, asRecord);
		}
	}

	/**
	 * Moves the upper part of this node into a newly allocated block.
	 */
	private void split(int pos) throws SQLException {
		DbfIndexFile f = (DbfIndexFile) file;
		int capacity = f.rootPointer;
		int entryIndex;
		if (f.version == 82) {
			// The byte offset is turned into an entry index so that splitIndex can choose how many
			// entries stay.
			entryIndex = pos / 4;
		} else {
			entryIndex = pos / f.entrySize;
		}
		// keep entries stay here and the rest move; for example, entryCount 10 with keep 6 moves 4
		// entries.
		int keep = IndexMath.splitIndex(entryIndex, entryCount);
		int moved = entryCount - keep;
		byte[] movedData = new byte[nodeData.length];
		if (f.version == 82) {
			// For version 82, moved + 1 pointers are copied so the trailing pointer travels with
			// the upper half; each source range is zeroed after it is copied.
			ArrayUtil.copy(nodeData, keep * 4, movedData, 0, moved * 4 + 4);
			ArrayUtil.clearRange(nodeData, keep * 4, moved * 4 + 4);
			ArrayUtil.copy(nodeData, keep * 4 + capacity * 4 + 4, movedData, capacity * 4 + 4, moved * 4);
			ArrayUtil.clearRange(nodeData, keep * 4 + capacity * 4 + 4, moved * 4);
			ArrayUtil.copy(nodeData, keep * f.keyLength + capacity * 8 + 4, movedData,
					capacity * 8 + 4, moved * f.keyLength);
			ArrayUtil.clearRange(nodeData, keep * f.keyLength + capacity * 8 + 4,
					moved * f.keyLength);
		} else {
			int entrySize = f.entrySize;
			ArrayUtil.copy(nodeData, keep * entrySize, movedData, 0, moved * entrySize);
			ArrayUtil.clearRange(nodeData, keep * entrySize, moved * entrySize);
		}
		// The upper half always goes into a freshly allocated block.
		long newAddress = f.allocateBlock();
		long selfAddress;
		// A root reserves another block address for itself, while a non-root keeps its own address
		// and is evicted from the file's node cache.
		if (parent == null) {
			selfAddress = f.allocateBlock();
		} else {
			selfAddress = (int) nodeAddress;
			f.evictNode(nodeAddress);
		}
		// headerData is reused. It is first filled for the new block (count moved, and for the
		// non-82 layout selfAddress/1024 at byte 4 and keep at byte 8), then reset to keep for
		// this node.
		ByteUtil.writeUnsigned(moved, headerData, 0, 4);
		if (f.version != 82) {
			ByteUtil.writeUnsignedLong(selfAddress / 1024L, headerData, 4, 4);
			ByteUtil.writeUnsigned(keep, headerData, 8, 2);
		}
		f.blocks().writeNode(newAddress, headerData, movedData);
		entryCount = keep;
		ByteUtil.writeUnsigned(entryCount, headerData, 0, 4);
		if (f.version == 82) {
			// This node's new trailing pointer names the new block, so its last child leads to the
			// moved entries.
			ByteUtil.writeUnsignedLong(newAddress / 1024L, nodeData, keep * 4, 4);
		}
		countChanged = true;
		dirty = true;
		onModified();
	}

	/**
	 * Replaces the tree rooted at this node with one built from sorted rows, then flushes the
	 * file.
	 */
	protected void rebuildFrom(AggregateRows sorter) throws SQLException  {
		bulkLoad(this, sorter);
		((IndexImpl) file).flush(false);
	}

	/**
	 * Builds the whole tree bottom-up from the sorted rows.
	 */
	private static final void bulkLoad(DbfIndexNode2 parentNode, AggregateRows sorter)
			throws SQLException  {
		DbfIndexFile f = (DbfIndexFile) parentNode.file;
		// Each sorted row is 8 + keyLength bytes: a 4-byte child pointer, a 4-byte record number
		// and the key, the same shape as an interleaved entry.
		byte[] current = new byte[8 + f.keyLength];
		// The spool holds one entry per written block, and those entries form the input of the
		// next level up.
		RecordSpool collector = new RecordSpool(current.length, sorter
				.chunkSize(), 500);
		int idx = 0;
		int capacity = f.rootPointer;
		// Filling bottom blocks.
		byte[] blockData = new byte[f.itemSize];
		for (int i = 0; i < sorter.rowCount(); i++) {
			sorter.readRow(i, current);

			if (capacity > idx) {
				// Version 82 spreads the row over the three arrays, each starting 4 bytes into the
				// block; the other layout copies the row whole after a 12-byte header.
				if (f.version == 82) {
					ArrayUtil.copy(current, 0, blockData,
							4 + idx * 4, 4);
					ArrayUtil.copy(current, 4, blockData, 4 + capacity * 4 + 4
							+ idx * 4, 4);
					ArrayUtil.copy(current, 8, blockData, 4 + capacity * 8 + 4 + idx
							* f.keyLength, f.keyLength);
				} else {
					ArrayUtil.copy(current, 0, blockData, 12 + idx
							* current.length, current.length);
				}
				idx++;
			} else { // block is full
				// A full block is written to a new address with its count. The row in hand is then
				// not stored in a leaf: its pointer bytes are replaced by that block's number, and
				// it goes to the spool as the separator above the full block. With capacity 3 and
				// rows r0 to r6, r0 to r2 fill one block, r3 points to it, and r4 to r6 fill the
				// next.
				long blkidx = f.allocateBlock();
				ByteUtil.writeUnsigned(idx, blockData, 0, 4);
				f.blocks().writeBlock(blkidx, blockData);
				idx = 0;
				ArrayUtil.clear(blockData);
				ByteUtil.writeUnsignedLong(blkidx / f.itemSize, current, 0, 4);
				collector.add(current);
			}

		}
		// No block filled up, so all rows fit in one node, which is written straight to the root's
		// own address.
		if (collector.size() == 0) { // everything fits into this node
			long blkidx = (int) parentNode.nodeAddress;
			ByteUtil.writeUnsigned(idx, blockData, 0, 4);
			f.blocks().writeBlock(blkidx, blockData);
		} else {
			// The last, partly filled leaf gets its own block and a spool entry whose record is 0,
			// which readers treat as an empty slot.
			long blkidx = f.allocateBlock();
			ByteUtil.writeUnsigned(idx, blockData, 0, 4);
			f.blocks().writeBlock(blkidx, blockData);
			ArrayUtil.clear(blockData);
			ByteUtil.writeUnsignedLong(blkidx / f.itemSize, current, 0, 4);
			ByteUtil.writeUnsigned(0, current, 4, 4);
			collector.add(current);

			/** Filling ascending blocks */
			int firstIndex = 0;
			// Each pass packs spool entries from firstIndex up to lastIndex into blocks of one
			// level. Entries added during the pass point at those blocks and make up the next
			// level.
			while (collector.size() > firstIndex) {
				int i = firstIndex;
				int lastIndex = collector.size();
				idx = 0;
				ArrayUtil.clearRange(blockData, 12, 500);
				for (int j = i; j < lastIndex; j++) {
					collector.get(j, current);
					if (capacity > idx) {
						ArrayUtil.copy(current, 0, blockData, 12 + idx
								* current.length, current.length);
						idx++;
					} else { // block is full
						long blkidx2 = f.allocateBlock();
						ByteUtil.writeUnsigned(idx, blockData, 0, 4);
						f.blocks().writeBlock(blkidx2, blockData);
						if (f.version == 82) {
							for (int k = 0; k < idx; k++) {
								int childAddress = ByteUtil.readUnsigned(blockData,
										4 + k * 4, 4) * f.itemSize;
								f.blocks().writeInt(blkidx2 + 4L, childAddress / f.itemSize);
								f.blocks().writeNumber(blkidx2 + 8L, k, 2);
							}
						}
						ArrayUtil.clear(blockData);
						ByteUtil.writeUnsignedLong(blkidx2 / f.itemSize, current, 0, 4);
						ByteUtil.writeUnsigned(0, current, 4, 4);
						collector.add(current);
						idx = 0;

						// the current entry goes into the next block
						j--;
					}
				}
				long blkidx2;
				// If the pass added no entries, the whole level fit in one block, which becomes
				// the root at its own address. Otherwise the block gets a fresh address and an
				// entry for the level above.
				if (lastIndex == collector.size()) { // No more right node
					blkidx2 = (int) parentNode.nodeAddress;
				} else {
					blkidx2 = f.allocateBlock();
					ByteUtil.writeUnsignedLong(blkidx2 / f.itemSize, current, 0, 4);
					ByteUtil.writeUnsigned(0, current, 4, 4);
					collector.add(current);
				}
				ByteUtil.writeUnsigned(idx, blockData, 0, 4);
				f.blocks().writeBlock(blkidx2, blockData);
				if (f.version == 82) {
					for (int j = 0; j < idx; j++) {
						int childAddress = ByteUtil.readUnsigned(blockData,
								4 + j * 4, 4) * f.itemSize;
						f.blocks().writeInt(blkidx2 + 4L, childAddress / f.itemSize);
						f.blocks().writeNumber(blkidx2 + 8L, j, 2);
					}
				}
				ArrayUtil.clear(blockData);
				// The next pass starts after the consumed entries, and the loop ends once a pass
				// adds nothing.
				firstIndex = lastIndex;
			}
		}
		collector.close();
	}

	@Override
	protected boolean insertKey(byte[] key, long recNo) throws SQLException {
		return insertEntry(key, recNo, true);
	}

	protected boolean insertEntry(byte[] key, long recNo, boolean asRecord) throws SQLException {
		// KeyMatch.flags gets a different mode for unique and non-unique files; bit 1 of its
		// result marks the entry where the scan stops.
		int mode = file.isUnique() ? 1033 : 1031;
		// If the node is empty and has no trailing child, -1 leads straight to insertAt at the
		// first position.
		int compareResult = -1;
		DbfIndexFile f = (DbfIndexFile) file;
		int pos;
		// pos is the byte offset of the current entry. For version 82 it is the entry's pointer
		// slot; the other layout starts at 12 and steps by keyLength + 8.
		if (f.version == 82) {
			pos = 0;
		} else {
			pos = 12;
		}
		int i;
		for (i = 0; i < entryCount; i++) {
			if (f.version == 82) {
				// For version 82, the key of entry pos/4 lies after both the pointer and record
				// arrays.
				compareResult = f.compareKey(nodeData, pos / 4 * f.keyLength + f.rootPointer * 8 + 4,
						f.keyLength, key);
			} else {
				compareResult = f.compareKey(nodeData, pos, f.keyLength, key);
			}
			if ((KeyMatch.flags(compareResult, mode) & 1) != 0) {
				break;
			}
			if (f.version == 82) {
				pos += 4;
			} else {
				pos += f.keyLength + 8;
			}
		}
		// After scanning past every entry, the trailing pointer at pos is tried first, and the
		// insert is complete if that child accepts the key.
		if (i == entryCount) {
			int nodeAddress = ByteUtil.readUnsigned(nodeData, pos, valueSize()) * 1024;
			if (nodeAddress != 0 && getOrCreateChild(this, nodeAddress, pos).insertEntry(key, recNo, asRecord)) {
				return true;
			}
		}
		// An equal key with an empty slot is filled in place instead of adding an entry: the
		// record slot for a record insert, and the pointer slot otherwise.
		if (compareResult == 0) {
			if (asRecord) {
				if (f.version == 82) {
					if (ByteUtil.readUnsigned(nodeData, pos + f.rootPointer * 4 + 4, valueSize()) == 0) {
						ByteUtil.writeUnsignedLong(recNo, nodeData, pos + f.rootPointer * 4 + 4, valueSize());
						dirty = true;
						onModified();
						return true;
					}
				} else if (ByteUtil.readUnsigned(nodeData, pos + 4, valueSize()) == 0) {
					ByteUtil.writeUnsignedLong(recNo, nodeData, pos + 4, valueSize());
					dirty = true;
					onModified();
					return true;
				}
			} else if (f.version == 82) {
				int value = ByteUtil.readUnsigned(nodeData, pos, valueSize());
				if (value == 0) {
					ByteUtil.writeUnsignedLong(recNo, nodeData, pos, valueSize());
					dirty = true;
					onModified();
					return true;
				}
			} else {
				int value = ByteUtil.readUnsigned(nodeData, pos, valueSize());
				if (value == 0) {
					ByteUtil.writeUnsignedLong(recNo, nodeData, pos, valueSize());
					dirty = true;
					onModified();
					return true;
				}
			}
		}
		// A new entry is added when the key differs from the one at pos, or when duplicates are
		// allowed. Integer.MAX_VALUE and MIN_VALUE are treated like 0 in this test.
		if (compareResult != 0 && compareResult != Integer.MAX_VALUE && compareResult != Integer.MIN_VALUE
				|| !f.isUnique()) {
			insertAt(pos, key, recNo, asRecord);
			return true;
		}
		// A unique file meeting an equal key returns false under duplicatePolicy 2 and throws
		// otherwise.
		if (f.duplicatePolicy() == 2) {
			return false;
		}
		throw SqlExceptions.create("Failed to insert a duplicate key of Record " + recNo, 143360);
	}

	/**
	 * Removes the entry at the given offset; an emptied node is released from its parent.
	 */
	private void removeAt(int pos, boolean asRecord) throws SQLException {
		DbfIndexFile f = (DbfIndexFile) file;
		// If the chosen slot still holds a value, clearing it is enough and the entry stays. For
		// asRecord the slot at pos itself is checked; otherwise it is the slot in the record array
		// (version 82) or four bytes on.
		if (asRecord) {
			if (f.version == 82) {
				if (ByteUtil.readUnsigned(nodeData, pos, valueSize()) != 0) {
					ByteUtil.writeUnsigned(0, nodeData, pos, valueSize());
					dirty = true;
					onModified();
					return;
				}
			} else {
				int value = ByteUtil.readUnsigned(nodeData, pos, valueSize());
				if (value != 0) {
					ByteUtil.writeUnsigned(0, nodeData, pos, valueSize());
					dirty = true;
					onModified();
					return;
				}
			}
		} else if (f.version == 82) {
			if (ByteUtil.readUnsigned(nodeData, pos + f.rootPointer * 4 + 4, valueSize()) != 0) {
				ByteUtil.writeUnsigned(0, nodeData, pos + f.rootPointer * 4 + 4, valueSize());
				dirty = true;
				onModified();
				return;
			}
		} else if (ByteUtil.readUnsigned(nodeData, pos + 4, valueSize()) != 0) {
			ByteUtil.writeUnsigned(0, nodeData, pos + 4, valueSize());
			dirty = true;
			onModified();
			return;
		}
		// The slot was already 0, so the whole entry is removed by shifting later data down one
		// slot. For example, version 82 with entryCount 5 and pos 8 moves pointer bytes 12 to 19
		// down to 8.
		if (f.version == 82) {
			ArrayShift.move(nodeData, pos + 4, pos, (entryCount - 1) * 4 - pos);
			ArrayShift.move(nodeData, pos + f.rootPointer * 4 + 8, pos + f.rootPointer * 4 + 4,
					(entryCount - 1) * 4 - pos);
			ArrayShift.move(nodeData, pos / 4 * f.keyLength + f.rootPointer * 8 + 4 + f.keyLength,
					pos / 4 * f.keyLength + f.rootPointer * 8 + 4,
					((entryCount - 1) * 4 - pos) / 4 * f.keyLength);
		} else {
			int entrySize = f.entrySize;
			ArrayShift.move(nodeData, pos + entrySize, pos, (entryCount - 1) * entrySize - pos);
		}
		entryCount--;
		ByteUtil.writeUnsigned(entryCount, headerData, 0, 4);
		// An emptied non-root node frees its block, leaves the cache and removes its pointer entry
		// from the parent, which can cascade further up the tree.
		if (parent != null && entryCount == 0) {
			int childPos = findChildIndex();
			f.freeBlock((int) nodeAddress);
			f.uncacheNode(this);
			((DbfIndexNode2) parent).removeAt(childPos, false);
			((IndexNodeBase) parent).onModified();
		}
		countChanged = true;
		dirty = true;
		onModified();
	}

	@Override
	protected boolean deleteKey(byte[] key, long recNo) throws SQLException {
		int pos = 0;
		DbfIndexFile f = (DbfIndexFile) file;
		if (f.version == 82) {
			for (int i = 0; i < entryCount; i++) {
				// A non-negative compareEntry result first descends into the entry's left child.
				// After that, a positive result ends the search with false.
				int compareResult = f.compareEntry(nodeData, pos / 4 * f.keyLength + f.rootPointer * 8 + 4, key);
				if (compareResult >= 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, pos, valueSize()) * f.itemSize;
					if (nodeAddress != 0) {
						if (getOrCreateChild(this, nodeAddress, pos).deleteKey(key, recNo)) {
							return true;
						}
						if (compareResult > 0) {
							return false;
						}
					}
				}
				if (compareResult > 0) {
					return false;
				}
				// Only an equal key whose record slot holds recNo is removed; equal keys with
				// other record numbers are passed over.
				if (compareResult == 0
						&& ByteUtil.readUnsigned(nodeData, pos + f.rootPointer * 4 + 4, valueSize()) == recNo) {
					removeAt(pos, true);
					return true;
				}
				pos += 4;
			}
			// Keys after every entry are searched for under the trailing pointer.
			int nodeAddress = ByteUtil.readUnsigned(nodeData, pos, valueSize()) * 1024;
			if (nodeAddress != 0 && getOrCreateChild(this, nodeAddress, pos).deleteKey(key, recNo)) {
				return true;
			}
		} else {
			// The interleaved layout runs the same search with the key 8 bytes into each entry,
			// and no trailing pointer is followed.
			int entrySize = f.entrySize;
			for (int i = 0; i < entryCount; i++) {
				int compareResult = f.compareEntry(nodeData, pos + 8, key);
				if (compareResult >= 0) {
					int nodeAddress = ByteUtil.readUnsigned(nodeData, pos, valueSize()) * f.itemSize;
					if (nodeAddress != 0) {
						if (getOrCreateChild(this, nodeAddress, pos).deleteKey(key, recNo)) {
							return true;
						}
						if (compareResult > 0) {
							return false;
						}
					}
				}
				if (compareResult > 0) {
					return false;
				}
				if (compareResult == 0 && ByteUtil.readUnsigned(nodeData, pos + 4, valueSize()) == recNo) {
					removeAt(pos, true);
					return true;
				}
				pos += entrySize;
			}
		}
		// false means no entry with both the key and recNo was found.
		return false;
	}
}
