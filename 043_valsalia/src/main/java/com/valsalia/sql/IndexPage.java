/*
 * Implements one node of a disk-based B-tree index stored in 512-byte pages. Branch nodes hold
 * fixed-size entries of key, record number and child page, where each key is the last key below
 * that child. Leaves (flag bit 2) hold prefix- and trailing-zero-compressed keys: the entry table
 * grows from the front of pageData and the key bytes grow from its end. Descent goes through
 * getChild, which reuses cached nodes and links each one to its parent, so splits and removals can
 * patch the parent entry. Edits are staged in header and pageData and written by flush, while
 * bulkLoadPages builds a whole tree bottom-up.
 */
package com.valsalia.sql;

import com.valsalia.rowset.BinaryUtil;
import com.valsalia.storage.RecordBuffer;
import com.valsalia.e.Condition;
import com.valsalia.e.KeySource;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheableNode;
import com.valsalia.global.IntCollector;
import com.valsalia.global.IntList;
import com.valsalia.global.KeyCollection;
import com.valsalia.global.KeyList;
import com.valsalia.global.NumberUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Nodes compare equal by page number. In flags, bit 1 marks the root and bit 2 a leaf, matching
 * NODE_ROOT and NODE_LEAF.
 */
public class IndexPage extends CacheableNode
{

	/**
	 * Besides another node for the same page, any Number whose intValue is this page number also
	 * compares equal.
	 */
	public boolean equals(Object target)
	{
		if(target instanceof IndexPage)
		{
			return pageNumber == ((IndexPage)target).pageNumber;

		} else
		{
			if(target instanceof Number)
				return pageNumber == ((Number)target).intValue();
			else
				return false;

		}
	}

	/**
	 * The page number itself, so two nodes for the same page hash alike, as equals requires.
	 */
	public int hashCode()
	{
		return pageNumber;
	}

	/**
	 * keys holds pairs of bounds, with leaf-form keys in even slots and branch-form keys in odd
	 * slots, and index picks the form. The result is a bit set: 1 means the entry matches, 2 means
	 * no later entry can match so the scan stops, and 4 means the entry lies before the range and
	 * is skipped. The search starts at the middle pair: with six slots (three pairs) the upper
	 * bound is 2 and the first middle is 1.
	 */
	protected static final int searchPage(IndexFile table, byte value[], int offset, int max_key_length, byte keys[][], int index, Condition condition)
		throws SQLException
	{
		return binarySearch(table, value, offset, max_key_length, keys, index, condition, (keys.length / 2 - 1) / 2, 0, keys.length / 2 - 1);
	}

	/**
	 * middle, lower_bound and upper_bound count pairs, not slots, so the slot compared is middle *
	 * 2 + index.
	 */
	private static final int binarySearch(IndexFile table, byte value[], int offset, int max_key_length, byte keys[][], int index, Condition condition, int middle, 
			int lower_bound, int upper_bound)
		throws SQLException
	{
		// Operator 76 accepts every entry without comparing.
		if(condition.operator == 76)
			return 1;
		// Operator 82 uses the leaf slot of the middle pair as a remembered previous key. The
		// first key is stored and accepted, an identical following key returns 0 so it is not
		// reported again, and a different key replaces the remembered one. Branch-side calls (odd
		// index) always descend.
		if(condition.operator == 82)
		{
			if(index % 2 == 1)
				return 1;
			if(keys[middle * 2 + index] == null)
				keys[middle * 2 + index] = ByteUtil.copyOfRange(value, offset, max_key_length);
			else
			if(ByteUtil.compareRange(value, offset, max_key_length, keys[middle * 2 + index]) == 0)
				return 0;
			else
				ByteUtil.arrayCopy(value, offset, keys[middle * 2 + index], 0, max_key_length);
			return 1;
		}
		// The 0x7fffffff result of compareRange is handled alongside 0 in the cases below. A
		// positive result means the value sorts after the bound.
		int compare_result = ByteUtil.compareRange(value, offset, max_key_length, keys[middle * 2 + index]);
		switch(condition.operator)
		{
		// Case '!': an exact match over the full key length is accepted at once. A value strictly
		// before the bound is skipped (4) and one after it ends the scan (2); anything else falls
		// through to a full evaluation.
		case 33: // '!'
			if(compare_result == 0 && max_key_length == table.keyLength)
				return 1;
			if(compare_result != 0 && compare_result != 0x7fffffff)
			{
				if(compare_result > 0)
					return 2;
				else
					return 4;
			}
			// Only equality over a shorter prefix, or the 0x7fffffff result, reaches here, so the
			// full key is decoded and tested against the condition's operands.
			byte keyBytes[] = ByteUtil.copyOfRange(value, offset, table.keyLength);
			Boolean rtn = Condition.evaluate(ByteUtil.decode(keyBytes, (byte)0), (Object[])condition.operands, 0, null);
			// A null result from evaluate fails instanceof and counts as no match.
			if(rtn instanceof Boolean && rtn.booleanValue())
				return 1;
			return 0;

		// Case '#': binary search for the value among the pairs, accepting on any equal pair.
		case 35: // '#'
			if(compare_result == 0 || compare_result == 0x7fffffff)
				return 1;
			if(compare_result > 0)
				lower_bound = middle + 1;
			else
				upper_bound = middle - 1;
			// Example with three pairs: middle is 1 and the value is greater, so lower becomes 2
			// and new_middle is 2. If the value is greater again, lower becomes 3, which is above
			// upper 2; since middle 2 is the last pair, the result is 2.
			int new_middle = (lower_bound + upper_bound) / 2;
			if(lower_bound > upper_bound || new_middle == middle)
			{
				// The search ended without a match. A value past the last pair ends the scan, one
				// before the first pair is skipped, and one in between is simply not a match.
				if(compare_result > 0)
					if(middle >= keys.length / 2 - 1)
						return 2;
					else
						return 0;
				if(middle <= 0)
					return 4;
				else
					return 0;
			} else
			{
				return binarySearch(table, value, offset, max_key_length, keys, index, condition, new_middle, lower_bound, upper_bound);
			}

		// Case '$': walks upward from the middle pair toward upper_bound while the value is not
		// below the current pair.
		case 36: // '$'
			if(compare_result == 0 || compare_result == 0x7fffffff)
				return 1;
			// Before the last pair, a larger value moves on to the next pair and a smaller one is
			// skipped (4).
			if(middle < upper_bound)
				if(compare_result >= 0)
					return binarySearch(table, value, offset, max_key_length, keys, index, condition, middle + 1, lower_bound, upper_bound);
				else
					return 4;
			// At the last pair, a smaller value is accepted and a larger one ends the scan.
			if(compare_result <= 0)
				return 1;
			else
				return 2;

		// Every other operator maps the single comparison straight to flags through KeyMatcher.
		default:
			return KeyMatcher.match(compare_result, condition.operator);
		}
	}

	/**
	 * Record numbers of every leaf entry under this node, in entry order, sorted numerically when
	 * the index file sets sortRecords.
	 */
	protected final IntList snapshot()
		throws SQLException
	{
		IntList keys;
		collectInto(keys = new IntList());
		if(table.sortRecords)
			keys.sort();
		return keys;
	}

	/**
	 * Flushes the index file first, then writes only what changed: header and data together, the
	 * header alone at pageNumber, or the data alone at pageNumber plus the header length. Returns
	 * true when this node wrote anything, otherwise whatever table.flush returned.
	 */
	public boolean flush()
		throws SQLException
	{
		boolean rtn = table.flush();
		if(headerDirty && pageDirty)
		{
			table.pageFile().writePage(pageNumber, header, pageData);
			// The flags are cleared only after the write returns, so a write that throws leaves
			// the node dirty.
			headerDirty = pageDirty = false;
		} else
		if(headerDirty)
		{
			table.pageFile().write(pageNumber, header);
			headerDirty = false;
		} else
		if(pageDirty)
		{
			table.pageFile().write(pageNumber + header.length, pageData);
			pageDirty = false;
		} else
		{
			return rtn;
		}
		return true;
	}

	/**
	 * Returns the byte offset of this node's entry in parent.pageData and caches it in slotOffset.
	 * The cached offset is tried first; otherwise the parent's entries are scanned, matching each
	 * child-page field against this page number. A missing parent or entry means the tree is
	 * inconsistent and raises state 0x23000 asking for a reindex.
	 */
	private final int findSelfInParent()
		throws SQLException
	{
		if(parent == null)
			throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Failed to find his parent node for a child index node at:").append(pageNumber).toString(), 0x23000);
		if(slotOffset < parent.keyCount && pageNumber == NumberUtil.getInt(parent.pageData, (slotOffset + table.keyLength) + 4, parent.entrySize))
			return slotOffset;
		byte pageBytes[] = NumberUtil.toBytes(pageNumber);
		slotOffset = 0;
		for(int i = 0; i < parent.keyCount; i++)
		{
			if(ByteUtil.compareRange(parent.pageData, (slotOffset + table.keyLength) + 4, parent.entrySize, pageBytes) == 0)
				return slotOffset;
			// Step over the key, the 4-byte record number and the child field to reach the next
			// entry.
			slotOffset += table.keyLength + 4 + parent.entrySize;
		}

		throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Failed to find a child node at:").append(pageNumber).append(" in his parent node.").toString(), 0x23000);
	}

	/**
	 * Opens the root node at table.rootPage; the root has no parent and depth 0.
	 */
	public IndexPage(IndexFile table)
		throws SQLException
	{
		parent = null;
		headerDirty = false;
		pageDirty = false;
		pageNumber = 0;
		keyCount = 0;
		entrySize = 4;
		depth = 0;
		flags = 0;
		prevPage = 0;
		nextPage = 0;
		freeSpace = 0;
		pageMask = 0;
		pageBitsHead = null;
		pageBitsTail = null;
		pageBits = 0;
		keyBits = 0;
		countBits = 0;
		entryCache = null;
		// cachedIndex starts at this large value, and invalidateCache resets it to the same value,
		// so any smaller index makes readEntryCache decode from the first entry.
		cachedIndex = 0x15b38;
		this.table = table;
		pageNumber = table.rootPage;
		loadHeader();
	}

	/**
	 * Returns the node for pageNumber under parent, reusing the cached node when it belongs to the
	 * same parent page. A cached node whose parent is a different object for that page is
	 * re-pointed at this parent, so later upward updates reach the live parent. A node cached
	 * under another parent page is ignored, and a fresh node is read and cached in its place.
	 */
	private static IndexPage getChild(IndexPage parent, int pageNumber, int slotOffset)
		throws SQLException
	{
		IndexPage child = parent.table.getCachedNode(pageNumber);
		if(child != null && child.parent != parent)
		{
			if(child.parent.pageNumber == parent.pageNumber)
				child.parent = parent;
			else
				child = null;
		}
		if(child == null)
		{
			child = new IndexPage(parent, pageNumber, slotOffset);
			parent.table.cacheNode(child);
		}
		return child;
	}

	/**
	 * Reads a child node. depth counts levels from the root, and past 200 the constructor throws,
	 * so a page cycle in a damaged file raises an error instead of recursing on.
	 */
	private IndexPage(IndexPage parent, int pageNumber, int slotOffset)
		throws SQLException
	{
		this.parent = null;
		headerDirty = false;
		pageDirty = false;
		this.pageNumber = 0;
		keyCount = 0;
		entrySize = 4;
		depth = 0;
		flags = 0;
		prevPage = 0;
		nextPage = 0;
		freeSpace = 0;
		pageMask = 0;
		pageBitsHead = null;
		pageBitsTail = null;
		pageBits = 0;
		keyBits = 0;
		countBits = 0;
		entryCache = null;
		cachedIndex = 0x15b38;
		this.parent = parent;
		table = parent.table;
		this.pageNumber = pageNumber;
		depth = parent.depth + 1;
		if(depth > 200)
			throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Found some recursive information at:").append(parent.pageNumber).toString(), 0x23000);
		// slotOffset is only a hint; findSelfInParent checks it before using it.
		this.slotOffset = slotOffset;
		loadHeader();
	}

	/**
	 * The two flag bytes are read first because the leaf bit decides how the 512-byte page splits:
	 * a 24-byte header and 488 data bytes for leaves, 12 and 500 for branches.
	 */
	private void loadHeader()
		throws SQLException
	{
		byte _flags[] = new byte[2];
		table.pageFile().read(pageNumber, _flags);
		flags = BinaryUtil.getInt(_flags, 0, 2);
		boolean extendedHeader = (flags & 2) != 0;
		if(extendedHeader)
		{
			header = new byte[24];
			pageData = new byte[488];
		} else
		{
			header = new byte[12];
			pageData = new byte[500];
		}
		table.pageFile().readPage(pageNumber, header, pageData);
		keyCount = BinaryUtil.getInt(header, 2, 2);
		prevPage = BinaryUtil.getInt(header, 4, 4);
		nextPage = BinaryUtil.getInt(header, 8, 4);
		if(extendedHeader)
		{
			// Leaf entries are bit-packed. The low pageBits bits hold the record number, the next
			// keyBits bits the count of leading bytes shared with the previous key (head), and the
			// next countBits bits the count of trailing zero bytes left out (tail).
			freeSpace = BinaryUtil.getInt(header, 12, 2);
			pageMask = BinaryUtil.getInt(header, 14, 4);
			int _pageBitsHead = NumberUtil.getInt(header, 18, 1);
			int _pageBitsTail = NumberUtil.getInt(header, 19, 1);
			pageBits = BinaryUtil.getInt(header, 20, 1);
			keyBits = BinaryUtil.getInt(header, 21, 1);
			countBits = BinaryUtil.getInt(header, 22, 1);
			entrySize = BinaryUtil.getInt(header, 23, 1);
			// Locates both small fields and builds byte masks for them. Example: pageBits 12 and
			// keyBits 4 give pageBitOffset 1 and pageBit 4, so the head mask is one byte, 0x0F
			// shifted to 0xF0; the tail field then starts at byte 2, bit 0.
			pageBitOffset = pageBits / 8;
			pageBit = pageBits % 8;
			// A field that crosses a byte boundary gets a second mask byte holding the bits
			// shifted out of the first.
			pageBitsHead = pageBit + keyBits <= 8 ? new byte[1] : new byte[2];
			pageBitsHead[0] = (byte)(_pageBitsHead << pageBit);
			if(pageBitsHead.length == 2)
				pageBitsHead[1] = (byte)(_pageBitsHead >>> 8 - pageBit);
			recordBitOffset = (pageBits + keyBits) / 8;
			recordBit = (pageBits + keyBits) % 8;
			pageBitsTail = recordBit + countBits <= 8 ? new byte[1] : new byte[2];
			pageBitsTail[0] = (byte)(_pageBitsTail << recordBit);
			if(pageBitsTail.length == 2)
				pageBitsTail[1] = (byte)(_pageBitsTail >>> 8 - recordBit);
		}
	}

	// reads the bit field selected by a mask at the given entry offset
	private static final int getNumber(byte data[], byte mask[], int offset, int _pageBit)
	{
		// The first argument is the field mask and the second the page bytes, so only as many
		// bytes as the mask has are read from offset. Callers pass pageBitsHead or pageBitsTail
		// first.
		byte and_data[] = new byte[data.length];
		for(int i = 0; i < data.length; i++)
			and_data[i] = (byte)(data[i] & mask[offset + i]);

		// Shifting right by the field's bit position brings the field down to bit 0.
		return BinaryUtil.getInt(and_data, 0, and_data.length) >>> _pageBit;
	}

	/**
	 * Appends every nonzero record number under this node. In a leaf the record field fills the
	 * first ceil(pageBits/8) bytes of each entry, capped at 4, and pageMask drops the head bits
	 * that share the last byte; for pageBits 12 that is 2 bytes masked with 0xFFF.
	 */
	protected final void collectInto(IntList collector)
		throws SQLException
	{
		int offset = 0;
		if((flags & 2) != 0)
		{
			int _pageBit = pageBits / 8 + (pageBits % 8 == 0 ? 0 : 1);
			if(_pageBit > 4)
				_pageBit = 4;
			for(int i = 0; i < keyCount; i++)
			{
				int pageNo = BinaryUtil.getInt(pageData, offset, _pageBit) & pageMask;
				if(pageNo > 0)
					collector.add(pageNo);
				offset += entrySize;
			}

		} else
		{
			// A branch entry is the key, a 4-byte record number and an entrySize-byte child page;
			// each child is visited in order.
			for(int i = 0; i < keyCount; i++)
			{
				getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset).collectInto(collector);
				offset += (table.keyLength + 4) + entrySize;
			}

		}
	}

	/**
	 * Decoded full-length keys of every leaf entry under this node, in entry order.
	 */
	protected KeyCollection collectEntries()
		throws SQLException
	{
		KeyList keys = new KeyList();
		fillEntries(keys);
		return keys;
	}

	private final void fillEntries(KeyCollection keys)
		throws SQLException
	{
		if((flags & 2) != 0)
		{
			byte fetchKey[] = new byte[table.keyLength];
			int entrySizeOffset = -entrySize;
			// Key bytes are stored from the end of pageData downward in entry order, so the
			// pointer only moves down.
			int keyDataPointer = pageData.length;
			for(int i = 0; i < keyCount; i++)
			{
				entrySizeOffset += entrySize;
				// fetchKey still holds the previous key, whose first head bytes this entry shares,
				// so only the middle bytes are read and the tail is zero-filled. Example: key
				// length 8 with head 3 and tail 2 reads 3 stored bytes into positions 3 to 5.
				int head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
				int tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
				int keyLength = table.keyLength - head - tail;
				if(keyLength < 0)
					throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Found some corrupted information at:").append(pageNumber).toString(), 0x23000);
				keyDataPointer -= keyLength;
				for(int j = 0; j < keyLength; j++)
					fetchKey[head + j] = pageData[keyDataPointer + j];

				for(int j = head + keyLength; j < fetchKey.length; j++)
					fetchKey[j] = 0;

				// fetchKey is reused for the next entry, so a copy is added.
				keys.add(ByteUtil.duplicate(fetchKey));
			}

		} else
		{
			int offset = 0;
			for(int i = 0; i < keyCount; i++)
			{
				getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset).fillEntries(keys);
				offset += (table.keyLength + 4) + entrySize;
			}

		}
	}

	/**
	 * Passes to scaner the record numbers of leaf entries that satisfy condition against the
	 * bounds in keys. Leaves are walked in entry order, and the flags from searchPage decide
	 * whether each entry is skipped, accepted or ends the walk.
	 */
	public void scanMatching(IntCollector scaner, Condition condition, byte keys[][])
		throws SQLException
	{
		if((flags & 2) != 0)
		{
			byte fetchKey[] = new byte[table.keyLength];
			int entrySizeOffset = -entrySize;
			int keyDataPointer = pageData.length;
			int _pageBit = pageBits / 8 + (pageBits % 8 == 0 ? 0 : 1);
			if(_pageBit > 4)
				_pageBit = 4;
			for(int i = 0; i < keyCount; i++)
			{
				entrySizeOffset += entrySize;
				int head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
				int tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
				int key_length = table.keyLength - head - tail;
				keyDataPointer -= key_length;
				for(int j = 0; j < key_length; j++)
					fetchKey[head + j] = pageData[keyDataPointer + j];

				for(int j = head + key_length; j < fetchKey.length; j++)
					fetchKey[j] = 0;

				// A stop flag (2) ends only this leaf; the branch caller decides from its own
				// entry whether to visit later children.
				int rtn = searchPage(table, fetchKey, 0, table.keyLength, keys, 0, condition);
				if((rtn & 2) != 0)
					return;
				if((rtn & 1) != 0)
				{
					int pageNo = BinaryUtil.getInt(pageData, entrySizeOffset, _pageBit) & pageMask;
					if(pageNo > 0)
						scaner.add(pageNo);
				}
			}

			return;
		}
		// For a branch, each entry is compared against the branch-form bounds (index 1).
		int keySize = table.keyLength + 4 + entrySize;
		int offset = 0;
		int start = 0;
		int end = keyCount;
		// Operator 25 starts at the position binary search finds for keys[1]; a negative result is
		// turned into the insertion point as -1 - start.
		if(condition.operator == 25)
		{
			start = ByteUtil.binarySearch(pageData, 0, keyCount, keySize, keys[1]);
			if(start < 0)
				start = -1 - start;
			// When uniqueness is not 1, start is in range and keys[1] is exactly keySize bytes
			// long, only the child at start is visited.
			if(table.uniqueness != 1 && start < keyCount && keySize == keys[1].length)
				end = start + 1;
			offset = start * keySize;
		}
		for(int i = start; i < end; i++)
		{
			int rtn = searchPage(table, pageData, offset, table.keyLength, keys, 1, condition);
			// A child is visited unless its entry lies wholly before the range (4). Because each
			// branch key is the last key of its child, a child is skipped only when even its
			// largest key is too small. A stop flag (2) on the entry ends the loop after that
			// child.
			if((rtn & 4) == 0)
			{
				getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset).scanMatching(scaner, condition, keys);
				if((rtn & 2) != 0)
					break;
			}
			offset += keySize;
		}

	}

	/**
	 * Returns the record number stored with a leaf key equal to keys[0], or 0 when none is found.
	 */
	public int lookupRecord(byte keys[][])
		throws SQLException
	{
		if((flags & 2) != 0)
		{
			byte fetchKey[] = new byte[table.keyLength];
			int entrySizeOffset = -entrySize;
			int keyDataPointer = pageData.length;
			int _pageBit = pageBits / 8 + (pageBits % 8 == 0 ? 0 : 1);
			if(_pageBit > 4)
				_pageBit = 4;
			for(int i = 0; i < keyCount; i++)
			{
				entrySizeOffset += entrySize;
				int head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
				int tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
				int keyLength = table.keyLength - head - tail;
				keyDataPointer -= keyLength;
				for(int j = 0; j < keyLength; j++)
					fetchKey[head + j] = pageData[keyDataPointer + j];

				for(int j = head + keyLength; j < fetchKey.length; j++)
					fetchKey[j] = 0;

				int rtn = ByteUtil.compareRange(fetchKey, 0, table.keyLength, keys[0]);
				// The scan gives up once a stored key is larger than the target, relying on leaf
				// keys being in ascending order.
				if(rtn > 0)
					return 0;
				if(rtn == 0)
					return BinaryUtil.getInt(pageData, entrySizeOffset, _pageBit) & pageMask;
			}

			return 0;
		}
		int keySize = table.keyLength + 4 + entrySize;
		int end = keyCount;
		// Branch: start at the binary-search position of keys[1]; when uniqueness is not 1 and
		// that position is in range, only that child is tried.
		int start = ByteUtil.binarySearch(pageData, 0, keyCount, keySize, keys[1]);
		if(start < 0)
			start = -1 - start;
		if(table.uniqueness != 1 && start < keyCount)
			end = start + 1;
		int offset = start * keySize;
		for(int i = start; i < end; i++)
		{
			int rtn = ByteUtil.compareRange(pageData, offset, table.keyLength, keys[1]);
			// Children whose last key is below the target are skipped. An equal last key lets the
			// search go on to the next child when nothing is found, while a larger key makes that
			// child the last one tried.
			if(rtn >= 0)
			{
				int record = getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset).lookupRecord(keys);
				if(record > 0)
					return record;
				if(rtn > 0)
					break;
			}
			offset += keySize;
		}

		return 0;
	}

	/**
	 * Number of zero bytes at the end of b: {5, 0, 0} gives 2, and an all-zero array gives
	 * b.length.
	 */
	private static final int countTrailingZeros(byte b[])
	{
		int i;
		for(i = b.length - 1; i >= 0 && b[i] == 0; i--);
		return b.length - 1 - i;
	}

	/**
	 * Length of the common prefix of b1 and b2, at most max. Callers pass the key length minus its
	 * trailing zeros, so the head never overlaps the tail.
	 */
	private static final int commonPrefixLength(byte b1[], byte b2[], int max)
	{
		int i;
		for(i = 0; i < max && b1[i] == b2[i]; i++);
		return i;
	}

	// writes the record number followed by the head and tail bit fields of a leaf entry
	private static void packEntry(byte entry[], int offset, int pageNo, int head, int tail, int pageSize, 
			byte pageBitsHead[], int pageBitOffset, int pageBit, byte pageBitsTail[], int recordBitOffset, int recordBit)
	{
		// Writes pageNo low byte first, using only the bytes it needs, then zeroes the rest of the
		// entry so the head and tail fields can be ORed in. pageNo must fit in the record field,
		// or its high bits would land on the head bits.
		int i = 0;
		int __pageNo;
		for(__pageNo = pageNo; __pageNo > 0; __pageNo >>>= 8)
			entry[offset + i++] = (byte)(__pageNo & 0xff);

		for(; i < pageSize; i++)
			entry[offset + i] = 0;

		entry[offset + pageBitOffset] |= (byte)((head << pageBit) & 0xff);
		if(pageBitsHead.length == 2)
			entry[(offset + pageBitOffset) + 1] |= (byte)(head >>> 8 - pageBit);
		entry[offset + recordBitOffset] |= (byte)((tail << recordBit) & 0xff);
		if(pageBitsTail.length == 2)
			entry[(offset + recordBitOffset) + 1] |= (byte)(tail >>> 8 - recordBit);
	}

	/**
	 * Replaces the head and tail of an entry in place while keeping its record number. Only the
	 * head bits in byte pageBitOffset are cleared, so the record bits below pageBit survive, and
	 * every later byte of the entry is zeroed before the new values are ORed in.
	 */
	private void writeBits(byte entry[], int entryOffset, int head, int tail)
	{
		entry[entryOffset + pageBitOffset] &= 0xff^pageBitsHead[0];
		for(int j = pageBitOffset + 1; j < entrySize; j++)
			entry[entryOffset + j] = 0;

		entry[entryOffset + pageBitOffset] |= (byte)((head << pageBit) & 0xff);
		if(pageBitsHead.length == 2)
			entry[(entryOffset + pageBitOffset) + 1] |= (byte)(head >>> 8 - pageBit);
		entry[entryOffset + recordBitOffset] |= (byte)((tail << recordBit) & 0xff);
		if(pageBitsTail.length == 2)
			entry[(entryOffset + recordBitOffset) + 1] |= (byte)(tail >>> 8 - recordBit);
	}

	// widens the record number field of every leaf entry by the given number of bytes
	private void shiftEntries(int pageCountBits)
	{
		// pageCountBits is a byte count: each entry grows by that many bytes. Entries are rebuilt
		// from the last one backward into a region keyCount * pageCountBits bytes larger, so each
		// write lands at or beyond bytes not yet read.
		int offset = keyCount * (entrySize + pageCountBits) - 1;
		// Byte-aligned record field: the upper bytes are copied, zero bytes are inserted, then the
		// record's low bytes are copied. The record value is unchanged, and the head and tail move
		// up by whole bytes.
		if(pageBit == 0)
		{
			for(int i = (keyCount - 1) * entrySize; i >= 0; i -= entrySize)
			{
				for(int j = entrySize - 1; j >= pageBitOffset; j--)
					pageData[offset--] = pageData[i + j];

				for(int j = 0; j < pageCountBits; j++)
					pageData[offset--] = 0;

				for(int j = pageBitOffset - 1; j >= 0; j--)
					pageData[offset--] = pageData[i + j];

			}

		} else
		{
			// Unaligned case: the byte at pageBitOffset holds the record's top bits under mask and
			// head bits under nmask. The head part moves up to the new pageBitOffset and the
			// record part stays in place, with zero bytes between them.
			byte mask = (byte)((1 << pageBit) - 1);
			byte nmask = (byte)~mask;
			for(int i = (keyCount - 1) * entrySize; i >= 0; i -= entrySize)
			{
				for(int j = entrySize - 1; j > pageBitOffset; j--)
					pageData[offset--] = pageData[i + j];

				pageData[offset--] = (byte)(pageData[i + pageBitOffset] & nmask);
				for(int j = 0; j < pageCountBits - 1; j++)
					pageData[offset--] = 0;

				pageData[offset--] = (byte)(pageData[i + pageBitOffset] & mask);
				for(int j = pageBitOffset - 1; j >= 0; j--)
					pageData[offset--] = pageData[i + j];

			}

		}
		// Every entry grew, so freeSpace loses keyCount * pageCountBits; the widths, masks and
		// offsets are then recomputed as in loadHeader. Example: 16 record bits widened by one
		// byte become 24, giving pageMask 0xFFFFFF.
		freeSpace -= keyCount * pageCountBits;
		BinaryUtil.putInt(freeSpace, header, 12, 2);
		pageBits += pageCountBits * 8;
		header[20] = (byte)pageBits;
		pageMask = -1 >>> (pageBits < 32 ? 32 - pageBits : 0);
		BinaryUtil.putInt(pageMask, header, 14, 4);
		entrySize += pageCountBits;
		header[23] = (byte)entrySize;
		int _pageBitsHead = NumberUtil.getInt(header, 18, 1);
		int _pageBitsTail = NumberUtil.getInt(header, 19, 1);
		pageBitOffset = pageBits / 8;
		pageBit = pageBits % 8;
		pageBitsHead = pageBit + keyBits <= 8 ? new byte[1] : new byte[2];
		pageBitsHead[0] = (byte)(_pageBitsHead << pageBit);
		if(pageBitsHead.length == 2)
			pageBitsHead[1] = (byte)(_pageBitsHead >>> 8 - pageBit);
		recordBitOffset = (pageBits + keyBits) / 8;
		recordBit = (pageBits + keyBits) % 8;
		pageBitsTail = recordBit + countBits <= 8 ? new byte[1] : new byte[2];
		pageBitsTail[0] = (byte)(_pageBitsTail << recordBit);
		if(pageBitsTail.length == 2)
			pageBitsTail[1] = (byte)(_pageBitsTail >>> 8 - recordBit);
	}

	private void invalidateCache()
	{
		// Forces the next readEntryCache to decode again from the first entry; needed whenever
		// pageData changes under the cursor.
		cachedIndex = 0x15b38;
	}

	/**
	 * Position in pageData where the stored bytes of entry index - 1 begin, since the index given
	 * to readEntryCache counts decoded entries.
	 */
	private int getOffsetAt(int index)
	{
		if(cachedIndex != index)
			readEntryCache(index);
		return cachedOffset;
	}

	// decodes the first index entries and returns a copy of the last decoded key
	private byte[] readEntryCache(int index)
	{
		// Decoding only moves forward. A smaller index restarts from the first entry, a larger one
		// continues from the cached position, and cachedOffset keeps descending through the key
		// area.
		if(cachedIndex != index)
		{
			int i;
			if(index < cachedIndex)
			{
				i = index;
				cachedPos = -entrySize;
				cachedOffset = pageData.length;
				if(entryCache == null)
					entryCache = new byte[table.keyLength];
			} else
			{
				i = index - cachedIndex;
				// Entries have a fixed size, so cachedPos is recomputed from the number of entries
				// already decoded.
				cachedPos = (cachedIndex - 1) * entrySize;
			}
			for(int j = 0; j < i; j++)
			{
				cachedPos += entrySize;
				int head = getNumber(pageBitsHead, pageData, cachedPos + pageBitOffset, pageBit);
				int tail = getNumber(pageBitsTail, pageData, cachedPos + recordBitOffset, recordBit);
				int keyLength = table.keyLength - head - tail;
				cachedOffset -= keyLength;
				for(int k = 0; k < keyLength; k++)
					entryCache[head + k] = pageData[cachedOffset + k];

				for(int k = head + keyLength; k < entryCache.length; k++)
					entryCache[k] = 0;

			}

			cachedIndex = index;
		}
		// A copy is returned because entryCache is overwritten by the next call.
		byte keyInfo[] = new byte[entryCache.length];
		for(int i = 0; i < entryCache.length; i++)
			keyInfo[i] = entryCache[i];

		return keyInfo;
	}

	/**
	 * Record number of entry index - 1, read the same way as in collectInto.
	 */
	private int getPageAt(int index)
	{
		if(cachedIndex != index)
			readEntryCache(index);
		int _pageBit = pageBits / 8 + (pageBits % 8 == 0 ? 0 : 1);
		if(_pageBit > 4)
			_pageBit = 4;
		return BinaryUtil.getInt(pageData, cachedPos, _pageBit) & pageMask;
	}

	/**
	 * Adds keys[0] with record pageNo to this leaf in key order, splitting the leaf when it is
	 * full. Each stored key is decoded in turn until KeyMatcher reports the insertion point, and
	 * prev_key_info keeps the last key before that point so the new entry's shared prefix can be
	 * computed.
	 */
	private boolean insertIntoLeaf(byte keys[][], int pageNo)
		throws SQLException
	{
		// A key longer than the index key length cannot be stored; this raises state 0x22000.
		if(keys[0].length > table.keyLength)
			throw SQLState.SQLException((new StringBuffer()).append("An unknown error when insert: keyLength is ").append(table.keyLength).append(" but the value length is ").append(keys[0].length).toString(), 0x22000);
		// The comparison operator that marks the insertion point depends on uniqueness.
		int condition = table.uniqueness != 1 ? 29 : 27;
		byte prev_key_info[] = new byte[table.keyLength];
		int prev_diff = 0;
		byte key_info[] = new byte[table.keyLength];
		int entrySizeOffset = -entrySize;
		int keyDataPointer = pageData.length;
		int len = 0;
		int head = 0;
		int tail = 0;
		int i = 0;
		while(i < keyCount)
		{
			entrySizeOffset += entrySize;
			head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
			tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
			len = table.keyLength - head - tail;
			if(len < 0)
				throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Found some corrupted information at:").append(pageNumber).toString(), 0x23000);
			keyDataPointer -= len;
			for(int j = 0; j < len; j++)
				key_info[head + j] = pageData[keyDataPointer + j];

			for(int j = head + len; j < key_info.length; j++)
				key_info[j] = 0;

			int ret = ByteUtil.compare(key_info, keys[0]);
			if((KeyMatcher.match(ret, condition) & 1) == 0)
			{
				for(int j = 0; j < len; j++)
					prev_key_info[head + j] = key_info[head + j];

				// Bytes this key leaves out as trailing zeros but the previous key had stored are
				// zeroed. The last prev_diff bytes were zero already.
				for(int j = 0; j < tail - prev_diff; j++)
					prev_key_info[head + len + j] = 0;

				prev_diff = tail;
				i++;
				continue;
			}
			// When uniqueness is not 1, stopping on an equal key means a duplicate, and the insert
			// is refused with state 0x23000.
			if(table.uniqueness != 1 && (ret == 0 || ret == 0x7fffffff || ret == 0x80000000))
				throw SQLState.SQLException((new StringBuffer()).append("Failed to insert a duplicate key of Record ").append(pageNo).toString(), 0x23000);
			break;
		}
		// No later key: the new entry goes after the last one, with no following entry to adjust.
		if(i == keyCount)
		{
			entrySizeOffset += entrySize;
			len = 0;
			head = 0;
			tail = 0;
		}
		splitAndInsert(i, keys, pageNo, prev_key_info, key_info, keyDataPointer, entrySizeOffset, len, head, tail);
		// The dirty flags are set only after splitAndInsert returns, so they cover both the
		// in-place insert and a root rebuilt by a split.
		headerDirty = true;
		pageDirty = true;
		return true;
	}

	/**
	 * Places the new entry at position index. The remaining arguments describe the entry now at
	 * index, if any (its offset, the start of its stored bytes, its decoded key, and its stored
	 * length, head and tail), because inserting in front of it can change how much of it is
	 * shared.
	 */
	private void splitAndInsert(int index, byte keys[][], int pageNo, byte prev_key_info[], byte key_info[], int keyDataPointer, 
			int entryOffset, int keyLen, int keyHead, int keyTail)
		throws SQLException
	{
		// Example with key length 5: previous key a b c 0 0 and new key a b d 0 0 give tail 2,
		// head 2 and one stored byte.
		int tail = countTrailingZeros(keys[0]);
		int head = index == 0 ? 0 : commonPrefixLength(prev_key_info, keys[0], keys[0].length - tail);
		int storedLength = keys[0].length - head - tail;
		if(storedLength < 0)
			throw SQLState.SQLException((new StringBuffer()).append("Please reindex index expression ").append(table.expressionName).append(": ").append("Found some corrupted information at:").append(pageNumber).toString(), 0x23000);
		int needed = entrySize + storedLength;
		int bits = bitLength(pageNo);
		int extraBytes = 0;
		// the record number field must grow until it can hold pageNo
		while(bits > pageBits)
		{
			// Each extra byte widens every existing entry and the new one, so needed grows by
			// keyCount + 1 per byte. Example: a 17-bit pageNo with 16 record bits adds one byte.
			bits -= 8;
			extraBytes++;
			needed += keyCount + 1;
		}
		int shared = 0;
		if(index < keyCount)
		{
			// The following key used to share keyHead bytes with the previous key. If it shares
			// more with the new key, its stored bytes shrink by shared, which also lowers the
			// space needed.
			shared = commonPrefixLength(keys[0], key_info, key_info.length - keyTail) - keyHead;
			if(shared != 0)
			{
				keyHead += shared;
				keyLen -= shared;
				needed -= shared;
			}
		}
		if(freeSpace >= needed)
		{
			if(extraBytes > 0)
			{
				// shiftEntries already charges freeSpace for the wider existing entries, so that
				// part is taken out of needed. The slot offset moves by the growth of the entries
				// before it.
				shiftEntries(extraBytes);
				entryOffset += index * extraBytes;
				needed -= keyCount * extraBytes;
			}
			if(index < keyCount)
			{
				if(shared != 0)
					writeBits(pageData, entryOffset, keyHead, keyTail);
				// Entries from index onward shift up one slot to open the new one.
				BinaryUtil.move(pageData, entryOffset, entryOffset + entrySize, keyCount * entrySize - entryOffset);
				// freeSpace is the gap after the entry table, so dataStart is the lowest key byte
				// in use. The key bytes of the following entries move down to make room for the
				// new key and for the following key's changed length.
				int dataStart = freeSpace + keyCount * entrySize;
				BinaryUtil.move(pageData, dataStart, (dataStart + shared) - storedLength, keyDataPointer - dataStart);
				// The following key's shortened bytes go just below the new key's bytes, and the
				// new key's bytes end where the previous entry's bytes begin.
				ByteUtil.arrayCopy(key_info, keyHead, pageData, (keyDataPointer + shared) - storedLength, keyLen);
			}
			packEntry(pageData, entryOffset, pageNo, head, tail, entrySize, pageBitsHead, pageBitOffset, pageBit, pageBitsTail, 
					recordBitOffset, recordBit);
			ByteUtil.arrayCopy(keys[0], head, pageData, ((keyDataPointer + shared) - storedLength) + keyLen, storedLength);
			keyCount++;
			BinaryUtil.putInt(keyCount, header, 2, 2);
			freeSpace -= needed;
			BinaryUtil.putInt(freeSpace, header, 12, 2);
		} else
		{
			// Page full: split into two leaves. Example with 30 entries: index 25 keeps 20 entries
			// in the first part, index 15 keeps 15 and index 5 keeps 10. Index 0 or 30 keeps 1 or
			// 29, so with two or more entries both parts get some.
			int firstPartEntryCount = index;
			if(firstPartEntryCount == 0)
				firstPartEntryCount++;
			else
			if(firstPartEntryCount == keyCount)
				firstPartEntryCount--;
			else
			if(firstPartEntryCount > (keyCount * 2) / 3)
				firstPartEntryCount = (keyCount * 2) / 3;
			else
			if(firstPartEntryCount > keyCount / 3)
				firstPartEntryCount = keyCount / 2;
			else
				firstPartEntryCount = keyCount / 3;
			int secondPartEntryCount = keyCount - firstPartEntryCount;
			// The new key goes into the half that stays in this object, chosen by leftIsMiddle,
			// and it is inserted by calling insertIntoLeaf again after the split.
			boolean leftIsMiddle = index < firstPartEntryCount;
			byte otherPageData[] = new byte[pageData.length];
			// readEntryCache(n) yields entry n - 1, so these calls read the last entry of the
			// first part, the first entry of the second part and the last entry overall, each with
			// its record number and key byte position.
			byte middleKeyInfo[][] = table.toKeyPair(readEntryCache(firstPartEntryCount));
			int middlePage = getPageAt(firstPartEntryCount);
			int middleKeyInfoOffset = getOffsetAt(firstPartEntryCount);
			byte middleNextKeyInfo[] = readEntryCache(firstPartEntryCount + 1);
			int middleNextKeyInfoOffset = getOffsetAt(firstPartEntryCount + 1);
			int middleNextTail = countTrailingZeros(middleNextKeyInfo);
			byte lastKeyInfo[][] = table.toKeyPair(readEntryCache(keyCount));
			int lastKeyInfoOffset = getOffsetAt(keyCount);
			int lastPage = getPageAt(keyCount);
			// The cursor was built on the old layout and must not outlive the split.
			invalidateCache();
			int middleNextLength = middleNextKeyInfo.length - middleNextTail;
			// the first entry of the second part stores its key without a shared prefix
			ByteUtil.arrayCopy(middleNextKeyInfo, 0, otherPageData, otherPageData.length - middleNextLength, middleNextLength);
			// The second part's entry table moves to the start of the new buffer, and its first
			// entry is rewritten with head 0. The remaining stored bytes, which lie between
			// lastKeyInfoOffset and middleNextKeyInfoOffset, are copied just below that entry's
			// full key.
			ByteUtil.arrayCopy(pageData, firstPartEntryCount * entrySize, otherPageData, 0, secondPartEntryCount * entrySize);
			writeBits(otherPageData, 0, 0, middleNextTail);
			ByteUtil.arrayCopy(pageData, lastKeyInfoOffset, otherPageData, otherPageData.length - middleNextLength - (middleNextKeyInfoOffset - lastKeyInfoOffset), middleNextKeyInfoOffset - lastKeyInfoOffset);
			// The free space of each part is the gap between its entry table and its lowest key
			// byte.
			int otherFreeSpace = otherPageData.length - secondPartEntryCount * entrySize - middleNextLength - (middleNextKeyInfoOffset - lastKeyInfoOffset);
			int thisFreeSpace = middleKeyInfoOffset - firstPartEntryCount * entrySize;
			// A root that splits moves both halves to new pages, so the root keeps its page
			// number. Otherwise this page keeps one half and is evicted from the cache before it
			// is rewritten.
			int newPageNo = table.allocatePage();
			int thisPageNo;
			if(parent == null)
			{
				thisPageNo = table.allocatePage();
			} else
			{
				thisPageNo = pageNumber;
				table.evictPage(pageNumber);
			}
			// Neither half is the root, so the root flag is cleared in the shared header before it
			// is written for either page.
			if((flags & 1) != 0)
			{
				flags &= 0xfffe;
				BinaryUtil.putInt(flags, header, 0, 2);
			}
			// The first part stays here and the new page takes the second part. The new page
			// inherits this page's next link, and the page after it is given the new page as its
			// previous page.
			if(leftIsMiddle)
			{
				writePointer(nextPage, newPageNo, true);
				BinaryUtil.putInt(secondPartEntryCount, header, 2, 2);
				BinaryUtil.putInt(thisPageNo, header, 4, 4);
				BinaryUtil.putInt(otherFreeSpace, header, 12, 2);
				table.pageFile().writePage(newPageNo, header, otherPageData);
				keyCount = firstPartEntryCount;
				BinaryUtil.putInt(keyCount, header, 2, 2);
				BinaryUtil.putInt(prevPage, header, 4, 4);
				nextPage = newPageNo;
				BinaryUtil.putInt(nextPage, header, 8, 4);
				freeSpace = thisFreeSpace;
				BinaryUtil.putInt(freeSpace, header, 12, 2);
			} else
			{
				// The second part stays here and the new page takes the first part with pageData
				// unchanged. The new page inherits the previous link, and the old previous page
				// now points forward to it.
				writePointer(prevPage, newPageNo, false);
				BinaryUtil.putInt(firstPartEntryCount, header, 2, 2);
				BinaryUtil.putInt(thisPageNo, header, 8, 4);
				BinaryUtil.putInt(thisFreeSpace, header, 12, 2);
				table.pageFile().writePage(newPageNo, header, pageData);
				keyCount = secondPartEntryCount;
				BinaryUtil.putInt(keyCount, header, 2, 2);
				prevPage = newPageNo;
				BinaryUtil.putInt(prevPage, header, 4, 4);
				BinaryUtil.putInt(nextPage, header, 8, 4);
				freeSpace = otherFreeSpace;
				BinaryUtil.putInt(freeSpace, header, 12, 2);
				pageData = otherPageData;
			}
			// Root split: the key goes into the half held here, and that half is written to its
			// new page. The left page then becomes thisPageNo and the right one newPageNo, and
			// this object is rebuilt as a two-entry branch root.
			if(parent == null)
			{
				insertIntoLeaf(keys, pageNo);
				table.pageFile().writePage(thisPageNo, header, pageData);
				if(!leftIsMiddle)
				{
					int tempPageNo = newPageNo;
					newPageNo = thisPageNo;
					thisPageNo = tempPageNo;
				}
				// If the new key became the last key of a half, its key and record number replace
				// the saved boundary entry.
				if(leftIsMiddle && index == firstPartEntryCount)
				{
					middleKeyInfo = keys;
					middlePage = pageNo;
				} else
				if(index == firstPartEntryCount + secondPartEntryCount)
				{
					lastKeyInfo = keys;
					lastPage = pageNo;
				}
				initAsRoot(this, middleKeyInfo[1], 0, middlePage, thisPageNo, lastKeyInfo[1], 0, lastPage, newPageNo);
			} else
			{
				// Non-root split. If this page keeps the first part, its parent entry takes the
				// first part's last key, and an entry for the new page, carrying the old last key,
				// follows it. Otherwise the new page's entry goes in front of this page's entry.
				int parent_offset = findSelfInParent();
				if(leftIsMiddle)
				{
					if(index == firstPartEntryCount)
					{
						middleKeyInfo = keys;
						middlePage = pageNo;
					}
					ByteUtil.putKey(middleKeyInfo[1], parent.pageData, parent_offset, table.keyLength);
					NumberUtil.putInt(middlePage, parent.pageData, parent_offset + table.keyLength, 4);
					parent.insertChildPointer(parent_offset + table.keyLength + 4 + parent.entrySize, lastKeyInfo[1], lastPage, newPageNo);
				} else
				{
					parent.insertChildPointer(parent_offset, middleKeyInfo[1], middlePage, newPageNo);
				}
				// The parent is written before the key is inserted into the half kept here.
				parent.flush();
				insertIntoLeaf(keys, pageNo);
			}
		}
	}

	/**
	 * Inserts a branch entry at byte offset: key, record number pageNo and child page. A full
	 * branch splits by entry count, and the parent gets an entry for the new right page, which can
	 * repeat up to the root.
	 */
	private void insertChildPointer(int offset, byte keyInfo[], int pageNo, int page)
		throws SQLException
	{
		int keySize = table.keyLength + 4 + entrySize;
		// Room check: 500 bytes divided by keySize. A 10-byte key gives keySize 18, so 27 entries
		// fit.
		if(pageData.length / keySize > keyCount)
		{
			BinaryUtil.move(pageData, offset, offset + keySize, keyCount * keySize - offset);
			ByteUtil.putKey(keyInfo, pageData, offset, table.keyLength);
			NumberUtil.putInt(pageNo, pageData, offset + table.keyLength, 4);
			NumberUtil.putInt(page, pageData, offset + table.keyLength + 4, entrySize);
			keyCount++;
			BinaryUtil.putInt(keyCount, header, 2, 2);
		} else
		{
			byte otherPageData[] = new byte[pageData.length];
			// The split point is chosen from the insertion position as for leaves. The right part
			// receives keyCount + 1 - index entries, including the new one.
			int index = offset / keySize;
			if(index == 0)
				index++;
			else
			if(index == keyCount + 1)
				index--;
			else
			if(index > (keyCount * 2) / 3)
				index = (keyCount * 2) / 3;
			else
			if(index > keyCount / 3)
				index = keyCount / 2;
			else
				index = keyCount / 3;
			int rightPartEntryCount = keyCount + 1 - index;
			// New entry falls in the left part: the right part starts at old entry index - 1,
			// because the shift pushes one old entry out of the left.
			if(offset < index * keySize)
			{
				int middleOffset = (index - 1) * keySize;
				ByteUtil.arrayCopy(pageData, middleOffset, otherPageData, 0, rightPartEntryCount * keySize);
				BinaryUtil.move(pageData, offset, offset + keySize, middleOffset - offset);
				ByteUtil.putKey(keyInfo, pageData, offset, table.keyLength);
				NumberUtil.putInt(pageNo, pageData, offset + table.keyLength, 4);
				NumberUtil.putInt(page, pageData, offset + table.keyLength + 4, entrySize);
			} else
			{
				// New entry falls in the right part: old entries from index onward move to the new
				// buffer with the new entry placed among them.
				int otherPageOffset = index * keySize;
				ByteUtil.arrayCopy(pageData, otherPageOffset, otherPageData, 0, offset - otherPageOffset);
				ByteUtil.putKey(keyInfo, otherPageData, offset - otherPageOffset, table.keyLength);
				NumberUtil.putInt(pageNo, otherPageData, (offset - otherPageOffset) + table.keyLength, 4);
				NumberUtil.putInt(page, otherPageData, (offset - otherPageOffset) + table.keyLength + 4, entrySize);
				ByteUtil.arrayCopy(pageData, offset, otherPageData, (offset - otherPageOffset) + keySize, keyCount * keySize - offset);
			}
			if((flags & 1) != 0)
			{
				flags &= 0xfffe;
				BinaryUtil.putInt(flags, header, 0, 2);
			}
			// Same rule as for leaves: a root's halves both get new pages, while a non-root keeps
			// its number and is evicted from the cache.
			int rightPageNo = table.allocatePage();
			int leftPageNo;
			if(parent == null)
			{
				leftPageNo = table.allocatePage();
			} else
			{
				leftPageNo = pageNumber;
				table.evictPage(pageNumber);
			}
			// The header is filled for the right page first, keeping the old next link and
			// pointing back to the left page. It is then refilled for the left page kept here.
			BinaryUtil.putInt(rightPartEntryCount, header, 2, 2);
			BinaryUtil.putInt(leftPageNo, header, 4, 4);
			table.pageFile().writePage(rightPageNo, header, otherPageData);
			writePointer(nextPage, rightPageNo, true);
			keyCount = index;
			BinaryUtil.putInt(keyCount, header, 2, 2);
			BinaryUtil.putInt(prevPage, header, 4, 4);
			nextPage = rightPageNo;
			BinaryUtil.putInt(nextPage, header, 8, 4);
			// The previous page is given the left page's number, which only differs from before
			// when the root's left half moved to a new page.
			writePointer(prevPage, leftPageNo, false);
			if(parent == null)
			{
				// The root is rebuilt over both halves, using the last entry of each half as its
				// key and record number.
				table.pageFile().writePage(leftPageNo, header, pageData);
				int leftMostOffset = (index - 1) * keySize;
				int leftMost = NumberUtil.getInt(pageData, leftMostOffset + table.keyLength, 4);
				int rightMostOffset = (rightPartEntryCount - 1) * keySize;
				int rightMost = NumberUtil.getInt(otherPageData, rightMostOffset + table.keyLength, 4);
				initAsRoot(this, pageData, leftMostOffset, leftMost, leftPageNo, otherPageData, rightMostOffset, rightMost, rightPageNo);
			} else
			{
				// The parent entry for this page takes the left part's last key, and an entry for
				// the right page, carrying the right part's last key, goes right after it.
				int leftMostOffset = (index - 1) * keySize;
				int leftMost = NumberUtil.getInt(pageData, leftMostOffset + table.keyLength, 4);
				int parent_offset = findSelfInParent();
				ByteUtil.arrayCopy(pageData, leftMostOffset, parent.pageData, parent_offset, table.keyLength);
				NumberUtil.putInt(leftMost, parent.pageData, parent_offset + table.keyLength, 4);
				int rightMostOffset = (rightPartEntryCount - 1) * keySize;
				int rightMost = NumberUtil.getInt(otherPageData, rightMostOffset + table.keyLength, 4);
				parent.insertChildPointer(parent_offset + table.keyLength + 4 + parent.entrySize, ByteUtil.copyOfRange(otherPageData, rightMostOffset, table.keyLength), rightMost, rightPageNo);
				parent.flush();
			}
		}
		headerDirty = true;
		pageDirty = true;
	}

	/**
	 * Patches one link of a neighbouring page directly in the file. With next true, value goes
	 * into the prev field (offset 4) of the page after this one; with false, into the next field
	 * (offset 8) of the page before. -1 means there is no neighbour and nothing is written. The
	 * neighbour is evicted from the cache so a stale copy is not reused.
	 */
	private boolean writePointer(int pageNumber, int value, boolean next)
		throws SQLException
	{
		if(pageNumber == -1)
		{
			return false;
		} else
		{
			table.pageFile().write(pageNumber + (next ? 4 : 8), BinaryUtil.toBytes(value));
			table.evictPage(pageNumber);
			return true;
		}
	}

	/**
	 * Number of bits needed for offset: 5 gives 3, 256 gives 9, and zero or a negative value gives
	 * 0.
	 */
	protected static final int bitLength(int offset)
	{
		int i;
		for(i = 0; offset > 0; offset /= 2)
			i++;

		return i;
	}

	/**
	 * A value with the low pageBits bits set: 4 gives 0x0F.
	 */
	private static final int lowBitsMask(int pageBits)
	{
		int pageMask = 0;
		for(int j = 0; j < pageBits; j++)
		{
			pageMask <<= 1;
			pageMask++;
		}

		return pageMask;
	}

	/**
	 * Fills a leaf header. The pageBits argument sets the width of both the head and tail fields,
	 * and the record field gets what is left of the entry. Example: entrySize 3 with pageBits 4
	 * leaves 24 - 8 = 16 record bits, record mask 0xFFFF and field mask 0x0F.
	 */
	protected static final void initPageHeader(byte header[], int flags, int keyCount, int freeSpace, int prevPage, int nextPage, 
			int pageBits, int entrySize)
	{
		writeHeader(header, flags, keyCount, prevPage, nextPage);
		BinaryUtil.putInt(freeSpace, header, 12, 2);
		header[20] = (byte)(entrySize * 8 - pageBits * 2);
		header[21] = (byte)pageBits;
		header[22] = header[21];
		header[23] = (byte)entrySize;
		BinaryUtil.putInt(-1 >>> (header[20] < 32 ? 32 - header[20] : 0), header, 14, 4);
		header[18] = (byte)lowBitsMask(pageBits);
		header[19] = header[18];
	}

	/**
	 * Rewrites page in memory as a root branch with two entries, each made of key, record number
	 * and child page. A leaf root first drops its 24-byte header and bit-field state and switches
	 * to the 500-byte branch layout with 4-byte child fields.
	 */
	private static final void initAsRoot(IndexPage page, byte key1[], int index1, int value1, int page1, byte key2[], 
			int index2, int value2, int page2)
	{
		if(page.header.length == 24)
		{
			page.header = new byte[12];
			page.pageData = new byte[500];
			page.freeSpace = 0;
			page.pageMask = 0;
			page.pageBits = page.keyBits = page.countBits = 0;
			page.pageBitOffset = page.pageBit = page.recordBitOffset = page.recordBit = 0;
			page.pageBitsHead = page.pageBitsTail = null;
			page.entrySize = 4;
		}
		// Flags 1 marks a root that is not a leaf; it has no siblings, so both links are -1.
		page.flags = 1;
		BinaryUtil.putInt(page.flags, page.header, 0, 2);
		page.keyCount = 2;
		BinaryUtil.putInt(page.keyCount, page.header, 2, 2);
		page.prevPage = -1;
		BinaryUtil.putInt(page.prevPage, page.header, 4, 4);
		page.nextPage = -1;
		BinaryUtil.putInt(page.nextPage, page.header, 8, 4);
		int offset = 0;
		ByteUtil.arrayCopy(key1, index1, page.pageData, offset, page.table.keyLength);
		offset += page.table.keyLength;
		NumberUtil.putInt(value1, page.pageData, offset, 4);
		offset += 4;
		NumberUtil.putInt(page1, page.pageData, offset, page.entrySize);
		offset += page.entrySize;
		ByteUtil.arrayCopy(key2, index2, page.pageData, offset, page.table.keyLength);
		offset += page.table.keyLength;
		NumberUtil.putInt(value2, page.pageData, offset, 4);
		NumberUtil.putInt(page2, page.pageData, offset + 4, page.entrySize);
	}

	/**
	 * Writes the four fields common to branch and leaf headers.
	 */
	protected static final void writeHeader(byte header[], int flags, int keyCount, int prevPage, int nextPage)
	{
		BinaryUtil.putInt(flags, header, 0, 2);
		BinaryUtil.putInt(keyCount, header, 2, 2);
		BinaryUtil.putInt(prevPage, header, 4, 4);
		BinaryUtil.putInt(nextPage, header, 8, 4);
	}

	/**
	 * Writes a fresh empty leaf page and returns it as a child at offset. It has 3-byte entries,
	 * head and tail fields sized from the key length, no neighbours and 488 free bytes.
	 */
	private IndexPage newChild(int offset)
		throws SQLException
	{
		byte data[] = new byte[512];
		initPageHeader(data, 2, 0, 488, -1, -1, bitLength(table.keyLength), 3);
		int pageNumber = table.allocatePage();
		table.pageFile().write(pageNumber, data);
		return getChild(this, pageNumber, offset);
	}

	/**
	 * Replaces the tree under this node with one built from table, then flushes the index file.
	 */
	public void buildFromTable(KeySource table)
		throws SQLException
	{
		bulkLoadPages(this, table, this.table.keyLength);
		this.table.flush();
	}

	/**
	 * Writes leaves in source order and records each page's last key, last record and page number
	 * in heap. Branch levels are then built from those entries until one level fits in a single
	 * page, which is written at page.pageNumber as the root.
	 */
	private static final void bulkLoadPages(IndexPage page, KeySource table, int max_key_length)
		throws SQLException
	{
		// buffer holds one branch entry (key, 4-byte record number, 4-byte child page). The same
		// buffer first receives each source record, whose first 4 bytes are its record number.
		byte buffer[] = new byte[max_key_length + 8];
		RecordBuffer heap = new RecordBuffer(buffer.length, table.getStorage(), 500);
		try
		{
		int flags = 2;
		int pageBits = bitLength(max_key_length);
		int pageSize;
		// Smallest entry size, at least 2 bytes, that leaves 6 or more record bits beside the two
		// count fields.
		for(pageSize = 2; pageSize * 8 - pageBits * 2 < 6; pageSize++);
		// one leaf layout for each possible width of the record number field
		int layoutCount;
		// Example: max_key_length 10 gives pageBits 4 and pageSize 2. Layouts are added until the
		// record field reaches 31 bits, which happens at the fourth layout.
		for(layoutCount = 1; (pageSize + layoutCount - 1) * 8 - pageBits * 2 < Integer.SIZE - 1; layoutCount++);
		byte freeData[][] = new byte[layoutCount][];
		byte recordBitsHead[][] = new byte[freeData.length][];
		byte recordBitsTail[][] = new byte[freeData.length][];
		int entrySizes[] = new int[freeData.length];
		int pageBitss[] = new int[freeData.length];
		int pageBitOffsets[] = new int[freeData.length];
		int pageBits_reminder[] = new int[freeData.length];
		int recordBitOffsets[] = new int[freeData.length];
		int recordBits_reminder[] = new int[freeData.length];
		// In that example, layouts of 2, 3, 4 and 5 bytes carry 8, 16, 24 and 32 record bits.
		for(int i = 0; i < freeData.length; i++)
		{
			// Each layout keeps its own 512-byte page image and decoded masks, computed as in
			// loadHeader.
			freeData[i] = new byte[512];
			initPageHeader(freeData[i], flags, 0, 488, -1, -1, pageBits, pageSize + i);
			byte header[] = freeData[i];
			BinaryUtil.getInt(header, 14, 4);
			int _pageBitsHead = NumberUtil.getInt(header, 18, 1);
			int _pageBitsTail = NumberUtil.getInt(header, 19, 1);
			int _pageBits = BinaryUtil.getInt(header, 20, 1);
			int _keyBits = BinaryUtil.getInt(header, 21, 1);
			int _countBit = BinaryUtil.getInt(header, 22, 1);
			int _entrySize = BinaryUtil.getInt(header, 23, 1);
			int _pageBitOffset = _pageBits / 8;
			int _pageBit_reminder = _pageBits % 8;
			byte headMask[] = _pageBit_reminder + _keyBits <= 8 ? new byte[1] : new byte[2];
			headMask[0] = (byte)(_pageBitsHead << _pageBit_reminder);
			if(headMask.length == 2)
				headMask[1] = (byte)(_pageBitsHead >>> 8 - _pageBit_reminder);
			int _recordBitOffset = (_pageBits + _keyBits) / 8;
			int _recordBit_reminder = (_pageBits + _keyBits) % 8;
			byte tailMask[] = _recordBit_reminder + _countBit <= 8 ? new byte[1] : new byte[2];
			tailMask[0] = (byte)(_pageBitsTail << _recordBit_reminder);
			if(tailMask.length == 2)
				tailMask[1] = (byte)(_pageBitsTail >>> 8 - _recordBit_reminder);
			recordBitsHead[i] = headMask;
			recordBitsTail[i] = tailMask;
			entrySizes[i] = _entrySize;
			pageBitss[i] = _pageBits;
			pageBitOffsets[i] = _pageBitOffset;
			pageBits_reminder[i] = _pageBit_reminder;
			recordBitOffsets[i] = _recordBitOffset;
			recordBits_reminder[i] = _recordBit_reminder;
		}

		// currentPage is the last leaf written, nextPage is the page already reserved for the next
		// leaf, and j is the layout in use.
		int currentPage = -1;
		int nextPage = -1;
		byte previous_key_info[] = new byte[max_key_length];
		byte key_info[] = new byte[max_key_length];
		int lastRecord = 0;
		int entryCount = 0;
		int free_space = 488;
		int j = 0;
		for(int i = 0; i < table.size(); i++)
		{
			table.readKey(i, key_info);
			table.readRecord(i, buffer);
			int recordNo = NumberUtil.getInt(buffer, 0, 4);
			int record_bits = bitLength(recordNo);
			// A record number too wide for the current layout switches to a wider one. Entries
			// already placed are re-read from the page's first source row and packed again in the
			// new layout.
			if(record_bits > pageBitss[j])
			{
				do
					j++;
				while(pageBitss[j] < record_bits);
				free_space = 488;
				if(entryCount > 0)
				{
					// refill the current page with the wider layout
					ByteUtil.clear(freeData[j], 24, 488);
					i -= entryCount;
					i--;
					entryCount = 0;
					continue;
				}
			}
			int tail = countTrailingZeros(key_info);
			// The first entry on each page stores its key with head 0, so a page decodes without
			// its predecessor.
			int head = entryCount == 0 ? 0 : commonPrefixLength(previous_key_info, key_info, key_info.length - tail);
			int keyLen = key_info.length - head - tail;
			// Entries grow from byte 24 of the page image and key bytes from byte 512 down; they
			// meet at 24 + entryCount * entrySize + free_space.
			if(free_space >= entrySizes[j] + keyLen)
			{
				packEntry(freeData[j], 24 + entryCount * entrySizes[j], recordNo, head, tail, entrySizes[j], recordBitsHead[j], pageBitOffsets[j], pageBits_reminder[j], recordBitsTail[j], recordBitOffsets[j], recordBits_reminder[j]);
				ByteUtil.arrayCopy(key_info, head, freeData[j], (24 + entryCount * entrySizes[j] + free_space) - keyLen, keyLen);
				free_space -= entrySizes[j] + keyLen;
				entryCount++;
				// The buffers are swapped, so the placed key becomes the previous key without
				// copying.
				byte b[] = previous_key_info;
				previous_key_info = key_info;
				key_info = b;
				lastRecord = recordNo;
			} else
			{
				// Page full: it is written to the page number already reserved, with its counts
				// and links, and the next page is reserved. Its branch entry is recorded, and the
				// current row is retried on an empty page with the narrowest layout.
				int pageNo;
				if(nextPage == -1)
				{
					pageNo = page.table.allocatePage();
				} else
				{
					pageNo = nextPage;
					page.table.evictPage(pageNo);
				}
				nextPage = page.table.allocatePage();
				initPageHeader(freeData[j], flags, entryCount, free_space, currentPage, nextPage, pageBits, entrySizes[j]);
				page.table.pageFile().write(pageNo, freeData[j]);
				currentPage = pageNo;
				ByteUtil.clear(freeData[j], 24, 488);
				System.arraycopy(page.table.toBranchKey(previous_key_info), 0, buffer, 0, max_key_length);
				NumberUtil.putInt(lastRecord, buffer, max_key_length, 4);
				NumberUtil.putInt(pageNo, buffer, max_key_length + 4, 4);
				heap.append(buffer);
				entryCount = 0;
				free_space = 488;
				j = 0;
				i--;
			}
		}

		// With only one leaf, it is written at page.pageNumber and also gets the root flag.
		// Otherwise the last leaf goes to the reserved page and gets a branch entry.
		int lastPage;
		if(nextPage == -1)
		{
			lastPage = page.pageNumber;
			flags |= 1;
		} else
		{
			lastPage = nextPage;
			nextPage = -1;
			System.arraycopy(page.table.toBranchKey(previous_key_info), 0, buffer, 0, max_key_length);
			NumberUtil.putInt(lastRecord, buffer, max_key_length, 4);
			NumberUtil.putInt(lastPage, buffer, max_key_length + 4, 4);
			heap.append(buffer);
		}
		initPageHeader(freeData[j], flags, entryCount, free_space, currentPage, nextPage, pageBits, entrySizes[j]);
		page.table.pageFile().write(lastPage, freeData[j]);
		if(heap.size() > 0)
		{
			int branchFlags = 0;
			byte branchData[] = new byte[512];
			writeHeader(branchData, branchFlags, 0, -1, -1);
			// Example: key length 10 gives 18-byte entries and 27 per branch page.
			int perPage = 500 / buffer.length;
			int levelEnd;
			// each pass builds one branch level from the entries appended by the level below
			for(int levelStart = 0; (levelEnd = heap.size()) > levelStart; levelStart = levelEnd)
			{
				// A level whose entries fill no page before the last is written as a single page
				// at page.pageNumber, the root, and appends nothing, so the loop stops.
				int prevBranch = -1;
				int nextBranch = -1;
				int count = 0;
				ByteUtil.clear(branchData, 12, 500);
				for(int k = levelStart; k < levelEnd; k++)
				{
					heap.read(k, buffer);
					if(perPage > count)
					{
						ByteUtil.arrayCopy(buffer, 0, branchData, 12 + count * buffer.length, buffer.length);
						count++;
					} else
					{
						// Page full: it is written, and an upper-level entry is appended from the
						// last entry placed on it (k - 1), with the page field set to this page.
						// Entry k is then retried on an empty page.
						int pageNo;
						if(nextBranch == -1)
						{
							pageNo = page.table.allocatePage();
						} else
						{
							pageNo = nextBranch;
							page.table.evictPage(pageNo);
						}
						nextBranch = page.table.allocatePage();
						writeHeader(branchData, branchFlags, count, prevBranch, nextBranch);
						page.table.pageFile().write(pageNo, branchData);
						prevBranch = pageNo;
						ByteUtil.clear(branchData, 12, 500);
						heap.read(k - 1, buffer);
						NumberUtil.putInt(pageNo, buffer, max_key_length + 4, 4);
						heap.append(buffer);
						count = 0;
						k--;
					}
				}

				int branchPage;
				// No earlier page at this level means this page holds the whole level, so it is
				// the root.
				if(nextBranch == -1)
				{
					branchPage = page.pageNumber;
					branchFlags |= 1;
				} else
				{
					// Otherwise the last page goes to the reserved number. buffer still holds this
					// level's last entry and becomes its upper-level entry.
					branchPage = nextBranch;
					nextBranch = -1;
					NumberUtil.putInt(branchPage, buffer, max_key_length + 4, 4);
					heap.append(buffer);
				}
				writeHeader(branchData, branchFlags, count, prevBranch, nextBranch);
				page.table.pageFile().write(branchPage, branchData);
			}
		}
		} finally
		{
			// The heap is closed even when a page write throws.
			heap.close();
		}
	}

	/**
	 * Adds keys with record pageNo below this node; keys[0] is the leaf form and keys[1] the
	 * branch form. A branch descends to the child whose last key is not below keys[1], extending
	 * the rightmost path when the key is larger than all of them.
	 */
	public boolean insert(byte keys[][], int pageNo)
		throws SQLException
	{
		if((flags & 2) != 0)
			return insertIntoLeaf(keys, pageNo);
		int keySize = table.keyLength + 4 + entrySize;
		// The search routine depends on uniqueness. A negative result gives the insertion point as
		// -1 - start, and start_direction 1 marks that there was no exact match.
		int start = table.uniqueness != 1 ? ByteUtil.binarySearchUnique(pageData, 0, keyCount, keySize, keys[1]) : ByteUtil.binarySearchAll(pageData, 0, keyCount, keySize, keys[1]);
		int start_direction = table.uniqueness != 1 ? 0 : 1;
		if(start < 0)
		{
			start = -1 - start;
			start_direction = 1;
		}
		int offset = start * keySize;
		int direction = -1;
		// direction compares the preceding entry's key with keys[1]; it stays -1 when there is no
		// preceding entry.
		if(start > 0 && table.uniqueness != 1)
		{
			direction = ByteUtil.compareRange(pageData, offset - keySize, table.keyLength, keys[1]);
			if(start == keyCount)
				start_direction = direction;
		}
		// An empty branch gets a new leaf holding just this key, and then an entry pointing to
		// that leaf.
		if(keyCount == 0)
		{
			IndexPage p = newChild(0);
			p.insert(keys, pageNo);
			p.flush();
			insertChildPointer(offset, keys[1], pageNo, p.pageNumber);
			return true;
		}
		// The last entry's key equals keys[1] although the search ran past it, so that entry's
		// record number is set to pageNo and the key goes through that entry's child.
		if(start == keyCount && start_direction == 0)
		{
			start--;
			offset -= keySize;
			NumberUtil.putInt(pageNo, pageData, offset + table.keyLength, 4);
			pageDirty = true;
			flush();
		}
		IndexPage p;
		// Larger than every branch key: on the way down, each level's last entry is rewritten to
		// the new key and record number, keeping branch keys equal to the last key below them.
		// This continues until a leaf or an empty branch is reached.
		if(start >= keyCount)
		{
			p = this;
			do
			{
				int offset2 = (p.keyCount - 1) * (table.keyLength + 4 + p.entrySize);
				ByteUtil.putKey(keys[1], p.pageData, offset2, p.table.keyLength);
				NumberUtil.putInt(pageNo, p.pageData, offset2 + table.keyLength, 4);
				p.pageDirty = true;
				p.flush();
				p = getChild(p, NumberUtil.getInt(p.pageData, offset2 + table.keyLength + 4, p.entrySize), offset2);
			} while(p.keyCount > 0 && (p.flags & 2) == 0);
		} else
		{
			p = getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset);
			// When the preceding key is equal, the previous child is used if the chosen child's
			// leading key bytes already exceed keys[1].
			if(start_direction > 0 && direction == 0 && ByteUtil.compareRange(p.pageData, 0, table.keyLength, keys[1]) > 0)
			{
				int prevOffset = offset - keySize;
				p = getChild(this, NumberUtil.getInt(pageData, (prevOffset + table.keyLength) + 4, entrySize), prevOffset);
			}
		}
		// The child is flushed after each insert, so every level on the path is written.
		boolean rtn = p.insert(keys, pageNo);
		p.flush();
		return rtn;
	}

	/**
	 * Removes the leaf entry whose key equals keys[0] and whose record number is pageNo, returning
	 * false when there is none. An emptied non-root leaf is unlinked from its siblings, freed, and
	 * removed from its parent.
	 */
	private boolean deleteKey(byte keys[][], int pageNo)
		throws SQLException
	{
		byte prev_key[] = new byte[table.keyLength];
		int prev_diff = 0;
		byte curr_key[] = new byte[table.keyLength];
		int entrySizeOffset = -entrySize;
		int keyDataPointer = pageData.length;
		int len = 0;
		int _pageBit = pageBits / 8 + (pageBits % 8 == 0 ? 0 : 1);
		if(_pageBit > 4)
			_pageBit = 4;
		int i;
		for(i = 0; i < keyCount; i++)
		{
			entrySizeOffset += entrySize;
			int head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
			int tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
			len = table.keyLength - head - tail;
			keyDataPointer -= len;
			for(int j = 0; j < len; j++)
				curr_key[head + j] = pageData[keyDataPointer + j];

			for(int j = head + len; j < curr_key.length; j++)
				curr_key[j] = 0;

			int rtn = ByteUtil.compare(curr_key, keys[0]);
			// A stored key past the target means no match, given ascending order.
			if(rtn > 0)
				return false;
			if(rtn == 0 && (BinaryUtil.getInt(pageData, entrySizeOffset, _pageBit) & pageMask) == pageNo)
				break;
			for(int j = 0; j < len; j++)
				prev_key[head + j] = curr_key[head + j];

			for(int j = 0; j < tail - prev_diff; j++)
				prev_key[head + len + j] = 0;

			prev_diff = tail;
		}

		if(i == keyCount)
			return false;
		int removed = len;
		// Not the last entry: the following entry moves into the freed slot. Its key shared head
		// bytes with the removed key, so it is re-encoded against the key before the removed one.
		if(i < keyCount - 1)
		{
			int old_len = len;
			int old_offset = keyDataPointer;
			BinaryUtil.move(pageData, entrySizeOffset + entrySize, entrySizeOffset, (keyCount - i - 1) * entrySize);
			// curr_key still holds the removed key, so the following key's shared head bytes are
			// already in place.
			int head = getNumber(pageBitsHead, pageData, entrySizeOffset + pageBitOffset, pageBit);
			int tail = getNumber(pageBitsTail, pageData, entrySizeOffset + recordBitOffset, recordBit);
			int keyLength = table.keyLength - head - tail;
			int startNo = keyDataPointer - keyLength;
			for(int j = 0; j < keyLength; j++)
				curr_key[head + j] = pageData[startNo + j];

			for(int j = head + keyLength; j < curr_key.length; j++)
				curr_key[j] = 0;

			// the following key now shares its prefix with the key before the removed one
			int newHead = i == 0 ? 0 : commonPrefixLength(prev_key, curr_key, curr_key.length - tail);
			int newLength = table.keyLength - newHead - tail;
			// Example: the removed key stored 3 bytes, and the following key stored 2 with head 4.
			// If it shares only 2 bytes with the earlier key, it now stores 4, so removed becomes
			// 3 + 2 - 4 = 1.
			removed = (removed + keyLength) - newLength;
			// Key bytes below the following key shift up by removed bytes, and the following key
			// is rewritten to end where the removed key's bytes ended.
			BinaryUtil.move(pageData, keyCount * entrySize, keyCount * entrySize + removed, startNo - keyCount * entrySize);
			ByteUtil.arrayCopy(curr_key, newHead, pageData, (old_offset + old_len) - newLength, newLength);
			writeBits(pageData, entrySizeOffset, newHead, tail);
		}
		int freeArea = removed + entrySize;
		keyCount--;
		BinaryUtil.putInt(keyCount, header, 2, 2);
		freeSpace += freeArea;
		BinaryUtil.putInt(freeSpace, header, 12, 2);
		// The empty page's neighbours are linked to each other and its parent entry is located.
		// The page is then freed and dropped from the cache, and removing the parent entry can
		// repeat upward through removeEntryAt.
		if(parent != null && keyCount == 0)
		{
			writePointer(prevPage, nextPage, false);
			writePointer(nextPage, prevPage, true);
			int j = findSelfInParent();
			table.freePage(pageNumber);
			table.removeNode(this);
			parent.removeEntryAt(j);
			parent.flush();
		}
		headerDirty = true;
		pageDirty = true;
		return true;
	}

	/**
	 * Removes the branch entry at byte offset by shifting later entries down. An emptied non-root
	 * branch is removed the same way as an emptied leaf, which can repeat toward the root.
	 */
	private void removeEntryAt(int offset)
		throws SQLException
	{
		int keySize = table.keyLength + 4 + entrySize;
		BinaryUtil.move(pageData, offset + keySize, offset, (keyCount - 1) * keySize - offset);
		keyCount--;
		BinaryUtil.putInt(keyCount, header, 2, 2);
		if(parent != null && keyCount == 0)
		{
			writePointer(prevPage, nextPage, false);
			writePointer(nextPage, prevPage, true);
			int j = findSelfInParent();
			table.freePage(pageNumber);
			table.removeNode(this);
			parent.removeEntryAt(j);
			parent.flush();
		}
		headerDirty = true;
		pageDirty = true;
	}

	/**
	 * Descends to the leaf and removes the entry for keys with record _pageNo, since insertKeyAt
	 * ends in deleteKey; returns whether an entry was removed.
	 */
	protected boolean insertKey(byte keys[][], int _pageNo)
		throws SQLException
	{
		return insertKeyAt(keys, NumberUtil.toBytes(_pageNo), _pageNo);
	}

	/**
	 * Visits children whose last key is not below keys[1] and flushes a child once it removes the
	 * entry. When uniqueness is not 1 only the first such child is tried; otherwise the search
	 * stops after a child whose key is larger.
	 */
	private boolean insertKeyAt(byte keys[][], byte _pageNo[], int pageNo)
		throws SQLException
	{
		if((flags & 2) != 0)
			return deleteKey(keys, pageNo);
		int keySize = table.keyLength + 4 + entrySize;
		int start = ByteUtil.binarySearch(pageData, 0, keyCount, keySize, keys[1]);
		int end = keyCount;
		if(start < 0)
			start = -1 - start;
		if(table.uniqueness != 1 && start < keyCount)
			end = start + 1;
		int offset = start * keySize;
		for(int i = start; i < end; i++)
		{
			int j = ByteUtil.compareAt(pageData, offset, keys[1]);
			if(j >= 0)
			{
				IndexPage p = getChild(this, NumberUtil.getInt(pageData, (offset + table.keyLength) + 4, entrySize), offset);
				if(p.insertKeyAt(keys, _pageNo, pageNo))
				{
					p.flush();
					return true;
				}
				if(j > 0)
					return false;
			}
			offset += keySize;
		}

		return false;
	}

	/**
	 * Owning index file: page I/O, page allocation, the node cache and key settings.
	 */
	protected IndexFile table;
	/**
	 * The node this one was reached from; null for the root.
	 */
	protected IndexPage parent;
	/**
	 * Raw header bytes: flags at 0, key count at 2, previous page at 4, next page at 8. Leaves add
	 * the bit-field layout in bytes 12 to 23.
	 */
	protected byte header[];
	protected boolean headerDirty;
	/**
	 * Entry area after the header: 500 bytes for branches, 488 for leaves.
	 */
	protected byte pageData[];
	protected boolean pageDirty;
	/**
	 * Page number in the index file; splits never change the root's number.
	 */
	protected int pageNumber;
	protected int keyCount;
	/**
	 * For a leaf, bytes per entry in the entry table. For a branch, width of the child page field,
	 * which is 4 in the branch layouts built here.
	 */
	protected int entrySize;
	protected static final int maxDepth = 200;
	private int depth;
	/**
	 * Flag values: 0 for a plain branch, bit 1 for the root, bit 2 for a leaf.
	 */
	protected static final int NODE_BRANCH = 0;
	protected static final int NODE_ROOT = 1;
	protected static final int NODE_LEAF = 2;
	private static final int CHILD_PTR_SIZE = 4;
	/**
	 * Byte offset of this node's entry in the parent, checked by findSelfInParent before use.
	 */
	private int slotOffset;
	private int flags;
	/**
	 * Sibling page numbers on the same level, -1 at either end.
	 */
	private int prevPage;
	private int nextPage;
	/**
	 * Leaf only: bytes between the end of the entry table and the lowest stored key byte.
	 */
	private int freeSpace;
	/**
	 * Low pageBits bits set; separates the record number from head bits in the byte they share.
	 */
	private int pageMask;
	/**
	 * Byte masks for the head and tail fields, already shifted to their bit positions, one or two
	 * bytes long.
	 */
	private byte pageBitsHead[];
	private byte pageBitsTail[];
	/**
	 * Byte and bit where the head field starts in an entry; recordBitOffset and recordBit give the
	 * same for the tail field.
	 */
	private int pageBitOffset;
	private int pageBit;
	private int recordBitOffset;
	private int recordBit;
	/**
	 * Widths in bits of the record number, head and tail fields.
	 */
	private int pageBits;
	private int keyBits;
	private int countBits;
	/**
	 * Cursor state of readEntryCache: the last decoded key, how many entries were decoded, and the
	 * entry position and key-byte position of the last one.
	 */
	private transient byte entryCache[];
	private transient int cachedIndex;
	private transient int cachedOffset;
	private transient int cachedPos;

}
