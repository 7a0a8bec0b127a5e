/*
 * Validates and opens an Outlook PST file through a FileHandle, reading its first 512 bytes as a
 * header and copying encryption, offset and block-size fields out of it. open must succeed before
 * those fields hold anything; close releases the handle, and finalize calls close on collection.
 */
package com.valsalia.sql.pst;

import com.valsalia.buffer.ByteUtil;
import com.valsalia.archive.FileHandle;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class PstReader {

  // Byte 10 of the header holds the version of the client that created the file
  private final static byte OUTLOOK_2002_VERSION=0x0E;
  private final static byte OUTLOOK_2003_VERSION=0x17;

  private FileHandle file;

  // Encryption type
  private byte encryption;

  private long rootOffset;

  private int ndbOffset;

  private int bbtOffset;

  private int nbtOffset; 

  private int blockSize;


  protected void finalize() throws SQLException {
    close();
  }

  protected void close() throws SQLException {
    if (file != null) {
      try {
        file.close();
      } finally {
        // Nulling in finally keeps close repeatable even when the handle's own close throws.
        file = null;
      }
    }
  }

  protected void open(FileHandle file, String readOnly) throws SQLException {
    // Closing first lets a reader be reopened without keeping the earlier handle.
    close();
    this.file=file;

    byte[] buffer=new byte[512];
    // Any read count other than 512 counts as an invalid file, so a truncated header is rejected
    // before any field is parsed.
    if(this.file.read(0L,buffer)!=buffer.length){
      throw SQLState.SQLException("An invalid Outlook PST file",786689);
    }
    if(ByteUtil.readInt(buffer,0,4)!=0x4E444221){
      throw SQLState.SQLException("An invalid Outlook PST file",786689);
    }

    byte version=buffer[10];
    if(version==OUTLOOK_2002_VERSION){
      this.encryption=buffer[461];
      this.ndbOffset =ByteUtil.readInt(buffer,184,4);
      this.bbtOffset =ByteUtil.readInt(buffer,188,4);
      this.nbtOffset =ByteUtil.readInt(buffer,192,4);
      this.blockSize =ByteUtil.readInt(buffer,196,4);
      this.rootOffset=ByteUtil.readInt(buffer,188,4);
      initIndex(file,readOnly);
    }else if(version==OUTLOOK_2003_VERSION){
      throw SQLState.SQLException("Now it doesn't support Outlook 2003 PST file",40960);
    }else{
      throw SQLState.SQLException("An unkown Outlook PST file",786689);
    }
  }

  private void initIndex(FileHandle file,String readOnly) throws SQLException {
   
  }

}
