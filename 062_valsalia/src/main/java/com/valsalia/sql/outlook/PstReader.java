/*
 * Opens an Outlook PST file through FileAccess and checks its header. open reads the first 512
 * bytes, checks the four-byte signature and the version byte at index 10, and for VERSION_2000
 * reads the encryption type, the data, nbt and bbt offsets and the bbt size from fixed header
 * positions before calling parseHeaders. Any other version throws an SQLException.
 */
package com.valsalia.sql.outlook;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

class PstReader {
  private FileAccess file;

	private static final byte VERSION_2000=0x0e;
	private static final byte VERSION_2003=0x17;
	private byte encryptionType;
	private long rootOffset;
	private int dataOffset;
	private int nbtOffset;
	private int bbtOffset;
	private int bbtSize;

	protected void finalize() throws SQLException {close();}

	protected void close() throws SQLException {
		// The finally clears the field even when FileAccess.close throws, so a second close does
		// nothing.
		if(file!=null) try {file.close();} finally {file=null;}
	}

  protected void open(FileAccess file,String filePath) throws SQLException {
  	// Closing first releases any file left over from an earlier open.
  	close();
  	this.file=file;
		byte[] signature=new byte[512];
		// A header shorter than 512 bytes is rejected before any field is read.
		if(this.file.read(0,signature)!=signature.length) throw ErrorFactory.createException("An invalid Outlook PST file",786689);
		// file signature of a PST file
		if(ByteCodec.readInt(signature,0,4)!=1313096225) throw ErrorFactory.createException("An invalid Outlook PST file",786689);

		byte version=signature[10];
		if(version==VERSION_2000) {
			encryptionType=signature[461];
			
			dataOffset=ByteCodec.readInt(signature,184,4);
			nbtOffset=ByteCodec.readInt(signature,188,4);
			bbtOffset=ByteCodec.readInt(signature,192,4);
			bbtSize=ByteCodec.readInt(signature,196,4);
			
			rootOffset=ByteCodec.readInt(signature,188,4);
			parseHeaders(file,filePath);
		}
		else if(version==VERSION_2003) throw ErrorFactory.createException("Now it doesn't support Outlook 2003 PST file",40960);
		else throw ErrorFactory.createException("An unkown Outlook PST file",786689);
  }
  
  private void parseHeaders(FileAccess file,String filePath) throws SQLException {
  }
}
