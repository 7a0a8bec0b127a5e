/*
 * Checks and reads the fixed 512-byte header of a PST file through an AbstractStorage. open first
 * drops any reader it already holds, then checks the signature and the format byte at offset 10.
 * For format 14 it keeps the byte at offset 461 and four header offsets, then calls parseHeader.
 * Format 23 and any other value end in an SQLException. close clears the reader field even when
 * closing throws.
 */
package com.valsalia.sql.outlook;

import com.valsalia.global.SQLState;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.data.ByteCodec;

import java.sql.SQLException;

class PstFile {
	private AbstractStorage reader;
	private final static byte ANSI_VERSION=14;
	private final static byte UNICODE_VERSION=23;
	private byte version;
	private long rootOffset;
	private int firstOffset,secondOffset,thirdOffset,fourthOffset;
	protected void finalize()throws SQLException{
		close();
	}
	protected void close()throws SQLException{
		if(reader!=null){
			try{
				reader.close();
			}finally{
				this.reader=null;
			}
		}		
	}
	protected void open(AbstractStorage reader,String name)throws SQLException{
		if(this.reader!=null){
			close();
		}
		this.reader=reader;
		byte[] buf=new byte[512];
		// A readAt result other than 0x200, the buffer length, is treated as an invalid file, so a
		// header shorter than 512 bytes is rejected before any field is decoded.
		if(0x200!=this.reader.readAt(0L, buf)){
			throw SQLState.SQLException("An invalid Outlook PST file",786689);
		}
		// PST file signature
		if(0x4E444221!=ByteCodec.readInt(buf,0,4)){
			throw SQLState.SQLException("An invalid Outlook PST file",786689);
		}
		// format version byte
		byte v=buf[10];
		if(v==ANSI_VERSION){
			this.version=buf[461];
			this.firstOffset=ByteCodec.readInt(buf,0xb8,4);
			this.secondOffset=ByteCodec.readInt(buf,0xbc,4);
			this.thirdOffset=ByteCodec.readInt(buf,0xc0,4);
			this.fourthOffset=ByteCodec.readInt(buf,0xc4,4);
			this.rootOffset=ByteCodec.readInt(buf,0xbc,4);
			this.parseHeader(reader,name);
		}else if(v==UNICODE_VERSION){
			throw SQLState.SQLException("Now it doesn't support Outlook 2003 PST file",40960);
		}else{
			throw SQLState.SQLException("An unkown Outlook PST file",786689);
		}
	}
	private void parseHeader(AbstractStorage reader,String name)throws SQLException{

	}
}
