/*
 * Opens an Outlook PST file through a RecordFile and reads its header. open first closes any
 * earlier file, then reads a 512-byte header, checks a fixed signature and the version byte at
 * offset 10. Only the ANSI version is accepted, and for it the encryption type and several 4-byte
 * header fields are stored. The 2003 version and unknown versions are rejected with SQLExceptions.
 * close releases the file, and finalize calls close.
 */
package com.valsalia.sql.pst;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.RecordFile;

import java.sql.SQLException;

class PstFile {

    private RecordFile file;

    private static final byte VERSION_ANSI = 14;
    private static final byte VERSION_2003 = 23;

    private byte encryptType;
    private long indexOffset;
    private int rootOffset;
    private int nodeOffset;
    private int freeMap1;
    private int freeMap2;


//************************************************************
     protected void finalize() throws SQLException {

	 close();
     }

//************************************************************
     protected void close() throws SQLException {

	 if (file != null) {

	     try {

		 file.close();

	     } finally {

		 // Cleared in finally, so the reference is dropped even when closing throws, and a second
		 // close does nothing.
		 file = null;
	     }
	 }
     }
//************************************************************

     protected void open(RecordFile file, String path) throws SQLException {

	close();

	this.file = file;
	byte[] head = new byte[512];
	// A header shorter than 512 bytes is rejected before any field is read.
	if (this.file.read(0L, head) != 512) {

	     throw SqlErrors.create("An invalid Outlook PST file", 786689);
	}
	if (ByteUtil.readInt(head, 0, 4) != 0x4E444221) {

	     throw SqlErrors.create("An invalid Outlook PST file", 786689);
	}
	
	// If this check throws, the file assigned above stays held until close is called.
	byte version = head[10];
	if (version == VERSION_ANSI) {
	    encryptType = head[461];

	    rootOffset = ByteUtil.readInt(head, 184, 4);
	    nodeOffset = ByteUtil.readInt(head, 188, 4);
	    freeMap1 = ByteUtil.readInt(head, 192, 4);
	    freeMap2 = ByteUtil.readInt(head, 196, 4);

	    indexOffset = ByteUtil.readInt(head, 188, 4);

	} else if (version == VERSION_2003) {

	    throw SqlErrors.create("Now it doesn't support Outlook 2003 PST file", 40960);

	} else {

	    throw SqlErrors.create("An unkown Outlook PST file", 786689);
	}

	readIndex(file, path);
     }

     private void readIndex(RecordFile file, String path) throws SQLException {



     }
}
