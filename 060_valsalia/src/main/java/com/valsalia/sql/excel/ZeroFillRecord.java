/*
 * Record type 0xd3 whose body is always four zero bytes.
 */
package com.valsalia.sql.excel;

/*专门填充0的记录*/
class ZeroFillRecord extends ContinuableRecord{
	protected ZeroFillRecord() {
		super(0xd3);
	}

	protected byte[] serialize(BiffContext context) {
		byte[] buff=new byte[4];
		return buff;
	}

}
