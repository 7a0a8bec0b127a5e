package com.valsalia.sql.cobol;

import java.sql.SQLException;

class RmCobolIndexColumn{
	RmCobolIndexColumn(byte[] data,int i)throws SQLException{
		this.offset = com.valsalia.global.ByteUtil.getInt(data,i,2);
		i+=2;
		this.length = com.valsalia.global.ByteUtil.getInt(data,i,2);
		i+=2;
		this.indexed = (data[i] & 0x1) != 0;
		i++;
		i++;
		this.rootNode = com.valsalia.global.ByteUtil.getInt(data,i,4);
		i+=4;
		this.lastOffset = com.valsalia.global.ByteUtil.getInt(data,i,4);
		i+=4;
	}
	int offset;
	int length;
	boolean indexed;
	boolean duplicates;
	/** The key's sort direction, as CobolIndexLeaf compares its keys; the descriptor holds none, so ascending. */
	boolean descending;
	int rootNode = 0;
	int lastOffset;
}
