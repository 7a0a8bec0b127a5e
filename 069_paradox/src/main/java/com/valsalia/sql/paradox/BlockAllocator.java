/*
 * Manages one 4096-byte type 3 block that packs up to 64 small values. Its buffer holds a 5-byte
 * directory entry per slot, with slot 0 at byte 327 stepping down to slot 63 at byte 12, and data
 * from byte 336 on. The arrays mirror those entries in bytes. Callers load or initialize the
 * block, call allocate, then write the buffer back themselves.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteFields;
import com.valsalia.global.ByteArrays;

import java.sql.SQLException;

// MB 文件中 4096 字节的 type 3 块，最多分为 64 个子块
class BlockAllocator
{
	private static final int BLOCK_COUNT = 64;

	// 该空间的数据缓冲
	byte[] buffer = new byte[4096];

	// 该块空间的占用情况
	boolean[] used = new boolean[BLOCK_COUNT];

	// 该空间的起始位置
	short[] offsets = new short[BLOCK_COUNT];

	// 空间块的大小
	short[] sizes = new short[BLOCK_COUNT];

	/**
	 * 返回该空间的剩余空间。
	 */
	int freeSpace()
	{
		int freespace = 0;
		for (int i = 0; i < BLOCK_COUNT; i++)
		{
			if (used[i])
				continue;
			freespace += sizes[i];
		}
		return freespace;
	}

	/**
	 * 初始化 blockAllocator，让它的所有内存空间都空闲。
	 * @param blockAllocator
	 */
	protected static void initialize(BlockAllocator blockAllocator)
	{
		ByteArrays.clear(blockAllocator.buffer);
		blockAllocator.buffer[0] = 3;
		blockAllocator.buffer[1] = 1;
		blockAllocator.used[0] = false;
		blockAllocator.offsets[0] = 21 * 16;
		// A new block has one free slot covering the whole data area, 4096 - 336 = 3760 bytes.
		blockAllocator.sizes[0] = 4096 - 21 * 16;
		for (int i = 1; i < BLOCK_COUNT; i++)
		{
			blockAllocator.used[i] = false;
			blockAllocator.offsets[i] = 4096;
			blockAllocator.sizes[i] = 0;
		}
	}

	/**
	 * 载入一个 Blob 的数据头部。
	 */
	protected static void load(BlockAllocator blockAllocator, com.valsalia.concurrent.SharedFile cfile, long offset) throws SQLException
	{
		cfile.read(offset, blockAllocator.buffer);
		int k = (BLOCK_COUNT - 1) * 5 + 12;
		short foreposition = 21 * 16; // 数据区从第 21 个 16 字节单元开始
		for (int i = 0; i < BLOCK_COUNT; i++)
		{
			// Free entries store no start, so their position is the running sum of the sizes of
			// the earlier slots.
			if (blockAllocator.buffer[k] == 0)
			{
				blockAllocator.used[i] = false;
				blockAllocator.offsets[i] = foreposition;
			} else
			{
				blockAllocator.used[i] = true;
				blockAllocator.offsets[i] = (short) (ByteFields.readInt(blockAllocator.buffer, k,
					1) * 16);
			}
			blockAllocator.sizes[i] = (short) (ByteFields.readInt(blockAllocator.buffer, k + 1, 1) * 16);
			foreposition += blockAllocator.sizes[i];
			k -= 5;
		}
	}

	/**
	 * 写入一段数据。
	 * @param ih 记录该数据位置信息的头部。
	 * @param data byte[] 要保存的二进制数据。
	 * @return 所用子块的索引，没有足够的空间时返回 -1。
	 * @throws SQLException
	 */
	protected short allocate(BlockHeader ih, byte[] data) throws SQLException
	{
		// Length in 16-byte units, rounded up: 100 bytes take 7.
		int blockc = data.length / 16 + ((data.length % 16 != 0) ? 1 : 0);
		int k = (BLOCK_COUNT - 1) * 5 + 12;
		int foreposition = 21 * 16;
		for (int i = 0; i < BLOCK_COUNT; i++)
		{
			if (!used[i] && data.length <= sizes[i])
			{ // 找到一个可用的空间
				int remains = sizes[i] - blockc * 16;
				// Surplus goes to the following slot only when that slot is free; otherwise this
				// slot is skipped and the search goes on. Example: 100 bytes in a fresh block
				// leave slot 0 at 112 bytes and slot 1 at offset 448 with 3648 bytes.
				if (remains > 0 && i + 1 < BLOCK_COUNT && used[i + 1] == false)
				{
					// 把分多的区域分配给后面的空间
					sizes[i] = (short) (sizes[i] - remains);
					offsets[i + 1] = (short) (offsets[i + 1] - remains);
					sizes[i + 1] = (short) (sizes[i + 1] + remains);
					ByteFields.write(sizes[i + 1] / 16, buffer, k - 5 + 1, 1);
					remains = 0;
				}
				if (remains == 0)
				{// 前后两块无法合并，只好全部用来存放数据, 有可能会产生一些碎片
					used[i] = true;
					ByteFields.write(offsets[i] / 16, buffer, k, 1); // 写入起始块信息，占用一个字节
					ByteFields.write(blockc, buffer, k + 1, 1); // 写入该数据所占用的块数目，占用一个字节
					com.valsalia.bytes.ByteFields.write(ih.count, buffer, k + 2, 2); // 保存 counter 信息，占用两个字节
					ByteFields.write(data.length % 16, buffer, k + 4, 1); // 取得尾部所占用的字节，并记录，占用一个字节
					ByteArrays.copyInto(data, buffer, offsets[i]);
					// The index counts from the far end, so slot 0 returns 63, and a reader's 12 +
					// 5 * 63 lands on its entry at byte 327.
					return (short) (BLOCK_COUNT - (i + 1));
				}
			}
			k -= 5;
		}
		return -1;
	}
}
