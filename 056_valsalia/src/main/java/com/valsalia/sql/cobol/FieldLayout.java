package com.valsalia.sql.cobol;

import com.valsalia.global.ByteUtil;

/**
 * Description of a key segment read from a key descriptor: its length and its offset in the record
 */
class FieldLayout
{ 
	int length;
	int offset;
	boolean signed;
	
	FieldLayout(int nExtensionFormat,byte[] bData,int start)
	{
		// Formats 3 and 4 put a 2-byte offset after a 2-byte or 1-byte length; every other
		// format uses 2 and 4 bytes.
		switch(nExtensionFormat)
		{
		case 3:
			
			length=ByteUtil.readInt(bData,start,2); start+=2;
			
			offset=ByteUtil.readInt(bData,start,2); start+=2;
			break;
		case 4:
			
			length=ByteUtil.readInt(bData,start,1); start+=1;
			
			offset=ByteUtil.readInt(bData,start,2); start+=2;
			break;
		default:
			
			length=ByteUtil.readInt(bData,start,2); start+=2;
			offset=ByteUtil.readInt(bData,start,4); start+=4;
		}
	}
}
