/*
 * Stores variable-length records in a block file and reads them back by the number of their first
 * block. The first 256 bytes hold a text banner and, at offset 128, a magic byte followed by three
 * ints: data start, block size and next free block. Writers take a shared lock on bytes 0-3,
 * reload the next-block counter from disk, append whole blocks and store the counter back.
 * readBlock decodes a record's header and decompresses its body when flagged.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LargeObjectFile
{
  
  private static final byte[] HEADER;  
  static{ HEADER = "HXTT's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes(); }
  private static final byte MAGIC = 29;
  private AbstractStorage store = null ;
  private VirtualFile file = null;
  
  public VirtualFile getFile()
  {
	  return file;
  }
  
  /**
   * nextBlock is the first unused block number, persisted at offset 137 (HEADER_POS + 9).
   */
  private int dataStart, blockSize, nextBlock,
      entriesPerBlock;
  private byte[] header = new byte[20];
  
  private Range newRange()
  {
    Range r = new Range(nextBlock, entriesPerBlock);
    nextBlock += entriesPerBlock;
    return r;
  }
  
  /**
   * Reserves ceil(size / blockSize) blocks and returns the first. For example, size 100 with
   * blockSize 64 takes 2 blocks, so nextBlock 5 becomes 7 and 5 is returned.
   */
  private int allocate(int size)
  {
    int result = nextBlock;
    nextBlock += size / blockSize;
    if (size % blockSize != 0)
      nextBlock++;
    return result;
  }
  
  protected void finalize() throws SQLException
  {
    close();
  }
  
  synchronized public void close() throws SQLException
  {
    if (store != null)
    {
      store.close();
      store = null;
      file = null ;
    }
  }
  
  /**
   * Locks bytes 0-3 of the store. Any lock failure becomes an SQLException saying another process
   * holds the file.
   */
  protected LockHandle lockFile(boolean exclusively, int timeout) throws SQLException
  {
    try
    {
      return store.lock(
        null, 0L, 4L, exclusively, timeout);
    }catch( SQLException ex )
    {
      throw SQLState.SQLException(
      		"Large Object File "+store+
      		" has been locked by another process" , 721152);
    }
  }
  
  private static final int BLOCK_SIZE = 256;
  private static final int MIN_CHUNK = 64;
  private static final int HEADER_POS = 128;
  /**
   * Rejects the file unless the magic byte matches, data start is 256, block size is at least 1
   * and the next block is positive. The store is closed before throwing.
   */
  public LargeObjectFile(VirtualFile location, int mode, int bufferSize,
                         CacheConfig diskCache)
      throws SQLException
  {
	  this.file = location;
    store = StorageFactory.open(location, mode, bufferSize, diskCache );
    store.readAt(HEADER_POS, header);
    dataStart = ByteUtils.readIntAt(header, 1, 4);
    blockSize = ByteUtils.readIntAt(header, 5, 4);
    nextBlock = ByteUtils.readIntAt(header, 9, 4);
    if (header[0] == MAGIC
        && dataStart == BLOCK_SIZE
        && blockSize >= 1
        && (nextBlock) > 0)
    {
      entriesPerBlock = 0;
      // entriesPerBlock ends as the smallest count of blocks covering 64 bytes: blockSize 20 gives
      // 4 (80 bytes), and blockSize 64 or more gives 1.
      while (true)
      {
        entriesPerBlock++;
        if (entriesPerBlock * blockSize >= MIN_CHUNK)
          break;
      }
      return;
    }
    store.close();
    store = null;
    throw SQLState.SQLException("HXTT doesn't know that kind large object file." ,
    								786689);
  }
  
  synchronized public void setAccessMode(int mode) throws SQLException
  {
    store.setAccessMode(mode);
  }
  
  /**
   * Builds the 256-byte first block: banner text, magic, data start 256, the given value as block
   * size, and next block 1. Values of 20 or less become 64.
   */
  public static final byte[] createHeader(int headerSize) throws SQLException
  {
    if (headerSize <= 20)
      headerSize = MIN_CHUNK;
    byte[] h = new byte[BLOCK_SIZE];
    ArrayUtil.copyTo(HEADER, h, 0);
    h[HEADER_POS] = MAGIC;
    ByteUtils.writeIntAt(BLOCK_SIZE, h, HEADER_POS + 1, 4);
    ByteUtils.writeIntAt(headerSize, h, HEADER_POS + 5, 4);
    ByteUtils.writeIntAt(1, h, HEADER_POS + 9, 4);
    return h;
  }
  
  public VirtualFile createTemp(int mode , CacheConfig config) throws SQLException
  {
    VirtualFile l = file.createTempFile( "TMPL" , file.getExtension());
    StorageFactory.writeContents(l, createHeader((short) blockSize), mode , config);
    return l;
  }
  
  /**
   * Block 1 starts at dataStart. With blockSize 64, block 3 starts at 256 + 2 * 64 = 384. Long
   * arithmetic keeps large block numbers from overflowing.
   */
  private long blockOffset(int blockNo)
  {
    return (long) dataStart + ((long) (blockNo - 1)) * (long) blockSize;
  }
  
  /**
   * Returns null for block numbers below 1. After the flag byte and the 2-byte tag at bytes 2-3,
   * the stored length and then the original length follow from byte 4, each in as many bytes as
   * the flag byte says. The result array always has the original length.
   */
  synchronized public byte[] readBlock(int block) throws SQLException
  {
    if (block < 1)
        return null;
    long offs = blockOffset(block);
    store.readAt(offs, header);
    // Low 3 bits: size of the stored length, next 3 bits: size of the real length.
    final int 
    	MASK = 0x07 ;
    byte lenBegin = (byte) (header[0] & MASK);
    byte lenRealLen = (byte) (header[0] >>> 3 & MASK);
    boolean packed = (header[0] & 0x80) != 0 ;
    boolean multiBlocked = (header[0] & 0x40) != 0 ;
    if (lenBegin > 4 || lenRealLen > 4)
      throw invalidBlock(block);
    ByteUtils.readShort( header , 2 , 2 );
    int xOffs = 4;
    // realLen here holds the stored (possibly compressed) length and len the original one,
    // matching the order writeRecordData writes them.
    int realLen = ByteUtils.readIntAt(header, xOffs, lenBegin);
    xOffs += lenBegin;
    int len = ByteUtils.readIntAt(header, xOffs, lenRealLen);
    xOffs += lenRealLen;
    if (!isChunkLengthValid(realLen, packed, len, 0))
      throw invalidBlock(block);
    if (multiBlocked)
    {
      xOffs += 4;
    }
    byte[] target = new byte[len];
    int off = 0;
    int chunkLen = realLen;
    off = readChunk(store, offs + xOffs, packed, target, off, chunkLen);
    int blk;
    if (multiBlocked)
      while ((blk = ByteUtils.readIntAt(header, xOffs - 4 , 4)) > 0)
      {
        offs = blockOffset(blk);
        store.readRangeAt(offs, header, 0, 13);
        lenBegin = (byte) (header[0] & MASK);
        packed = (header[0] & 0x80) != 0;
        if (lenBegin > 4)
          throw invalidBlock(block);
        xOffs = 2;
        chunkLen = ByteUtils.readIntAt(header, xOffs, lenBegin);
        if (!isChunkLengthValid(chunkLen, packed, len, off))
          throw invalidBlock(block);
        xOffs += 4;
        off = readChunk(store, offs + xOffs, packed, target, off, chunkLen);
      }
    return target;
  }
  
  /**
   * A packed chunk may exceed the original length by up to one block, since compressed data can be
   * longer than its input. An unpacked chunk must fit in the space left after off.
   */
  private boolean isChunkLengthValid(int chunkLen, boolean packed, int len, int off)
  {
    if (chunkLen < 0 || len < 0)
      return false;
    if (packed)
      return (long) chunkLen <= (long) len + blockSize;
    return chunkLen <= len - off;
  }
  
  private static SQLException invalidBlock(int block)
  {
    return SQLState.SQLException("Invalid data in large object block " + block + ".",
    								786689);
  }
  
  /**
   * Returns the new fill position: it advances by the decompressed byte count for packed data, or
   * by the bytes actually read otherwise.
   */
  private static int readChunk(AbstractStorage store, long pos,
                                   boolean packed, byte[] target, int off,
                                   int len) throws SQLException
  {
    if (packed)
    {
      byte[] b = new byte[len];
      store.readRangeAt(pos, b, 0, b.length);
      off += ByteUtils.decompressInto(b, target, off);
    }else{
    	int r = store.readRangeAt(pos, target, off, len);
    	off += r;
    }
    return off;
  }
  
  
  
  public int writeRecord(int tag , byte[] b, int txId) throws SQLException
  {
	return writeRecordLocked(tag , b, 0, b.length, true, txId);  
  }
  
  /**
   * Bytes needed to hold a positive value: 255 gives 1, 300 gives 2, and zero or negative gives 0.
   */
  private static final int byteCount(int i)
  {
    int result = 0;
    while (i > 0)
    {
      result++;
      i = i >>> 8;
    }
    return result;
  }
  
  /**
   * Under a shared file lock, rereads nextBlock from disk so blocks already appended by another
   * writer are not reused. It then appends the record and writes the advanced counter back to
   * offset 137 before releasing the lock. txId is passed on as the lock timeout.
   */
  synchronized public int writeRecordLocked(int tag, byte[] b, int boff,
      int len, boolean pack, int txId) throws SQLException
  {
    LockHandle lock = lockFile(false, txId );
    try
    {
      store.readAt(HEADER_POS, header);
      nextBlock = ByteUtils.readIntAt(header, 9, 4);
      int r = writeRecordData(tag , b, boff, len, pack);
      store.writeIntAt(137L, nextBlock);
      return r;
    }finally
    { 
        LockHandle.release(lock);
    }
  }
  
  
  private int writeRecordData(int tag, byte[] b, int boff, int len,
      boolean pack) throws SQLException
  {
    final int origLen = len;
    int realLen = len;
    boolean compressed = false;
    byte[] packed;
    int packedLen;
    // Compressed data is kept only when it is not much longer than the original.
    if (pack && (len > MIN_CHUNK))
    {
        packed = ByteUtils.compressRange( b, boff, realLen, new byte[1024] );
        packedLen = packed.length;
        // Example: with blockSize 64 and len 100, compressed output is kept only below 121 bytes.
        if (packedLen < len + blockSize / 3)
        {
          compressed = true;
          b = packed;
          boff = 0;
          len = packedLen;
        }
    }
    int dataLen = byteCount(len );
    int headerLen = byteCount(origLen );
    header[0] = (byte)( dataLen + ( headerLen << 3 ));
    if( compressed ) header[0] |= 0x80;
    int i = 1;
    header[i++] = 0;
    ByteUtils.writeIntAt( tag , header, i, 2);
    i += 2;
    ByteUtils.writeIntAt(len, header, i , dataLen);
    i += dataLen;
    ByteUtils.writeIntAt(origLen, header, i, headerLen );
    i += headerLen;
    // Header and body are written contiguously from the first allocated block, whose number is
    // returned as the record id that readBlock takes.
    int r = allocate( i + len );
    long pos = blockOffset( r );
    store.writeRangeAt(pos, header, 0, i);
    store.writeRangeAt(pos + i , b, boff, len );
    return r;
  }
  
  /**
   * Discards every record: the counter goes back to 1 on disk, and the file is cut back to the end
   * of its first 256 bytes.
   */
  synchronized public int reset() throws SQLException
  {
	nextBlock = 1 ;
    store.writeIntAt(137L, nextBlock);
    store.truncateAt( dataStart );
    return 1;
  }
  
}
