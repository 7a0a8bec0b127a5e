package com.valsalia.sql.cobol;

import com.valsalia.global.ByteUtil;

/**
 * Description of a field read from a field map
 */
class FieldLayout
{ 
	int length;
	int decimals;
	boolean signed;
	
	FieldLayout(int nExtensionFormat,byte[] bData,int start)
	{
		// Formats 3 and 4 put a 2-byte decimals count after a 2-byte or 1-byte length; every other
		// format uses 2 and 4 bytes.
		switch(nExtensionFormat)
		{
		case 3:
			
			length=ByteUtil.readInt(bData,start,2); start+=2;
			
			decimals=ByteUtil.readInt(bData,start,2); start+=2;
			break;
		case 4:
			
			length=ByteUtil.readInt(bData,start,1); start+=1;
			
			decimals=ByteUtil.readInt(bData,start,2); start+=2;
			break;
		default:
			
			length=ByteUtil.readInt(bData,start,2); start+=2;
			decimals=ByteUtil.readInt(bData,start,4); start+=4;
		}
	}
}
