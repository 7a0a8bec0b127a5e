/*
 * Builds a record of type 0x13d from a count len; serialize writes the stored sequence as a body
 * of len*2 bytes, so len 3 gives six bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteUtil;

/* Holds the indexes 1..len, each written as two bytes. */
class IndexArrayRecord extends ContinuableRecord{
	private int[] indexes;
	protected IndexArrayRecord(int len) {
		super(0x13d);
		indexes=new int[len];
		for(int i=0; i<len;i++){
			indexes[i]=i+1;
		}
	}

	protected byte[] serialize(BiffContext context) {
		byte[] buff=new byte[indexes.length*2];
		for(int i=0; i< indexes.length;i++){
			ByteUtil.putInt(indexes[i], buff, i*2, 2);
		}
		return buff;
	}
}
