package com.valsalia.sql.access;

import com.valsalia.global.ByteArrays;

class PageBuffer
{
	int length;
	byte[]buffer;
	int pageNumber;
	int flags;
	int offset;
	byte[]raw;
	
	PageBuffer(int pageLength)
	{
		this.length=pageLength;
	}
    
    /**
     * Decodes the three-byte number at <code>offset</code> and the byte after it.
     */
    byte[]decodeBytes()
    {
    	// Reads three bytes at offset plus one unsigned byte at offset+3, so the buffer must hold
    	// at least offset+4 bytes.
    	return AccessTable.encodePageRef(ByteArrays.readInt(buffer,offset,3),ByteArrays.unsignedByte(buffer[offset+3]));
    }
}
