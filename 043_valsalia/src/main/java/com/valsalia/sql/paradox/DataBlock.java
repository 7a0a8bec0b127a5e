package com.valsalia.sql.paradox;

import com.valsalia.bytes.NumberCodec;
import com.valsalia.global.SQLState;
import com.valsalia.sql.IndexCondition;
import com.valsalia.storage.RandomFile;

import java.sql.SQLException;

/**
 * A block of a Paradox table or index file as ParadoxIndex caches it: its number, its neighbours
 * in the block chain, its record count, its record size and its bytes. Its hash is its number and
 * it equals a Number of the same value, so BlockCache finds it by a boxed block number.
 */
class DataBlock {
	int number;
	int next;
	int previous;
	int count;
	int entrySize;
	byte data[];

	DataBlock(int blockSize, int recordSize) {
		data = new byte[blockSize];
		entrySize = recordSize;
	}

	/**
	 * The records under a tree block: the sum of the counts that its entries hold in their
	 * next-to-last two bytes (key, block number, count, 0).
	 */
	static int entryCount(DataBlock block) {
		int sum = 0;
		for (int i = 0, at = 6 + block.entrySize - 4; i < block.count; i++, at += block.entrySize)
			sum += (block.data[at] & 0xff) | (block.data[at + 1] & 0xff) << 8;
		return sum;
	}

	private static byte[] firstEntry(DataBlock block) {
		return java.util.Arrays.copyOfRange(block.data, 6, 6 + block.entrySize);
	}

	/** The block's first entry before a change (in bytes), to find its parent entry afterwards. */
	static ColumnValue captureValue(DataBlock block) {
		ColumnValue value = new ColumnValue();
		value.bytes = firstEntry(block);
		return value;
	}

	/**
	 * The parent entry of a block: its first entry (nulls), its number (length) and the records
	 * under it (offset): its own count for record blocks, the sum of its entries' counts for tree
	 * blocks.
	 */
	static ColumnValue createValue(DataBlock block, boolean recordBlock) {
		ColumnValue value = new ColumnValue();
		refreshValue(value, block, recordBlock);
		return value;
	}

	static void refreshValue(ColumnValue value, DataBlock block, boolean recordBlock) {
		value.nulls = firstEntry(block);
		value.length = block.number;
		value.offset = recordBlock ? block.count : entryCount(block);
	}

	void append(byte[] entry) {
		insert(count, entry);
	}

	/** Puts entry at position index, moving the entries from there one place on. */
	void insert(int index, byte[] entry) {
		int at = 6 + index * entrySize;
		System.arraycopy(data, at, data, at + entrySize, (count - index) * entrySize);
		System.arraycopy(entry, 0, data, at, entrySize);
		count++;
	}

	/** Moves the entries from slot on to the start of target; this block keeps slot entries. */
	void splitInto(int slot, DataBlock target) {
		int moved = count - slot;
		if (moved <= 0) {
			target.count = 0;
			return;
		}
		System.arraycopy(data, 6 + slot * entrySize, target.data, 6, moved * entrySize);
		java.util.Arrays.fill(data, 6 + slot * entrySize, 6 + count * entrySize, (byte) 0);
		target.count = moved;
		count = slot;
	}

	/**
	 * Copies up to limit entries from position on into the arrays of values, from valueOffset
	 * (a missing array is made); returns how many.
	 */
	int readEntries(int position, byte[][] values, int valueOffset, int limit) {
		int n = Math.max(0, Math.min(limit, count - position));
		for (int i = 0; i < n; i++) {
			if (values[valueOffset + i] == null)
				values[valueOffset + i] = new byte[entrySize];
			System.arraycopy(data, 6 + (position + i) * entrySize, values[valueOffset + i], 0, entrySize);
		}
		return n;
	}

	/** Stores the low 16 bits of value at b[off], lowest byte first. */
	static void writeShort(int value, byte b[], int off) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >>> 8);
	}

	/** Entry n's key (keySize bytes) against key: below 0, 0 or above 0, bytes unsigned. */
	private int compareKey(int n, byte[] key, int keySize) {
		int at = 6 + n * entrySize;
		return java.util.Arrays.compareUnsigned(data, at, at + keySize, key, 0, keySize);
	}

	private SQLException invalid(ParadoxIndex index) {
		return SQLState.SQLException("An invalid data block " + number + " in " + index.file, 139264);
	}

	/**
	 * Reads the block from the index's file: its next and previous links and its entry count,
	 * which bytes 4-5 give as the offset of the last entry (-entrySize when empty).
	 */
	void load(ParadoxIndex index) throws SQLException {
		index.header.readBlock(number, data, index.stream);
		next = NumberCodec.read(data, 0, 2);
		previous = NumberCodec.read(data, 2, 2);
		short last = (short) NumberCodec.read(data, 4, 2);
		count = last / entrySize + 1;
		if (count < 0 || count > index.header.recordsPerBlock || last % entrySize != 0 || next == number
				|| previous == number)
			throw invalid(index);
	}

	/** Writes the block with its links and the offset of its last entry. */
	void write(RandomFile file, ParadoxHeader header) throws SQLException {
		NumberCodec.write(next, data, 0, 2);
		NumberCodec.write(previous, data, 2, 2);
		NumberCodec.write((count - 1) * entrySize, data, 4, 2);
		header.writeBlockWithHeader(number, data, file);
	}

	/** The bytes of an empty block: no links, and a last-entry offset that reads as no entries. */
	static byte[] newBlockData(ParadoxHeader header) {
		byte[] bytes = new byte[header.blockSize];
		NumberCodec.write(-header.recordSize, bytes, 4, 2);
		return bytes;
	}

	/**
	 * Takes entry n out of the block; with readValue the result is the entry and the block's
	 * parent entry value (its first entry before, its number and count after).
	 */
	private static Object removeAt(ParadoxIndex index, DataBlock block, int n, boolean readValue) {
		ColumnValue value = readValue ? captureValue(block) : null;
		int at = 6 + n * block.entrySize;
		byte[] entry = java.util.Arrays.copyOfRange(block.data, at, at + block.entrySize);
		System.arraycopy(block.data, at + block.entrySize, block.data, at, (block.count - n - 1) * block.entrySize);
		java.util.Arrays.fill(block.data, 6 + (block.count - 1) * block.entrySize, 6 + block.count * block.entrySize, (byte) 0);
		block.count--;
		if (!readValue)
			return entry;
		refreshValue(value, block, ParadoxHeader.isTypeGroupA(index.header.fileType));
		return new Object[] { entry, value };
	}

	/**
	 * Removes the entry whose key is the pointer's: entry n first when n is given, else the first
	 * with that key; null when the block has none.
	 */
	Object remove(ParadoxIndex index, int n, byte[] pointer, int keySize, boolean readValue) {
		if (n >= 0 && n < count && compareKey(n, pointer, keySize) == 0)
			return removeAt(index, this, n, readValue);
		for (int i = 0; i < count; i++)
			if (compareKey(i, pointer, keySize) == 0)
				return removeAt(index, this, i, readValue);
		return null;
	}

	/** Removes the first entry with the key, with the block's parent entry value; null if none. */
	Object[] removeKey(ParadoxIndex index, byte[] key, int keySize) {
		for (int i = 0; i < count; i++)
			if (compareKey(i, key, keySize) == 0)
				return (Object[]) removeAt(index, this, i, true);
		return null;
	}

	/**
	 * Puts newKey in place of the entry whose key is the pointer's (entry n first when given);
	 * the new entry's pointer, or null when the block has none.
	 */
	byte[] replace(ParadoxIndex index, int n, byte[] pointer, int keySize, byte[] newKey) {
		if (n >= 0 && n < count && compareKey(n, pointer, keySize) == 0)
			return setEntry(n, newKey, keySize);
		for (int i = 0; i < count; i++)
			if (compareKey(i, pointer, keySize) == 0)
				return setEntry(i, newKey, keySize);
		return null;
	}

	private byte[] setEntry(int n, byte[] entry, int keySize) {
		System.arraycopy(entry, 0, data, 6 + n * entrySize, entrySize);
		return ParadoxIndex.getKeyAt(this, n, keySize);
	}

	/** Overwrites the entry with the key that entry itself starts with; null when there is none. */
	static byte[] update(DataBlock block, byte[] entry, int keySize) {
		for (int i = 0; i < block.count; i++)
			if (block.compareKey(i, entry, keySize) == 0)
				return block.setEntry(i, entry, keySize);
		return null;
	}

	/**
	 * Inserts key before the first entry with a greater key; an equal key in a keyed or flat
	 * table is a primary key violation. The result is readFromBlock's, with values.
	 */
	Object[] insertKey(ParadoxIndex index, byte[] key, int keySize, ParadoxIndex[] secondaryIndexes)
			throws SQLException {
		int n = 0;
		for (; n < count; n++) {
			int c = compareKey(n, key, keySize);
			if (c > 0)
				break;
			if (c == 0 && ParadoxHeader.isTypeZeroOrTwo(index.header.fileType))
				throw SQLState.SQLException("Failed to insert new data for primary key violation in " + index.file,
						139264);
		}
		return (Object[]) index.readFromBlock(this, n, key, secondaryIndexes, true);
	}

	/**
	 * The entry of this tree block whose subtree holds key: the last one whose next entry's key
	 * isn't greater.
	 */
	private int findEntry(byte[] key, int keySize) {
		int n = 0;
		while (n < count - 1 && compareKey(n + 1, key, keySize) <= 0)
			n++;
		return n;
	}

	/** The block entry n of this tree block points to. */
	private int childOf(ParadoxIndex index, int n, int keySize) throws SQLException {
		int at = 6 + n * entrySize + keySize;
		int child = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
		if (child <= 0)
			throw invalid(index);
		return child;
	}

	/** This block's parent entry value: its first entry before and after, its number and count. */
	private ColumnValue ownValue() {
		ColumnValue value = captureValue(this);
		refreshValue(value, this, false);
		return value;
	}

	/**
	 * Inserts key through this tree block, levels above the table's blocks: an empty root of a
	 * one-level tree first points at the table's first block. The child's entry here is
	 * rewritten with its new first key and count; a split child gets an entry after it, which
	 * may split this block in turn. Entries 1 and 2 of the result are this block's (and its new
	 * neighbour's) parent entry values.
	 */
	Object[] insertInTree(ParadoxIndex index, short levels, byte[] key, int keySize, ParadoxIndex[] secondaryIndexes)
			throws SQLException {
		if (count == 0) {
			if (index.parent.header.recordCount > 0 || index.header.recordCount > 0 || levels > 1)
				throw invalid(index);
			writeShort(index.parent.header.auxWordA, data, 6 + keySize);
			count++;
			index.header.recordCount++;
		}
		int n = findEntry(key, keySize);
		int child = childOf(index, n, keySize);
		Object[] result = levels > 1 ? index.getBlock(child).insertInTree(index, (short) (levels - 1), key, keySize, secondaryIndexes)
				: index.parent.readBlock(child, key, keySize, secondaryIndexes);
		setEntry(n, ParadoxIndex.buildBlockHeader((ColumnValue) result[1], keySize), keySize);
		write(index.stream, index.header);
		if (result[2] != null) {
			Object[] split = (Object[]) index.readFromBlock(this, n + 1,
					ParadoxIndex.buildBlockHeader((ColumnValue) result[2], keySize), secondaryIndexes, true);
			result[1] = split[1];
			result[2] = split[2];
		} else {
			result[1] = ownValue();
		}
		return result;
	}

	/**
	 * Removes the entry the pointer names through this tree block. A child left with records
	 * gets its entry here rewritten; an emptied child loses its entry. Null when nothing was
	 * removed; else entry 1 of the result is this block's parent entry value.
	 */
	Object[] removeFromTree(ParadoxIndex index, short levels, byte[] pointer, int keySize) throws SQLException {
		if (count == 0)
			return null;
		int n = findEntry(pointer, keySize);
		int child = childOf(index, n, keySize);
		Object[] result;
		if (levels > 1)
			result = index.getBlock(child).removeFromTree(index, (short) (levels - 1), pointer, keySize);
		else if (ParadoxHeader.isTypeZeroOrTwo(index.parent.header.fileType))
			result = (Object[]) index.parent.getRecordValue(child, pointer, true);
		else
			result = index.parent.getRecordValues(child, pointer);
		if (result == null)
			return null;
		ColumnValue value = (ColumnValue) result[1];
		if (value.offset > 0) {
			setEntry(n, ParadoxIndex.buildBlockHeader(value, keySize), keySize);
			write(index.stream, index.header);
			result[1] = ownValue();
		} else {
			result[1] = ((Object[]) removeAt(index, this, n, true))[1];
			index.releaseBlock(this);
			index.header.recordCount--;
			index.refreshHeader();
		}
		return result;
	}

	/**
	 * Puts newKey in place of the entry the pointer names, found through this tree block; the
	 * new entry's pointer, or null when there is none. In a table, the block the tree leads to
	 * must be the pointer's.
	 */
	byte[] replaceInTree(ParadoxIndex index, short levels, byte[] pointer, int keySize, byte[] newKey)
			throws SQLException {
		if (count == 0)
			return null;
		int child = childOf(index, findEntry(pointer, keySize), keySize);
		if (levels > 1)
			return index.getBlock(child).replaceInTree(index, (short) (levels - 1), pointer, keySize, newKey);
		if (ParadoxHeader.isTypeZeroOrTwo(index.parent.header.fileType)) {
			if (child != index.readBlockNumber(pointer))
				throw invalid(index);
			return index.parent.replaceBlockRecord(child, pointer, newKey);
		}
		return index.parent.getBlockBytes(child, newKey);
	}

	/**
	 * Whether entry n meets the condition on its key columns: one of the listed keys (an IN list,
	 * or the one key of a comparison), between two bounds (operator 36), or starting with a
	 * prefix (operator 33, LIKE); a column without keys (operators 76 and 82) takes every entry.
	 */
	private boolean matches(ParadoxIndex index, int n, IndexCondition condition) {
		int at = 6 + n * entrySize;
		for (int i = 0; i < condition.columns.length; i++) {
			ParadoxColumn column = index.header.columns[index.fieldToIndex[condition.columns[i]]];
			byte[][] keys = condition.keyValues[i];
			int from = at + column.position;
			int to = from + column.getSize();
			if (keys.length == 0)
				continue;
			if (condition.operators[i] == 36) {
				if (java.util.Arrays.compareUnsigned(data, from, to, keys[0], 0, keys[0].length) < 0
						|| java.util.Arrays.compareUnsigned(data, from, to, keys[1], 0, keys[1].length) > 0)
					return false;
			} else if (condition.operators[i] == 33) {
				if (keys[0].length > column.getSize()
						|| !java.util.Arrays.equals(data, from, from + keys[0].length, keys[0], 0, keys[0].length))
					return false;
			} else {
				boolean found = false;
				for (byte[] key : keys)
					found |= java.util.Arrays.equals(data, from, to, key, 0, key.length);
				if (!found)
					return false;
			}
		}
		return true;
	}

	/**
	 * Adds what matches the condition in this block: the pointers of a table's records, or the
	 * table blocks that a secondary index's entries name (their last field).
	 */
	void collect(Object target, ParadoxIndex index, IndexCondition condition) {
		for (int n = 0; n < count; n++) {
			if (!matches(index, n, condition))
				continue;
			if (index.parent == null) {
				((com.valsalia.util.RecordList) target).add(ParadoxIndex.getKeyAt(this, n, index.header.keyRecordSize));
			} else {
				int at = 6 + n * entrySize + index.header.columns[index.header.columns.length - 1].position;
				((com.valsalia.global.IntList) target).add((data[at] & 0xff) | (data[at + 1] & 0xff) << 8);
			}
		}
	}

	/** Collects through every subtree of this tree block, levels above the indexed file's blocks. */
	void collectInTree(Object target, ParadoxIndex index, short levels, IndexCondition condition) throws SQLException {
		for (int n = 0; n < count; n++) {
			int child = childOf(index, n, index.header.keyRecordSize);
			if (levels > 1)
				index.getBlock(child).collectInTree(target, index, (short) (levels - 1), condition);
			else
				index.parent.writeValue(child, target, condition);
		}
	}

	public int hashCode() {
		return number;
	}

	public boolean equals(Object o) {
		if (o instanceof DataBlock)
			return ((DataBlock) o).number == number;
		return o instanceof Number && ((Number) o).intValue() == number;
	}
}
