package com.valsalia.sql.dbf;

import com.dorlafen.global.IntCallback;
import com.dorlafen.global.RecordCollector;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteConverter;
import com.valsalia.concurrent.BlockList;
import com.valsalia.data.SortData;
import com.valsalia.sql.CompareFlags;
import com.valsalia.sql.IndexCondition;
import com.valsalia.sql.RowContext;
import com.valsalia.sql.SplitCalculator;

import java.sql.SQLException;

// 索引节点
class IndexNode3 extends RecordBuffer
{
	private int cursor;

	/**
	 * Finds this node's slot in the parent by matching its block number, offset / blockSize. For
	 * example, offset 3072 with blockSize 1024 gives 3. The stored cursor is tried first as a
	 * hint; on a miss the parent is scanned from the start and cursor ends at the found slot.
	 * Throws when there is no parent or no slot matches.
	 */
	private final int locateChild() throws SQLException
	{
		if (parent == null)
			throw ExceptionFactory.create("Please reindex index expression " + table.expression + ": Failed to find his parent node " + "for a child index node at:" + offset, 35 << 12);
		final RecordBuffer parentBuf = (RecordBuffer) parent;
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			if (cursor < parentBuf.pendingOffset)
			{
				if (offset == (ByteConverter.readInt(parentBuf.tailBytes, cursor, parentBuf.lengthWidth) * ((DbfIndexFile) table).blockSize))
					return cursor;
			}
			final byte[] key = ByteConverter.toBytes((int) offset / ((DbfIndexFile) table).blockSize);
			// In 0x52 nodes the child numbers form their own array, so the stride is one
			// lengthWidth. The other layout interleaves child, record and key, so its stride is
			// lengthWidth * 2 + keyLength.
			for (int n = cursor = 0; n < parentBuf.pendingOffset; n++, cursor += parentBuf.lengthWidth)
				if (ArrayOps.compareRange(parentBuf.tailBytes, cursor, parentBuf.lengthWidth, key) == 0)
					return cursor;
		}
		else
		{
			if (cursor < parentBuf.pendingOffset)
			{
				if (offset == (ByteConverter.readInt(parentBuf.tailBytes, cursor, parentBuf.lengthWidth) * ((DbfIndexFile) table).blockSize))
					return cursor;
			}
			final byte[] key = ByteConverter.toBytes((int) offset / ((DbfIndexFile) table).blockSize);
			for (int n = cursor = 0; n < parentBuf.pendingOffset; n++, cursor += parentBuf.lengthWidth * 2 + table.keyLength)
				if (ArrayOps.compareRange(parentBuf.tailBytes, cursor, parentBuf.lengthWidth, key) == 0)
					return cursor;
		}
		throw ExceptionFactory.create("Please reindex index expression " + table.expression + ": Failed to find a child node at:" + offset + " in his parent node.", 35 << 12);
	}

	protected IndexNode3(DbfIndexFile bin) throws SQLException
	{
		super(bin);
		prepare();
	}

	/**
	 * A cached node for this position is returned as is. The cursor passed in is the parent slot,
	 * kept as the hint that locateChild tries first.
	 */
	private static IndexNode3 getChild(IndexNode3 this_, int pos, int cursor) throws SQLException
	{
		IndexNode3 result = (IndexNode3) this_.table.getCachedNode(this_, pos);
		if (result != null)
			return result;
		result = new IndexNode3(this_, pos, cursor);
		this_.table.cacheNode(result);
		return result;
	}

	/**
	 * Only getChild calls this, so every child built here is also registered in the table's cache.
	 */
	private IndexNode3(IndexNode3 parent, int pos, int cursor) throws SQLException
	{
		super(parent, pos);
		this.cursor = cursor;
		prepare();
	}

	@Override
	protected void prepare() throws SQLException
	{
		// There are two on-disk layouts. 0x52 nodes split 1024 bytes into a 4-byte head and a
		// 1020-byte tail; the other layout splits 512 bytes into 12 and 500. Child numbers are
		// multiplied by 1024 or 512 to match.
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			// 重新分配头尾部字节
			headBytes = new byte[4];
			tailBytes = new byte[1020];
		}
		else
		{
			// 重新分配头尾部字节
			headBytes = new byte[12];
			tailBytes = new byte[500];
		}
		// 读取字节到头尾缓冲区
		((DbfTableBase2) table).getFileHandle().readNode(offset, headBytes, tailBytes);
		// The first 4 head bytes hold the entry count, which bounds every loop below.
		pendingOffset = ByteConverter.readInt(headBytes, 0, 4);
		if (((DbfIndexFile) table).fileVersion != 0x52)
			cursor = ByteConverter.readInt(headBytes, 0, 2) * 4;
	}

	@Override
	protected final void writeTo(RecordCollector out) throws SQLException
	{
		int pos = 0;
		// Walks in key order: each entry's child is emitted before its own record, and in 0x52
		// nodes the trailing child after the last entry comes last. Records of 0 or less are
		// unbound and skipped.
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				final int childOffset = ByteConverter.readInt(tailBytes, pos, lengthWidth) * 1024;
				if (childOffset != 0)
					IndexNode3.getChild(this, childOffset, pos).writeTo(out);
				final int recordIndex = ByteConverter.readInt(tailBytes, pos + ((DbfIndexFile) table).rootPage * lengthWidth + 4, lengthWidth);
				if (recordIndex > 0)
					out.add(recordIndex); // Record索引>0 为绑定
				pos += lengthWidth;
			}
			final int lastOffset = ByteConverter.readInt(tailBytes, pos, lengthWidth) * 1024;
			if (lastOffset != 0)
				IndexNode3.getChild(this, lastOffset, pos).writeTo(out);
		}
		else
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				final int childOffset = ByteConverter.readInt(tailBytes, pos, lengthWidth) * 512;
				if (childOffset != 0)
					IndexNode3.getChild(this, childOffset, pos).writeTo(out);
				final int next = pos + lengthWidth;
				final int recordIndex = ByteConverter.readInt(tailBytes, next, lengthWidth);
				if (recordIndex > 0)
					out.add(recordIndex); // Record索引>0 为绑定
				pos = next + lengthWidth + ((DbfIndexFile) table).keyCount;
			}
		}
	}

	// 在一个父节点的控制下绑定子节点
	@Override
	protected void bindValues(IntCallback binding, byte[][] values, int offset, Object exclude, int call) throws SQLException
	{
		final DbfTableBase2 index = (DbfTableBase2) table;
		int p = 0;
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				// Bit 4 of the search result skips this entry's child. Bit 2 stops the scan of
				// this node, after that child is visited. Bit 1 binds this entry's record. The key
				// of entry n sits at rootPage * lengthWidth * 2 + 4 + n * keyLength.
				final int result = searchKey(index, tailBytes, (((DbfIndexFile) table).rootPage * lengthWidth * 2) + 4 + (n * ((DbfIndexFile) table).keyLength), call, values, offset, exclude, true);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).bindValues(binding, values, offset, exclude, call);
						if ((result & 2) != 0)
							break;
					}
				}
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteConverter.readInt(tailBytes, p + ((DbfIndexFile) table).rootPage * lengthWidth + 4, lengthWidth);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p += lengthWidth;
			}
			final int lastOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
			if (lastOffset != 0)
			{
				IndexNode3.getChild(this, lastOffset, p).bindValues(binding, values, offset, exclude, call);
			}
		}
		else
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				final int result = searchKey(index, tailBytes, p + (lengthWidth * 2), call, values, offset, exclude, true);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 512;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).bindValues(binding, values, offset, exclude, call);
						if ((result & 2) != 0)
							break;
					}
				}
				final int next = p + lengthWidth;
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteConverter.readInt(tailBytes, next, lengthWidth);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p = next + lengthWidth + table.keyLength;
			}
		}
	}

	@Override
	protected void bindRecord(IntCallback binding, IndexCondition filter, RowContext record) throws SQLException
	{
		final DbfTableBase2 index = (DbfTableBase2) table;
		int p = 0;
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				// Uses the same result bits as bindValues, with the condition evaluated in place
				// of the key search.
				final int result = evalCondition(index, tailBytes, (((DbfIndexFile) table).rootPage * lengthWidth * 2) + 4 + (n * ((DbfIndexFile) table).keyLength), filter, record, true);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).bindRecord(binding, filter, record);
						if ((result & 2) != 0)
							break;
					}
				}
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteConverter.readInt(tailBytes, p + ((DbfIndexFile) table).rootPage * lengthWidth + 4, lengthWidth);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p += lengthWidth;
			}
			final int lastOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
			if (lastOffset != 0)
			{
				IndexNode3.getChild(this, lastOffset, p).bindRecord(binding, filter, record);
			}
		}
		else
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				final int result = evalCondition(index, tailBytes, p + (lengthWidth * 2), filter, record, true);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 512;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).bindRecord(binding, filter, record);
						if ((result & 2) != 0)
							break;
					}
				}
				final int next = p + lengthWidth;
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteConverter.readInt(tailBytes, next, lengthWidth);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p = next + lengthWidth + table.keyLength;
			}
		}
	}

	/**
	 * Returns the first positive record number whose key equals key, or 0 when none is found. It
	 * descends only where the entry key is not below the search key.
	 */
	protected int findFirstMatch(byte[] key) throws SQLException
	{
		int p = 0;
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			for (int i = 0; i < pendingOffset; i++)
			{
				final int result = table.compareKey(tailBytes, (((DbfIndexFile) table).rootPage * lengthWidth * 2) + 4 + (i * ((DbfIndexFile) table).keyLength), table.keyLength, key);
				if (result >= 0)
				{
					final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
					if (childOffset != 0)
					{
						final int r2 = IndexNode3.getChild(this, childOffset, p).findFirstMatch(key);
						if (r2 > 0)
							return r2;
						if (result > 0)
							break;
					}
				}
				p += lengthWidth;
				if (result > 0)
					break;
				if (result == 0)
				{
					final int r3 = ByteConverter.readInt(tailBytes, p + ((DbfIndexFile) table).rootPage * lengthWidth + 4, lengthWidth);
					if (r3 > 0)
						return r3;
				}
				p += lengthWidth;
			}
			final int lastOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
			if (lastOffset != 0)
			{
				final int r4 = IndexNode3.getChild(this, lastOffset, p).findFirstMatch(key);
				if (r4 > 0)
					return r4;
			}
			return 0;
		}
		else
		{
			for (int i = 0; i < pendingOffset; i++)
			{
				final int result = table.compareKey(tailBytes, p + (lengthWidth * 2), table.keyLength, key);
				if (result >= 0)
				{
					final int r2 = IndexNode3.getChild(this, ByteConverter.readInt(tailBytes, p + table.keyLength, lengthWidth) * 512, p).findFirstMatch(key);
					if (r2 > 0)
						return r2;
					if (result > 0)
						break;
				}
				final int next = p + lengthWidth;
				if (result > 0)
					break;
				if (result == 0)
					return ByteConverter.readInt(tailBytes, next, lengthWidth);
				p = next + lengthWidth + table.keyLength;
			}
			return 0;
		}
	}

	// 在节点中插入键值，必要时分离节点
	private void splitNode(int pos, byte[] key, int value, boolean front) throws SQLException
	{
		final int rootPage = ((DbfIndexFile) table).rootPage;
		// rootPage serves as the node capacity. While the count is below it, the entry is inserted
		// in place. Otherwise the node is split and the insert restarts from the parent, or from
		// this node when it has no parent.
		if (rootPage > pendingOffset) // 节点未满，直接插入
		{
			if (((DbfIndexFile) table).fileVersion == 0x52) // 分隔开新插入的位置
			{
				// Opens a 4-byte gap in the child array at pos, including the trailing child slot,
				// then a matching gap in the record array, then writes the key at index pos / 4 of
				// the key array. With front set, value goes to the record slot and 0 to the child
				// slot; otherwise the reverse.
				com.valsalia.util.ArrayShifter.move(tailBytes, pos, pos + 4, pendingOffset * 4 - pos + 4);

				ByteConverter.putInt(front ? 0 : value, tailBytes, pos, lengthWidth);
				com.valsalia.util.ArrayShifter.move(tailBytes, pos + rootPage * 4 + 4, pos + rootPage * 4 + 8, pendingOffset * 4 - pos);

				ByteConverter.putInt(front ? value : 0, tailBytes, pos + rootPage * 4 + 4, lengthWidth);
				ArrayOps.copyInto(key, tailBytes, rootPage * 8 + 4 + (pos / 4) * table.keyLength, table.keyLength);
			}
			else
			{
				final int keyCount = ((DbfIndexFile) table).keyCount;
				com.valsalia.util.ArrayShifter.move(tailBytes, pos, pos + keyCount, pendingOffset * keyCount - pos);

				ByteConverter.putInt(front ? 0 : value, tailBytes, pos, lengthWidth);
				ByteConverter.putInt(front ? value : 0, tailBytes, pos + 4, lengthWidth);
				ArrayOps.copyInto(key, tailBytes, pos + 8, table.keyLength);
			}
			pendingOffset++;
			ByteConverter.writeInt(pendingOffset, headBytes, 0, 4);
			headDirty = tailDirty = true;
			flushPending();
		}
		else
		{
			// 节点已满，先分离再插入
			rebalance(pos);
			((IndexNode3) (parent == null ? this : parent)).insertKey(key, value, front);
		}
	}

	private void rebalance(int pos) throws SQLException
	{
		final DbfTableBase2 index = (DbfTableBase2) table;
		final int rootPage = ((DbfIndexFile) table).rootPage;
		int half;
		if (((DbfIndexFile) table).fileVersion == 0x52)
			half = pos / 4;
		else
			half = pos / ((DbfIndexFile) table).keyCount;
		// SplitCalculator picks the split index from the insert index and the count; entries from
		// half on move to a newly allocated block.
		half = SplitCalculator.splitPoint(half, pendingOffset);
		final int moved = pendingOffset - half;
		final byte[] copy = new byte[tailBytes.length];
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			ArrayOps.copy(tailBytes, half * 4, copy, 0, moved * 4 + 4);
			ArrayOps.clear(tailBytes, half * 4, moved * 4 + 4);
			ArrayOps.copy(tailBytes, half * 4 + rootPage * 4 + 4, copy, 0, moved * 4);
			ArrayOps.clear(tailBytes, half * 4 + rootPage * 4 + 4, moved * 4);
			ArrayOps.copy(tailBytes, half * table.keyLength + rootPage * 8 + 4, copy, 0, moved * table.keyLength);
			ArrayOps.clear(tailBytes, half * table.keyLength + rootPage * 8 + 4, moved * table.keyLength);
		}
		else
		{
			final int keyCount = ((DbfIndexFile) table).keyCount;
			ArrayOps.copy(tailBytes, half * keyCount, copy, 0, moved * keyCount);
			ArrayOps.clear(tailBytes, half * keyCount, moved * keyCount);
		}
		final int newBlock = index.allocateBlock();
		int pageBlock;
		if (parent == null)
			pageBlock = index.allocateBlock();
		else
		{
			pageBlock = (int) offset;
			index.releaseBlock(offset);
		}
		// The shared headBytes first carries the count of moved entries, so the new block is
		// written with that count, and is then reset to half for this node. These writes must stay
		// in this order. With pendingOffset 10 and half 4, the new block records 6 and this node
		// keeps 4.
		ByteConverter.writeInt(moved, headBytes, 0, 4);
		if (((DbfIndexFile) table).fileVersion != 0x52)
		{
			ByteConverter.writeInt(pageBlock / 1024, tailBytes, 4, 4);
			ByteConverter.writeInt(half, tailBytes, 8, 2);
		}
		index.getFileHandle().writeNode(newBlock, headBytes, copy);
		pendingOffset = half;
		ByteConverter.writeInt(pendingOffset, headBytes, 0, 4);
		if (((DbfIndexFile) table).fileVersion == 0x52)
			ByteConverter.writeInt(newBlock / 1024, tailBytes, half * 4, 4);
		headDirty = tailDirty = true;
		flushPending();
	}

	// 批量装入键值
	protected void bulkLoad(SortData data) throws SQLException
	{
		bulkFill(this, data);
		((DbfTableBase2) table).moveTo(false);
	}

	/**
	 * Builds the tree bottom-up from sorted data. Blocks are filled up to rootPage entries and
	 * always written whole.
	 */
	private final static void bulkFill(IndexNode3 this_, SortData data) throws SQLException
	{
		final DbfIndexFile index = ((DbfIndexFile) this_.table);
		final byte[] kv = new byte[8 + index.keyLength];
		final BlockList table = new BlockList(kv.length, data.estimatedSize(), 500);
		int i = 0;
		final int rootPage = ((DbfIndexFile) index).rootPage;
		// 总是满额块写入
		final byte[] buffer = new byte[index.blockSize];

		for (int n = 0; n < data.size(); n++)
		{
			data.read(n, kv);
			// 按照索引节点的序列化字节规则写入
			if (rootPage > i)
			{
				if (index.fileVersion == 0x52)
				{
					ArrayOps.copy(kv, 0, buffer, 4 + i * 4, 4);
					ArrayOps.copy(kv, 4, buffer, 4 + rootPage * 4 + 4 + i * 4, 4);
					ArrayOps.copy(kv, 8, buffer, 4 + rootPage * 8 + 4 + i * index.keyLength, index.keyLength);
				}
				else
					ArrayOps.copy(kv, 0, buffer, 12 + i * kv.length, kv.length);
				i++;
			}
			else
			{
				final int hit = index.allocateBlock(); // 当前块,整块写入
				ByteConverter.writeInt(i, buffer, 0, 4);
				index.getFileHandle().writeBlock(hit, buffer);
				// Blank到即将到达的块
				ArrayOps.clearAll(buffer);
				ByteConverter.writeInt(hit / index.blockSize, kv, 0, 4);
				table.append(kv);
				i = 0;
			}
		}
		// With no upper entries everything fit in one block. It is written whole at this node's
		// own offset, with count 0 when data is empty.
		if (table.size() == 0)
		{
			final int blank = (int) this_.offset;
			// 总是写入完整的块，而不是仅仅写入前半部分
			ByteConverter.writeInt(i, buffer, 0, 4);
			index.getFileHandle().writeBlock(blank, buffer);
		}
		else
		{
			// The last partial leaf gets its own block and an upper entry with record 0, making it
			// the rightmost child.
			int blank = index.allocateBlock();
			ByteConverter.writeInt(i, buffer, 0, 4);
			index.getFileHandle().writeBlock(blank, buffer);
			// Blank到即将到达的块
			ArrayOps.clearAll(buffer);

			ByteConverter.writeInt(blank / index.blockSize, kv, 0, 4);
			ByteConverter.writeInt(0, kv, 4, 4);
			table.append(kv);
			blank = 0;
			int srcEnd;
			// Each pass packs the entries appended by the previous pass into one more level. The
			// loop ends when a pass appends nothing, that is, when one block held the whole level.
			for (int srcStart = 0; (srcEnd = table.size()) > srcStart; srcStart = srcEnd)
			{
				i = 0;
				ArrayOps.clear(buffer, 12 + 0, 500);
				for (int n = srcStart; n < srcEnd; n++)
				{
					table.read(n, kv);
					if (rootPage > i)
					{
						ArrayOps.copy(kv, 0, buffer, 12 + i * kv.length, kv.length);
						i++;
					}
					else
					{
						final int hit = index.allocateBlock(); // 当前块,整块写入
						ByteConverter.writeInt(i, buffer, 0, 4);
						index.getFileHandle().writeBlock(hit, buffer);
						if (index.fileVersion == 0x52)
						{
							for (int k = 0; k < i; k++)
							{
								final int childOffset = ByteConverter.readInt(buffer, 4 + k * 4, 4) * (index.blockSize);
								index.getFileHandle().writeInt(hit + 4, childOffset / index.blockSize);
								index.getFileHandle().writeValue(hit + 8, k, 2);
							}
						}
						ArrayOps.clearAll(buffer); // 清空缓冲区
						ByteConverter.writeInt(hit / index.blockSize, kv, 0, 4);
						ByteConverter.writeInt(0, kv, 4, 4);
						table.append(kv);
						i = 0;
						// n-- re-reads this entry into the cleared buffer, so it stays at this
						// level while its key also goes up with the new block's number.
						n--;
					}
				}
				// When this pass appended nothing, this block is the root and is written at this
				// node's own offset.
				if (srcEnd == table.size())
				{
					blank = (int) this_.offset;
				}
				else
				{
					blank = index.allocateBlock();
					ByteConverter.writeInt(blank / index.blockSize, kv, 0, 4);
					ByteConverter.writeInt(0, kv, 4, 4);
					table.append(kv);
				}
				ByteConverter.writeInt(i, buffer, 0, 4);
				index.getFileHandle().writeBlock(blank, buffer);
				if (index.fileVersion == 0x52)
				{
					for (int k = 0; k < i; k++)
					{
						final int childOffset = ByteConverter.readInt(buffer, 4 + k * 4, 4) * (index.blockSize);
						index.getFileHandle().writeInt(blank + 4, childOffset / index.blockSize);
						index.getFileHandle().writeValue(blank + 8, k, 2);
					}
				}
				ArrayOps.clearAll(buffer); // 清空缓冲区
			}
		}
		table.release();
	}

	/**
	 * Always inserts with front set.
	 */
	@Override
	protected boolean matchBytes(byte[] valueBytes, final int value) throws SQLException
	{
		final boolean front = true;
		return insertKey(valueBytes, value, front);
	}

	protected boolean insertKey(byte[] key, int value, boolean front) throws SQLException
	{
		// The duplicate-key flags depend on isUnique. The scan stops at the first entry whose
		// evaluated result has bit 1 set, leaving p on that entry.
		final int distinct = table.isUnique() ? 0x407 : 0x405;
		final int flags = 2 + distinct;

		int result = -1;
		int p;
		if (((DbfIndexFile) table).fileVersion == 0x52)
			p = 0;
		else
			p = 12;
		int n, last = -1;
		for (n = 0; n < pendingOffset; n++)
		{
			if (((DbfIndexFile) table).fileVersion == 0x52)
				result = table.compareKey(tailBytes, p / 4 * table.keyLength + (((DbfIndexFile) table).rootPage * 8) + 4, table.keyLength, key);
			else
				result = table.compareKey(tailBytes, p, table.keyLength, key);
			if ((CompareFlags.evaluate(result, flags) & 1) != 0)
				break;
			else if (((DbfIndexFile) table).fileVersion == 0x52)
				p += 4;
			else
				p += table.keyLength + 8;
			last = result;
		}
		// When every entry was passed, the insert is tried in the trailing child first, and true
		// there ends it here.
		if (n == pendingOffset)
		{
			final int childOffset = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
			if (childOffset != 0)
			{
				if (IndexNode3.getChild(this, childOffset, p).insertKey(key, value, front))
					return true;
			}
		}
		// An equal key whose slot holds 0 reuses that slot instead of adding an entry.
		if (result == 0)
		{
			if (front)
			{
				if (((DbfIndexFile) table).fileVersion == 0x52)
				{
					if (ByteConverter.readInt(tailBytes, p + ((DbfIndexFile) table).rootPage * 4 + 4, 4) == 0)
					{
						ByteConverter.writeInt(value, tailBytes, p + ((DbfIndexFile) table).rootPage * 4 + 4, 4);
						tailDirty = true;
						flushPending();
						return true;
					}
				}
				else if (ByteConverter.readInt(tailBytes, p + 4, 4) == 0)
				{
					ByteConverter.writeInt(value, tailBytes, p + 4, 4);
					tailDirty = true;
					flushPending();
					return true;
				}
			}
			else
			{
				if (((DbfIndexFile) table).fileVersion == 0x52)
				{
					final int rnvValue = ByteConverter.readInt(tailBytes, p + 0, 4);
					if (rnvValue == 0)
					{
						ByteConverter.writeInt(rnvValue, tailBytes, p, 4);
						tailDirty = true;
						flushPending();
						return true;
					}
				}
				else
				{
					final int rnvValue = ByteConverter.readInt(tailBytes, p + 0, 4);
					if (rnvValue == 0)
					{
						ByteConverter.writeInt(rnvValue, tailBytes, p, 4);
						tailDirty = true;
						flushPending();
						return true;
					}
				}
			}
		}
		// This holds when the index is unique and the last compare was 0, Integer.MAX_VALUE or
		// Integer.MIN_VALUE. uniqueMode 2 rejects with false; any other mode throws.
		if (!((result != 0 && result != Integer.MAX_VALUE && result != Integer.MIN_VALUE) || !table.isUnique()))
		{
			if (table.uniqueMode == 2)
				return false;
			else
				throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + value, 35 << 12);
		}
		splitNode(p, key, value, front);
		return true;
	}

	private void removeEntry(int pos, boolean mutual) throws SQLException
	{
		if (mutual)
		{
			if (((DbfIndexFile) table).fileVersion == 0x52)
			{
				if (ByteConverter.readInt(tailBytes, pos, 4) != 0)
				{
					ByteConverter.writeInt(0, tailBytes, pos, 4);
					tailDirty = true;
					flushPending();
					return;
				}
			}
			else
			{
				final int value = ByteConverter.readInt(tailBytes, pos, 4);
				if (value != 0)
				{
					ByteConverter.writeInt(value, tailBytes, pos, 4);
					tailDirty = true;
					flushPending();
					return;
				}
			}
		}
		else
		{
			if (((DbfIndexFile) table).fileVersion == 0x52)
			{
				if (ByteConverter.readInt(tailBytes, pos + ((DbfIndexFile) table).rootPage * 4 + 4, 4) != 0)
				{
					ByteConverter.writeInt(0, tailBytes, pos + ((DbfIndexFile) table).rootPage * 4 + 4, 4);
					tailDirty = true;
					flushPending();
					return;
				}
			}
			else
			{
				if (ByteConverter.readInt(tailBytes, pos + 4, 4) == 0)
				{
					ByteConverter.writeInt(0, tailBytes, pos + 4, 4);
					tailDirty = true;
					flushPending();
					return;
				}
			}
		}
		// Closes the gap: 0x52 shifts the child, record and key arrays separately; the other
		// layout shifts whole interleaved entries.
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			com.valsalia.util.ArrayShifter.move(tailBytes, pos + 4, pos, (pendingOffset - 1) * 4 - pos);
			com.valsalia.util.ArrayShifter.move(tailBytes, pos + ((DbfIndexFile) table).rootPage * 4 + 4, pos + (((DbfIndexFile) table).rootPage * 4), (pendingOffset - 1) * 4 - pos);
			com.valsalia.util.ArrayShifter.move(tailBytes, (pos / 4) * table.keyLength + (((DbfIndexFile) table).rootPage * 8) + 4 + table.keyLength, (pos / 4) * table.keyLength + (((DbfIndexFile) table).rootPage * 8) + 4, ((pendingOffset - 1) * 4 - pos) / 4 * table.keyLength);
		}
		else
		{
			final int keyCount = ((DbfIndexFile) table).keyCount;
			com.valsalia.util.ArrayShifter.move(tailBytes, pos + keyCount, pos, (pendingOffset - 1) * keyCount - pos);
		}

		pendingOffset--;
		ByteConverter.writeInt(pendingOffset, headBytes, 0, 4);
		// Once a node with a parent has no entries left, its slot in the parent is located before
		// the node is removed, because locateChild reads this node's offset and parent. The parent
		// then drops that slot with mutual false.
		if (parent != null && pendingOffset == 0)
		{
			final int d = locateChild();
			((DbfTableBase2) table).seek((int) offset);
			table.removeNode(this);
			((IndexNode3) parent).removeEntry(d, false);
			((RecordBuffer) parent).flushPending();
		}
		// 重新写入更改后的数据
		headDirty = tailDirty = true;
		flushPending();
	}

	/**
	 * The record number is turned into bytes so updateValue can compare it with the stored value
	 * bytes.
	 */
	@Override
	protected boolean compareBytes(final byte[] valueBytes, final int value) throws SQLException
	{
		final byte[] valueBytes_ = ByteConverter.toBytes(value);
		return updateValue(valueBytes, valueBytes_, value);
	}

	/**
	 * Removes the entry whose key equals valueBytes and whose stored value equals
	 * compareValueBytes, trying children first. Returns true once one is removed, and false as
	 * soon as a larger key shows it cannot lie further on.
	 */
	private boolean updateValue(byte[] valueBytes, byte[] compareValueBytes, final int value) throws SQLException
	{
		int p = 0;
		if (((DbfIndexFile) table).fileVersion == 0x52)
		{
			for (int n = 0; n < pendingOffset; n++)
			{
				final int result = table.compareKeyAt(tailBytes, p + ((DbfIndexFile) table).rootPage * 8 + 4, valueBytes);
				if (result >= 0) // 在Key表中找到
				{
					final int childPage = ByteConverter.readInt(tailBytes, p, lengthWidth) * (((DbfIndexFile) table).blockSize);
					if (childPage != 0)
					{
						if (IndexNode3.getChild(this, childPage, p).updateValue(valueBytes, compareValueBytes, value))
							return true;

						if (result > 0)
							return false;
					}
				}
				if (result > 0)
					return false;
				else if (result == 0)
				{
					if (ArrayOps.compareAt(tailBytes, p + ((DbfIndexFile) table).rootPage * 8 + 4, compareValueBytes) == 0)
					{
						removeEntry(p, true);
						return true;
					}
				}
				p += 4;
			}
			final int lastPage = ByteConverter.readInt(tailBytes, p, lengthWidth) * 1024;
			if (lastPage != 0)
			{
				if (IndexNode3.getChild(this, lastPage, p).updateValue(valueBytes, compareValueBytes, value))
					return true;
			}
		}
		else
		{
			final int keyCount = ((DbfIndexFile) table).keyCount;
			for (int n = 0; n < pendingOffset; n++)
			{
				final int result = table.compareKeyAt(tailBytes, p + 8, valueBytes);
				if (result >= 0) // 在Key表中找到
				{
					final int childPage = ByteConverter.readInt(tailBytes, p + 8, lengthWidth) * (((DbfIndexFile) table).blockSize);
					if (childPage != 0)
					{
						if (IndexNode3.getChild(this, childPage, p).updateValue(valueBytes, compareValueBytes, value))
							return true;

						if (result > 0)
							return false;
					}
				}
				if (result > 0)
					return false;
				else if (result == 0)
				{
					if (ArrayOps.compareAt(tailBytes, p + 4, compareValueBytes) == 0)
					{
						removeEntry(p, true);
						return true;
					}
				}
				p += keyCount;
			}
		}
		return false;
	}
}
