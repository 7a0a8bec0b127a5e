/*
 * Reads and writes the fixed 512-byte header of an ACUCOBOL file through one reusable buffer; the
 * decimal offsets used here are the hex offsets in the class comment (34 is 0x22). readHeader
 * fills buffer from file position 0 and decodes it. It returns false when the bytes are not a
 * supported header and throws when a supported header holds inconsistent values. writeHeader
 * re-encodes every field into buffer only. writeHeaderTo re-encodes a subset and writes the whole
 * buffer, so the other bytes must already be there.
 */
package com.valsalia.sql.cobol;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * ACUCOBOL 文件头
 * 0x003: 文件类型 0x19 或 0x18 <br>
 * 0x004: 只支持值 5 <br>
 * 0x010, 0x016, 0x07E: 数据大小 <br>
 * 0x01C: 数据的偏移位置 <br>
 * 0x022: 索引的偏移位置 <br>
 * 0x03E: 记录数 <br>
 * 0x04A: LASTREC <br>
 * 0x04E: NEXTKEY, NEXTKEY=LASTREC+1 <br>
 * 0x095, 0x099: 最大、最小记录长度 <br>
 * 0x0A0: 标志 <br>
 */
class AcuCobolHeader {
  protected static final int HEADER_SIZE = 512;

  byte[] buffer = new byte[HEADER_SIZE];

  byte fileType;

  int dataSize;

  int dataPosition;

  int indexPosition;

  int recordCount;

  int lastRecordId;

  int nextRecordId;

  protected static final byte TYPE_DATA = 0x19;

  protected static final byte TYPE_INDEX = 0x18;

  int minRecordSize;

  int maxRecordSize;

  int flags;

  protected boolean readHeader(com.valsalia.concurrent.RandomFile oo) throws SQLException {
	  // A file shorter than the header gives a short read and is reported as not matching rather
	  // than as an error.
	  if (oo.read(0L,buffer)!=HEADER_SIZE)
		  return false;
    switch (buffer[3]) {
      case com.valsalia.sql.cobol.AcuCobolHeader.TYPE_DATA:
      case com.valsalia.sql.cobol.AcuCobolHeader.TYPE_INDEX:
        this.fileType = buffer[3];
        break;
      default:
    	return false;//  unknow type
    }


    // Only layout 5 is decoded; any other value at offsets 4-5 returns false.
    switch (ByteUtil.readInt(buffer, 4, 2)) {
      case 5:
        this.indexPosition = ByteUtil
            .readInt(buffer, 34, 4);
        // The index must start right after the 512-byte header.
        if (indexPosition != HEADER_SIZE)
        	return false;
        this.dataSize = ByteUtil.readInt(buffer,16,4);
    		int fsize2 = ByteUtil.readInt(buffer,22,4);
        int fsize3 = ByteUtil.readInt(buffer,126,4);
        // The three size copies must agree; a mismatch is treated as "not this format" and returns
        // false, not an exception.
        if (this.dataSize!=fsize2 ||	this.dataSize!=fsize3)
        	return false;
        // From here on the header is accepted as ACUCOBOL, so a disagreement with the real file
        // length or any later check throws.
        if (this.dataSize!=oo.length())
        	throw SQLState.SQLException( //
            "An invalid AcuCobol size information", //
            36 << 12);
        
        this.dataPosition = ByteUtil
            .readInt(buffer, 28, 4);
        if (this.dataPosition > this.dataSize)
          throw SQLState.SQLException( //
              "An invalid AcuCobol data position information", //
              36 << 12);
        
        this.recordCount = ByteUtil
            .readInt(buffer, 62, 4);
        this.lastRecordId = ByteUtil
            .readInt(buffer, 74, 4);
        // Gaps are allowed but not excess: 10 records with last id 12 passes, 12 records with last
        // id 10 throws.
        if (this.recordCount > this.lastRecordId)
          throw SQLState.SQLException( //
              "An invalid AcuCobol record count information", //
              36 << 12);
        
        this.nextRecordId = ByteUtil
            .readInt(buffer, 78, 4);
        // For example, last id 41 requires next id 42.
        if (this.nextRecordId != this.lastRecordId + 1)
          throw SQLState.SQLException( //
              "An invalid AcuCobol next id information", //
              36 << 12);

        this.maxRecordSize = ByteUtil
            .readInt(buffer, 149, 4);
        this.minRecordSize = ByteUtil
            .readInt(buffer, 153, 4);
        if (this.maxRecordSize < this.minRecordSize)
          throw SQLState.SQLException( //
              "An invalid AcuCobol record size information", //
              36 << 12);
        
        this.flags = ByteUtil.readInt(buffer, 160, 1);
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Copies every field back to the offsets readHeader uses, including all three size copies,
   * without writing to the file.
   */
  protected void writeHeader() {
    buffer[3] = fileType;

    ByteUtil.writeInt(dataSize, buffer, 16, 4);

    ByteUtil.writeInt(dataSize, buffer, 22, 4);

    ByteUtil.writeInt(dataSize, buffer, 126, 4);

    ByteUtil.writeInt(this.dataPosition, buffer, 28, 4);

    ByteUtil.writeInt(this.indexPosition, buffer, 34, 4);

    ByteUtil.writeInt(this.recordCount, buffer, 62, 4);

    ByteUtil.writeInt(this.lastRecordId, buffer, 74, 4);

    ByteUtil.writeInt(this.nextRecordId, buffer, 78, 4);

    ByteUtil.writeInt(this.maxRecordSize, buffer, 149, 4);

    ByteUtil.writeInt(this.minRecordSize, buffer, 153, 4);

    ByteUtil.writeInt(flags, buffer, 160, 1);

  }

  /**
   * Leaves file type, index position, record sizes and flags as they are in buffer, so buffer must
   * have been filled by readHeader or writeHeader first.
   */
  protected void writeHeaderTo(com.valsalia.concurrent.RandomFile oo)	throws SQLException {

    ByteUtil.writeInt(dataSize, buffer, 16, 4);

    ByteUtil.writeInt(dataSize, buffer, 22, 4);

    ByteUtil.writeInt(dataSize, buffer, 126, 4);

    ByteUtil.writeInt(this.dataPosition, buffer, 28, 4);

    ByteUtil.writeInt(this.recordCount, buffer, 62, 4);

    ByteUtil.writeInt(this.lastRecordId, buffer, 74, 4);

    ByteUtil.writeInt(this.nextRecordId, buffer, 78, 4);
    
    oo.write(0L,buffer);
  }
}
