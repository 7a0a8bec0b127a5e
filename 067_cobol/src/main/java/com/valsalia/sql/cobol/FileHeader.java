/*
 * Reads and writes the fixed 128-byte header at the start of a data file. readHeader fills buffer
 * from offset 0 and checks a signature. It then decodes organization, compression, flags,
 * recording mode and three integers: record length, record count and data size. writeHeader
 * encodes the same fields back into buffer but does not write it out.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.RandomFile;
import com.valsalia.global.BinaryUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class FileHeader{
  protected static final int HEADER_SIZE    = 128;
  byte[] buffer=new byte[HEADER_SIZE];
  int fileOrganization;
  int recordCount;
  int recordLength;
  byte compressionType;
  protected static final byte COMPRESSION_NONE=0;
  protected static final byte COMPRESSION_ROUTINE=1;
  byte recordingMode;
  protected static final byte RECORDING_FIXED=0;
  protected static final byte RECORDING_VARIABLE=1;
  byte flags;
  int dataSize;
  protected static final int MAGIC_NUMBER  = 1476408219;
  protected boolean readHeader(RandomFile in) throws SQLException{
    // A short read or a mismatch in the top bits of byte 0 returns false rather than throwing.
    if(HEADER_SIZE!=in.read(0,buffer))return false;
    if((buffer[0] & 0x70) != 0x30)return false;
    // Bytes 1 to 3 must match one of the two forms writeHeader produces; nonzero bytes 6 or 7 then
    // throw.
    if((buffer[1] == 0x7E && buffer[2] == 0 && buffer[3] == 0) ||
         (buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 0x7C)){
      if(buffer[6] != 0 || buffer[7] != 0){
        throw SQLState.SQLException("An invalid integrity flag",147456);
      }
      // Byte 39 maps 2 to organization 1, 1 to 2, and 3 to 3; any other value leaves
      // fileOrganization unchanged.
      switch(buffer[39]){
        case 0x02:fileOrganization=1;break;
        case 0x01:fileOrganization=2;break;
        case 0x03:fileOrganization=3;break;
        default:
      }
      compressionType=buffer[41];
      switch(compressionType){
        case COMPRESSION_NONE:
        case COMPRESSION_ROUTINE:
          break;
        default:throw SQLState.SQLException("Unknown data compression routine number " + (compressionType&0xFF), 40960);
      }
      flags=buffer[43];
      recordingMode=buffer[41];
      switch(recordingMode){
        case RECORDING_FIXED:
        case RECORDING_VARIABLE:break;
        default:throw SQLState.SQLException("Unknown recording mode " + (compressionType&0xFF), 40960);
      }
      recordLength = BinaryUtil.getInt(buffer,54,4);
      recordCount  = BinaryUtil.getInt(buffer,58,4);
      dataSize     = BinaryUtil.getInt(buffer,108,4);
      return true;
    }
    return false;
  }
  protected void writeHeader(){
    buffer[0]=0x30;
    // A record length below 4095 sets byte 1 to 0x7E; 4095 or more sets byte 3 to 0x7C.
    if(recordLength<4095){
      buffer[1]=0x7e;
    }else{
      buffer[3]=0x7c;
    }
    buffer[37]=(byte)'>';
    switch(fileOrganization){
      case 1:
        buffer[39]=0x02;
        break;
      case 2:
        buffer[39]=0x01;
        break;
      case 3:
        buffer[39]=0x03;
        break;
    }
    //data compression routine number
    buffer[41]=compressionType;
    buffer[43]=flags;
    //recording mode
    buffer[48]=recordingMode;
    BinaryUtil.putInt(recordLength,buffer,54,4);
    BinaryUtil.putInt(recordCount,buffer,58,4);
    BinaryUtil.putInt(dataSize,buffer,108,4);
  }
}
