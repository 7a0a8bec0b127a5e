package com.valsalia.sql.cobol;

import java.sql.SQLException;

class RmCobolIndexColumn{
	RmCobolIndexColumn(byte[] data,int i)throws SQLException{
		this.recordSize = com.valsalia.global.ByteUtil.getInt(data,i,2);
		i+=2;
		this.recordCount = com.valsalia.global.ByteUtil.getInt(data,i,2);
		i+=2;
		this.indexed = (data[i] & 0x1) != 0;
		i++;
		i++;
		this.nextOffset = com.valsalia.global.ByteUtil.getInt(data,i,4);
		i+=4;
		this.lastOffset = com.valsalia.global.ByteUtil.getInt(data,i,4);
		i+=4;
	}
	int recordSize;
	int recordCount;
	boolean indexed;
	boolean locked;
	int nextOffset = 0;
	int lastOffset;
}
