/*
 * Encodes the 6-byte entries that list file blocks. Each entry is a type byte, then a 3-byte
 * offset in 256-byte units, then a size: two bytes in 4096-byte units for type 3, or one byte in
 * 16-byte units for type 2. readEntries decodes entries into a list, and writeEntries writes a
 * slice of that list back.
 */
package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteFields;
import com.valsalia.global.ObjectList;

class LobEntry
{
	static final byte TYPE_LINK = (byte) 0x02;

	static final byte TYPE_BLOB = (byte) 0x03;

	byte type;

	long offset;

	long size;

	private static void readEntry(ObjectList entryList, byte[] barray, int pos)
	{
		// Other types and zero sizes are skipped, so the list can gain fewer than entryCnt items.
		if (barray[pos] == TYPE_BLOB || barray[pos] == TYPE_LINK)
		{
			LobEntry lmEntry = new LobEntry();
			lmEntry.type = barray[pos];
			lmEntry.offset = ByteFields.readInt(barray, pos + 1, 3) * 256;
			if (barray[pos] == TYPE_BLOB)
				lmEntry.size = ByteFields.readInt(barray, pos + 4, 2) * 4096; // 需要乘 4K
			else
				lmEntry.size = ByteFields.readInt(barray, pos + 4, 1) * 16; // 以 16 字节为单位
			if (lmEntry.size > 0)
				entryList.add(lmEntry);
		}
	}

	static void readEntries(int entryCnt, ObjectList entryList, byte[] barray, int pos)
	{
		for (int i = 0; i < entryCnt; i++)
		{
			readEntry(entryList, barray, pos);
			pos += 6;
		}
	}

	// 返回已写入的数目。
	static int writeEntries(int entryCnt, byte[] barray, int pos, ObjectList entryList, int start)
	{
		// For example, 10 items with start 8 and entryCnt 5 write 2 entries and return 2.
		if (entryList.size() - start < entryCnt)
		{
			// follow 表长度小于头部的记载条目
			// 将 entryCnt 更正为 follow 表长度
			entryCnt = entryList.size() - start;
		}
		for (int i = start; i < start + entryCnt; i++)
		{
			LobEntry lmEntry = (LobEntry) entryList.get(i);
			barray[pos] = lmEntry.type;
			ByteFields.write(lmEntry.offset / 256L, barray, pos + 1, 3);// 存放 256倍的关系 <=24bit
			if (barray[pos] == TYPE_BLOB)
				ByteFields.write(lmEntry.size / 4096L, barray, pos + 4, 2); // 以 4K 为单位，占用两个字节
			else
				ByteFields.write(lmEntry.size / 16L, barray, pos + 4, 1); // 以 16 字节为单位，占用一个字节
			pos += 6;
		}
		return entryCnt;
	}
}
