/*
 * Writes a record's serialized body after its opcode and length. Bodies over 0x2020 bytes are
 * split into a first chunk and follow-on chunks, each with its own two-byte header. Subclasses
 * supply only serialize, and writeRecord frames the result.
 */
package com.valsalia.sql.excel;

abstract class ContinuableRecord extends BiffRecord {
	// 返回记录的数据部分，不含opcode和长度
	protected abstract byte[] serialize(BiffContext ctx);

    protected ContinuableRecord(int id) {
        super(id);
    }

	protected final void writeRecord(
	         com.valsalia.global.ByteArrayBuilder buffer, BiffContext ctx) {
	    byte [] row = this.serialize(ctx);
	    buffer.writeShort(opcode);
	    // Example: a 10000-byte body gives 8224 bytes under the original opcode, then one
	    // follow-on chunk of 1776 bytes.
	    if ( row.length > LARGE_RECORD_SIZE ) {
	        // 写入初始的大记录
	        buffer.writeShort(LARGE_RECORD_SIZE);
	        int length = LARGE_RECORD_SIZE;
   	        int offset = 0;
   	        buffer.write(row, offset, length);
	        offset += length;
	        // 其余部分分段写入后续记录
   	        while ( offset < row.length ) {
   	        length = LARGE_RECORD_SIZE;
   	        if (length + offset > row.length) {
				length = row.length - offset;
			}
   	            buffer.writeShort(60);
   	            buffer.writeShort(length);
   	            buffer.write(row, offset, length);
   	            offset += length;
   	        }
	    } else {
	        // 完全可用单一一条记录写入
	        buffer.writeShort(row.length);
	        buffer.write(row);
	    }
	}

	private static final int LARGE_RECORD_SIZE = 0x2020;

}
