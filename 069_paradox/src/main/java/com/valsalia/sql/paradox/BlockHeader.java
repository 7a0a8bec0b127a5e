package com.valsalia.sql.paradox;

import com.valsalia.bytes.ByteFields;

// 10 字节的 Blob/Memo 位置信息，位于字段数据的末尾
class BlockHeader
{
	short status; // 0 号字节，记载子块的索引

	long address; // 1,2,3 号字节，记载 blob/memo 的起始地址，
												// 以 256 倍的数值存放

	long length; // 4,5,6,7 号字节, 记载 Blob/Memo 的长度

	int count; // 8,9 号字节

	protected void read(byte[] b, int offset, int len)
	{
		// The 10-byte header sits at the end of the field. With len 20 it starts at offset + 10.
		int delta = len - 10; // 这里的头只有10个字节长度
		
		// status
		int off = offset + delta;
		status = ByteFields.toUnsigned(b[off]);
		// address
		off += 1;
		// Stored in 256-byte units. write drops the low 8 bits, so only 256-aligned addresses
		// round-trip.
		address = 256 * ByteFields.readLong(b, off, 3);
		// block length
		off += 3;
		length = ByteFields.readLong(b, off, 4);
		// block count
		off += 4;
		count = ByteFields.readInt(b, off, 2);
	}

	protected void write(byte[] b, int offset, int len)
	{
		int delta = len - 10; // 这里的头只有 10个字节长度
		
		// status
		int off = offset + delta;
		// Written as one byte, so only status values 0..255 survive.
		ByteFields.write(status, b, off, 1);
		// address
		off += 1;
		ByteFields.write(address >>> 8, b, off, 3);
		// block length
		off += 3;
		ByteFields.write(length, b, off, 4);
		// block count
		off += 4;
		ByteFields.write(count, b, off, 2);
	}

}
