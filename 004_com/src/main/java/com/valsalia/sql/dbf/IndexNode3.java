/*
 * Reads and edits one block of a DBF index tree in one of two on-disk layouts, chosen by the index
 * file's version byte. Version 0x52 uses a 4-byte header and separate child, record and key
 * arrays; the other layout uses a 12-byte header and entries that interleave child, record and
 * key. Children are fetched through getChild, which checks the tree's cache before reading a
 * block. writeKey, scanRecords, findFirstMatch and updateValue visit the child stored at an
 * entry's slot before the entry itself. Inserts go through splitNode, which calls rebalance to
 * move entries into a new block when the node is full; removeEntry unhooks an emptied node from
 * its parent, and bulkFill writes a whole tree bottom-up from sorted keys.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayOps;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntCallback;
import com.dorlafen.global.IntList;
import com.valsalia.concurrent.ByteRecordList;
import com.valsalia.expression.Expression;
import com.valsalia.expression.SortedKeys;
import com.valsalia.sql.KeyMatcher;
import com.valsalia.sql.NodeSplitter;

import java.sql.SQLException;

// 索引节点
class IndexNode3 extends AbstractIndexNode
{
	/**
	 * Byte offset of this node's slot in its parent, set from getChild's position and tried first
	 * by locateChild; outside 0x52, loadNode overwrites it with the first two header bytes times
	 * 4.
	 */
	private int cursor;

	/**
	 * Finds this node's slot in the parent by matching its block number, pageNumber / blockSize. For
	 * example, pageNumber 3072 with blockSize 1024 gives 3. The stored cursor is tried first as a
	 * hint; on a miss the parent is scanned from the start and cursor ends at the found slot.
	 * Throws when there is no parent or no slot matches.
	 */
	private final int locateChild() throws SQLException
	{
		if (parent == null)
			throw ExceptionFactory.create("Please reindex index expression " + tree.expression + ": Failed to find his parent node " + "for a child index node at:" + pageNumber, 35 << 12);
		final AbstractIndexNode parentBuf = (AbstractIndexNode) parent;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			if (cursor < parentBuf.keyCount)
			{
				if (pageNumber == (ByteCodec.readInt(parentBuf.data, cursor, parentBuf.pointerSize) * ((DbfIndexFile) tree).blockSize))
					return cursor;
			}
			final byte[] key = ByteCodec.toBytes((int) pageNumber / ((DbfIndexFile) tree).blockSize);
			// In 0x52 nodes the child numbers form their own array, so the stride is one
			// pointerSize. The other layout interleaves child, record and key, so its stride is
			// pointerSize * 2 + keyLength.
			for (int n = cursor = 0; n < parentBuf.keyCount; n++, cursor += parentBuf.pointerSize)
				if (ArrayOps.compare(parentBuf.data, cursor, parentBuf.pointerSize, key) == 0)
					return cursor;
		}
		else
		{
			if (cursor < parentBuf.keyCount)
			{
				if (pageNumber == (ByteCodec.readInt(parentBuf.data, cursor, parentBuf.pointerSize) * ((DbfIndexFile) tree).blockSize))
					return cursor;
			}
			final byte[] key = ByteCodec.toBytes((int) pageNumber / ((DbfIndexFile) tree).blockSize);
			for (int n = cursor = 0; n < parentBuf.keyCount; n++, cursor += parentBuf.pointerSize * 2 + tree.keyLength)
				if (ArrayOps.compare(parentBuf.data, cursor, parentBuf.pointerSize, key) == 0)
					return cursor;
		}
		throw ExceptionFactory.create("Please reindex index expression " + tree.expression + ": Failed to find a child node at:" + pageNumber + " in his parent node.", 35 << 12);
	}

	/**
	 * Reads the block at once, so keyCount and both buffers are filled when the constructor
	 * returns.
	 */
	protected IndexNode3(DbfIndexFile bin) throws SQLException
	{
		super(bin);
		loadNode();
	}

	/**
	 * Looks up the node by byte position pos in the tree's cache and reads it only on a miss;
	 * cursor is the child slot's offset in this_, kept as the locateChild hint. Because the lookup
	 * is by position alone, every caller asking for the same pos shares one node object.
	 */
	private static IndexNode3 getChild(IndexNode3 this_, int pos, int cursor) throws SQLException
	{
		IndexNode3 result = (IndexNode3) this_.tree.getFromCache(pos);
		if (result != null)
			return result;
		result = new IndexNode3(this_, pos, cursor);
		this_.tree.addToCache(result);
		return result;
	}

	/**
	 * Only getChild calls this, so every child built here is also registered in the tree's cache.
	 */
	private IndexNode3(IndexNode3 parent, int pos, int cursor) throws SQLException
	{
		super(parent, pos);
		this.cursor = cursor;
		loadNode();
	}

	@Override
	protected void loadNode() throws SQLException
	{
		// 0x52 blocks split into a 4-byte header and 1020 bytes of entries, others into 12 and
		// 500; both buffers are replaced and refilled from pageNumber on every call.
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			// 重新分配头尾部字节
			header = new byte[4];
			data = new byte[1020];
		}
		else
		{
			// 重新分配头尾部字节
			header = new byte[12];
			data = new byte[500];
		}
		// 读取字节到头尾缓冲区
		tree.getFile().read(pageNumber, header, data);
		// The entry count is the first four header bytes in both layouts.
		keyCount = ByteCodec.readInt(header, 0, 4);
		if (((DbfIndexFile) tree).fileVersion != 0x52)
			cursor = ByteCodec.readInt(header, 0, 2) * 4;
	}

	/**
	 * Appends the record numbers of this subtree to out in entry order: for each entry, the child
	 * at its slot first, then the entry's own record when above zero. A stored child number of 0
	 * means no child; otherwise it is multiplied by 1024 in 0x52, or 512 otherwise, to give a byte
	 * position.
	 */
	@Override
	protected final void writeKey(IntList out) throws SQLException
	{
		int pos = 0;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			for (int n = 0; n < keyCount; n++)
			{
				final int childOffset = ByteCodec.readInt(data, pos, pointerSize) * 1024;
				if (childOffset != 0)
					IndexNode3.getChild(this, childOffset, pos).writeKey(out);
				// The 0x52 record array starts after rootPage child slots plus one trailing slot;
				// with rootPage 100 and pointerSize 4, the entry at pos 8 reads its record at 8 +
				// 400 + 4 = 412.
				final int recordIndex = ByteCodec.readInt(data, pos + ((DbfIndexFile) tree).rootPage * pointerSize + 4, pointerSize);
				if (recordIndex > 0)
					out.add(recordIndex); // Record索引>0 为绑定
				pos += pointerSize;
			}
			// 0x52 nodes keep one trailing child slot after the last entry, at pos = keyCount *
			// pointerSize, and it is visited last.
			final int lastOffset = ByteCodec.readInt(data, pos, pointerSize) * 1024;
			if (lastOffset != 0)
				IndexNode3.getChild(this, lastOffset, pos).writeKey(out);
		}
		else
		{
			for (int n = 0; n < keyCount; n++)
			{
				final int childOffset = ByteCodec.readInt(data, pos, pointerSize) * 512;
				if (childOffset != 0)
					IndexNode3.getChild(this, childOffset, pos).writeKey(out);
				final int next = pos + pointerSize;
				final int recordIndex = ByteCodec.readInt(data, next, pointerSize);
				if (recordIndex > 0)
					out.add(recordIndex); // Record索引>0 为绑定
				// Steps over the child and record fields plus the tree's keyCount field, used here
				// as the key width.
				pos = next + pointerSize + ((DbfIndexFile) tree).keyCount;
			}
		}
	}

	// 在一个父节点的控制下绑定子节点
	@Override
	protected void scanRecords(IntCallback binding, Expression condition, byte[][] values, int call) throws SQLException
	{
		final DbfIndex index = tree;
		int p = 0;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			for (int n = 0; n < keyCount; n++)
			{
				// Bit 4 of the search result skips this entry's child. Bit 2 stops the scan of
				// this node, after that child is visited. Bit 1 binds this entry's record. The key
				// of entry n sits at rootPage * pointerSize * 2 + 4 + n * keyLength.
				final int result = compareKey(tree, data, (((DbfIndexFile) tree).rootPage * pointerSize * 2) + 4 + (n * ((DbfIndexFile) tree).keyLength), call, values, 0, condition);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteCodec.readInt(data, p, pointerSize) * 1024;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).scanRecords(binding, condition, values, call);
						if ((result & 2) != 0)
							break;
					}
				}
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteCodec.readInt(data, p + ((DbfIndexFile) tree).rootPage * pointerSize + 4, pointerSize);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p += pointerSize;
			}
			// The child at the slot where the loop ended is scanned as well; after a full pass
			// that is the trailing child slot.
			final int lastOffset = ByteCodec.readInt(data, p, pointerSize) * 1024;
			if (lastOffset != 0)
			{
				IndexNode3.getChild(this, lastOffset, p).scanRecords(binding, condition, values, call);
			}
		}
		else
		{
			for (int n = 0; n < keyCount; n++)
			{
				// In the interleaved layout the key follows the child and record fields, at p +
				// pointerSize * 2.
				final int result = compareKey(tree, data, p + (pointerSize * 2), call, values, 0, condition);
				if ((result & 4) == 0)
				{
					final int childOffset = ByteCodec.readInt(data, p, pointerSize) * 512;
					if (childOffset != 0)
					{
						IndexNode3.getChild(this, childOffset, p).scanRecords(binding, condition, values, call);
						if ((result & 2) != 0)
							break;
					}
				}
				final int next = p + pointerSize;
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0)
				{
					final int recordIndex = ByteCodec.readInt(data, next, pointerSize);
					if (recordIndex > 0)
					{
						binding.accept(recordIndex); // Record索引>0 为绑定
					}
				}
				p = next + pointerSize + tree.keyLength;
			}
		}
	}

	/**
	 * Returns the first record number found for key, descending into an entry's child when
	 * compareKeyBytes gives zero or more and stopping at the first positive result; 0 means
	 * nothing was found. A positive result from a child is returned at once, so the match met
	 * first in entry order wins.
	 */
	protected int findFirstMatch(byte[] key) throws SQLException
	{
		int p = 0;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			for (int i = 0; i < keyCount; i++)
			{
				final int result = compareKeyBytes(tree, data, (((DbfIndexFile) tree).rootPage * pointerSize * 2) + 4 + (i * ((DbfIndexFile) tree).keyLength), tree.keyLength, key);
				if (result >= 0)
				{
					final int childOffset = ByteCodec.readInt(data, p, pointerSize) * 1024;
					if (childOffset != 0)
					{
						final int r2 = IndexNode3.getChild(this, childOffset, p).findFirstMatch(key);
						if (r2 > 0)
							return r2;
						if (result > 0)
							break;
					}
				}
				if (result > 0)
					break;
				if (result == 0)
				{
					// An equal key returns its record only when it is above zero; an unbound equal
					// entry lets the scan go on to the next entry.
					final int r3 = ByteCodec.readInt(data, p + ((DbfIndexFile) tree).rootPage * pointerSize + 4, pointerSize);
					if (r3 > 0)
						return r3;
				}
				p += pointerSize;
			}
			final int lastOffset = ByteCodec.readInt(data, p, pointerSize) * 1024;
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
			for (int i = 0; i < keyCount; i++)
			{
				final int result = compareKeyBytes(tree, data, p + (pointerSize * 2), tree.keyLength, key);
				if (result >= 0)
				{
					final int r2 = IndexNode3.getChild(this, ByteCodec.readInt(data, p, pointerSize) * 512, p).findFirstMatch(key);
					if (r2 > 0)
						return r2;
					if (result > 0)
						break;
				}
				final int next = p + pointerSize;
				if (result > 0)
					break;
				if (result == 0)
					return ByteCodec.readInt(data, next, pointerSize);
				p = next + pointerSize + tree.keyLength;
			}
			return 0;
		}
	}

	// 在节点中插入键值，必要时分离节点
	private void splitNode(int pos, byte[] key, int value, boolean front) throws SQLException
	{
		// rootPage serves as the node capacity: a key is inserted in place only while keyCount is
		// below it.
		final int rootPage = ((DbfIndexFile) tree).rootPage;
		if (rootPage > keyCount) // 节点未满，直接插入
		{
			if (((DbfIndexFile) tree).fileVersion == 0x52) // 分隔开新插入的位置
			{
				// Opens a 4-byte gap in the child array at pos, including the trailing child slot,
				// then matching gaps in the record and key arrays, then writes the key at index pos / 4 of
				// the key array. With front set, value goes to the record slot and 0 to the child
				// slot; otherwise the reverse.
				ArrayOps.move(data, pos, pos + 4, keyCount * 4 - pos + 4);

				ByteCodec.writeInt(front ? 0 : value, data, pos, pointerSize);
				ArrayOps.move(data, pos + rootPage * 4 + 4, pos + rootPage * 4 + 8, keyCount * 4 - pos);

				ByteCodec.writeInt(front ? value : 0, data, pos + rootPage * 4 + 4, pointerSize);
				ArrayOps.move(data, rootPage * 8 + 4 + (pos / 4) * tree.keyLength, rootPage * 8 + 4 + (pos / 4) * tree.keyLength + tree.keyLength, (keyCount * 4 - pos) / 4 * tree.keyLength);
				ArrayOps.copyKey(key, data, rootPage * 8 + 4 + (pos / 4) * tree.keyLength, tree.keyLength);
			}
			else
			{
				// This local keyCount, read from the tree, is the byte stride of one entry and
				// shadows the node's count only inside this block, so keyCount++ below updates the
				// node's own count.
				final int keyCount = ((DbfIndexFile) tree).keyCount;
				// Shifts everything from pos one stride to the right, then writes child, record
				// and key into the gap at pos, pos + 4 and pos + 8.
				ArrayOps.move(data, pos, pos + keyCount, keyCount * keyCount - pos);

				ByteCodec.writeInt(front ? 0 : value, data, pos, pointerSize);
				ByteCodec.writeInt(front ? value : 0, data, pos + 4, pointerSize);
				ArrayOps.copyKey(key, data, pos + 8, tree.keyLength);
			}
			keyCount++;
			// The header count is written before flush, so the flushed header matches keyCount.
			ByteCodec.writeInt(keyCount, header, 0, 4);
			headerDirty = dataDirty = true;
			flush();
		}
		else
		{
			// 节点已满，先分离再插入
			rebalance(pos);
			((IndexNode3) (parent == null ? this : parent)).insertKey(key, value, front);
		}
	}

	/**
	 * Moves the entries from a split index onward into a new block and keeps the lower ones here.
	 * The index starts as the entry number at pos, pos / 4 in 0x52 (pos 24 gives 6) or pos divided
	 * by the tree's keyCount stride otherwise, and NodeSplitter.splitIndex then adjusts it against
	 * keyCount.
	 */
	private void rebalance(int pos) throws SQLException
	{
		final DbfIndex index = tree;
		final int rootPage = ((DbfIndexFile) tree).rootPage;
		int half;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
			half = pos / 4;
		else
			half = pos / ((DbfIndexFile) tree).keyCount;
		half = NodeSplitter.splitIndex(half, keyCount);
		final int moved = keyCount - half;
		// copy matches data in size, so the moved 0x52 child, record and key arrays keep the base
		// offsets they have here, starting again from index 0.
		final byte[] copy = new byte[data.length];
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			// moved * 4 + 4 bytes take the trailing child slot along with the moved children.
			ArrayOps.copy(data, half * 4, copy, 0, moved * 4 + 4);
			ArrayOps.clear(data, half * 4, moved * 4 + 4);
			ArrayOps.copy(data, half * 4 + rootPage * 4 + 4, copy, rootPage * 4 + 4, moved * 4);
			ArrayOps.clear(data, half * 4 + rootPage * 4 + 4, moved * 4);
			ArrayOps.copy(data, half * tree.keyLength + rootPage * 8 + 4, copy, rootPage * 8 + 4, moved * tree.keyLength);
			ArrayOps.clear(data, half * tree.keyLength + rootPage * 8 + 4, moved * tree.keyLength);
		}
		else
		{
			final int keyCount = ((DbfIndexFile) tree).keyCount;
			ArrayOps.copy(data, half * keyCount, copy, 0, moved * keyCount);
			ArrayOps.clear(data, half * keyCount, moved * keyCount);
		}
		// The new block number comes from readRecordNumber; a root takes a second block for
		// pageBlock, while any other node uses its own pageNumber.
		final int newBlock = index.readRecordNumber();
		int pageBlock;
		if (parent == null)
			pageBlock = index.readRecordNumber();
		else
		{
			pageBlock = (int) pageNumber;
			index.seekTo(pageNumber);
		}
		// The shared header first carries the count of moved entries, so the new block is
		// written with that count, and is then reset to half for this node. These writes must stay
		// in this order. With keyCount 10 and half 4, the new block records 6 and this node
		// keeps 4.
		ByteCodec.writeInt(moved, header, 0, 4);
		if (((DbfIndexFile) tree).fileVersion != 0x52)
		{
			ByteCodec.writeInt(pageBlock / 1024, data, 4, 4);
			ByteCodec.writeInt(half, data, 8, 2);
		}
		index.getFile().write(newBlock, header, copy);
		keyCount = half;
		ByteCodec.writeInt(keyCount, header, 0, 4);
		// In 0x52 the new block is linked as this node's child at slot half, just past the kept
		// entries; with half 4 that slot is byte 16.
		if (((DbfIndexFile) tree).fileVersion == 0x52)
			ByteCodec.writeInt(newBlock / 1024, data, half * 4, 4);
		headerDirty = dataDirty = true;
		flush();
	}

	// 批量装入键值
	protected void bulkLoad(SortedKeys data) throws SQLException
	{
		// bulkFill writes every block, including the last one at this node's pageNumber, before
		// tree.advance(false) runs.
		bulkFill(this, data);
		tree.advance(false);
	}

	/**
	 * Writes a tree from data, in the order data gives it, level by level. Leaf blocks take up to
	 * rootPage entries; the entry that meets a full block is not stored there but goes up a level,
	 * its first four bytes replaced by that block's number, queued in the ByteRecordList named
	 * tree. Upper levels are packed from that list in passes until a pass queues nothing, and that
	 * pass's block is written at this node's pageNumber.
	 */
	private final static void bulkFill(IndexNode3 this_, SortedKeys data) throws SQLException
	{
		final DbfIndexFile index = ((DbfIndexFile) this_.tree);
		// kv holds one queued entry: 8 bytes of child and record fields followed by the key. For
		// leaves, copyRecordNumber fills those first bytes.
		final byte[] kv = new byte[8 + index.keyLength];
		final ByteRecordList tree = new ByteRecordList(kv.length, data.getBufferSource(), 500);
		int i = 0;
		final int rootPage = ((DbfIndexFile) index).rootPage;
		// 总是满额块写入
		final byte[] buffer = new byte[index.blockSize];

		for (int n = 0; n < data.size(); n++)
		{
			data.copyRecordNumber(n, kv, 0);
			data.copyKey(n, kv, 8);
			// 按照索引节点的序列化字节规则写入
			if (rootPage > i)
			{
				// In 0x52 the buffer starts with the 4-byte count, so entry i goes to child slot 4
				// + i * 4, record slot 4 + rootPage * 4 + 4 + i * 4 and key 4 + rootPage * 8 + 4 +
				// i * keyLength; with rootPage 100 and keyLength 10, entry 3 lands at 16, 420 and
				// 838. The other layout copies whole entries after the 12-byte header.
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
				// The entry that found the block full is not placed in it; it is promoted instead.
				final int hit = index.readRecordNumber(); // 当前块,整块写入
				ByteCodec.writeInt(i, buffer, 0, 4);
				index.getFile().write(hit, buffer);
				// Blank到即将到达的块
				ArrayOps.clearAll(buffer);
				// Its first four bytes become the finished block's number, hit / blockSize, while
				// its record and key stay, and i restarts at 0 for the next leaf.
				ByteCodec.writeInt(hit / index.blockSize, kv, 0, 4);
				tree.add(kv);
				i = 0;
			}
		}
		// With no upper entries everything fit in one block. It is written whole at this node's
		// own pageNumber, with count 0 when data is empty.
		if (tree.size() == 0)
		{
			final int blank = (int) this_.pageNumber;
			// 总是写入完整的块，而不是仅仅写入前半部分
			ByteCodec.writeInt(i, buffer, 0, 4);
			index.getFile().write(blank, buffer);
		}
		else
		{
			// The last, partly filled leaf goes to a new block and is queued with record 0 and the
			// key left in kv from the last item.
			int blank = index.readRecordNumber();
			ByteCodec.writeInt(i, buffer, 0, 4);
			index.getFile().write(blank, buffer);
			// Blank到即将到达的块
			ArrayOps.clearAll(buffer);

			ByteCodec.writeInt(blank / index.blockSize, kv, 0, 4);
			ByteCodec.writeInt(0, kv, 4, 4);
			tree.add(kv);
			blank = 0;
			int srcEnd;
			// Each pass packs the entries from srcStart up to srcEnd, the list size when the pass
			// began, and appends one entry per block it writes, so the next pass reads only those.
			// The loop ends after a pass that appends none.
			for (int srcStart = 0; (srcEnd = tree.size()) > srcStart; srcStart = srcEnd)
			{
				i = 0;
				ArrayOps.clear(buffer, 12 + 0, 500);
				for (int n = srcStart; n < srcEnd; n++)
				{
					tree.get(n, kv);
					if (rootPage > i)
					{
						// Upper-level entries are copied whole after the 12-byte header in both
						// layouts.
						ArrayOps.copy(kv, 0, buffer, 12 + i * kv.length, kv.length);
						i++;
					}
					else
					{
						final int hit = index.readRecordNumber(); // 当前块,整块写入
						ByteCodec.writeInt(i, buffer, 0, 4);
						index.getFile().write(hit, buffer);
						if (index.fileVersion == 0x52)
						{
							for (int k = 0; k < i; k++)
							{
								final int childOffset = ByteCodec.readInt(buffer, 4 + k * 4, 4) * (index.blockSize);
								index.getFile().writeInt(hit + 4, childOffset / index.blockSize);
								index.getFile().writeValue(hit + 8, k, 2);
							}
						}
						ArrayOps.clearAll(buffer); // 清空缓冲区
						ByteCodec.writeInt(hit / index.blockSize, kv, 0, 4);
						ByteCodec.writeInt(0, kv, 4, 4);
						tree.add(kv);
						i = 0;
						// n-- retries the current entry in the emptied buffer, so unlike at leaf
						// level no entry is consumed; the queued entry carries that entry's key
						// with record 0.
						n--;
					}
				}
				// When this pass appended nothing, this block is the root and is written at this
				// node's own pageNumber.
				if (srcEnd == tree.size())
				{
					blank = (int) this_.pageNumber;
				}
				else
				{
					// More than one block in this pass: the last one goes to a new block and is
					// queued for the next pass.
					blank = index.readRecordNumber();
					ByteCodec.writeInt(blank / index.blockSize, kv, 0, 4);
					ByteCodec.writeInt(0, kv, 4, 4);
					tree.add(kv);
				}
				ByteCodec.writeInt(i, buffer, 0, 4);
				index.getFile().write(blank, buffer);
				if (index.fileVersion == 0x52)
				{
					for (int k = 0; k < i; k++)
					{
						final int childOffset = ByteCodec.readInt(buffer, 4 + k * 4, 4) * (index.blockSize);
						index.getFile().writeInt(blank + 4, childOffset / index.blockSize);
						index.getFile().writeValue(blank + 8, k, 2);
					}
				}
				ArrayOps.clearAll(buffer); // 清空缓冲区
			}
		}
		// Closes the temporary ByteRecordList once every level is written.
		tree.close();
	}

	/**
	 * Uses only keys[0] and sets front, so the value goes to a record slot.
	 */
	@Override
    protected boolean insertKey(byte[][] keys, int value) throws SQLException {
        return insertKey(keys[0], value);
    }

    private boolean insertKey(byte[] valueBytes, int value) throws SQLException {
		final boolean front = true;
		return insertKey(valueBytes, value, front);
	}

	/**
	 * Finds the first entry at which KeyMatcher.match sets bit 1 and inserts there, into the empty
	 * record slot (front) or child slot (otherwise) of an equal key, or as a new entry through
	 * splitNode. When no entry stops the search, the child at the end position is tried first.
	 * Returns false only for a duplicate in a tree of kind 2.
	 */
	protected boolean insertKey(byte[] key, int value, boolean front) throws SQLException
	{
		final int distinct = (tree.kind != 1) ? 0x407 : 0x405;
		final int flags = 32 + distinct;

		// result starts at -1, so an empty node with no child skips the duplicate check and goes
		// to splitNode.
		int result = -1;
		int p;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
			p = 0;
		else
			p = 12;
		int n, last = -1;
		for (n = 0; n < keyCount; n++)
		{
			if (((DbfIndexFile) tree).fileVersion == 0x52)
				result = compareKeyBytes(tree, data, p / 4 * tree.keyLength + (((DbfIndexFile) tree).rootPage * 8) + 4, tree.keyLength, key);
			else
				result = compareKeyBytes(tree, data, p, tree.keyLength, key);
			if ((KeyMatcher.match(result, flags) & 1) != 0)
				break;
			else if (((DbfIndexFile) tree).fileVersion == 0x52)
				p += 4;
			else
				p += tree.keyLength + 8;
			last = result;
		}
		if (n == keyCount)
		{
			// Having passed every entry, the slot at p is read as a child number times 1024, and
			// that child gets the first try.
			final int childOffset = ByteCodec.readInt(data, p, pointerSize) * 1024;
			if (childOffset != 0)
			{
				if (IndexNode3.getChild(this, childOffset, p).insertKey(key, value, front))
					return true;
			}
		}
		if (result == 0)
		{
			// An equal key whose chosen slot still reads 0 takes the value there, and no entry is
			// added.
			if (front)
			{
				if (((DbfIndexFile) tree).fileVersion == 0x52)
				{
					if (ByteCodec.readInt(data, p + ((DbfIndexFile) tree).rootPage * 4 + 4, 4) == 0)
					{
						ByteCodec.writeInt(value, data, p + ((DbfIndexFile) tree).rootPage * 4 + 4, 4);
						dataDirty = true;
						flush();
						return true;
					}
				}
				else if (ByteCodec.readInt(data, p + 4, 4) == 0)
				{
					ByteCodec.writeInt(value, data, p + 4, 4);
					dataDirty = true;
					flush();
					return true;
				}
			}
			else
			{
				if (((DbfIndexFile) tree).fileVersion == 0x52)
				{
					final int rnvValue = ByteCodec.readInt(data, p + 0, 4);
					if (rnvValue == 0)
					{
						ByteCodec.writeInt(value, data, p, 4);
						dataDirty = true;
						flush();
						return true;
					}
				}
				else
				{
					final int rnvValue = ByteCodec.readInt(data, p + 0, 4);
					if (rnvValue == 0)
					{
						ByteCodec.writeInt(value, data, p, 4);
						dataDirty = true;
						flush();
						return true;
					}
				}
			}
		}
		// Rejects only when kind is not 1 and result is 0, Integer.MAX_VALUE or Integer.MIN_VALUE:
		// kind 2 returns false and any other kind throws. For example, an equal key whose slot is
		// taken throws for kind 3, while kind 1 falls through and adds another entry.
		if (!((result != 0 && result != Integer.MAX_VALUE && result != Integer.MIN_VALUE) || !(tree.kind != 1)))
		{
			if (tree.kind == 2)
				return false;
			else
				throw ExceptionFactory.create("Failed to insert a duplicate key of Record " + value, 35 << 12);
		}
		splitNode(p, key, value, front);
		return true;
	}

	/**
	 * Clears one slot of the entry at pos, or removes the whole entry when that slot already reads
	 * 0. With mutual the 4 bytes at pos are the slot; otherwise the record slot, at pos + rootPage
	 * * 4 + 4 in 0x52 or pos + 4. Only when the chosen slot is already 0 are the arrays shifted
	 * left over the entry and keyCount lowered.
	 */
	private void removeEntry(int pos, boolean mutual) throws SQLException
	{
		if (mutual)
		{
			if (((DbfIndexFile) tree).fileVersion == 0x52)
			{
				if (ByteCodec.readInt(data, pos, 4) != 0)
				{
					ByteCodec.writeInt(0, data, pos, 4);
					dataDirty = true;
					flush();
					return;
				}
			}
			else
			{
				final int value = ByteCodec.readInt(data, pos, 4);
				if (value != 0)
				{
					ByteCodec.writeInt(0, data, pos, 4);
					dataDirty = true;
					flush();
					return;
				}
			}
		}
		else
		{
			if (((DbfIndexFile) tree).fileVersion == 0x52)
			{
				if (ByteCodec.readInt(data, pos + ((DbfIndexFile) tree).rootPage * 4 + 4, 4) != 0)
				{
					ByteCodec.writeInt(0, data, pos + ((DbfIndexFile) tree).rootPage * 4 + 4, 4);
					dataDirty = true;
					flush();
					return;
				}
			}
			else
			{
				if (ByteCodec.readInt(data, pos + 4, 4) != 0)
				{
					ByteCodec.writeInt(0, data, pos + 4, 4);
					dataDirty = true;
					flush();
					return;
				}
			}
		}
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			// Each 0x52 array shifts left by one entry from pos; with pos 8 and keyCount 5, (5 -
			// 1) * 4 - 8 = 8 bytes move in the child and record arrays.
			ArrayOps.move(data, pos + 4, pos, (keyCount - 1) * 4 - pos);
			ArrayOps.move(data, pos + ((DbfIndexFile) tree).rootPage * 4 + 8, pos + (((DbfIndexFile) tree).rootPage * 4) + 4, (keyCount - 1) * 4 - pos);
			ArrayOps.move(data, (pos / 4) * tree.keyLength + (((DbfIndexFile) tree).rootPage * 8) + 4 + tree.keyLength, (pos / 4) * tree.keyLength + (((DbfIndexFile) tree).rootPage * 8) + 4, ((keyCount - 1) * 4 - pos) / 4 * tree.keyLength);
		}
		else
		{
			// The tree's keyCount field is the entry stride here and shadows the node count only
			// in this block, so keyCount-- below lowers the node's own count.
			final int keyCount = ((DbfIndexFile) tree).keyCount;
			ArrayOps.move(data, pos + keyCount, pos, (keyCount - 1) * keyCount - pos);
		}

		keyCount--;
		ByteCodec.writeInt(keyCount, header, 0, 4);
		// Once a node with a parent has no entries left, its slot in the parent is located before
		// the node is removed, because locateChild reads this node's pageNumber and parent. The parent
		// then drops that slot with mutual false.
		if (parent != null && keyCount == 0)
		{
			final int d = locateChild();
			tree.seekTo(pageNumber);
			tree.releaseKey(this);
			((IndexNode3) parent).removeEntry(d, false);
			((AbstractIndexNode) parent).flush();
		}
		// 重新写入更改后的数据
		headerDirty = dataDirty = true;
		flush();
	}

	/**
	 * Deletes by key keys[0] and record number value, encoded with ByteCodec.toBytes so it can be
	 * compared byte for byte with stored record slots.
	 */
	@Override
	protected boolean deleteKey(byte[][] keys, int value) throws SQLException {
        byte[] valueBytes = keys[0];
		final byte[] valueBytes_ = ByteCodec.toBytes(value);
		return updateValue(valueBytes, valueBytes_, value);
	}

	/**
	 * Searches as findFirstMatch does, descending into a child when compareKeyBytes gives zero or
	 * more and giving up at the first positive result. At an equal key it compares the stored
	 * record slot with compareValueBytes, and on a match calls removeEntry(p, true). Returns true
	 * once one entry is handled, false when none matches.
	 */
	private boolean updateValue(byte[] valueBytes, byte[] compareValueBytes, final int value) throws SQLException
	{
		int p = 0;
		if (((DbfIndexFile) tree).fileVersion == 0x52)
		{
			for (int n = 0; n < keyCount; n++)
			{
				// Only valueBytes.length bytes of each stored key take part in the comparison.
				final int result = compareKeyBytes(tree, data, p / 4 * tree.keyLength + ((DbfIndexFile) tree).rootPage * 8 + 4, valueBytes.length, valueBytes);
				if (result >= 0) // 在Key表中找到
				{
					final int childPage = ByteCodec.readInt(data, p, pointerSize) * (((DbfIndexFile) tree).blockSize);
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
					if (ArrayOps.compareAt(data, p + ((DbfIndexFile) tree).rootPage * 4 + 4, compareValueBytes) == 0)
					{
						removeEntry(p, true);
						return true;
					}
				}
				p += 4;
			}
			// After every entry the trailing child slot is searched last.
			final int lastPage = ByteCodec.readInt(data, p, pointerSize) * 1024;
			if (lastPage != 0)
			{
				if (IndexNode3.getChild(this, lastPage, p).updateValue(valueBytes, compareValueBytes, value))
					return true;
			}
		}
		else
		{
			// Here the local keyCount, read from the tree, both bounds the loop and serves as the
			// entry stride; keys sit at p + 8 and record slots at p + 4.
			final int keyCount = ((DbfIndexFile) tree).keyCount;
			for (int n = 0; n < keyCount; n++)
			{
				final int result = compareKeyBytes(tree, data, p + 8, valueBytes.length, valueBytes);
				if (result >= 0) // 在Key表中找到
				{
					final int childPage = ByteCodec.readInt(data, p, pointerSize) * (((DbfIndexFile) tree).blockSize);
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
					if (ArrayOps.compareAt(data, p + 4, compareValueBytes) == 0)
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
