/*
 * Cell record whose text is resolved from the workbook's string table at construction, while only
 * the table index is written back by serialize.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class LookupStringRecord extends CountedRecord
{
	private int index;
	private String text;

	public Object getValue() { return text; }
	public int getType() { return 12; }

	protected LookupStringRecord(int typeCode, ByteArrayBuffer input, BiffWorkbook context)
	{
		super(typeCode, input);
		// The four-byte string index sits at offset 6, after the first six bytes.
		index = input.readInt(6, 4);
		text = context.lookupString(index);
	}

	protected LookupStringRecord(IndexedValue v, int ixfe, int index, BiffWorkbook context)
	{
		// The new record takes its position from v's getSize and getCapacity.
		super(0xfd, v.getSize(), v.getCapacity(), ixfe);
		this.index = index;
		this.text = context.lookupString(index);
	}

	protected byte[] serialize(BiffWorkbook context)
	{
		ByteArrayBuffer content = new ByteArrayBuffer(60);
		writeFields(content);
		content.writeInt(index);
		return content.toByteArray();
	}
}
