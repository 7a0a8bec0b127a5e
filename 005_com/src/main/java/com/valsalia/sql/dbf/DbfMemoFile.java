/*
 * Reads and writes variable-length values kept in a block-structured memo file beside a table,
 * where each value is addressed by a block number. The constructor opens the storage, uses header
 * signatures to refine the layout mode stored on the ResourcePath, and derives blockSize (the
 * header size) and blockLength (the allocation unit) from header bytes. readValue turns a block
 * number into a byte offset, reads that layout's entry header and returns raw bytes, a blob, or a
 * decoded scalar or array. writeValue encodes a value, reserves room with allocateBlocks, writes
 * entry header and payload, and returns the block number the caller stores; writeLocked wraps it
 * in a region lock. blockCount, blockLength and file are shared state that allocation and reading
 * both depend on.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileStorage;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.NativeFileStorage;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.WriteRangeList;
import com.valsalia.sql.ReadOnlyBlob;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

/**
 * One instance wraps one open memo file; the mode held by table picks the layout in nearly every
 * switch below, and fileType decides the layout only when that mode is none of the numbered header
 * layouts.
 */
class DbfMemoFile{
  /**
   * Type code passed by the opener, replaced by 140 when overrideType is set; read in the default
   * branches of the constructor, readValue, writeValue, writeHeader and allocateBlocks.
   */
  private int fileType;
  protected AbstractByteStore file = null;
  protected ResourcePath table = null;
  /**
   * Byte size of the header region: writeHeader truncates a new file to it, and createHeaderBlock
   * copies this many bytes from an existing file.
   */
  protected int blockSize;
  protected int blockCount;/*block number*/
  protected int blockLength;/*block size in memo file*/
  /**
   * Open flags handed to FileFactory; the value 16384 switches getMaxSize and getPointerSize to
   * their first branch.
   */
  private int flags;
  private static final int FLAG_NONE = 0;
  private static final int FLAG_ONE = 1;
  private static final int FLAG_TWO = 2;
  private static final int MODE_ZERO = 0;
  private static final int MODE_TWO = 2;
  private static final int MODE_EIGHT = 8;
  private static final int MODE_THIRTY_TWO = 32;
  private static final int MODE_ONE_TWENTY_EIGHT = 128;
  private static final int MODE_1024 = 1024;
  private static final int MODE_32768 = 32768;
  private static final int TYPE_ARRAY = 1002;
  private static final int TYPE_BOOLEAN_CODE = 1003;
  private static final int TYPE_NULL_CODE = 1004;
  private static final int TYPE_CHAR_CODE = 1005;
  private static final int TYPE_EMPTY_CODE = 1006;
  private static final int TYPE_TRUE_CODE = 1007;
  private static final int TYPE_FALSE_CODE = 1008;
  private static final int TYPE_INT_CODE = 1009;
  private static final int TYPE_CASE_CODE = 1010;
  private static final int TYPE_LONG_CODE = 1011;
  private static final int TYPE_SHORT_CODE = 1012;
  private static final int TYPE_DOUBLE_CODE = 1013;
  private static final int TYPE_DECIMAL_CODE = 1014;
  private static final int TYPE_DATE_CODE = 1015;
  private static final int TYPE_TIME_CODE = 1016;
  private static final int TYPE_TIMESTAMP_CODE = 1017; 
  private static final int TYPE_BYTES_CODE = 1018; 
 
  private static final byte BYTE_NULL = 0x00;
  private static final byte BYTE_ONE = 0x01; 
  private static final byte BYTE_TWO = 0x02; 
  private static final byte BYTE_THREE = 0x03; 
  private static final byte BYTE_FOUR = 0x04; 
  private static final byte BYTE_FIVE = 0x05; 
  private static final byte BYTE_SEVEN = 0x07; 
  private static final byte BYTE_NINE = 0x09; 
  private static final byte BYTE_TEN = 0x0A; 
  private static final byte BYTE_ELEVEN = 0x0B; 
  private static final byte BYTE_TWELVE = 0x0C; 
  private static final byte BYTE_FOURTEEN = 0x0E; 
  private static final byte BYTE_FIFTEEN = 0x0F; 
  private static final byte BYTE_SEVENTEEN = 0x11; 
  private static final byte BYTE_EIGHTEEN = 0x12;
  private static final byte BYTE_NINETEEN = 0x13; 
  private static final byte BYTE_TWENTY = 0x14; 
  private static final byte BYTE_TWENTY_ONE = 0x15; 
  private static final byte BYTE_TWENTY_FOUR = 0x18; 
  private static final byte BYTE_TWENTY_FIVE = 0x19; 
  private static final byte BYTE_TWENTY_SIX = 0x1A; 
  private static final byte BYTE_TWENTY_SEVEN = 0x1B; 
  private static final byte BYTE_TWENTY_EIGHT = 0x1C; 
  private static final byte BYTE_TWENTY_NINE = 0x1D; 
  private static final byte BYTE_THIRTY = 0x1E;
  private static final byte BYTE_THIRTY_ONE = 0x1F; 
  private static final byte BYTE_THIRTY_TWO = 0x20; 
  private static final byte BYTE_THIRTY_THREE = 0x21; 

  /**
   * True when the opened storage is a NativeFileStorage, or a FileStorage while the platform
   * version code is at least 14.
   */
  private boolean legacyFile;
  public ResourcePath getTable(){
    return table;
  }
  /**
   * Closes the storage if the caller never did; close nulls file, so running it again here does
   * nothing.
   */
  protected void finalize() throws SQLException {
    close();
  }
  /**
   * Nulling file makes a repeated close harmless, but any later read or write on this instance
   * dereferences a null file.
   */
  protected synchronized void close() throws SQLException{
    if(file != null){
      file.close();
      file = null;
    }
  }
  /**
   * Second argument for lockRegion: flags 16384 wins over the path mode, mode 2 has its own limit,
   * and every other case passes 0.
   */
  protected long getMaxSize(){    
    if(flags == 16384){
      return 4611686015206162432L;
    }
    switch(table.getMode()){
      case 2:
        return 4026531838L;
    }
    return 0;
  }
  /**
   * Third argument for lockRegion, chosen by the same flags-then-mode order as getMaxSize.
   */
  protected int getPointerSize(){
    if(flags == 16384){
      return 1;
    }
    switch(table.getMode()){
      case 2:
        return 2;
    }
    return 1;
  }
  /**
   * Any SQLException from lockRegion is replaced by error 721152 naming the file, so the original
   * message and cause are not passed on.
   */
  protected LockHandle lock(boolean exclusive,int timeout) throws SQLException{
    try{
      return file.lockRegion(null,getMaxSize(),getPointerSize(),exclusive,timeout);
    }catch(SQLException e){
      throw SqlErrors.createSqlException("Memo file "+file+" has been locked by another process",721152);
    }
  }
  /**
   * Picks the memo extension from memoType (2 dbt, 3 dct, 4 smt, anything else fpt), and memo
   * format 2 forces type 3 first. If that file is missing, a dbt file is tried: for memoType 1
   * with no fpt but a dbt present, the result is the dbt path with mode 2; with neither present
   * the fpt path comes back with mode 0.
   */
  protected static final ResourcePath findMemoFile(DbfTable table,int memoType) throws SQLException{
    if(table.getMemoFormat() == 2){
      memoType = 3;
    }
    String e = "fpt";
    switch(memoType){
      case 2:
        e = "dbt";
        break;
      case 3:
        e = "dct";
        break;
      case 4:
        e = "smt";
        break;
    }
    // The candidate path comes from the table's own file with the chosen extension.
    ResourcePath f = table.getFile().withParentPrefix(e);
    if(f.isFileLike()){
      // A found file whose type was still 0 is given mode 1, which the constructor then examines
      // for signatures.
      if(memoType==0){
        memoType = 1;
      }
    }else if(memoType != 2){
      // fall back to a dbt memo file when the expected one is missing
      ResourcePath dbt = table.getFile().withParentPrefix("dbt");
      if(dbt.isFileLike()){
        memoType = 2;
        f = dbt;
      }else{
        memoType = 0;
      }
    }
    // The mode stored on the path is what the constructor and every later mode switch read through
    // table.getMode().
    f.setMode(memoType);        
    return f;
  }
  
  /**
   * Order matters: the storage is opened first, signature checks may then change the path mode,
   * and only afterwards is the 22-byte header read with the final mode. For example, a mode 5
   * header holding 64 in bytes 4..7 gives blockLength 64 and blockSize 1024.
   */
  protected DbfMemoFile(int fileType,boolean overrideType,ResourcePath f,int mode,int flags,StorageConfig options) throws SQLException{
    this.fileType = fileType;
    // The override forces type 140, which sends modes without their own layout through the branch
    // that reads the block length from bytes 20..21.
    if(overrideType){
      this.fileType = 140;
    }
    table = f;
    this.flags = flags;
    file = FileFactory.open(f,mode,flags,options);
    legacyFile = file instanceof NativeFileStorage
        || PlatformInfo.JAVA_VERSION_CODE>=14
            && file instanceof FileStorage
        ;
    try{
    byte buf[] = new byte[22];
    // Signatures are checked only for mode 1 files of at least 0x200 bytes: a seven-byte signature
    // at offset 8 selects mode 6, and otherwise files of at least 0x400 bytes are checked for an
    // eight-byte signature at 0x200, followed by a version character and a subtype byte.
    if(f.getMode() == 1 && file.getEnd()>=0x200){
      file.readRange(8,buf,0,7);
      if(buf[0]=='S'&&buf[1]=='I'&&buf[2]=='x'&&
        buf[3]=='M'&&buf[4]=='e'&&buf[5]=='m'&&buf[6]=='o'){
        f.setMode(6);
      }else if(file.getEnd()>=0x400){
        file.readRange(0x200,buf,0,10);
        if(buf[0]=='F'&&buf[1]=='l'&&buf[2]=='e'&&buf[3]=='x'&&
           buf[4]=='F'&&buf[5]=='i'&&buf[6]=='l'&&buf[7]=='e'){
          // Any version character other than '3' after the second signature is rejected with error
          // 786689.
          if(buf[8]!='3'){
            throw SqlErrors.createSqlException("DBF driver doesn't support FlexFile"+buf[8]+". Please email support@dbfdriver.example a dbf sample file with your memo file."
              , 786689);
          }
          // Subtype byte 2 selects mode 7 and any other value selects mode 5.
          if(buf[9]==2){
            f.setMode(7);
          }else{
            f.setMode(5);
          }
        }
      }
    }
    // All 22 header bytes are read at once; the switches below pick the count from bytes 0..3 and
    // the length from bytes 4..7, 6..7 or 20..21.
    file.readRange(0,buf,0,22);
    switch(f.getMode()){
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:
        // Modes 1, 3, 5, 6 and 7 read the block count with readUnsigned, and modes 2 and 4 with
        // readUnsignedLE; modes 0 and 2 fall to the fileType default below and leave blockCount as
        // zero.
        blockCount = ByteCodec.readUnsigned(buf,0,4);
        break;
      case 2:
      case 4:
        blockCount = ByteCodec.readUnsignedLE(buf,0,4);
        break;
    }
    // Modes 1, 3, 4 and 6 use a fixed 512-byte header and modes 5 and 7 a 1024-byte one, with the
    // allocation unit read from the header; these modes put no default in place of a zero length,
    // except mode 7.
    switch(f.getMode()){
      case 1:
      case 3:
      case 6:
        blockSize = 512;
        blockLength = ByteCodec.readUnsigned(buf,6,2);
        break;
      case 4:
        blockSize = 512;
        blockLength = ByteCodec.readUnsignedLE(buf,4,4);
        break;
      case 5:
        blockSize = 1024;
        blockLength = ByteCodec.readUnsigned(buf,4,4);
        break;
      case 7:
        blockSize = 1024;
        blockLength = ByteCodec.readUnsigned(buf,4,4);
        // When mode 7 stores zero at bytes 4..7, the length comes from two little-endian bytes at
        // offset 540 instead.
        if(blockLength == 0){
          file.readRange(540,buf,0,2);
          blockLength = ByteCodec.readUnsignedLE(buf,0,2);
        }
        break;
      default:
        switch(fileType){
          // Type 131 always uses 512 for both the unit and the header.
          case 131:
            blockLength = 512;
            blockSize = blockLength;
            break;
          case 139:
          case 140:
          case 203:
            // The length sits in bytes 20..21, where createHeaderBlock puts it for types 139 and
            // 140; zero means 512, and the header is never smaller than 512, so 64 gives blockSize
            // 512 while 1024 gives 1024.
            blockLength = ByteCodec.readUnsignedLE(buf,20,2);
            if(blockLength == 0){
              blockLength = 512;
            }
            if(blockLength>512){
              blockSize = blockLength;
            }else{
              blockSize = 512;
            }
            break;
          default:
            // Any other type reads four bytes at offset 4, with the same zero default and 512-byte
            // minimum header.
            blockLength = ByteCodec.readUnsigned(buf,4,4);
            if(blockLength == 0){
              blockLength = 512;
            }
            if(blockLength>512){
              blockSize = blockLength;
            }else{
              blockSize = 512;
            }
            break;
        }
        break;
    }
    }catch(SQLException e){
      // the storage opened above is closed before the error goes on
      close();
      throw e;
    }
  }
  /**
   * Sets the size of the underlying storage to count.
   */
  protected synchronized void setLockCount(int count) throws SQLException{
    file.setSize(count);
  }
  /**
   * Builds a header for a new memo file. Without defaultMemoFile, memoType sets the header size
   * and corrects blockLength2; with one, its header bytes and block length are copied. The count
   * word at offset 0 and the type-specific fields are then written over the buffer. For type 48
   * with blockLength2 64, 512/64 = 8 is stored with 64 beside it; with 100, 512/100 = 5 remainder
   * 12 rounds up to 6.
   */
  protected static final byte[] createHeaderBlock(DbfMemoFile defaultMemoFile,String path,
        short memoType,int blockLength2,String fieldName) throws SQLException{
    byte[] headerBlock;
    if(defaultMemoFile == null){
      int headerSize;
      switch(memoType){
        case 48:
        case 49:
        case 50:
        case 245:
          headerSize = 512;
          break;
        case 131:
          blockLength2 = 512;
          headerSize = blockLength2;
          break;
        case 139:
        case 140:
        case 203:
          // For these types the header is exactly one block, so the length is forced to a nonzero
          // multiple of 512, such as 1024 for a 1024-byte header.
          if(blockLength2 == 0 || (blockLength2 % 512)!=0){
            blockLength2 = 512;
          }
          headerSize = blockLength2;
          break;
        case 229:
          headerSize = 512;
          // Type 229 keeps a 512-byte header but defaults the block length to 128.
          if(blockLength2 == 0){
            blockLength2 = 128;
          }
          break;
        default:
          headerSize = 512;
          if(blockLength2 == 0 || (blockLength2 % 512)!=0){
            blockLength2 = 512;
          }
          break;
      }
      headerBlock = new byte[headerSize];
    }else{
      headerBlock = new byte[defaultMemoFile.blockSize];
      // The copied header is filled from offset 0 of the existing memo file, so its signature and
      // fields carry over.
      defaultMemoFile.file.readAt(0,headerBlock);
      blockLength2 = defaultMemoFile.blockLength;
    }
    switch(memoType){
      case 48:
      case 49:
      case 50:
      case 245:
        // Ceiling of 512 over the block length, the number of blocks the 512-byte header takes,
        // stored with writeIntBE together with the length.
        int tableCount = (512/blockLength2);
        if(512%blockLength2 != 0){
          tableCount++;
        }
        ByteCodec.writeIntBE(tableCount,headerBlock,0,4);
        ByteCodec.writeIntBE(blockLength2,headerBlock,4,4);
        break;
      case 229:
        ByteCodec.writeIntLE(1,headerBlock,0,4);
        break;
      default:
        // Stores how many blocks the header covers, for example 512/64 = 8, or 1 when the header
        // is one 1024-byte block.
        ByteCodec.writeIntLE(headerBlock.length/blockLength2,headerBlock,0,4);
        break;
    }
    switch(memoType){
      case 139:
      case 140:
        // Up to eight bytes of the name go at offset 8, then 512 at 17, 1 at 19 and the block
        // length at 20, the field the constructor reads back for types 139 and 140.
        ArrayUtil.copy(StringUtil.getBytes(path,fieldName),headerBlock,8,8);
        ByteCodec.writeIntLE(512,headerBlock,17,2);
        headerBlock[19]=1;
        ByteCodec.writeIntLE(blockLength2,headerBlock,20,2);
        break;
      case 229:
        // These seven bytes at offset 8 are the signature the constructor tests to select mode 6.
        headerBlock[8] = 'S';
        headerBlock[9] = 'I';
        headerBlock[10] = 'x';
        headerBlock[11] = 'M';
        headerBlock[12] = 'e';
        headerBlock[13] = 'm';
        headerBlock[14] = 'o';
        break;
    }
    return headerBlock;
  }
  /**
   * Widening to long before the multiply keeps large block numbers from overflowing: 5,000,000
   * blocks of 512 bytes is 2,560,000,000, beyond the int range.
   */
  private long blockOffset(int memoFieldData){
    return ((long)memoFieldData)*blockLength;
  }
  /**
   * Block numbers below 1 mean no value, since writeValue returns 0 for null and block 0 holds the
   * header. The mode then decides whether an entry header is read and how its type word turns into
   * a Java value, raw bytes, or a blob.
   */
  protected Object readValue(DbfColumn column,int block,int size,String encoding) throws SQLException{
    long offset = blockOffset(block);
    if(block<1 || offset<0){
      return null;
    }
    switch(table.getMode()){
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:{
        // Entries in these modes start with eight header bytes: a type (two bytes in mode 6, four
        // otherwise) followed by the length at bytes 4..7.
        byte[] buf = new byte[8];
        file.readRange(offset,buf,0,8);
        int type;
        switch(table.getMode()){
          case 6:
            type = ByteCodec.readUnsigned(buf,0,2);
            break;
          default:
            type = ByteCodec.readUnsigned(buf,0,4);
        }
        int len = ByteCodec.readUnsigned(buf,4,4);
        // A zero or negative length gives null; lengths over 65536 must also end within the file,
        // while shorter ones are read without that check.
        if(len<=0 || len>65536 && file.getEnd()<offset+8+len){
          return null;
        }
        // Types 0 and 1 (and type 2 outside mode 6) fall through to the raw byte read after the
        // switch; mode 6 treats type 0 as null, and unknown types give null.
        switch(type){
          case 0:
            if(table.getMode() == 6){
              return null;
            }
            break;
          case 1:
            break;
          case 2:
            if(table.getMode() == 6){
              file.readRange(offset+6,buf,0,4);
              // Mode 6 stores a type 2 integer as four bytes at offset 6, just after its six-byte
              // entry header.
              return ValueConverter.integerObject(ByteCodec.readUnsignedLE(buf,0,4));
            }
            break;
          case 8:
            ByteCodec.readUnsignedLE(buf,2,2);
            ByteCodec.readUnsignedLE(buf,4,2);
            file.readRange(offset+8,buf,0,8);
            // Eight bytes after the header are taken as the raw bits of a double.
            return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(buf,0,8));
          case 32:
            file.readRange(offset+6,buf,0,4);
            // Four bytes at offset 6 hold a Julian day number that is turned into a date.
            return com.valsalia.paradox.DateUtil.julianDayToSqlDate(ByteCodec.readLongLE(buf,0,4));
          case 128:
            // The two bytes at 6..7 are the boolean; any nonzero value is true.
            return ByteCodec.readUnsignedLE(buf,6,2) != 0? Boolean.TRUE: Boolean.FALSE;
          case TYPE_ARRAY:{
            byte[] data = new byte[len];
            file.readAt(offset+8,data);
            // Array payloads carry no leading tag, so decodeValue is called with isArray true and
            // begins at the two-byte element count, which is how encodeValue writes a top-level
            // array.
            return decodeValue(data,new int[1],true,encoding);
          }
          case TYPE_EMPTY_CODE:
            return null;
          case TYPE_TRUE_CODE:
            return Boolean.TRUE;           
          case TYPE_FALSE_CODE:
            return Boolean.FALSE;      
          case TYPE_INT_CODE:
            file.readRange(offset+8,buf,0,4);
            return com.valsalia.paradox.DateUtil.julianDayToSqlDate(ByteCodec.readLongLE(buf,0,4));
          case TYPE_CASE_CODE:
          case TYPE_LONG_CODE:
            // a one-byte entry points to another memo block
            if(len == 1){
              file.readRange(offset+8,buf,0,4);
              // resolvePointerChain first follows any further one-byte pointer entries, so this
              // recursion runs on the block where the chain ends.
              return readValue(column,resolvePointerChain(ByteCodec.readUnsignedLE(buf,0,4)),size,encoding);
            }
            break;
          case TYPE_SHORT_CODE:{
            file.readRange(offset+8,buf,0,2);            
            int st = ByteCodec.readUnsignedLE(buf,0,2);
            // The short, integer, float and double readers below mirror writeValue in modes 5 and
            // 7: Short is written as TYPE_SHORT_CODE, Integer as TYPE_DECIMAL_CODE and Double as
            // TYPE_TIME_CODE.
            return new Short((short)st);
          }
          case TYPE_DOUBLE_CODE:
            file.readRange(offset+8,buf,0,2);
            return ValueConverter.integerObject(ByteCodec.readUnsignedLE(buf,0,2));
          case TYPE_DECIMAL_CODE:
            file.readRange(offset+8,buf,0,4);            
            return ValueConverter.integerObject(ByteCodec.readUnsignedLE(buf,0,4));
          case TYPE_DATE_CODE:
            file.readRange(offset+8,buf,0,4);
            return Float.valueOf(Float.intBitsToFloat((int) ByteCodec.readLongLE(buf,0,4)));
          case TYPE_TIME_CODE:
          case TYPE_TIMESTAMP_CODE:
            file.readRange(offset+8,buf,0,8);
            return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(buf,0,8));
          case 1024:
            // For type 1024 the length is replaced by the two bytes at 2..3, and the payload is
            // then read as raw bytes.
            len = ByteCodec.readUnsignedLE(buf,2,2);
            break;
          case 32768:{
            // Two bytes at 2..3 give the element count: zero returns an empty array, and any other
            // count raises error 40960.
            int count = ByteCodec.readUnsignedLE(buf,2,2);
            Object[] items = new Object[count];
            if(1 <= count){
              throw SqlErrors.createSqlException("An unknown SIxMemo array type in memory file",40960);
            }
            return items;
          }
          default:
            return null;
        }
        // Large values on columns that are not text memos (LONGVARCHAR) are returned as a blob over the file
        // range instead of being read into memory.
        if(len>256 && column.count() != java.sql.Types.LONGVARCHAR){
          WriteRangeList list = new WriteRangeList();
          list.addRange(offset+8,len);
          return new ReadOnlyBlob(file,list);
        }
        // Other values are read in full: block 3 with blockLength 64 and len 10 reads bytes 200 to
        // 209.
        byte[] data = new byte[len];
        file.readAt(offset+8,data);
        return data;
      }
      case 4:{
        // Mode 4 entries have no header, so exactly size bytes, as supplied by the caller, are
        // read from the block start.
        byte[] dbxBuf = new byte[size];
        file.readAt(offset,dbxBuf);
        return dbxBuf;
      }
      default:
        switch(fileType){
          case 123:
          case 139:
          case 140:
          case 203:{
            byte[] buf = new byte[8];
            file.readRange(offset,buf,0,8);
            // block header is FF FF 08 00 followed by the length including the header
            if(ByteCodec.readUnsignedLE(buf,0,4) != 589823){
              return null;
            }
            // Here the stored length counts the eight header bytes as well, so a stored 20 yields
            // 12 bytes of data and anything up to 8 gives null.
            int len = ByteCodec.readUnsignedLE(buf,4,4);
            if(len<=8 || len>65536 && file.getEnd()<offset+len){
              return null;
            }
            len -= 8;
            byte[] data = new byte[len];
            file.readRange(offset+8,data,0,len);
            return data;
          }
          case 131:{
            // Type 131 values end at a pair of 0x1A bytes, so the file is scanned in blockLength
            // chunks from the entry start until a pair is found, readAt returns a negative count,
            // or more than two single 0x1A bytes have been seen. semiEofOffset keeps the position
            // of the first single 0x1A as a fallback end.
            byte[] buf = new byte[blockLength];
            int readCount = 0; 
            int blockReadCount = 0;
            byte preByte = (byte)0x5a;
            boolean eofHit = false;
            byte quickReportEof = 0x1a;
            int semiEofOffset = -1;
            int semiEofCount = 0;
            // two consecutive 0x1A bytes end the memo
            while(( blockReadCount = file.readAt(offset+readCount,buf) )>=0){
              int i = 0;
              for(;i<blockReadCount;i++){
                if(buf[i] == quickReportEof ){
                  if(preByte == quickReportEof){
                    eofHit = true;
                    break;
                  }else{
                      if(semiEofOffset<0){
                          semiEofOffset = readCount+i;
                      }
                      semiEofCount++;
                  }
                }
                preByte = buf[i];
              }
              if(eofHit){
                // i is at the second terminator byte, so i-1 excludes both: bytes 'A' 'B' 1A 1A
                // stop at i = 3 and give readCount 2.
                readCount += i-1;
                break;
              }
              readCount += i;
              if (semiEofCount > 2) {
                  break;
              }
            }
            // With no pair found, a trailing single 0x1A is dropped, or else the value is cut at
            // the first single 0x1A that was seen.
            if (!eofHit) {
                if (preByte == quickReportEof) {
                    readCount--;
                } else if (semiEofOffset >= 0) {
                    readCount = semiEofOffset;
                }
            }
            if(readCount<=0){
              return null;
            }
            // buf holds only the last chunk read, so a value longer than one chunk, or one ended
            // without a pair, is read again from the entry start.
            if(readCount>blockLength || !eofHit){
                byte [] clobBuf = new byte[readCount];
                file.readAt(offset,clobBuf);
                return clobBuf;
            }
            return ArrayUtil.copyRange(buf,0,readCount);
          }
          default:{
            byte[] buf = new byte[8];
            file.readRange(offset,buf,0,8);
            // In this branch the length at bytes 4..7 excludes the eight-byte header, unlike the
            // 139/140/203 branch above.
            int len = ByteCodec.readUnsignedLE(buf,4,4);
            if(len<=0 || len>65536 && file.getEnd()<offset+8+len){
              return null;
            }
            byte[] data = new byte[len];
            file.readRange(offset+8,data,0,len);
            return data;
          }
        }
    }
  }
  /**
   * Follows entries whose type is TYPE_CASE_CODE or TYPE_LONG_CODE and whose length is 1, each
   * holding the next block number in four bytes. Returns the first block that is not such an
   * entry, or that is below 1. The hop limit is the number of blocks in the file, so a cycle ends
   * with -1, which readValue turns into null.
   */
  private int resolvePointerChain(int block) throws SQLException{
    byte[] buf = new byte[8];
    // A zero blockLength gives a limit of 0, which still allows one pass through the loop.
    long maxHops = blockLength > 0? file.getEnd()/blockLength: 0;
    for(long hops=0;hops<=maxHops;hops++){
      long offset = blockOffset(block);
      if(block<1 || offset<0){
        return block;
      }
      file.readRange(offset,buf,0,8);
      int type = table.getMode() == 6? ByteCodec.readUnsigned(buf,0,2): ByteCodec.readUnsigned(buf,0,4);
      if((type != TYPE_CASE_CODE && type != TYPE_LONG_CODE) || ByteCodec.readUnsigned(buf,4,4) != 1){
        return block;
      }
      file.readRange(offset+8,buf,0,4);
      block = ByteCodec.readUnsignedLE(buf,0,4);
    }
    return -1;
  }
  /**
   * position[0] is a cursor shared across recursive calls. Each tag moves it past its payload
   * before the bounds check, so truncated data yields null but still advances. For example, 07 03
   * 00 'a' 'b' 'c' gives "abc" and leaves the cursor at 6. With isArray true no tag byte is
   * consumed and the data is read as tag 12.
   */
  private static Object decodeValue(byte[] data,int[] position,boolean isArray,String encoding){
    int offset = position[0];
    int tag;
    if(isArray){
      tag = 12;
    }else{
      if(data.length <= offset){
        return null;
      }
      // The tag byte is masked to 0..255 and consumed before its payload is read.
      tag = data[offset++] & 0xff;
      position[0] = offset;
    }
    switch(tag){
      case 0:
        return null;
      case 1:
      case 2:
        // Tags 1 and 2 carry one byte, returned as a one-character string.
        position[0] = offset+1;
        if(offset < data.length){
          return new StringBuffer().append((char)data[offset]).append("").toString();
        }
        return null;
      case 3:
        position[0] = offset+2;
        if(offset+2 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Short((short)value);
        }
        return null;
      case 4:
        position[0] = offset+2;
        if(offset+2 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Integer(value);
        }
        return null;
      case 5:
        position[0] = offset+4;
        if(offset+4 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,4);
          return new Integer(value);
        }
        return null;
      case 7:
        position[0] = offset+2;
        if(offset+2 <= data.length){
          // Tag 7 has a two-byte length followed by that many bytes decoded with the given
          // encoding; the cursor moves past the text even when it is truncated.
          int len = ByteCodec.readUnsignedLE(data,offset,2);
          offset += 2;
          position[0] = offset+len;
          if(offset+len <= data.length){
            return StringUtil.newString(data,offset,len,encoding);
          }
          return null;
        }
        return null;
      case 9:
        position[0] = offset+8;
        if(offset+8 <= data.length){
          return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(data,offset,8));
        }
        return null;
      case 10:
      case 14:
        position[0] = offset+4;
        if(offset+4 <= data.length){
          // Tags 10 and 14 carry a four-byte Julian day; 14 is the tag encodeValue writes for
          // dates.
          return com.valsalia.paradox.DateUtil.julianDayToSqlDate(ByteCodec.readLongLE(data,offset,4));
        }
        return null;
      case 11:
        position[0] = offset+1;
        if(offset < data.length){
          return data[offset] != 0? Boolean.TRUE: Boolean.FALSE;
        }
        return null;
      // Elements are decoded from the shared cursor, and the loop stops once it reaches the end of
      // the data, leaving later slots null: a count of 3 with data for two elements gives a null
      // third element.
      case 12:
        position[0] = offset+2;
        if(offset+2 <= data.length){
          int count = ByteCodec.readUnsignedLE(data,offset,2);
          offset += 2;
          Object[] items = new Object[count];
          for(int i=0;i<count;i++){
            items[i] = decodeValue(data,position,false,encoding);
            if(position[0] >= data.length){
              break;
            }
          }
          return items;
        }
        return null;
      case 15:
        // Tag 15 spends ten bytes: width, decimals, then eight bytes of double bits at offset+2.
        position[0] = offset+10;
        if(offset+10 <= data.length){
          byte width = data[offset];
          byte decimals = data[offset+1];
          if(decimals != 0){
            int scale = width-(decimals+1);
          }
          return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(data,offset+2,8));
        }
        return null;
      case 17:
      case 18:
        position[0] = offset+2;
        if(offset+2 <= data.length){
          // Tags 17 and 18 read a two-byte character code with readUnsigned, not the little-endian
          // reader.
          int value = ByteCodec.readUnsigned(data,offset,2);
          return new StringBuffer().append((char)value).append("").toString();
        }
        return null;
      case 19:
        // Tags 19 to 21 consume one byte more than their value's width.
        position[0] = offset+3;
        if(offset+3 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Short((short)value);
        }
        return null;
      case 20:
        position[0] = offset+3;
        if(offset+3 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Integer(value);
        }
        return null;
      case 21:
        position[0] = offset+5;
        if(offset+5 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,4);
          return new Integer(value);
        }
        return null;
      // Tags 24 to 26 have no payload, so the cursor stays just after the tag.
      case 24:
        return null;
      case 25:
        return Boolean.TRUE;
      case 26:
        return Boolean.FALSE;
      case 27:
        position[0] = offset+10;
        if(offset+10 <= data.length){
          byte width = data[offset];
          byte decimals = data[offset+1];
          if(decimals != 0){
            int scale = width-(decimals+1);
          }
          return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(data,offset+2,8));
        }
        return null;
      case 28:
      case 29:
        // Tags 28 and 29 use one value byte followed by width and decimals bytes.
        position[0] = offset+3;
        if(offset+3 <= data.length){
          byte width = data[offset+1];
          byte decimals = data[offset+2];
          if(decimals != 0){
            int scale = width-(decimals+1);
            return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(data,offset,1));
          }
          return ValueConverter.longToDoubleObject(ByteCodec.readLongLE(data,offset,1));
        }
        return null;
      case 30:
        // Tags 30 to 33 put a two- or four-byte value before the width and decimals bytes; 32
        // returns an Integer and 33 a Long.
        position[0] = offset+4;
        if(offset+4 <= data.length){
          byte width = data[offset+2];
          byte decimals = data[offset+3];
          if(decimals != 0){
            int scale = width-(decimals+1);
            int value = ByteCodec.readUnsignedLE(data,offset,2);
            return new Short((short)value);
          }
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Short((short)value);
        }
        return null;
      case 31:
        position[0] = offset+4;
        if(offset+4 <= data.length){
          byte width = data[offset+2];
          byte decimals = data[offset+3];
          if(decimals != 0){
            int scale = width-(decimals+1);
            int value = ByteCodec.readUnsignedLE(data,offset,2);
            return new Integer(value);
          }
          int value = ByteCodec.readUnsignedLE(data,offset,2);
          return new Integer(value);
        }
        return null;
      case 32:
        position[0] = offset+6;
        if(offset+6 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,4);
          byte width = data[offset+4];
          byte decimals = data[offset+5];
          if(decimals != 0){
            int scale = width-(decimals+1);
            return new Integer(value);
          }
          return new Integer(value);
        }
        return null;
      case 33:
        position[0] = offset+6;
        if(offset+6 <= data.length){
          int value = ByteCodec.readUnsignedLE(data,offset,4);
          byte width = data[offset+4];
          byte decimals = data[offset+5];
          if(decimals != 0){
            int scale = width-(decimals+1);
            return new Long(value);
          }
          return new Long(value);
        }
        return null;
      default:
        return null;
    }
  }
  /**
   * The tags written here are the ones decodeValue reads back: 0 null, 25/26 boolean, 14 date with
   * its 4-byte Julian day, 3 short, 5 int, 9 double bits, 12 array, and 7 for a 2-byte-length
   * string. Numbers and lengths are little-endian, as decodeValue reads them.
   */
  private static void encodeValue(ByteBuilder out,DbfColumn column,Object value,boolean isArray,String encoding) throws SQLException{
    if(value == null){
      out.writeByte((byte)0);
    }else if(value instanceof Boolean){
      out.writeByte(((Boolean)value).booleanValue()? (byte)25: (byte)26);
    }else if(value instanceof Date){
      out.writeByte((byte)14);
      out.appendInt((int)com.valsalia.paradox.DateUtil.toJulianDay((Date)value));
    }else if(value instanceof Short){
      out.writeByte((byte)3);
      out.writeShortLE(((Number)value).shortValue());
    }else if(value instanceof Integer){
      out.writeByte((byte)5);
      out.appendInt(((Number)value).intValue());
    }else if(value instanceof Number){
      out.writeByte((byte)9);
      out.writeLongLE(ValueConverter.doubleToLongBits(((Number)value).doubleValue()));
    }else if(value instanceof Object[]){
      // Only nested arrays get tag 12; a top-level array skips it because readValue decodes with
      // isArray true.
      if(!isArray){
        out.writeByte((byte)12);
      }
      Object[] items = (Object[])value;
      out.writeShortLE(items.length);
      for(int i=0;i<items.length;i++){
        encodeValue(out,column,items[i],false,encoding);
      }
    }else{
      // Anything else is encoded as field data and stored under tag 7 with a two-byte length, 0
      // when encoding gives null.
      out.writeByte((byte)7);
      byte[] data = DbfTable.encodeFieldValue(column,value,encoding);
      out.writeShortLE(data == null? 0: data.length);
      out.write(data);
    }
  }
  /**
   * synchronized serialises writers that share this instance, and lock is called with exclusive
   * set to false; the handle is closed in finally even when the write throws.
   */
  protected synchronized int writeLocked(DbfColumn column,Object value,String encoding,int timeout) throws SQLException{
    LockHandle handle = lock(false,timeout);
    try{
      return writeValue(column,value,encoding);
    }finally{
        LockHandle.closeHandle(handle);
    }
  }
  /**
   * Returns the starting block of the new entry, or 0 for null or unencodable values, which
   * readValue reads back as no value. Each write appends a new entry; existing blocks are not
   * reused here.
   */
  private int writeValue(DbfColumn column,Object value,String encoding) throws SQLException{
    int l;
    long offset;
    if(value == null){
      return 0;
    }
    switch(table.getMode()){
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:{
        ByteBuilder out = new ByteBuilder();
        int type;
        // The base type comes from the column's type code: 'J', 'M' and 'X' give 1, 'P' gives 0
        // and others 2; readValue returns these as raw bytes.
        switch(column.typeCode){
          case 'J':
          case 'M':
          case 'X':
            type = 1;
            break;
          case 'P':
            type = 0;
            break;
          default:
            type = 2;
            break;
        }
        // spec marks booleans in modes 5 and 7, whose type code alone carries the value, so the
        // empty payload must not trigger the field-encoding fallback.
        boolean spec = false;
        switch(table.getMode()){
          case 5:
          case 7:
            if(value instanceof Object[]){
              type = TYPE_ARRAY;
              encodeValue(out,column,value,true,encoding);
            }else if(value instanceof Boolean){
              spec = true;
              type = ((Boolean)value).booleanValue()? TYPE_TRUE_CODE:TYPE_FALSE_CODE;
            }else if(value instanceof Date){
            }else if(value instanceof Short){
              type = TYPE_SHORT_CODE;
              out.writeShortLE(((Number)value).shortValue());
            }else if(value instanceof Integer){
              type = TYPE_DECIMAL_CODE;
              out.appendInt(((Number)value).intValue());
            }else if(value instanceof Double){
              type = TYPE_TIME_CODE;
              out.writeLongLE(ValueConverter.doubleToLongBits(((Number)value).doubleValue()));
            }
            break;
          case 6:
            // In mode 6 only an Integer gets a special form, type 2 with four bytes; every other
            // value reaches the field encoding below.
            if( value instanceof Number
              && !(value instanceof java.lang.Double)
              && !(value instanceof java.lang.Float)
              && !(value instanceof java.math.BigDecimal)
            ){
              if(value instanceof Integer){
                type = 2;
                out.write(ByteCodec.intToBytesLE(((Number)value).intValue()));
                break;
              }
              if(value instanceof java.util.Date){
                break;
              }
              if(value instanceof Boolean){
                type = 128;
                byte b[] = new byte[2];
                if(((Boolean)value).booleanValue()){
                  b[0] = (byte)0x1;
                }
                out.write(b);
                break;
              }
            }
            break;
        }
        // An empty payload here means no branch above wrote anything, so the column's own field
        // encoding supplies the bytes.
        if(out.size() == 0 && !spec){
          byte[] data = DbfTable.encodeFieldValue(column,value,encoding);
          if(data == null){
            return 0;
          }
          out.write(data);
        }
        // allocateBlocks advances blockCount and the header count past this entry before anything
        // is written, and returns the first block of the space it reserved.
        l = allocateBlocks(out.size());
        offset = blockOffset(l);
        switch(table.getMode()){
          // Mode 6 entries have a six-byte header (a two-byte type, then the length), and the
          // payload starts at offset 6; other modes use an eight-byte header.
          case 6:
            byte[] buf = ByteCodec.shortToBytes((short)type);
            file.writeFully(offset,buf);
            file.writeIntAt(offset+2,out.size());
            file.writeBytesAt(offset+6,out.toByteArray(),0,out.size());
            return l;
          default:
            file.writeIntAt(offset,type);
            file.writeIntAt(offset+4,out.size());
            file.writeBytesAt(offset+8,out.toByteArray(),0,out.size());
            return l;
        }
      }
      case 4:{
        // Mode 4 stores bare data with no header, so readValue needs the length from its caller.
        byte[] data = DbfTable.encodeFieldValue(column,value,encoding);
        if(data == null){
          return 0;
        }
        l = allocateBlocks(data.length);
        offset = blockOffset(l);
        file.writeFully(offset,data);
        break;
      }
      default:{
        byte[] data = DbfTable.encodeFieldValue(column,value,encoding);
        if(data == null){
          return 0;
        }
        l = allocateBlocks(data.length);
        offset = blockOffset(l);
        switch(fileType){
          case 131:
            // One 0x1A follows the data, and allocateBlocks counted newLength+1 bytes for it.
            file.writeBytesAndByteAt(offset,data,(byte)0x1A);
            return l;
          case 139:
          case 140:
          case 203:
            // The length written here includes the eight header bytes, matching the subtraction in
            // readValue.
            byte[] buf = new byte[]{(byte)0xff,(byte)0xff,8,0,0,0,0,0};
            ByteCodec.writeIntLE(data.length+8,buf,4,4);
            file.writePairAt(offset,buf,data);
            return l;
          default:
            throw SqlErrors.createSqlException("Now can't support Memo field type: "+fileType,139264);
        }
      }
    }
    return l;
  }
  /**
   * Sets up an empty file: for header-based modes the first free block is the header size over
   * blockLength rounded up (512/64 gives 8), so data starts right after the header; other layouts
   * store 1. The storage is then cut to blockSize and 1 is returned.
   */
  protected int writeHeader() throws SQLException{
    switch(table.getMode()){
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        blockCount = blockSize/blockLength;
        if(blockSize%blockLength != 0){
          blockCount ++;
        }
        file.writeIntAt(0,blockCount);
        break;
      default:
        switch(fileType){
          case 131:
            blockCount = 1;
            file.writeBigEndianIntAt(0,blockCount);
            break;
          default:
            blockCount = 1;
            file.writeBigEndianIntAt(0,blockCount);
        }
    }
    file.truncate(blockSize);
    return 1;
  }
  /**
   * The temporary file is a sibling with the same extension and mode, and its header is copied
   * from this file through createHeaderBlock, so block length and signature carry over.
   */
  protected ResourcePath createTempTable(int flags,StorageConfig options) throws SQLException{
    ResourcePath tempFile = table.createTempChild("TMPM",table.getExtension());
    tempFile.setMode(table.getMode());
    FileFactory.writeAll(tempFile,createHeaderBlock(this,table.getParentPath(),(short)fileType,blockLength,options.charset),flags,options);
    return tempFile;
  }
  /**
   * The start block is the file end over blockLength, rounded up, unless the header count is ahead
   * by fewer blocks than fit in 64 KiB, in which case that reserved start is kept. For example,
   * end 1000 with blockLength 64 gives 16; a header count of 18 keeps 18; a 100-byte value plus
   * its 8-byte header then moves the count to 20, and 18 is returned.
   */
  private int allocateBlocks(int newLength) throws SQLException{
    long oldLength = file.getEnd();
    int headerLength = 8;
    int newBlockCount = (int)(oldLength/blockLength);
    if(oldLength%blockLength != 0){
      newBlockCount++; //data has been inserted into the last block.
    }
    if(newBlockCount < blockCount && blockCount-newBlockCount<65536/blockLength){
      newBlockCount = blockCount;
    }
    // The end of the new entry, header included, must stay within 0x7fffffff bytes, or error
    // 786950 is raised before anything is written.
    if(blockOffset(newBlockCount)+newLength+headerLength > 0x7fffffffL){
      throw SqlErrors.createSqlException("Memo file "+file+" can't beyond a maximum file size of 2GB.",786950);
    }
    // Records the start block in the header first, so a failure later in this call still leaves
    // the count past the current file end.
    if(newBlockCount != blockCount){
      blockCount = newBlockCount;
      switch(table.getMode()){
        case 1:
        case 3:
        case 5:
        case 6:
        case 7:
          file.writeIntAt(0,blockCount);
          break;
        case 2:
        case 4:
          file.writeBigEndianIntAt(0,blockCount);
          break;
      }
    }
    switch(table.getMode()){
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:
        // The count moves past the value plus its eight-byte header, rounded up to whole blocks.
        blockCount = newBlockCount+(newLength+headerLength)/blockLength;
        if((newLength+headerLength)%blockLength != 0){
          blockCount ++;
        }
        file.writeIntAt(0,blockCount);
        break;
      case 4:
        // Mode 4 entries carry no header, so only the data length rounds up, added to the current
        // count.
        blockCount +=newLength/blockLength;
        if(newLength%blockLength != 0){
          blockCount ++;
        }
        file.writeBigEndianIntAt(0,blockCount);
        break;
      default:
        switch(fileType){
          case 131:
            if(blockCount > 1){/* make last record start a new block*/
              // When the last used block ends in a single 0x1A, a second one is written after it;
              // if that 0x1A is the block's final byte, a terminator is written at the start of
              // the next block and the new entry starts one block later.
              long lastOldLength = blockOffset(newBlockCount);
              byte oldLast[] = new byte[blockLength];
              int bytesRead = file.readAt(lastOldLength-blockLength,oldLast);
              for(int i=0;i<bytesRead;i++){
                if(oldLast[i]!=(byte)0x1a){
                  continue;
                }
                if(i<blockLength-1){
                  if(oldLast[i+1]!=(byte)0x1a){
                    file.writeByteAt(lastOldLength-blockLength+i+1,0x1a);
                  }
                  break;
                }
                blockCount++;
                newBlockCount++;
                file.writeByteAt(lastOldLength,0x1a);
                lastOldLength += blockLength;
                break;
              }
            }
            // One extra byte is counted for the 0x1A terminator that writeValue writes after the
            // data.
            blockCount += (newLength+1)/blockLength;
            if((1+newLength)%blockLength != 0){
              blockCount ++;
            }
            file.writeBigEndianIntAt(0,blockCount);
            return newBlockCount;
          case 139:
          case 140:
          case 203:
            blockCount = newBlockCount+(newLength+headerLength)/blockLength;
            if((newLength+headerLength)%blockLength != 0){
              blockCount ++;
            }
            file.writeBigEndianIntAt(0,blockCount);
            return newBlockCount;
          default:
            throw SqlErrors.createSqlException("Now can't support Memo field type: "+fileType,139264);
        }
    }
    return newBlockCount;
  }
}
