/*
 * Implements one page of a disk-based B-tree index. Branch pages hold fixed-size entries of key,
 * record number and child page, and leaf pages hold prefix-compressed keys with bit-packed record
 * numbers. Reads such as scan, findRecord and the key collectors descend through getOrCreateChild,
 * which reuses nodes cached by the owning TableIndex and links each one to its parent. insert and
 * remove descend the same way, and a split or an emptied page travels upward through insertEntry
 * and removeEntry on the parent chain. Changes build up in header and pageData and reach disk
 * through flush, while updateLink patches neighbour links directly on disk; bulkLoad builds a
 * whole tree bottom-up.
 */
package com.valsalia.sql;

import com.valsalia.buffer.ByteMover;
import com.valsalia.concurrent.RecordStore;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.KeySource;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntSet;
import com.valsalia.global.KeyCollector;
import com.valsalia.global.RecordCollector;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TreeNode;

import java.sql.SQLException;

/**
 * 索引结点
 */
public class IndexNode extends TreeNode {
	protected TableIndex file; // 所属索引文件
	protected IndexNode parent = null; // 上级结点
	/**
	 * Leaf headers are 24 bytes and branch headers 12: flags at 0, entry count at 2, left and
	 * right sibling page at 4 and 8. Leaves add free bytes at 12, the record mask at 14, the two
	 * count-field masks at 18 and 19, and record bits, field widths and slot size at 20 to 23.
	 */
	protected byte[] header; // 头部数据(包括:结点标志、键值数量、左邻结点、右邻结点等)
	protected boolean headerDirty = false; // 头部是否需要写入磁盘
	/**
	 * In a leaf, slots of valueLength bytes fill from the front and key suffixes stack down from
	 * the end, with freeSpace as the gap between them; in a branch, entries of keyLength +
	 * PTR_SIZE + valueLength bytes are packed from offset 0.
	 */
	protected byte[] pageData; // 数据页(包括按索引值排列的一组数据：键值、记录号和指针，也可以是一组记录号)
	protected boolean dataDirty = false; // 数据是否需要写入磁盘
	protected int pageOffset = 0; // 结点的文件位置
	protected int entryCount = 0; // 键值数量
	/**
	 * Leaf slot size comes from header byte 23; branches keep 4, which is also the width of their
	 * child page pointers.
	 */
	protected short valueLength = 4; // 每项记录号(或指针)字节数
	/**
	 * The child constructor throws once a node would be deeper than this, so a cycle in damaged
	 * child pointers fails instead of recursing forever.
	 */
	protected static final int MAX_DEPTH = 200; // 最大深度,索引嵌套层次不能超过此值
	private int depth = 0; // 树深度

	protected static final int TYPE_ROOT = 0;
	protected static final int TYPE_BRANCH = 1;
	protected static final int TYPE_LEAF = 2; // 结点类型:叶结点

	private static final int PTR_SIZE = 4; // 指针字节数

	/**
	 * Byte offset of this node's entry in the parent's pageData; locateInParent tries it first.
	 */
	private int offsetInParent; // 结点在上级结点的位置

	private int flags = 0; // 特征
	private int leftPage = 0; // 左侧邻结点文件位置
	private int rightPage = 0; // 右侧邻结点文件位置
	private int freeSpace = 0; // 数据页中可使用的字节数
	/**
	 * Has the low bitPos bits set and is ANDed onto a slot's first bytes to strip the count fields
	 * from the record number.
	 */
	private int valueMask = 0; // 记录号掩码
	/**
	 * Masks for the shared-prefix count and trailing-zero count fields, shifted to their bit
	 * position; they are two bytes long when the field crosses a byte boundary.
	 */
	private byte[] leftBits = null; // 左侧字段掩码
	private byte[] rightBits = null; // 右侧字段掩码
	private int leftBytePos; // 左侧字段字节位置
	private int leftBitShift; // 左侧字段位移
	private int rightBytePos; // 右侧字段字节位置
	private int rightBitShift; // 右侧字段位移
	/**
	 * Number of low bits in each leaf slot that hold the record number; the prefix field follows
	 * them, then the trailing-zero field.
	 */
	private short bitPos = 0; // 记录号比特数
	private short leftWidth = 0; // 左侧字段比特数
	private short rightWidth = 0; // 右侧字段比特数

	/**
	 * Decoded key of entry cachedIndex - 1, so getCachedEntry can continue forward from it instead
	 * of decoding from the first entry.
	 */
	private transient byte[] cache = null; // 解码后的键缓存
	/**
	 * One more than the decoded entry's index; 88888 makes any smaller index restart decoding from
	 * the first entry.
	 */
	private transient int cachedIndex = 88888; // 缓存位置(索引号+1)
	/**
	 * Start of the cached entry's suffix bytes near the end of pageData.
	 */
	private transient int cachedOffset; // 缓存键在数据页中的偏移量
	/**
	 * Byte offset of the cached entry's slot.
	 */
	private transient int currentOffset; // 缓存索引在压缩索引页中的偏移量

	/**
	 * 返回标志位：1 匹配，2 停止向后扫描，4 跳过当前项
	 */
	protected static final int search(TableIndex indexFile, byte[] actualKey, int offset, int length,
			byte[][] keya, int key2, BinaryOperation binaryOperation) throws SQLException {
		// Checks over keya.length / 2 pairs, starting at the lower middle pair: a keya of length 8
		// gives 4 pairs, mid 1, lo 0, hi 3. key2 picks the element of each pair; scan passes 0 for
		// leaf keys and 1 for branch separators.
		return IndexNode.searchRange(indexFile, actualKey, offset, length, keya, key2,
				binaryOperation, (keya.length / 2 - 1) / 2, 0, keya.length / 2 - 1);
	}

	/**
	 * 判断actualKey是否与keya[mid*2+key2]满足binaryOperation
	 * 
	 * @param indexFile TableIndex
	 * @param actualKey byte[]记录的索引值
	 * @param offset int 索引值开始位置
	 * @param length int 索引值长度
	 * @param keya byte[][]
	 * @param key2 int
	 * @param binaryOperation BinaryOperation 索引操作
	 * @param mid int 数组中间位置
	 * @param lo int 比较区间开始索引
	 * @param hi int 比较区间结束索引
	 * @throws SQLException
	 * @return int
	 */
	private static final int searchRange(TableIndex indexFile, byte[] actualKey,
			int offset, int length, byte[][] keya, int key2,
			BinaryOperation binaryOperation, int mid, int lo, int hi) throws SQLException {

		// Operator 83 matches every entry without comparing.
		if (binaryOperation.operator == 83) {
			return 1;
		}
		// Operator 91 remembers the last leaf key in the key2 slot of the middle pair and returns
		// 0 when the next key equals it, so a run of equal keys yields one match; branch entries
		// (odd key2) are descended into.
		if (binaryOperation.operator == 91) {
			if (key2 % 2 == 1)
				return 1; // 数组后部不再扫描
			// The first key seen is copied into the empty slot; a later key that differs is copied
			// over it.
			if (keya[mid * 2 + key2] == null) {
				keya[mid * 2 + key2] = ArrayUtil.copyRange(actualKey, offset, length);
			} else {
				if (ArrayUtil.compare(actualKey, offset, length, keya[mid * 2 + key2]) == 0) {
					return 0;
				}
				ArrayUtil.copy(actualKey, offset, keya[mid * 2 + key2], 0, length);
			}
			return 1;
		}

		// A positive result means the actual key is greater; the cases below treat
		// Integer.MAX_VALUE like equality.
		int key = ArrayUtil.compare(actualKey, offset, length, keya[mid * 2 + key2]);

		switch (binaryOperation.operator) {
		// Operator 33 matches an equal full-length key outright. A clear inequality stops the scan
		// (2) when the key is past the bound or skips it (4) when it is before; otherwise the key
		// is decoded and the operands are evaluated on it.
		case 33:
			if (key == 0 && length == indexFile.keyLength)
				return 1;
			if (key != 0 && key != Integer.MAX_VALUE)
				return key > 0 ? 2 : 4;
			// Copies a full keyLength even when a shorter length was passed, so the evaluation
			// sees the whole key.
			byte[] copy = ArrayUtil.copyRange(actualKey, offset, indexFile.keyLength);
			Object result = BinaryOperation.evaluate(ArrayUtil.toKeyValue(copy, (byte) 0),
					(Object[]) binaryOperation.operands, 0, null);
			return (result instanceof Boolean && ((Boolean) result).booleanValue()) ? 1 : 0;
		case 35:
			// Operator 35 binary-searches the pairs for one equal to the key, narrowing lo or hi
			// and recursing until the midpoint stops moving.
			if (key != 0 && key != Integer.MAX_VALUE) {
				if (key > 0)
					lo = mid + 1;
				else
					hi = mid - 1;
				// Example with 3 pairs: mid 1 and a greater key set lo to 2, next is (2 + 2) / 2 =
				// 2, so pair 2 is tried; the search ends once next equals mid or lo passes hi.
				int next = (lo + hi) / 2;
				if (lo <= hi && next != mid) {
					return IndexNode.searchRange(indexFile, actualKey, offset, length, keya, key2,
							binaryOperation, next, lo, hi);
				}
				// 左侧和右侧相遇
				if (key > 0)
					return mid >= keya.length / 2 - 1 ? 2 : 0;
				// When no pair matched, a key above the last pair stops the scan and one below the
				// first pair is skipped; any other position returns 0, which neither matches nor
				// stops.
				return mid <= 0 ? 4 : 0;
			}
			return 1;
		// Operator 36 walks upward from mid while the key is greater, skipping (4) a key that is
		// below a pair other than the last. At the last pair a smaller key matches and a greater
		// one stops the scan.
		case 36:
			if (key != 0 && key != Integer.MAX_VALUE) {
				if (mid < hi) {
					if (key >= 0)
						return IndexNode.searchRange(indexFile, actualKey, offset, length, keya, key2,
								binaryOperation, mid + 1, lo, hi);
					return 4;
				}
				return (key <= 0) ? 1 : 2;
			}
			return 1;
		default:
			// All other operators turn the comparison into flags through KeyMatcher.
			return KeyMatcher.match(key, binaryOperation.operator);
		}
	}

	/**
	 * Gathers every nonzero record number under this node into a new IntSet, compacting it when
	 * the index file reports needsFlush.
	 */
	protected final IntSet collectRecords() throws SQLException {
		IntSet intset = new IntSet();
		collectKeys(intset);
		if (file.needsFlush)
			intset.compact();
		return intset;
	}

	/**
	 * Flushes the owning file first, then writes only the dirty parts: both as one page, the
	 * header alone at pageOffset, or the data alone just after the header. Returns true if
	 * anything here or in the file was written.
	 */
	public boolean flush() throws SQLException {
		boolean flushed = file.flushIfDirty();
		if (headerDirty && dataDirty) {
			file.getDataFile().writePage(pageOffset, header, pageData);
			headerDirty = false;
			dataDirty = false;
		} else if (headerDirty) {
			file.getDataFile().writeBlock(pageOffset, header);
			headerDirty = false;
		} else if (dataDirty) {
			file.getDataFile().writeBlock(pageOffset + header.length, pageData);
			dataDirty = false;
		} else {
			return flushed;
		}
		return true;
	}

	/**
	 * Finds this node's entry in parent.pageData by matching the child pointer stored after each
	 * key and record number; a missing parent or pointer means a damaged tree and raises an error
	 * that asks for a reindex.
	 */
	private final int locateInParent() throws SQLException {
		if (parent == null) {
			throw SQLState.SQLException("Please reindex index expression "
					+ file.indexName + ": Failed to find his parent node for a child index node at:"
					+ pageOffset, 143360);
		}
		// Fast path: the cached offset is reused while the pointer stored there still equals this
		// page.
		if (offsetInParent < parent.entryCount && (pageOffset == ByteUtil
				.getInt(parent.pageData, offsetInParent + file.keyLength + PTR_SIZE, parent.valueLength)))
			return offsetInParent;
		// Otherwise each entry's pointer bytes are compared with the byte form of pageOffset, and
		// offsetInParent advances with the scan, so a hit also refreshes the cached offset.
		byte[] pageBytes = ByteUtil.toBytes(pageOffset);
		offsetInParent = 0;
		for (int i = 0; i < parent.entryCount; i++) {
			if (0 == ArrayUtil.compare(parent.pageData, offsetInParent + file.keyLength
					+ PTR_SIZE, parent.valueLength, pageBytes))
				return offsetInParent;
			offsetInParent = (offsetInParent + file.keyLength + PTR_SIZE + parent.valueLength);
		}
		throw SQLState.SQLException("Please reindex index expression " + file.indexName
				+ ": Failed to find a child node at:" + (pageOffset)
				+ " in his parent node.", 143360);
	}

	/**
	 * Opens the node at the page position held in indexFile.nodeCount; the node has no parent.
	 */
	public IndexNode(TableIndex indexFile) throws SQLException {
		this.file = indexFile;
		pageOffset = indexFile.nodeCount;
		readHeader();
	}

    /**
     * Prefers the node cached by the index file. A cached node whose parent object differs but
     * sits at the same page is re-pointed to parentNode; one reached through a different parent
     * page is ignored, and a fresh node is read and cached in its place.
     */
    private static IndexNode getOrCreateChild(IndexNode parentNode, int pageOffset, int offsetInParent) throws SQLException {
        IndexNode indexNode = parentNode.file.loadNode(pageOffset);

        if (indexNode != null && indexNode.parent != parentNode) {
            if (indexNode.parent.pageOffset == parentNode.pageOffset){
            	indexNode.parent = parentNode;
            } else {
                indexNode = null;
            }
        }
        if (indexNode == null){
        	indexNode = new IndexNode(parentNode, pageOffset, offsetInParent);
        	parentNode.file.cacheNode(indexNode);
        }
        return indexNode;
    }

    /**
     * Child nodes take the file from their parent and count depth; a chain deeper than MAX_DEPTH
     * (200) raises an error.
     */
    private IndexNode(IndexNode indexnode, int nodeOffset, int entryOffset) throws SQLException {
        parent = indexnode;
        file = indexnode.file;
        pageOffset = nodeOffset;
        depth = indexnode.depth + 1;
        if (depth > MAX_DEPTH)
			throw SQLState.SQLException("Please reindex index expression " + file.indexName
					+ ": Found some recursive information at:" + indexnode.pageOffset,
					143360);
		offsetInParent = entryOffset;
		readHeader();
    }

	/**
	 * Reads the 2-byte flags first because the leaf bit sets the page split: 24 header bytes plus
	 * 1000 data bytes for a leaf, 12 plus 1012 for a branch, 1024 in both cases.
	 */
	private void readHeader() throws SQLException {
		byte[] flag = new byte[2]; // 标志位
		file.getDataFile().readBlock(pageOffset, flag);
		flags = ByteUtil.readInt(flag, 0, 2);
		boolean isLeaf = (flags & TYPE_LEAF) != 0; // 是否是叶结点
		header = new byte[isLeaf ? 24 : 12];
		pageData = new byte[isLeaf ? 1000 : 1012];
		file.getDataFile().readPage(pageOffset, header, pageData);
		entryCount = ByteUtil.readInt(header, 2, 2);
		leftPage = ByteUtil.readInt(header, 4, 4);
		rightPage = ByteUtil.readInt(header, 8, 4);
		// Leaf headers also describe the slot layout; the masks below are the stored low-bit masks
		// shifted to where each field sits in a slot.
		if (isLeaf) {
			freeSpace = ByteUtil.readInt(header, 12, 2);
			valueMask = ByteUtil.readInt(header, 14, 4);
			short leftFullBits = ByteUtil.unsigned(header[18]);
			short rightFullBits = ByteUtil.unsigned(header[19]);
			bitPos = ByteUtil.unsigned(header[20]);
			leftWidth = ByteUtil.unsigned(header[21]);
			rightWidth = ByteUtil.unsigned(header[22]);
			valueLength = ByteUtil.unsigned(header[23]);
			// Example with bitPos 14 and 5-bit fields: the prefix field starts at byte 1, bit 6,
			// and 6 + 5 = 11 exceeds 8, so its mask is 0xC0 then 0x07. The trailing field starts
			// at bit 19, which is byte 2 bit 3, and fits one byte with mask 0xF8.
			leftBytePos = bitPos / 8;
			leftBitShift = bitPos % 8;
			leftBits = new byte[(leftBitShift + leftWidth) > 8 ? 2 : 1];
			leftBits[0] = (byte) ((int) leftFullBits << leftBitShift);
			if (leftBits.length == 2)
				leftBits[1] = (byte) ((int) leftFullBits >>> (8 - leftBitShift));
			rightBytePos = (bitPos + leftWidth) / 8;
			rightBitShift = (bitPos + leftWidth) % 8;
			rightBits = new byte[(rightBitShift + rightWidth) > 8 ? 2 : 1];
			rightBits[0] = (byte) ((int) rightFullBits << rightBitShift);
			if (rightBits.length == 2)
				rightBits[1] = (byte) ((int) rightFullBits >>> (8 - rightBitShift));
		}
	}

	/**
	 * Counts equal leading bytes of the two arrays, looking at no more than length bytes.
	 */
	private final static int commonPrefixLength(byte[] first, byte[] second, int length) {
		int j = 0;
		for (; j < length && first[j] == second[j]; j++);
		return j;
	}

	/**
	 * Extracts a bit field: the mask is ANDed onto the slot bytes at offset, the result is read as
	 * an int and shifted down to bit 0.
	 */
	private final static int maskedValue(byte[] mask, byte[] data, int offset, int shift) {
		byte[] masked = new byte[mask.length];
		for (int k = 0; k < mask.length; k++)
			masked[k] = (byte) (mask[k] & data[offset + k]);
		return ByteUtil.readInt(masked, 0, masked.length) >>> shift;
	}

	/**
	 * Adds the record number of every leaf entry under this node to intset, skipping 0; branches
	 * recurse into each child in order.
	 */
	protected final void collectKeys(IntSet intset) throws SQLException {
		if ((flags & TYPE_LEAF) != 0) {
			int entryOffset = 0;
			// Record bytes are the bytes that the bitPos record bits touch, capped at 4 for an
			// int. With bitPos 14, 2 bytes are read and valueMask drops the two prefix-field bits
			// of the second byte.
			int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0: 1);
			int maxValueBytes = maxBytes > 4 ? 4 : maxBytes;
			for (int i = 0; i < entryCount; i++) {
				int record = ByteUtil.readInt(pageData, entryOffset, maxValueBytes) & valueMask;
				if (record > 0)
					intset.add(record);
				entryOffset = entryOffset + valueLength;
			}
		} else {
			int entryOffset = 0;
			int dataLength = file.keyLength + PTR_SIZE + valueLength;
			for (int i = 0; i < entryCount; i++) {
				// A branch entry holds key, record number, then the child pointer of valueLength
				// bytes; the entry's own offset becomes the child's offsetInParent.
				IndexNode indexNode = IndexNode.getOrCreateChild(this, ByteUtil.getInt(pageData, entryOffset + file.keyLength + PTR_SIZE, valueLength), entryOffset);
				indexNode.collectKeys(intset);
				entryOffset = entryOffset + dataLength;
			}
		}
	}

	/**
	 * Returns every key under this node, in page order, as a RecordList.
	 */
	protected KeyCollector collectAllKeys() throws SQLException {
		RecordList recordlist = new RecordList();
		collectKeysTo(recordlist);
		return recordlist;
	}

	/**
	 * Each leaf key is rebuilt from the previous one by keeping its first commonLeading bytes,
	 * copying the stored suffix after them and zeroing the commonMiddle trailing bytes.
	 */
	private final void collectKeysTo(KeyCollector collector) throws SQLException {
		if ((flags & TYPE_LEAF) != 0) {
			byte[] previousKey = new byte[file.keyLength];
			// entryOffset starts one slot before 0 and valueOffset at the page end, so each step
			// moves to the next slot and down to the next suffix.
			int entryOffset = -valueLength;
			int valueOffset = pageData.length;
			int commonLeading = 0;
			int commonMiddle = 0;
			int keyValueLength = 0;
			int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);

			if (maxBytes > 4)
				maxBytes = 4;
			for (int i = 0; i < entryCount; i++) {
				entryOffset = entryOffset + valueLength;
				commonLeading = IndexNode
						.maskedValue(leftBits, pageData, entryOffset + leftBytePos,
								leftBitShift);
				commonMiddle = IndexNode.maskedValue(rightBits, pageData,
						entryOffset + rightBytePos, rightBitShift);
				// A prefix count plus trailing count larger than the key length can only come from
				// damaged data.
				keyValueLength = file.keyLength - commonLeading - commonMiddle;
				if (keyValueLength < 0)
					throw SQLState.SQLException("Please reindex index expression "
							+ file.indexName
							+ ": Found some corrupted information at:"
							+ pageOffset, 143360);
				// Example with keyLength 6: previous key 41 42 43 44 00 00, commonLeading 2,
				// commonMiddle 1 and suffix 58 59 60 rebuild to 41 42 58 59 60 00.
				valueOffset = valueOffset - keyValueLength;
				for (int b = 0; b < keyValueLength; b++) {
					previousKey[commonLeading + b] = pageData[valueOffset + b];
				}
				for (int b = commonLeading + keyValueLength; b < previousKey.length; b++) {
					previousKey[b] = 0;
				}
				collector.add(ArrayUtil.toKey(previousKey));
			}
		} else {
			int entryOffset = 0;
			int dataLength = file.keyLength + PTR_SIZE + valueLength;
			for (int i = 0; i < entryCount; i++) {
				IndexNode childNode = getOrCreateChild(this, ByteUtil.getInt(pageData, entryOffset + file.keyLength + PTR_SIZE, valueLength), entryOffset);
				childNode.collectKeysTo(collector);
				entryOffset = entryOffset + dataLength;
			}
		}
	}

	/**
	 * Gives indexCollector the record numbers of entries that satisfy binaryOperation against
	 * keyRanges. Flag 2 ends the scan of the current node, flag 4 skips a branch entry, and flag 1
	 * collects a leaf record.
	 */
	public void scan(RecordCollector indexCollector, BinaryOperation binaryOperation, byte[][] keyRanges) throws SQLException {
		if ((flags & TYPE_LEAF) != 0) {
			byte[] previousKey = new byte[file.keyLength];
			int entryOffset = -valueLength;
			int valueOffset = pageData.length;
			int commonLeading = 0;
			int commonMiddle = 0;
			int keyValueLength = 0;
			int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
			if (maxBytes > 4) maxBytes = 4; // 最多只取int类型的32位
			for (int i = 0; i < entryCount; i++) {
				entryOffset = (entryOffset + valueLength);
				commonLeading = IndexNode.maskedValue(leftBits, pageData,
						entryOffset + leftBytePos, leftBitShift);
				commonMiddle = IndexNode.maskedValue(rightBits, pageData,
						entryOffset + rightBytePos, rightBitShift);
				keyValueLength = file.keyLength - commonLeading - commonMiddle;
				valueOffset = valueOffset - keyValueLength;
				for (int b = 0; b < keyValueLength; b++) {
					previousKey[commonLeading + b] = pageData[valueOffset + b];
				}
				for (int b = commonLeading + keyValueLength; b < previousKey.length; b++) {
					previousKey[b] = 0;
				}
				int key = search(file, previousKey, 0, file.keyLength, keyRanges, 0, binaryOperation);
				// A stop flag returns from this leaf only; the branch loop decides through its own
				// flag 2 whether to visit later children.
				if ((key & 2) != 0) return;
				if ((key & 1) != 0) {
					// 读记录号
					int record = ByteUtil.readInt(pageData, entryOffset, maxBytes) & valueMask;
					// A record number of 0 is not collected.
					if (record > 0) indexCollector.add(record);
				}
			}
		} else {
			int dataLength = file.keyLength + PTR_SIZE + valueLength;
			int entryOffset = 0;
			int recordStart = 0;
			int recordEnd = entryCount;
			// For operator 25 the scan starts at the first separator not below keyRanges[1], found
			// by binary search over dataLength-byte entries; a negative result encodes the
			// insertion point as -1 - position.
			if (binaryOperation.operator == 25) {
				recordStart = ArrayUtil.binarySearch(pageData, 0, entryCount, dataLength, keyRanges[1]);
				if (recordStart < 0)
					recordStart = -1 - recordStart;
				// When keyType is not 1, the bound is as long as a whole entry and the position
				// lies inside the page, only that one child is visited.
				if (file.keyType != 1 && recordStart < entryCount && dataLength == keyRanges[1].length) {
					recordEnd = recordStart + 1;
				}
				entryOffset = recordStart * dataLength;
			}
			for (int i = recordStart; i < recordEnd; i++) {
				int searchResult = search(file, pageData, entryOffset, file.keyLength, keyRanges,
						1, binaryOperation);
				// Every child not flagged 4 is scanned; after the visit, flag 2 ends the loop so
				// later children are not visited.
				if ((searchResult & 4) == 0) {
					IndexNode childNode = getOrCreateChild(this, ByteUtil.getInt(pageData,
							entryOffset + file.keyLength + PTR_SIZE, valueLength), entryOffset);
					childNode.scan(indexCollector, binaryOperation, keyRanges);
					if ((searchResult & 2) != 0) break;
				}
				entryOffset = entryOffset + dataLength;
			}
		}
	}

	/**
	 * Returns the record number stored with a key equal to keys[0], or 0 when none is found.
	 * Branches compare keys[1] with their separators to choose the children to visit.
	 */
	public int findRecord(byte[][] keys) throws SQLException {
		if ((flags & TYPE_LEAF) != 0) {
			byte[] previousKey = new byte[file.keyLength];
			int entryOffset = -valueLength;
			int valueOffset = pageData.length;
			int commonLeading = 0;
			int commonMiddle = 0;
			int keyValueLength = 0;
			int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
			if (maxBytes > 4)
				maxBytes = 4;
			for (int i = 0; i < entryCount; i++) {
				entryOffset = (entryOffset + valueLength);
				commonLeading = IndexNode.maskedValue(leftBits, pageData,
						entryOffset + leftBytePos, leftBitShift);
				commonMiddle = IndexNode.maskedValue(rightBits, pageData,
						entryOffset + rightBytePos, rightBitShift);
				keyValueLength = file.keyLength - commonLeading - commonMiddle;
				valueOffset = valueOffset - keyValueLength;
				for (int b = 0; b < keyValueLength; b++) {
					previousKey[commonLeading + b] = pageData[valueOffset + b];
				}
				for (int b = commonLeading + keyValueLength; b < previousKey.length; b++) {
					previousKey[b] = 0;
				}
				int nodeCompare = ArrayUtil.compare(previousKey, 0, file.keyLength, keys[0]);
				// The first greater key ends the search with 0, without looking at later entries.
				if (nodeCompare > 0) {
					return 0;
				} else if (nodeCompare == 0) {
					int record = ByteUtil.readInt(pageData, entryOffset, maxBytes) & valueMask;
					return record;
				}
			}
			return 0;
		} else {
			int dataLength = file.keyLength + PTR_SIZE + valueLength;
			int recordEnd = entryCount;
			// Binary search gives the first candidate separator; when keyType is not 1 only that
			// child is tried, otherwise later children may be tried too.
			int recordStart = ArrayUtil.binarySearch(pageData, 0, entryCount, dataLength, keys[1]);
			if (recordStart < 0){
				recordStart = -1 - recordStart;
			}
			if (file.keyType != 1 && recordStart < entryCount){
				recordEnd = recordStart + 1;
            }
			int entryOffset = recordStart * dataLength;
			for (int i = recordStart; i < recordEnd; i++) {
				int nodeCompare = ArrayUtil.compare(pageData, entryOffset, file.keyLength, keys[1]);
				// Children whose separator is smaller are passed over; after a miss, a strictly
				// greater separator ends the search.
				if (nodeCompare >= 0) {
					IndexNode childNode = getOrCreateChild(this, ByteUtil.getInt(pageData, entryOffset + file.keyLength + PTR_SIZE, valueLength), entryOffset);
					int record = childNode.findRecord(keys);
					if (record > 0)
						return record;
					else if (nodeCompare > 0)
						break;
				}
				entryOffset = entryOffset + dataLength;
			}
			return 0;
		}
	}

	/**
	 * Counts zero bytes at the end of the key: for [5, 0, 0], j stops at 0 and the result is 3 - 1
	 * - 0 = 2.
	 */
	private final static int trailingZeroBytes(byte[] key) {
		int j;
		for (j = key.length - 1; j >= 0
				&& key[j] == 0; j--);
		return key.length - 1 - j;
	}

	/**
	 * Fills one leaf slot. The record number is written low byte first and the remaining bytes up
	 * to maxBytes are zeroed; only then are the prefix and trailing counts ORed into their fields,
	 * which needs those bits cleared. Callers pass the whole slot size as maxBytes.
	 */
	private static void writeBitFields(byte[] data, int offset, int record,
			int commonLeading, int commonMiddle, int maxBytes, byte[] leftMask,
			int leftPos, int leftShift, byte[] rightMask, int rightPos, int rightShift) {
		int k1 = 0;
		// A record number of 0 or less writes no record bytes and leaves the slot zeroed.
		while (record > 0) {
			data[offset + (k1++)] = (byte) (record & 255);
			record >>>= 8;
		}
		for (; k1 < maxBytes; data[offset + (k1++)] = 0);
		data[offset + leftPos] |= (byte) ((commonLeading << leftShift) & 255);
		if (leftMask.length == 2)
			data[offset + leftPos + 1] |= (byte) (commonLeading >>> (8 - leftShift));
		data[offset + rightPos] |= (byte) ((commonMiddle << rightShift) & 255);
		if (rightMask.length == 2)
			data[offset + rightPos + 1] |= (byte) (commonMiddle >>> (8 - rightShift));
	}

	/**
	 * Rewrites the two count fields of an existing slot and keeps its record number: the field
	 * bits of the first field byte are cleared, every later byte of the slot is zeroed, and the
	 * new counts are ORed in.
	 */
	private void writeBits(byte[] data, int dataOffset, int commonLeading,
			int commonMiddle) {
		// 255 ^ mask keeps the record bits that share this byte with the prefix field.
		data[dataOffset + leftBytePos] &= 255 ^ leftBits[0];
		for (int k = leftBytePos + 1; k < valueLength; k++)
			data[dataOffset + k] = 0;
		data[dataOffset + leftBytePos] |= (byte) (((int) commonLeading << leftBitShift) & 255);
		if (leftBits.length == 2)
			data[dataOffset + leftBytePos + 1] |= (byte) ((int) commonLeading >>> (8 - leftBitShift));
		data[dataOffset + rightBytePos] |= (byte) (((int) commonMiddle << rightBitShift) & 255);
		if (rightBits.length == 2)
			data[dataOffset + rightBytePos + 1] |= (byte) ((int) commonMiddle >>> (8 - rightBitShift));
	}

	/**
	 * Widens every leaf slot by extraBytes so the record field gains extraBytes * 8 bits. Slots
	 * are copied from the last one backward into the larger area, so no slot is overwritten before
	 * it has been copied.
	 */
	private void insertSpace(int extraBytes) {
		// target starts at the last byte of the widened slot area: 10 slots of 3 bytes with 1
		// extra byte give 39.
		int target = (valueLength + extraBytes) * entryCount - 1;
		// When the fields start on a byte boundary, whole zero bytes go in before that byte.
		// Otherwise the shared byte is split: its record bits stay in the lower copy, its field
		// bits move to the upper copy, and extraBytes - 1 zero bytes lie between them.
		if (leftBitShift == 0) {
			for (int entryStart = (entryCount - 1) * valueLength; entryStart >= 0; entryStart -= valueLength) {
				for (int i = valueLength - 1; i >= leftBytePos; i--) {
					pageData[target--] = pageData[entryStart + i];
				}
				for (int i = 0; i < extraBytes; i++) {
					pageData[target--] = 0;
				}
				for (int i = leftBytePos - 1; i >= 0; i--) {
					pageData[target--] = pageData[entryStart + i];
				}
			}
		} else {
			byte b1 = (byte) ((1 << leftBitShift) - 1);
			byte b0 = (byte) (255 ^ b1);
			for (int entryStart = (entryCount - 1) * valueLength; entryStart >= 0; entryStart -= valueLength) {
				for (int i = valueLength - 1; i > leftBytePos; i--)
					pageData[target--] = pageData[entryStart + i];
				pageData[target--] = (byte) (pageData[entryStart + leftBytePos] & b0); // 最后一个字节中,
																		// 左对齐
				for (int i = 0; i < (extraBytes - 1); i++)
					pageData[target--] = 0;
				pageData[target--] = (byte) (pageData[entryStart + leftBytePos] & b1); // 第一个字节中,
																			// 右对齐
				for (int i = leftBytePos - 1; i >= 0; i--)
					pageData[target--] = pageData[entryStart + i];
			}
		}
		// The widened slots come out of the free gap, and the header mirrors every changed value.
		// For example, 3-byte slots with bitPos 14 become 4-byte slots with bitPos 22 and
		// valueMask 0x3FFFFF.
		freeSpace = freeSpace - (entryCount * extraBytes);
		ByteUtil.writeInt(freeSpace, header, 12, 2);
		bitPos = (short) (bitPos + extraBytes * 8);
		header[20] = (byte) bitPos;
		valueMask = -1 >>> (bitPos >= 32 ? 0 : (32 - (int) bitPos));
		ByteUtil.writeInt(valueMask, header, 14, 4);
		valueLength = (short) (valueLength + extraBytes);
		header[23] = (byte) valueLength;
		// Masks and positions are recomputed as in readHeader from the new bitPos; the field
		// widths stay the same.
		short leftFullBits = ByteUtil.unsigned(header[18]);
		short rightFullBits = ByteUtil.unsigned(header[19]);
		leftBytePos = bitPos / 8;
		leftBitShift = bitPos % 8;
		leftBits = new byte[(leftBitShift + leftWidth) > 8 ? 2 : 1];
		leftBits[0] = (byte) ((int) leftFullBits << leftBitShift);
		if (leftBits.length == 2)
			leftBits[1] = (byte) ((int) leftFullBits >>> (8 - leftBitShift));
		rightBytePos = (bitPos + leftWidth) / 8;
		rightBitShift = (bitPos + leftWidth) % 8;
		rightBits = new byte[(rightBitShift + rightWidth) > 8 ? 2 : 1];
		rightBits[0] = (byte) ((int) rightFullBits << rightBitShift);
		if (rightBits.length == 2)
			rightBits[1] = (byte) ((int) rightFullBits >>> (8 - rightBitShift));
	}

	/**
	 * Makes the next getCachedEntry decode from the first entry again, which is needed once
	 * pageData no longer matches the cached decode.
	 */
	private void invalidateCache() {
		cachedIndex = 88888;
	}

	/**
	 * Returns the suffix start of entry index - 1, decoding first when needed.
	 */
	private int ensureCachedOffset(int index) {
		if (cachedIndex != index)
			getCachedEntry(index);
		return cachedOffset;
	}

	/**
	 * Returns a copy of the full key of entry index - 1, since index counts from 1. It decodes
	 * forward from the cached entry when index is larger, and from the start otherwise.
	 */
	private byte[] getCachedEntry(int index) {
		if (cachedIndex != index) { // 如果不符,重新计算并缓存
			int steps;
			// For a restart, the slot and suffix cursors sit just before the first entry, as in
			// the decoding loops above.
			if (index < cachedIndex) {
				steps = index;
				currentOffset = -valueLength;
				cachedOffset = pageData.length;
				if (cache == null)
					cache = new byte[file.keyLength];
			} else {
				// To continue, only the entries after the cached one are decoded, with cache
				// serving as the previous key.
				steps = index - cachedIndex;
				currentOffset = (cachedIndex - 1) * valueLength;
			}
			for (int j = 0; j < steps; j++) {
				currentOffset = currentOffset + valueLength;
				int commonLeading = maskedValue(leftBits, pageData, currentOffset + leftBytePos, leftBitShift);
				int commonMiddle = maskedValue(rightBits, pageData, currentOffset + rightBytePos, rightBitShift);
				int keyValueLength = file.keyLength - commonLeading - commonMiddle;
				cachedOffset = cachedOffset - keyValueLength;
				for (int b = 0; b < keyValueLength; b++) {
					cache[commonLeading + b] = pageData[cachedOffset + b];
				}
				for (int b = commonLeading + keyValueLength; b < cache.length; b++) {
					cache[b] = 0;
				}
			}
			cachedIndex = index;
		}
		// The copy lets callers such as splitAndInsert hold several keys while cache keeps
		// changing.
		byte[] copy = new byte[cache.length];
		for (int j = 0; j < cache.length; j++)
			copy[j] = cache[j];
		return copy;
	}

	/**
	 * Reads the record number of entry index - 1 from the slot at currentOffset, with the same
	 * byte count and mask as the other readers.
	 */
	private int getCachedValue(int index) {
		if (cachedIndex != index)
			getCachedEntry(index);
		int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
		if (maxBytes > 4)
			maxBytes = 4;
		return ByteUtil.readInt(pageData, currentOffset, maxBytes) & valueMask;
	}

	/**
	 * Inserts keys[0] with recordNumber into this leaf. Entries are decoded until KeyMatcher
	 * reports the insertion point; previousKey then holds the key before that point and
	 * originalKey the key at it, which splitAndInsert needs to recompress both neighbours.
	 */
	private boolean insertRecord(byte[][] keys, int recordNumber)
			throws SQLException {
		// A key longer than keyLength cannot be stored.
		if (keys[0].length > file.keyLength)
			throw SQLState.SQLException("An unknown error when insert: keyLength is "
					+ file.keyLength + " but the value length is " + keys[0].length, 139264);
		int operator;
		// The operator depends on keyType; when keyType is not 1, duplicates are also rejected
		// below.
		if (file.keyType != 1)
			operator = 29;
		else
			operator = 27;
		int key2 = -1;
		byte[] previousKey = new byte[file.keyLength];
		int previousMiddle = 0;
		byte[] originalKey = new byte[file.keyLength];
		int entryOffset = -valueLength;
		int valueOffset = pageData.length;
		int keyValueLength = 0, commonLeading = 0, commonMiddle = 0;
		int k = 0;
		while (k < entryCount) {
			entryOffset = entryOffset + valueLength;
			commonLeading = maskedValue(leftBits, pageData, entryOffset + leftBytePos, leftBitShift);
			commonMiddle = maskedValue(rightBits, pageData, entryOffset + rightBytePos, rightBitShift);
			keyValueLength = file.keyLength - commonLeading - commonMiddle;
			if (keyValueLength < 0)
				throw SQLState.SQLException("Please reindex index expression " + file.indexName
						+ ": Found some corrupted information at:"
						+ pageOffset, 143360);
			valueOffset = valueOffset - keyValueLength;
			for (int b = 0; b < keyValueLength; b++) {
				originalKey[commonLeading + b] = pageData[valueOffset + b];
			}
			for (int b = commonLeading + keyValueLength; b < originalKey.length; b++) {
				originalKey[b] = 0;
			}
			int compare = ArrayUtil.compareKeys(originalKey, keys[0]);
			// Entries before the insertion point only update previousKey and move on.
			if ((KeyMatcher.match(compare, operator) & 1) == 0) { // 当前项不是插入位置
				for (int b = 0; b < keyValueLength; b++) {
					previousKey[commonLeading + b] = originalKey[commonLeading + b];
				}
				for (int b = 0; b < commonMiddle - previousMiddle; b++) {
					previousKey[commonLeading + keyValueLength + b] = 0;
				}
				previousMiddle = commonMiddle;
				k++;
				continue;
			}
			// When keyType is not 1, a comparison of 0, Integer.MAX_VALUE or Integer.MIN_VALUE at
			// the insertion point raises an error instead of adding a second entry.
			if (file.keyType != 1 && (compare == 0 || compare == Integer.MAX_VALUE || compare == Integer.MIN_VALUE)) {
				throw SQLState.SQLException("Failed to insert a duplicate key of Record "
						+ recordNumber, 143360);
			}
			break;
		}
		// No entry qualified, so the new entry goes into the slot after the last one, with no
		// following key to recompress.
		if (k == entryCount) { // 已到末尾(append)
			entryOffset = entryOffset + valueLength;
			keyValueLength = 0;
			commonLeading = 0;
			commonMiddle = 0;
		}
		splitAndInsert(k, keys, recordNumber, previousKey, originalKey,
				valueOffset, entryOffset, keyValueLength, commonLeading, commonMiddle);
		headerDirty = true;
		dataDirty = true;
		return true;
	}

	/**
	 * Places a new entry at slot ki, or splits the page when the gap is too small. The new key is
	 * stored as its prefix shared with the previous key, its trailing zero count and the bytes
	 * between; the next key's stored suffix may shrink because it now shares a prefix with the new
	 * key.
	 */
	private void splitAndInsert(int ki, byte[][] keys, int recordNumber,
			byte[] previousKey, byte[] currentKey, int valueOffset, int entryOffset,
			int keyValueLength, int commonLeading, int commonMiddle) throws SQLException {
		int key2 = trailingZeroBytes(keys[0]); // 新键的尾部零字节数
		// The first entry shares no prefix, and trailing zeros are left out of the comparison
		// range.
		int l = (ki == 0) ? 0 : IndexNode.commonPrefixLength(previousKey, keys[0], keys[0].length - key2);
		// Example: a 6-byte key 41 42 43 00 00 00 after 41 42 50 has 3 trailing zeros and a 2-byte
		// common prefix, so b = 6 - 2 - 3 = 1 stored byte.
		int b = keys[0].length - l - key2;
		if (b < 0)
			throw SQLState.SQLException("Please reindex index expression " + file.indexName
					+ ": Found some corrupted information at:" + pageOffset, 143360);
		// maxdn counts the bytes the insert takes from the gap: one slot plus the stored bytes.
		int maxdn = valueLength + b; // 插入时总共需要的字节数
		int newbytes = bitLength(recordNumber); // 新记录号所需比特数
		int extraBytes = 0; // 记录号需要扩充的字节数
		// Each widening step adds one byte to every existing slot and to the new one. recordNumber
		// 20000 needs 15 bits, so with bitPos 14 one step costs entryCount + 1 more bytes.
		while (newbytes > bitPos) {
			newbytes = newbytes - 8;
			extraBytes++;
			maxdn = maxdn + (entryCount + 1);
		}
		int i3 = 0; // 与后一项新增的公共前缀字节数
		// i3 is how many more leading bytes the following key shares with the new key than with
		// its old predecessor; those bytes leave its stored suffix and return to the gap.
		if (ki < entryCount) {
			i3 = commonPrefixLength(keys[0], currentKey, currentKey.length - commonMiddle)
					- commonLeading;
			if (i3 != 0) {
				commonLeading = commonLeading + i3;
				keyValueLength = keyValueLength - i3;
				maxdn = maxdn - i3;
			}
		}

		if (this.freeSpace >= maxdn) {
			// insertSpace has already charged the widening of existing slots to freeSpace and
			// shifted earlier slots by ki * extraBytes, so maxdn drops to the new slot size plus
			// b.
			if (extraBytes > 0) {
				insertSpace(extraBytes);
				entryOffset = entryOffset + (ki * extraBytes);
				maxdn = maxdn - (entryCount * extraBytes);
			}
			if (ki < entryCount) {
				if (i3 != 0)
					writeBits(pageData, entryOffset, commonLeading, commonMiddle);
				// Opens slot ki by moving later slots one slot right; the following entry's
				// updated count fields move with it.
				ByteMover.move(pageData, entryOffset, entryOffset + valueLength, entryCount * valueLength - entryOffset);
				// i4 is the start of the suffix area; the suffixes of later entries, which lie
				// below valueOffset, move down by b - i3 to make room.
				int i4 = freeSpace + entryCount * valueLength;
				ByteMover.move(pageData, i4, i4 + i3 - b, valueOffset - i4);
				// The following key's shorter suffix is rewritten lower, and the new suffix sits
				// just above it, so both end where the old suffix ended. Example: old suffix at
				// 900 with 6 bytes, i3 2 and b 5 put the following suffix at 897 to 900 and the
				// new one at 901 to 905.
				ArrayUtil.copy(currentKey, commonLeading, pageData, valueOffset + i3 - b, keyValueLength);
			}
			writeBitFields(pageData, entryOffset, recordNumber, l, key2, valueLength, leftBits, leftBytePos, leftBitShift, rightBits,
					rightBytePos, rightBitShift);
			ArrayUtil.copy(keys[0], l, pageData, valueOffset + i3 - b + keyValueLength, b);
			entryCount = entryCount + 1;
			ByteUtil.writeInt(entryCount, header, 2, 2);
			freeSpace = this.freeSpace - maxdn;
			ByteUtil.writeInt(freeSpace, header, 12, 2);
		} else {
			// mini entries stay on the left page, and the split point leans toward the insert.
			// With 30 entries, ki 25 gives 20, ki 15 gives 15, ki 5 gives 10, ki 0 gives 1 and ki
			// 30 gives 29.
			int mini = ki;
			if (mini == 0)
				mini = mini + 1;
			else if (mini == entryCount)
				mini = mini - 1;
			else if (mini > (entryCount * 2 / 3))
				mini = (entryCount * 2 / 3);
			else if (mini > (entryCount / 3))
				mini = entryCount / 2;
			else
				mini = (entryCount / 3);
			int rightCount = entryCount - mini;
			// The new key joins the left half when it falls before the split point, otherwise the
			// right half.
			boolean flag = ki < mini; // 新键写入mini位左侧
			byte[] tempBuffer = new byte[pageData.length];
			// Cached entries count from 1: index mini is the last left entry, whose key and record
			// become the left separator; mini + 1 is the first right entry, and entryCount is the
			// last entry, whose key gives the right separator.
			byte[] splitKey = file.normalizeKey(getCachedEntry(mini));
			int splitRecord = getCachedValue(mini);
			int splitOffset = ensureCachedOffset(mini);
			byte[] nextKey = getCachedEntry(mini + 1);
			int nextOffset = ensureCachedOffset(mini + 1);
			int nextTrailing = trailingZeroBytes(nextKey);
			byte[] lastKey = file.normalizeKey(getCachedEntry(entryCount));
			int lastOffset = ensureCachedOffset(entryCount);
			int lastRecord = getCachedValue(entryCount);
			// The cache describes the page as it was before being rearranged.
			invalidateCache();
			int nextKeyLength = nextKey.length - nextTrailing;
			// The right page is built in tempBuffer. Its first key has no predecessor there, so it
			// is stored in full, minus trailing zeros, at the very end.
			ArrayUtil.copy(nextKey, 0, tempBuffer, tempBuffer.length - nextKeyLength, nextKeyLength);
			// Right slots go to the front, and the first one gets prefix count 0 and its own
			// trailing count.
			ArrayUtil.copy(pageData, mini * valueLength, tempBuffer, 0, rightCount * valueLength);
			writeBits(tempBuffer, 0, 0, nextTrailing);
			// The suffixes of the remaining right entries lie between lastOffset and nextOffset
			// and are copied just below the first key, keeping their layout.
			ArrayUtil.copy(pageData, lastOffset, tempBuffer, tempBuffer.length - nextKeyLength - (nextOffset - lastOffset), nextOffset - lastOffset);
			// Each side's free space is the gap between its slots and its lowest suffix; the left
			// side keeps its first mini slots and the suffixes from splitOffset up in place.
			int rightFreeSpace = tempBuffer.length - rightCount * valueLength - nextKeyLength - (nextOffset - lastOffset);
			int leftFreeSpace = splitOffset - mini * valueLength;
			int newPageOffset = file.nextNodeId();
			int ownPageOffset;
			// A root keeps its page position, so both halves go to new pages and the root is
			// rebuilt as a branch below. Any other node keeps its page for one half, and its
			// cached copy is dropped.
			if (parent == null) {
				ownPageOffset = file.nextNodeId();
			} else {
				ownPageOffset = pageOffset;
				file.removeNode(pageOffset);
			}
			// Flag bit 1, which bulkBuild sets on pages written at the root's position, is cleared
			// before this header is copied to another page.
			if ((flags & 1) != 0) {
				flags &= 0xfffe;
				ByteUtil.writeInt(flags, header, 0, 2);
			}
			// When the new key goes left, the new page takes the right half after this page, and
			// the old right neighbour's left link is pointed at it.
			if (flag) {
				updateLink(rightPage, newPageOffset, true);
				ByteUtil.writeInt(rightCount, header, 2, 2);
				ByteUtil.writeInt(ownPageOffset, header, 4, 4);
				ByteUtil.writeInt(rightFreeSpace, header, 12, 2);
				file.getDataFile().writePage(newPageOffset, header, tempBuffer);
				this.entryCount = mini;
				ByteUtil.writeInt(this.entryCount, this.header, 2, 2);
				ByteUtil.writeInt(this.leftPage, this.header, 4, 4);
				this.rightPage = newPageOffset;
				ByteUtil.writeInt(this.rightPage, this.header, 8, 4);
				this.freeSpace = leftFreeSpace;
				ByteUtil.writeInt(this.freeSpace, this.header, 12, 2);
			} else {
				// When the new key goes right, the new page takes the left half before this page,
				// the old left neighbour's right link is pointed at it, and this node continues
				// with tempBuffer.
				updateLink(leftPage, newPageOffset, false);
				ByteUtil.writeInt(mini, header, 2, 2);
				ByteUtil.writeInt(ownPageOffset, header, 8, 4);
				ByteUtil.writeInt(leftFreeSpace, header, 12, 2);
				file.getDataFile().writePage(newPageOffset, header, pageData);
				this.entryCount = rightCount;
				ByteUtil.writeInt(this.entryCount, this.header, 2, 2);
				this.leftPage = newPageOffset;
				ByteUtil.writeInt(this.leftPage, this.header, 4, 4);
				ByteUtil.writeInt(this.rightPage, this.header, 8, 4);
				this.freeSpace = rightFreeSpace;
				ByteUtil.writeInt(this.freeSpace, this.header, 12, 2);
				this.pageData = tempBuffer;
			}

			// At the root, the key goes into the half this node now holds, that half is written to
			// its own page, and the root becomes a branch over both halves.
			if (parent == null) {
				insertRecord(keys, recordNumber);
				file.getDataFile().writePage(ownPageOffset, header, pageData);
				// The swap makes ownPageOffset the left half and newPageOffset the right half for
				// initPage.
				if (!flag) {
					int swap = newPageOffset;
					newPageOffset = ownPageOffset;
					ownPageOffset = swap;
				}
				// keys[1] is the form held in branch entries, because branch searches compare
				// against it; it replaces a separator when the new key is the split entry or comes
				// after the last one.
				if (ki == mini) {
					splitKey = keys[1];
					splitRecord = recordNumber;
				} else if (ki == entryCount) {
					lastKey = keys[1];
					lastRecord = recordNumber;
				}
				initPage(this, splitKey, 0, splitRecord, ownPageOffset, lastKey, 0, lastRecord, newPageOffset);
			} else {
				// For a non-root node the parent is updated first, then the insert is retried in
				// the half this node now holds, which may split again.
				int parentOffset = locateInParent();
				// When this node stays left, its parent entry takes the left separator, and a new
				// entry right after it points at the right page with the old last key.
				if (flag) {
					if (ki == mini) {
						splitKey = keys[1];
						splitRecord = recordNumber;
					}
					ArrayUtil.putKey(splitKey, parent.pageData, parentOffset,
							file.keyLength);
					ByteUtil.setInt(splitRecord, parent.pageData, parentOffset + file.keyLength,
							PTR_SIZE);
					int i10 = parentOffset + file.keyLength + PTR_SIZE
							+ parent.valueLength;
					parent.insertEntry(i10, lastKey, lastRecord, newPageOffset);
				} else {
					// When this node becomes the right half, its parent entry stays as it is and
					// the new left page is entered before it.
					parent.insertEntry(parentOffset, splitKey, splitRecord, newPageOffset);
				}
				parent.flush();
				insertRecord(keys, recordNumber);
			}
		}
	}

	/**
	 * Inserts a branch entry at byte offset entryOffset and splits the page when it is full. A
	 * split passes the last key of each half to the parent, or rebuilds a root as a branch over
	 * two new pages, as the leaf split does.
	 */
	private void insertEntry(int entryOffset, byte[] key, int recordNumber,
			int childPageOffset) throws SQLException {
		int dataLength = file.keyLength + PTR_SIZE + valueLength;
		// Room is counted in whole entries: with keyLength 20 each entry is 28 bytes, and 1012 /
		// 28 = 36 entries fit.
		if ((pageData.length / dataLength) > entryCount) {
			ByteMover.move(pageData, entryOffset, entryOffset + dataLength, entryCount * dataLength - entryOffset);
			ArrayUtil.putKey(key, pageData, entryOffset, file.keyLength);
			ByteUtil.setInt(recordNumber, pageData, entryOffset + file.keyLength, 4);
			ByteUtil.setInt(childPageOffset, pageData, entryOffset + file.keyLength + 4, valueLength);
			entryCount = entryCount + 1;
			ByteUtil.writeInt(this.entryCount, this.header, 2, 2);
		} else {
			byte[] rightBuffer = new byte[pageData.length];
			int k = entryOffset / dataLength;
			if (k == 0)
				k = k + 1;
			else if (k == entryCount + 1)
				k = k - 1;
			else if (k > ((entryCount * 2) / 3))
				k = ((entryCount * 2) / 3);
			else if (k > (entryCount / 3))
				k = entryCount / 2;
			else
				k = entryCount / 3;
			// k is the entry count kept on the left, chosen from the insert position as in the
			// leaf split; mini is the right count including the new entry.
			int mini = entryCount + 1 - k;
			// Insert on the left: original entries from k - 1 onward move to rightBuffer, which
			// leaves room to shift and insert within the first k.
			if (entryOffset < (k * dataLength)) {
				int l1 = (k - 1) * dataLength;
				ArrayUtil.copy(pageData, l1, rightBuffer, 0, mini * dataLength);
				ByteMover.move(pageData, entryOffset, entryOffset + dataLength, l1 - entryOffset);
				ArrayUtil.putKey(key, pageData, entryOffset, file.keyLength);
				ByteUtil.setInt(recordNumber, pageData, entryOffset + file.keyLength, PTR_SIZE);
				ByteUtil.setInt(childPageOffset, pageData, entryOffset + file.keyLength + PTR_SIZE, valueLength);
			} else { // 插入位置在右侧
				// Insert on the right: rightBuffer gets original entries k up to the insert point,
				// the new entry, then the rest.
				int l1 = k * dataLength;
				ArrayUtil.copy(pageData, l1, rightBuffer, 0, entryOffset - l1);
				ArrayUtil.putKey(key, rightBuffer, entryOffset - l1, file.keyLength);
				ByteUtil.setInt(recordNumber, rightBuffer, entryOffset - l1 + file.keyLength, PTR_SIZE);
				ByteUtil.setInt(childPageOffset, rightBuffer, entryOffset - l1 + file.keyLength + PTR_SIZE, valueLength);
				ArrayUtil.copy(pageData, entryOffset, rightBuffer, entryOffset - l1 + dataLength, entryCount * dataLength - entryOffset);
			}
			if ((flags & 1) != 0) {
				flags &= 0xfffe;
				ByteUtil.writeInt(flags, header, 0, 2);
			}
			int newPageOffset = file.nextNodeId(); // 右
			int oldChildPageOffset; // 左
			if (parent == null) {
				oldChildPageOffset = file.nextNodeId();
			} else {
				oldChildPageOffset = pageOffset;
				file.removeNode(pageOffset);
			}
			ByteUtil.writeInt(mini, this.header, 2, 2);
			ByteUtil.writeInt(oldChildPageOffset, this.header, 4, 4);
			// The new right page is written with mini entries and this page's position as its left
			// link; the old right neighbour's left link then points at it.
			file.getDataFile().writePage(newPageOffset, header, rightBuffer);
			updateLink(this.rightPage, newPageOffset, true);
			entryCount = k;
			ByteUtil.writeInt(this.entryCount, this.header, 2, 2);
			ByteUtil.writeInt(this.leftPage, this.header, 4, 4);
			rightPage = newPageOffset;
			ByteUtil.writeInt(rightPage, header, 8, 4);
			// The left neighbour's right link is pointed at the page holding the left half, which
			// for a root is a new page.
			updateLink(leftPage, oldChildPageOffset, false);
			// At the root, the left half goes to its new page and the root is rebuilt with the
			// last key of each half as its two separators.
			if (parent == null) {
				file.getDataFile().writePage(oldChildPageOffset, header, pageData);
				int l1 = (k - 1) * dataLength;
				int leftRecord = ByteUtil.getInt(pageData, l1 + file.keyLength, PTR_SIZE);
				int mid = (mini - 1) * dataLength;
				int rightRecord = ByteUtil.getInt(rightBuffer, mid + file.keyLength, PTR_SIZE);
				initPage(this, pageData, l1, leftRecord, oldChildPageOffset, rightBuffer, mid, rightRecord, newPageOffset);
			} else {
				int l1 = (k - 1) * dataLength;
				int leftRecord = ByteUtil.getInt(pageData, l1 + file.keyLength, PTR_SIZE);
				// Otherwise the parent entry for this node takes the left half's last key and
				// record, and a new entry after it points at the right page with the right half's
				// last key; the parent may split in turn.
				int parentOffset = locateInParent();
				ArrayUtil.copy(pageData, l1, parent.pageData, parentOffset, file.keyLength);
				ByteUtil.setInt(leftRecord, parent.pageData, parentOffset + file.keyLength, PTR_SIZE);
				int mid = (mini - 1) * dataLength;
				int rightRecord = ByteUtil.getInt(rightBuffer, mid + file.keyLength, PTR_SIZE);
				parent.insertEntry(parentOffset + file.keyLength + PTR_SIZE + parent.valueLength,
						ArrayUtil.copyRange(rightBuffer, mid, file.keyLength), rightRecord, newPageOffset);
				parent.flush();
			}
		}
		headerDirty = true;
		dataDirty = true;
	}

	/**
	 * Writes target into a neighbour's header on disk, at offset 4 (left link) when setLeft is
	 * true and offset 8 (right link) otherwise, then drops that neighbour from the node cache so
	 * it is read again. -1 means no neighbour.
	 */
	private boolean updateLink(int page, int target, boolean setLeft) throws SQLException {
		if (page == -1)
			return false;
		file.getDataFile().writeIntAt(page + (setLeft ? PTR_SIZE : PTR_SIZE * 2), target);
		file.removeNode(page);
		return true;
	}

	/**
	 * Counts the bits a positive value needs: 20 gives 5, while 0 and negatives give 0.
	 */
	protected static final int bitLength(int value) {
		int l = 0;
		for (; value > 0; value /= 2)
			l++;
		return l;
	}

	/**
	 * Builds an int with the given number of low bits set: 5 gives 31.
	 */
	private final static int lowBitMask(int bits) {
		int l = 0;
		for (int k = 0; k < bits; k++) {
			l <<= 1;
			l++;
		}
		return l;
	}

	/**
	 * Prepares a leaf header with two count fields of widthBits each above the record bits. With
	 * keyLength 20, widthBits 5 and 3-byte slots: 24 - 10 = 14 record bits, valueMask 0x3FFF and
	 * field masks 31.
	 */
	protected static final void initHeader(byte[] buffer, int nodeFlags, int count, int free,
			int left, int right, int widthBits, int valueBytes) {
		writeHeader(buffer, nodeFlags, count, left, right);
		ByteUtil.writeInt(free, buffer, 12, 2);
		buffer[20] = (byte) (valueBytes * 8 - widthBits * 2);
		buffer[21] = (byte) widthBits;
		buffer[22] = buffer[21];
		buffer[23] = (byte) valueBytes;
		ByteUtil.writeInt(-1 >>> (buffer[20] >= 32 ? 0 : 32 - buffer[20]), buffer, 14, 4);
		buffer[18] = (byte) lowBitMask(widthBits);
		buffer[19] = buffer[18];
	}

	/**
	 * Turns node into a branch with exactly two entries, left then right, each made of a key
	 * copied from the given offset, a record number and a child page. A leaf first has its 24-byte
	 * header and 1000-byte data replaced by branch-sized arrays.
	 */
	private final static void initPage(IndexNode node, byte[] leftKey,
			int leftKeyOffset, int leftRecord, int leftChild, byte[] rightKey, int rightKeyOffset, int rightRecord,
			int rightChild) {
		if (node.header.length == 24) {
			node.header = new byte[12];
			node.pageData = new byte[1024 - 12];
			node.freeSpace = 0;
			node.valueMask = 0;
			node.bitPos = 0;
			node.leftWidth = 0;
			node.rightWidth = 0;
			node.leftBytePos = 0;
			node.leftBitShift = 0;
			node.rightBytePos = 0;
			node.rightBitShift = 0;
			node.leftBits = null;
			node.rightBits = null;
			node.valueLength = 4;
		}
		// The rebuilt node has no neighbours, so both sibling links become -1.
		node.flags = TYPE_BRANCH;
		ByteUtil.writeInt(node.flags, node.header, 0, 2);
		node.entryCount = 2;
		ByteUtil.writeInt(node.entryCount, node.header, 2, 2);
		node.leftPage = -1;
		ByteUtil.writeInt(node.leftPage, node.header, 4, 4);
		node.rightPage = -1;
		ByteUtil.writeInt(node.rightPage, node.header, 8, 4);
		int l1 = 0;
		ArrayUtil.copy(leftKey, leftKeyOffset, node.pageData, l1, node.file.keyLength);
		l1 = l1 + node.file.keyLength;
		ByteUtil.setInt(leftRecord, node.pageData, l1, PTR_SIZE);
		l1 = l1 + PTR_SIZE;
		ByteUtil.setInt(leftChild, node.pageData, l1, node.valueLength);
		l1 = l1 + node.valueLength;
		ArrayUtil.copy(rightKey, rightKeyOffset, node.pageData, l1, node.file.keyLength);
		l1 = l1 + node.file.keyLength;
		ByteUtil.setInt(rightRecord, node.pageData, l1, PTR_SIZE);
		ByteUtil.setInt(rightChild, node.pageData, l1 + PTR_SIZE, node.valueLength);
	}

	/**
	 * Writes the four fields that leaf and branch headers share.
	 */
	protected static final void writeHeader(byte[] buffer, int nodeFlags, int count, int left,
			int right) {
		ByteUtil.writeInt(nodeFlags, buffer, 0, 2);
		ByteUtil.writeInt(count, buffer, 2, 2);
		ByteUtil.writeInt(left, buffer, 4, PTR_SIZE);
		ByteUtil.writeInt(right, buffer, 8, PTR_SIZE);
	}

	/**
	 * Creates an empty leaf on a new page, with 3-byte slots and field width bitLength(keyLength),
	 * writes it and loads it as a child for entry offset entry.
	 */
	private IndexNode createChild(int entry) throws SQLException {
		byte[] headerBuffer = new byte[1024];
		IndexNode.initHeader(headerBuffer, TYPE_LEAF, 0,
				(1024 - 24), -1, -1, bitLength(file.keyLength), 3);
		int startPageOffset = file.nextNodeId();
		file.getDataFile().writeBlock(startPageOffset, headerBuffer);
		return getOrCreateChild(this, startPageOffset, entry);
	}

	/**
	 * Fills the tree from this node's page with the keys and values of dataSource, then flushes
	 * the file.
	 */
	public void bulkLoad(KeySource dataSource) throws SQLException {
		IndexNode.bulkBuild(this, dataSource, file.keyLength);
		file.flushIfDirty();
	}

	/**
	 * Builds the tree bottom-up. Leaves are filled one after another with the narrowest slots the
	 * record numbers allow, and each finished leaf adds its last key, last record and page to
	 * sortIndex. Branch levels are then built from sortIndex the same way until one page remains,
	 * which is written at the root's position.
	 */
	private final static void bulkBuild(IndexNode rootNode, KeySource dataSource, int keyLength) throws SQLException {
		// entryBuffer has the branch entry layout: key, record number, child page.
		byte[] entryBuffer = new byte[keyLength + PTR_SIZE + PTR_SIZE];
		RecordStore sortIndex = new RecordStore(entryBuffer.length, dataSource.getStorage(), 500);
		int leafFlags = 2;
		int widthBits = bitLength(keyLength);
		int minValueBytes;
		// Narrowest slot that leaves at least 6 record bits; with keyLength 20, which gives 5-bit
		// fields, that is 2 bytes.
		for (minValueBytes = 2; (minValueBytes * 8 - widthBits * 2) < 6; minValueBytes++)
			;
		// The widest entry size must hold the 31 bits of any positive int record number.
		int maxValueBytes;
		// Widest slot: starts at 4 bytes and grows until 31 bits are left, which with 5-bit fields
		// is 6 bytes giving 38 bits.
		for (maxValueBytes = 4; (maxValueBytes * 8 - widthBits * 2) < 31; maxValueBytes++)
			;
		// 每种记录号宽度各用一个页缓冲
		byte[][] pageBuffers = new byte[maxValueBytes + 1 - minValueBytes][];
		// For each width level, the masks and positions are computed as readHeader would from the
		// prepared header.
		byte[][] highMasks = new byte[pageBuffers.length][];
		byte[][] lowMasks = new byte[pageBuffers.length][];
		int[] valueBytes = new int[pageBuffers.length];
		int[] recordBits = new int[pageBuffers.length];
		int[] leadingPositions = new int[pageBuffers.length];
		int[] leadingShifts = new int[pageBuffers.length];
		int[] trailingPositions = new int[pageBuffers.length];
		int[] trailingShifts = new int[pageBuffers.length];
		// One buffer per entry size from minValueBytes up to maxValueBytes, with masks precomputed
		// as in readHeader.
		for (int i1 = 0; i1 < pageBuffers.length; i1++) {
			pageBuffers[i1] = new byte[1024];
			IndexNode.initHeader(pageBuffers[i1], leafFlags, 0,
					(1024 - 24), -1, -1,
					widthBits, minValueBytes + i1);
			byte[] headerBytes = pageBuffers[i1];
			ByteUtil.readInt(headerBytes, 14, 4);
			short leftFullBits = ByteUtil.unsigned(headerBytes[18]);
			short rightFullBits = ByteUtil.unsigned(headerBytes[19]);
			short bitPosition = ByteUtil.unsigned(headerBytes[20]);
			short leftWidth = ByteUtil.unsigned(headerBytes[21]);
			short rightWidth = ByteUtil.unsigned(headerBytes[22]);
			short valueLength = ByteUtil.unsigned(headerBytes[23]);
			int leadingBytePos = bitPosition / 8;
			int howManyBitToRight2 = bitPosition % 8;
			byte[] highBits = new byte[(howManyBitToRight2 + leftWidth) > 8 ? 2 : 1];
			highBits[0] = (byte) ((int) leftFullBits << howManyBitToRight2);
			if (highBits.length == 2)
				highBits[1] = (byte) ((int) leftFullBits >>> (8 - howManyBitToRight2));
			int trailingPos = (bitPosition + leftWidth) / 8;
			int howManyBitToRight4 = (bitPosition + leftWidth) % 8;
			byte[] lowBits = new byte[(howManyBitToRight4 + rightWidth) > 8 ? 2 : 1];
			lowBits[0] = (byte) ((int) rightFullBits << howManyBitToRight4);
			if (lowBits.length == 2)
				lowBits[1] = (byte) ((int) rightFullBits >>> (8 - howManyBitToRight4));
			highMasks[i1] = highBits;
			lowMasks[i1] = lowBits;
			valueBytes[i1] = valueLength;
			recordBits[i1] = bitPosition;
			leadingPositions[i1] = leadingBytePos;
			leadingShifts[i1] = howManyBitToRight2;
			trailingPositions[i1] = trailingPos;
			trailingShifts[i1] = howManyBitToRight4;
		}

		// Links are known one page ahead: nextPage is reserved before the current page is written,
		// so each page can carry its right link.
		int previousPage = -1;
		int nextPage = -1;
		byte[] oldKey = new byte[keyLength];
		byte[] newKey = new byte[keyLength];
		int lastRecord = 0;
		int count = 0;
		// free counts the 1000 data bytes left on the page being filled; slots grow from byte 24
		// and suffixes from byte 1024 downward.
		int free = 1000;
		int level = 0;
		for (int index = 0; index < dataSource.size(); index++) {
			dataSource.readKey(index, newKey);
			dataSource.readValue(index, entryBuffer);
			int recordNumber = ByteUtil.getInt(entryBuffer, 0, PTR_SIZE);
			int newbytes = bitLength(recordNumber);
			// A record number wider than the current slots moves to the first level wide enough.
			if (newbytes > recordBits[level]) { // 新记录号的二进制位数超过当前格式
				do
					level++;
				while (recordBits[level] < newbytes);
				free = 1000;
				// Entries already on this page are redone in the wider format: index steps back so
				// the loop restarts at the page's first key.
				if (count > 0) { // 以更宽的格式重新填写当前页
					ArrayUtil.clear(pageBuffers[level], 24, 1000);
					index -= count;
					index--;
					count = 0;
					continue;
				}
			}
			// Same compression as splitAndInsert: the prefix shared with the previous key on this
			// page, the trailing zeros, and the middle bytes stored.
			int key2 = trailingZeroBytes(newKey);
			int l = count == 0 ? 0 : IndexNode.commonPrefixLength(oldKey, newKey, newKey.length - key2);
			int keyValueLength = newKey.length - l - key2;
			if (free >= (valueBytes[level] + keyValueLength)) { // 本页尚能放下新键
				writeBitFields(pageBuffers[level], 24 + count * valueBytes[level], recordNumber, l, key2, valueBytes[level], highMasks[level],
						leadingPositions[level], leadingShifts[level], lowMasks[level], trailingPositions[level], trailingShifts[level]);
				// Example: on an empty page with 3-byte slots, a 4-byte suffix at count 0 and free
				// 1000 goes to 24 + 1000 - 4 = 1020 and ends at the page end.
				ArrayUtil.copy(newKey, l, pageBuffers[level], 24 + count * valueBytes[level] + free - keyValueLength, keyValueLength);
				free = free - (valueBytes[level] + keyValueLength);
				count++;
				// Swapping buffers keeps the key just added as oldKey without copying it.
				byte[] tempKey = oldKey;
				oldKey = newKey;
				newKey = tempKey;
				lastRecord = recordNumber;
			} else {
				int pageNumber;
				// A full page is written at the page reserved by the last flush, or at a fresh
				// page for the first one, and the next page is reserved.
				if (nextPage == -1) {
					pageNumber = rootNode.file.nextNodeId();
				} else {
					pageNumber = nextPage;
					rootNode.file.removeNode(pageNumber);
				}
				nextPage = rootNode.file.nextNodeId();
				initHeader(pageBuffers[level], leafFlags, count, free, previousPage, nextPage, widthBits, valueBytes[level]);
				rootNode.file.getDataFile().writeBlock(pageNumber, pageBuffers[level]);
				previousPage = pageNumber;
				ArrayUtil.clear(pageBuffers[level], 24, 1000);
				// The parent entry for the written page holds its last key as normalized by the
				// file, its last record number and its page.
				System.arraycopy(rootNode.file.normalizeKey(oldKey), 0, entryBuffer, 0, keyLength);
				ByteUtil.setInt(lastRecord, entryBuffer, keyLength, PTR_SIZE);
				ByteUtil.setInt(pageNumber, entryBuffer, keyLength + PTR_SIZE, PTR_SIZE);
				sortIndex.add(entryBuffer);
				count = 0;
				free = 1000;
				// The next page starts at the narrowest width, and index steps back so the key
				// that did not fit is tried there.
				level = 0;
				index--;
			}
		}

		int lastPage;
		// A single leaf is written at the root's own page with flag bit 1. Otherwise the last leaf
		// goes to the reserved page with no right link and gets its own parent entry.
		if (nextPage == -1) {
			lastPage = rootNode.pageOffset;
			leafFlags |= 1;
		} else {
			lastPage = nextPage;
			nextPage = -1;
			System.arraycopy(rootNode.file.normalizeKey(oldKey), 0, entryBuffer, 0, keyLength);
			ByteUtil.setInt(lastRecord, entryBuffer, keyLength, PTR_SIZE);
			ByteUtil.setInt(lastPage, entryBuffer, keyLength + PTR_SIZE, PTR_SIZE);
			sortIndex.add(entryBuffer);
		}
		initHeader(pageBuffers[level], leafFlags, count, free, previousPage, nextPage, widthBits, valueBytes[level]);
		rootNode.file.getDataFile().writeBlock(lastPage, pageBuffers[level]);
		// Each pass reads the entries the previous pass added, from start to end, and appends
		// entries for the pages it writes; the loop ends when a pass writes a single page.
		if (sortIndex.size() > 0) {
			int branchFlags = 0;
			byte[] branchBuffer = new byte[1024];
			IndexNode.writeHeader(branchBuffer, branchFlags, 0, -1, -1);
			// Entries per branch page: with keyLength 20, 1012 / 28 = 36.
			int perPage = (1024 - 12) / entryBuffer.length;
			int end;
			for (int start = 0; (end = sortIndex.size()) > start; start = end) {
				int previousBranch = -1;
				int nextBranch = -1;
				int branchCount = 0;
				ArrayUtil.clear(branchBuffer, 12, 1012);
				for (int i = start; i < end; i++) {
					sortIndex.get(i, entryBuffer);
					// Once a page is full it is written with its links, its last entry (i - 1) is
					// appended with its pointer set to that page for the next level, and entry i
					// is retried on an empty page.
					if (perPage > branchCount) {
						ArrayUtil.copy(entryBuffer, 0, branchBuffer, 12 + branchCount * entryBuffer.length, entryBuffer.length);
						branchCount++;
					} else {
						int branchPage;
						if (nextBranch == -1) {
							branchPage = rootNode.file.nextNodeId();
						} else {
							branchPage = nextBranch;
							rootNode.file.removeNode(branchPage);
						}
						nextBranch = rootNode.file.nextNodeId();
						writeHeader(branchBuffer, branchFlags, branchCount, previousBranch, nextBranch);
						rootNode.file.getDataFile().writeBlock(branchPage, branchBuffer);
						previousBranch = branchPage;
						ArrayUtil.clear(branchBuffer, 12, 1012);
						sortIndex.get(i - 1, entryBuffer);
						ByteUtil.setInt(branchPage, entryBuffer, keyLength + PTR_SIZE, PTR_SIZE);
						sortIndex.add(entryBuffer);
						branchCount = 0;
						i--;
					}
				}

				int branchPage;
				// A level with one page is the root: it is written at the root's page with flag
				// bit 1 and adds no entry, which ends the loop. Otherwise the last page goes to
				// the reserved page, and entryBuffer, still holding the level's last entry, is
				// pointed at it for the next level.
				if (nextBranch == -1) {
					branchPage = rootNode.pageOffset;
					branchFlags = branchFlags | 1;
				} else {
					branchPage = nextBranch;
					nextBranch = -1;
					ByteUtil.setInt(branchPage, entryBuffer, keyLength + PTR_SIZE, PTR_SIZE);
					sortIndex.add(entryBuffer);
				}
				writeHeader(branchBuffer, branchFlags, branchCount, previousBranch, nextBranch);
				rootNode.file.getDataFile().writeBlock(branchPage, branchBuffer);
			}
		}
		sortIndex.close();
	}

	/**
	 * Adds keys with recordNumber under this node, where keys[0] is the leaf form and keys[1] the
	 * branch form. Branches pick a child by binary search over their separators; a key above every
	 * separator rewrites the last separator on each level down the right edge.
	 */
	public boolean insert(byte[][] keys, int recordNumber) throws SQLException {
		if ((flags & TYPE_LEAF) != 0){
			return insertRecord(keys, recordNumber);
		}
		int dataLength = file.keyLength + PTR_SIZE + valueLength;
		int i;
		int j;
		if (file.keyType != 1){
			// When keyType is not 1 a unique search is used, otherwise the first matching entry; j
			// starts at 0 for a unique hit and at 1 otherwise.
			i = ArrayUtil.binarySearchUnique(pageData, 0, entryCount, dataLength, keys[1]);
			j = 0;
		}else{
			i = ArrayUtil.binarySearchFirst(pageData, 0, entryCount, dataLength, keys[1]);
			j = 1;
		}
		// Not found: -1 - i gives the insertion point.
		if (i < 0) {
			i = -1 - i;
			j = 1;
		}
		int offset = i * dataLength;
		int startCompare = -1;
		// startCompare compares the separator before position i with the key; at the end of the
		// page it replaces j.
		if (i > 0 && file.keyType != 1) {
			startCompare = ArrayUtil.compare(pageData, offset - dataLength, file.keyLength, keys[1]);
			if (i == entryCount)
				j = startCompare;
		}
		// An empty branch gets a new leaf child that holds the key, and an entry pointing to that
		// child.
		if (entryCount == 0) {
			IndexNode yIndexNode = createChild(0);
			yIndexNode.insert(keys, recordNumber);
			yIndexNode.flush();
			insertEntry(offset, keys[1], recordNumber, yIndexNode.pageOffset);
			return true;
		}
		// When j is 0 at the end of the page, the last separator keeps its key but takes
		// recordNumber, and the insert descends into the last child.
		if (i == entryCount && j == 0) {
			i--;
			offset = offset - dataLength;
			ByteUtil.setInt(recordNumber, pageData, offset + file.keyLength, PTR_SIZE);
			dataDirty = true;
			flush();
		}
		IndexNode yIndexNode;
		if (i < entryCount) {
			// When keyType is not 1, a key that was not found but equals the previous separator,
			// and whose chosen child's first bytes exceed it, descends into the previous child
			// instead.
			yIndexNode = getOrCreateChild(this, ByteUtil.getInt(pageData, offset + file.keyLength + PTR_SIZE, valueLength), offset);

			// 判断相等
			if (j > 0 && startCompare == 0
					&& ArrayUtil.compare(yIndexNode.pageData, 0, file.keyLength, keys[1]) > 0) {
				offset = offset - dataLength;
				yIndexNode = getOrCreateChild(this, ByteUtil.getInt(pageData, offset + file.keyLength + PTR_SIZE, valueLength), offset);
			}
		} else {
			// For a key above every separator, the last separator on each level is rewritten with
			// keys[1] and recordNumber and flushed, until a leaf or an empty node is reached.
			yIndexNode = this;
			do {
				int lastOffset = (yIndexNode.entryCount - 1) * (file.keyLength + PTR_SIZE + yIndexNode.valueLength);
				ArrayUtil.putKey(keys[1], yIndexNode.pageData, lastOffset, yIndexNode.file.keyLength);
				ByteUtil.setInt(recordNumber, yIndexNode.pageData, lastOffset + file.keyLength, PTR_SIZE);
				yIndexNode.dataDirty = true;
				yIndexNode.flush();
				yIndexNode = getOrCreateChild(yIndexNode, ByteUtil.getInt(yIndexNode.pageData,
						lastOffset + file.keyLength + PTR_SIZE, yIndexNode.valueLength), lastOffset);
			} while (yIndexNode.entryCount > 0 && (yIndexNode.flags & TYPE_LEAF) == 0);
		}
		// Each node on the path is flushed after the insert below it returns.
		boolean flag = yIndexNode.insert(keys, recordNumber);
		yIndexNode.flush();
		return flag;
	}

	/**
	 * Deletes the leaf entry whose key equals keys[0] and whose record number equals recordNumber;
	 * returns false when a greater key comes first or no entry matches.
	 */
	private boolean deleteRecord(byte[][] keys, int recordNumber) throws SQLException {
		int operator = file.keyType != 1 ? 29 : 27;
		int key2 = -1;
		byte[] previousKey = new byte[file.keyLength];
		int previousMiddle = 0;
		byte[] originalKey = new byte[file.keyLength];
		int entryOffset = -valueLength;
		int valueOffset = pageData.length;
		int l = 0;
		int commonLeading = 0, commonMiddle = 0;
		int maxBytes = bitPos / 8 + (bitPos % 8 == 0 ? 0 : 1);
		if (maxBytes > 4)
			maxBytes = 4;
		int k;
		for (k = 0; k < entryCount; k++) {
			entryOffset = entryOffset + valueLength;
			commonLeading = maskedValue(leftBits, pageData, entryOffset + leftBytePos, leftBitShift);
			commonMiddle = maskedValue(rightBits, pageData, entryOffset + rightBytePos, rightBitShift);
			l = file.keyLength - commonLeading - commonMiddle;
			valueOffset = valueOffset - l;
			for (int b = 0; b < l; b++) {
				originalKey[commonLeading + b] = pageData[valueOffset + b];
			}
			for (int b = commonLeading + l; b < originalKey.length; b++) {
				originalKey[b] = 0;
			}
			int nodeCompare = ArrayUtil.compareKeys(originalKey, keys[0]);
			if (nodeCompare > 0) {
				return false;
			}
			// Equal keys with other record numbers are passed over, so duplicate keys are told
			// apart by record number.
			if (nodeCompare == 0 && (ByteUtil.readInt(pageData, entryOffset, maxBytes) & valueMask) == recordNumber) {
				break;
			}
			for (int b = 0; b < l; b++)
				previousKey[commonLeading + b] = originalKey[commonLeading + b];
			for (int b = 0; b < commonMiddle - previousMiddle; b++) {
				previousKey[commonLeading + l + b] = 0;
			}
			previousMiddle = commonMiddle;
		}
		if (k == entryCount)
			return false;
		int maxLength = l;
		// When the entry is not the last, later slots move left over it, and the next key,
		// compressed against the removed key, is recompressed against the removed key's
		// predecessor.
		if (k < entryCount - 1) {
			int removedLength = l;
			int removedValueOffset = valueOffset;
			ByteMover.move(pageData, entryOffset + valueLength, entryOffset,
					(entryCount - k - 1) * valueLength);
			commonLeading = maskedValue(leftBits, pageData, entryOffset + leftBytePos,
					leftBitShift);
			commonMiddle = maskedValue(rightBits, pageData, entryOffset + rightBytePos,
					rightBitShift);
			int nextLength = file.keyLength - commonLeading - commonMiddle;
			int nextValueOffset = valueOffset - nextLength;
			for (int b = 0; b < nextLength; b++) {
				originalKey[commonLeading + b] = pageData[nextValueOffset + b];
			}
			for (int b = commonLeading + nextLength; b < originalKey.length; b++) {
				originalKey[b] = 0;
			}
			int originalKeyCommonPrefix;
			// The first entry has no predecessor, so the new first key keeps no prefix.
			if (k == 0) {
				originalKeyCommonPrefix = 0;
			} else {
				originalKeyCommonPrefix = commonPrefixLength(previousKey, originalKey, originalKey.length - commonMiddle);
			}
			// maxLength becomes the suffix bytes freed: both old suffixes minus the next key's new
			// suffix. A removed suffix of 3 and a next suffix of 2 that becomes 4 free 1 byte.
			int totalLength = maxLength + nextLength;
			int newLength = file.keyLength - originalKeyCommonPrefix - commonMiddle;
			maxLength = totalLength - newLength;
			// The suffix area below moves up by the freed bytes, and the next key's new suffix is
			// written to end where the removed suffix ended, against its predecessor's suffix.
			ByteMover.move(pageData, valueLength * entryCount, valueLength * entryCount + maxLength, nextValueOffset - valueLength * entryCount);
			ArrayUtil.copy(originalKey, originalKeyCommonPrefix, pageData, removedValueOffset + removedLength - newLength, newLength);
			writeBits(pageData, entryOffset, originalKeyCommonPrefix, commonMiddle);
		}
		// The freed bytes also include the removed slot.
		maxLength = maxLength + valueLength;
		entryCount = entryCount - 1;
		ByteUtil.writeInt(entryCount, header, 2, 2);
		freeSpace = freeSpace + maxLength;
		ByteUtil.writeInt(freeSpace, header, 12, 2);
		// An emptied non-root page is unlinked from both neighbours, freed, dropped from the cache
		// and removed from its parent, which may empty the parent in turn.
		if (parent != null && entryCount == 0) {
			updateLink(leftPage, rightPage, false);
			updateLink(rightPage, leftPage, true);
			int i1 = locateInParent();
			file.freePage(pageOffset);
			file.dropNode(this);
			parent.removeEntry(i1);
			parent.flush();
		}
		headerDirty = true;
		dataDirty = true;
		return true;
	}

	/**
	 * Removes the branch entry at entryOffset by moving later entries left; an emptied non-root
	 * branch is released the same way as an emptied leaf.
	 */
	private void removeEntry(int entryOffset) throws SQLException { // 由于子节点报废而删除当前节点中的对应项
		int dataLength = file.keyLength + PTR_SIZE + valueLength;
		ByteMover.move(pageData, entryOffset + dataLength, entryOffset, (entryCount - 1) * dataLength
				- entryOffset);
		entryCount = entryCount - 1;
		ByteUtil.writeInt(entryCount, header, 2, 2);
		if (parent != null && entryCount == 0) {
			updateLink(leftPage, rightPage, false);
			updateLink(rightPage, leftPage, true);
			int i = locateInParent();
			file.freePage(pageOffset);
			file.dropNode(this);
			parent.removeEntry(i);
			parent.flush();
		}
		headerDirty = true;
		dataDirty = true;
	}

	/**
	 * Deletes the entry for keys and recordNumber under this node and returns true when one was
	 * removed.
	 */
	protected boolean remove(byte[][] keys, int recordNumber) throws SQLException {
		return removeInSubtree(keys, ByteUtil.toBytes(recordNumber), recordNumber);
	}

	private boolean removeInSubtree(byte[][] keys, byte[] recordBytes, int recordNumber) throws SQLException {
		if ((flags & TYPE_LEAF) != 0) {
			return deleteRecord(keys, recordNumber);
		}
		int dataLength = file.keyLength + PTR_SIZE + valueLength;
		// Starts at the first separator not below keys[1]; when keyType is not 1 only that child
		// is tried.
		int key2 = ArrayUtil.binarySearch(pageData, 0, entryCount, dataLength, keys[1]);
		int maxSearchEntries = entryCount;
		if (key2 < 0) {
			key2 = -1 - key2;
		}

		if (file.keyType != 1 && (key2 < entryCount)) {
			maxSearchEntries = key2 + 1;
		}
		int offset = key2 * dataLength;
		for (int k = key2; k < maxSearchEntries; offset += dataLength, k++) {
			int startCompare = ArrayUtil.compareAt(pageData, offset, keys[1]);
			// Smaller separators are passed over. A removal flushes the child and ends the search,
			// and after a miss a strictly greater separator also ends it.
			if (startCompare >= 0) {
				IndexNode nextBlock = getOrCreateChild(this, ByteUtil.getInt(pageData, offset + file.keyLength + PTR_SIZE, valueLength), offset);
				if (nextBlock.removeInSubtree(keys, recordBytes, recordNumber)) {
					nextBlock.flush();
					return true;
				}
				if (startCompare > 0)
					return false;
			}
		}
		return false;
	}
}
