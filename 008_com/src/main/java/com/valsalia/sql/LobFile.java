/*
 * Stores large-object bytes in a paged file. A 512-byte header holds the page size, a slot count
 * and a per-slot table of free-block lists, and data lives in blocks whose length is a whole
 * number of pages, up to slotCount pages. writeChunk and writeBlockAt write a value as a chain of
 * blocks, reusing a block from the matching free list or appending at nextOffset, and link each
 * block to the next through an 8-byte offset in its header. As a CustomCodec, tryWrite streams
 * Blob, Clob, Reader and InputStream values into such chains and records a head/tail pair, and
 * tryRead turns that pair back into a stream-backed object via readLobInto. readHeader must run
 * before any write because it sets pageSize, slotCount and the slot arrays; writeHeader persists
 * changed slot entries and closes the store.
 */
package com.valsalia.sql;

import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.LobInputStream;
import com.dorlafen.io.RangeMap;
import com.dorlafen.io.StorageFactory;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.IntArrays;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.sql.Column;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class LobFile implements CustomCodec
{
  protected final static byte[] HEADER = "Large Object File\r\nExamplesoft\r\n".getBytes();
  
  /**
   * Used as an index into headerBuf, not as a flag value.
   */
  protected final static byte formatFlag = 30;
  
  /**
   * Size of the header block; readHeader rejects any file whose stored header size differs.
   */
  protected final static int BLOCK_SIZE = 512;
  
  /**
   * Number of bytes read from the start of a block to decode its header.
   */
  protected final static int REF_LENGTH = 24;
  
  /**
   * Upper bound on pageSize accepted by readHeader; REF_LENGTH is the lower bound.
   */
  protected final static int MAX_BLOCK = 256;
  
  /**
   * Source lengths up to this value never try the compacted form in writeBlockAt.
   */
  protected final static int INLINE_LIMIT = 64;
  
  protected int pageSize;
  
  /**
   * pageSize times slotCount, which is the largest block length, since slot i holds blocks of (i +
   * 1) pages.
   */
  protected int totalSize;
  
  protected int slotCount;
  
  /**
   * Two change counters per slot: index 0 holds the value read from the header and index 1 is
   * bumped by writeBlockAt. writeHeader rewrites a slot's entry only when the two differ.
   */
  protected byte[][] slotFlags;
  
  /**
   * Free list per slot: index 0 is the head offset and index 1 the tail. Equal values mean one
   * block is left, and 0 means the list is empty.
   */
  protected long[][] slotOffsets;
  
  /**
   * Width in bytes of the length field for each slot's block size, taken from
   * IntArrays.headerSizeFor.
   */
  protected int[] slotHeaderSizes;
  
  protected static final int NO_FLAG = 0;
  
  protected static final int FLAG_SET = 1;
  
  protected byte[] headerBuf = new byte[BLOCK_SIZE];
  
  protected AbstractLobStream store = null;
  
  protected ArchiveNode conn = null;
  
  /**
   * File length at which the next new block is appended; it is advanced under the instance lock.
   */
  protected long nextOffset;
  
  protected BufferPool bufferPool = new BufferPool();
  
  /**
   * Scratch space for readNextOffset, guarded by its own monitor.
   */
  private byte[] tmpBuf = new byte[9];
  
  private static final int ZERO_FLAG = 0;
  
  protected static final int ONE_FLAG = 1;
  
  protected CustomCodec fallbackHandler;
  
  protected byte readFormatFlag()
  {
    return headerBuf[formatFlag];
  }
  
  public ArchiveNode getConnection()
  {
    return conn;
  }
  
  /**
   * Persists the header and closes the store, then deletes the file through its node; it always
   * returns 1.
   */
  protected int flushState()
    throws SQLException
  {
    writeHeader();
    conn.delete();
    return 1;
  }
  
  /**
   * Persists the header and closes the store, then copies names from a sibling node resolved from
   * suffix and this node's extension.
   */
  protected int writeEntry(String suffix)
    throws SQLException
  {
    writeHeader();
    conn.copyNamesFrom(conn.resolveSibling(suffix, conn.getExtension()));
    return 1;
  }
  

  public LobFile(ArchiveNode conn, int openMode, int maxTask)
    throws SQLException
  {
    this.conn = conn;
    // Opens only the store; header fields stay unset until readHeader runs.
    store = StorageFactory.openForRead(conn, openMode, maxTask, conn.getConfig());
  }
  
  protected void readHeader()
    throws SQLException
  {
    store.readAt(0L, headerBuf);
    // Header layout used here: a 2-byte header size at 31, a 2-byte page size at 33, the slot
    // count in byte 90, and the slot table from byte 91 on.
    int headerSize = ByteCodec.readInt(headerBuf, 31, 2);
    pageSize = ByteCodec.readInt(headerBuf, 33, 2);
    // The slot count is a signed byte, so values above 127 read as negative and fail the slotCount
    // < 2 check.
    slotCount = headerBuf[90];
    totalSize = (pageSize * slotCount);
    

    // Header size must be 512, the page size between 24 and 256, and there must be at least 2
    // slots whose 18-byte entries fit in the header. For example, 23 slots need 91 + 414 = 505
    // bytes, while 24 slots need 523 and are rejected.
    if ((headerBuf[formatFlag] != readFormatFlag()) || (headerSize != BLOCK_SIZE) || (pageSize < REF_LENGTH) || (pageSize > MAX_BLOCK) || (slotCount < 2) || (91 + slotCount * 18 > headerSize))
    {
      throw SqlErrors.create("Doesn't know that kind large object file.", 786689);
    }
    
    nextOffset = conn.getLength();
    

    slotFlags = new byte[slotCount][2];
    slotOffsets = new long[slotCount][2];
    slotHeaderSizes = new int[slotCount];
    

    // Slot table: 18 bytes per slot starting at offset 91 (two flag bytes, two offsets)
    int offset = 91;
    for (int i = 0; i < slotCount; i++) {
      slotFlags[i][0] = headerBuf[(offset++)];
      slotFlags[i][1] = headerBuf[(offset++)];
      // Offsets are loaded only when a slot's two flag bytes match. Otherwise its offsets stay 0,
      // which makes writeBlockAt treat that free list as empty and append new blocks.
      if (slotFlags[i][0] == slotFlags[i][1]) {
        slotOffsets[i][0] = ByteCodec.readLong(headerBuf, offset, 8);
        offset += 8;
        slotOffsets[i][1] = ByteCodec.readLong(headerBuf, offset, 8);
        offset += 8;
      } else {
        offset += 16;
      }
      // Slot i describes blocks of (i + 1) pages, so it stores the field width needed for that
      // block length.
      slotHeaderSizes[i] = IntArrays.headerSizeFor((i + 1) * pageSize);
    }
  }
  

  @Override
  protected void finalize()
    throws SQLException
  {
    writeHeader();
  }
  

  public synchronized void writeHeader()
    throws SQLException
  {
    // Only slots whose counter moved are written. Both flag bytes get the new value, so the entry
    // reads as matching on the next readHeader.
    if (store != null) {
      int offset = 91;
      for (int i = 0; i < slotCount; i++) {
        if (slotFlags[i][0] != slotFlags[i][1]) {
          store.writeByteAt(offset++, slotFlags[i][1]);
          store.writeByteAt(offset++, slotFlags[i][1]);
          store.writeLongAt(offset, slotOffsets[i][0]);
          offset += 8;
          store.writeLongAt(offset, slotOffsets[i][1]);
          offset += 8;
        } else {
          offset += 18;
        }
      }
      // Nulling the store makes a second call, including the one from finalize, write nothing.
      store.close();
      store = null;
    }
  }
  



  /**
   * With lazyCommit, the bytes are appended behind the block at ref and only element 1 of the
   * result, the new tail, is set. Without it, a new chain is started, and element 0 (head) and
   * element 1 (tail) are both returned.
   */
  public long[] writeChunks(long ref, byte[] buf, int start, int length, boolean lazyCommit, boolean trusted, boolean into, int cn)
    throws SQLException
  {
    if (lazyCommit) {
      long[] ret = new long[2];
      ret[1] = writeChunk(ref, trusted, buf, start, length, into, cn);
      return ret;
    }
    return writeInline(buf, start, length, into, cn);
  }
  

  /**
   * Appends bytes after the block at ref, which callers pass as the current tail. If temporary is
   * set and the block's code is not dirty, free bytes left in that block are filled first. Any
   * remainder goes into a new chain: the old tail's code gets bit 0 and points at the new head,
   * and the new tail is returned. If everything fit, ref itself is returned.
   */
  private long writeChunk(long ref, boolean temporary, byte[] original, int start, int length, boolean pageMode, int cn)
    throws SQLException
  {
    BinaryBuffer refBuf = bufferPool.acquire();
    store.readIntoBuffer(ref, refBuf, 0, REF_LENGTH);
    byte[] auxBuf = refBuf.getBuffer();
    
    if (temporary)
    {
      if (!IntArrays.isDirty(auxBuf[0])) {
        int offset = 0;
        byte code = auxBuf[(offset++)];
        // Layout read here: a code byte, an 8-byte next offset, a prefixSize-byte block length,
        // then oldCount bytes of free-byte count, then the payload.
        int prefixSize = IntArrays.sizeOfField(code) + 1;
        
        int oldCount = IntArrays.countOf(code);
        
        offset += 8;
        
        int oldLength = ByteCodec.readInt(auxBuf, offset, prefixSize);
        
        int slotOffset = offset + prefixSize;
        // Payload capacity: the block length minus the 9-byte code/next prefix and the length
        // field.
        int oldSize = oldLength - 9 - prefixSize;
        
        if (oldCount > 0) {
          int oldFreeSpace = ByteCodec.readInt(auxBuf, slotOffset, oldCount);
          
          // Number of used payload bytes; new data goes right after them. For example, oldSize
          // 100, oldCount 1 and 30 free bytes give dataSize 69, so the copy lands at slotOffset +
          // 1 + 69.
          int dataSize = oldSize - (oldFreeSpace + oldCount);
          
          // Fill the free space left in the last block before appending new blocks
          if (oldFreeSpace > 0) {
            // Example: with 30 free bytes and length 50, 30 bytes are copied, the free count is
            // rewritten as 0, and 20 bytes are left for a new block.
            int copyAmount = oldFreeSpace > length ? length : oldFreeSpace;
            
            store.writeIntBytesAt(ref + slotOffset, oldFreeSpace - copyAmount, oldCount);
            
            store.writeAt2(ref + slotOffset + oldCount + dataSize, original, start, copyAmount);
            
            start += copyAmount;
            length -= copyAmount;
          }
        }
      }
    }
    

    if (length > 0) {
      long[] meta = new long[2];
      
      writeBlock(meta, original, start, length, pageMode, cn);
      
      // Bit 0 is the same continuation mark that writeBlockAt sets on a block that has a follower.
      auxBuf[0] = IntArrays.setBit(auxBuf[0], 0);
      
      ByteCodec.writeLong(meta[0], auxBuf, 1, 8);
      
      // Only the code byte and the next offset are rewritten; the rest of ref's header stays as it
      // was read.
      store.writeAt2(ref, auxBuf, 0, 9);
      
      ref = meta[1];
    }
    
    bufferPool.release(refBuf);
    return ref;
  }
  

  private void writeBlock(long[] meta, byte[] source, int sourceOffset, int sourceLength, boolean zipIt, int cn)
    throws SQLException
  {
    writeBlockAt(meta, source, sourceOffset, sourceLength, zipIt, cn, 0);
  }
  



  /**
   * Writes as much of source as fits in one block and recurses for the rest; depth is 0 only for a
   * chain's first block. Each call leaves its own block offset in meta[0], so after the outermost
   * call meta[0] is the chain head, while the deepest call sets meta[1] to the tail.
   */
  private void writeBlockAt(long[] meta, byte[] source, int sourceOffset, int sourceLength, boolean zipIt, int cn, int depth)
    throws SQLException
  {
    boolean alreadyZipped = false;
    

    // Compressed data is used only if it saves at least a sixth of the size
    if ((zipIt) && (sourceLength > INLINE_LIMIT)) {
      BinaryBuffer out = bufferPool.acquire();
      BinaryBuffer temp = bufferPool.acquire();
      
      out.write(ByteCodec.copyRange(source, sourceOffset, sourceLength));
      
      // Example: for 600 source bytes, the output must be shorter than 500 bytes to be used.
      if (out.getLength() < sourceLength * 5 / 6) {
        alreadyZipped = true;
        source = out.toByteArray();
        sourceOffset = 0;
        sourceLength = source.length;
      }
      bufferPool.release(out);
      bufferPool.release(temp);
    }
    

    // The length is rounded up to whole pages after adding the 9-byte prefix, the widest length
    // field and the free-count field. With pageSize 64, a widest field of 2 and slotHeaderSizes[1]
    // of 1, 100 bytes need (9 + 2 + 1 + 100 + 63) / 64 = 2 pages, which is 128 bytes.
    int blockSizeUnits = (9 + slotHeaderSizes[(slotHeaderSizes.length - 1)] + slotHeaderSizes[1] + sourceLength + pageSize - 1) / pageSize;
    

    int blockLength = blockSizeUnits * pageSize;
    
    // Longer data is capped at the largest slot, and the excess goes to further blocks through
    // recursion.
    if (blockLength > totalSize) {
      blockLength = totalSize;
    }
    
    // The slot index is the page count minus one, so 128 bytes at pageSize 64 use slot 1.
    int slotIndex = blockLength / pageSize - 1;
    long blockOffset = 0L;
    long[] slotData = slotOffsets[slotIndex];
    
    // Reuse a free block of this size if one is available
    synchronized (slotData) {
      blockOffset = slotData[0];
      if (blockOffset > 0L)
      {
        // The first reuse since the header was read bumps the slot's counter and writes its second
        // flag byte right away, so writeHeader later sees the slot as changed.
        if (slotFlags[slotIndex][0] == slotFlags[slotIndex][1]) {
          int tmp = slotFlags[slotIndex][1] + 1;slotFlags[slotIndex][1] = ((byte)tmp);
          store.writeByteAt(91 + 18 * slotIndex + 1, slotFlags[slotIndex][1]);
        }
        


        // Head equal to tail means the last free block was taken and the list becomes empty;
        // otherwise the head moves to the taken block's stored next offset.
        if (slotData[0] == slotData[1]) {
          slotData[1] = (slotData[0] = 0L);
        }
        else
        {
          slotData[0] = readNextOffset(blockOffset);
        }
      }
    }
    

    // Otherwise append a new block at the end of the file
    if (blockOffset <= 0L) {
      // Reserving under the instance lock gives concurrent writers separate ranges, and writing a
      // zero byte at the last position extends the file to cover the block.
      synchronized (this) {
        blockOffset = nextOffset;
        nextOffset += blockLength;
        store.writeByteAt(nextOffset - 1L, 0);
      }
    }
    
    int selfHeaderSpace = slotHeaderSizes[slotIndex];
    

    // Payload room left after the 9-byte prefix and this slot's length field.
    int maxDataSpace = blockLength - 9 - selfHeaderSpace;
    

    int writableCount;
    
    int nextFree;
    // A source that fills the block gets nextFree -1. A shorter one leaves room for the free-count
    // field and records the unused bytes, so maxDataSpace 116, 100 bytes and a 1-byte field give
    // nextFree 15.
    if (sourceLength >= maxDataSpace) {
      writableCount = maxDataSpace;
      nextFree = -1;
    } else {
      writableCount = sourceLength;
      nextFree = maxDataSpace - (writableCount + slotHeaderSizes[1]);
    }
    
    BinaryBuffer headBuf = bufferPool.acquire();
    byte[] buf = headBuf.bufferWithCapacity(REF_LENGTH);
    

    int bufOffset = 0;
    
    byte header = 0;
    
    // Code byte: the length-field width minus one from bit 1, bit 0 for a continuation, the
    // free-count width from bit 4 when there is no continuation, bit 6 for a chain's first block
    // and bit 7 for the compacted form.
    header = (byte)(header | slotHeaderSizes[slotIndex] - 1 << 1);
    
    if (sourceLength > writableCount) {
      header = IntArrays.setBit(header, 0);
    } else if (nextFree >= 0) {
      header = (byte)(header | slotHeaderSizes[1] << 4);
    }
    
    if (depth == 0)
    {
      header = IntArrays.setBit(header, 6);
      

      if (alreadyZipped) {
        header = IntArrays.setBit(header, 7);
      }
    }
    
    buf[(bufOffset++)] = header;
    

    // Bytes 1 to 8 are reserved for the next offset, which is filled in once the following block
    // is written.
    bufOffset += 8;
    

    ByteCodec.writeLong(blockLength, buf, bufOffset, slotHeaderSizes[slotIndex]);
    bufOffset += slotHeaderSizes[slotIndex];
    
    if (slotHeaderSizes[1] >= 0) {
      ByteCodec.writeLong(nextFree, buf, bufOffset, slotHeaderSizes[1]);
      bufOffset += slotHeaderSizes[1];
    }
    
    store.writeAt2(blockOffset + bufOffset, source, sourceOffset, writableCount);
    
    if (sourceLength > writableCount)
    {
      // The rest goes to further blocks with no compaction attempt, and this block's next field
      // then points at the first of them.
      writeBlockAt(meta, source, sourceOffset + writableCount, sourceLength - writableCount, false, cn, depth + 1);
      

      ByteCodec.writeLong(meta[0], buf, bufOffset, 8);
    }
    else {
      meta[1] = blockOffset;
      
      ByteCodec.writeLong(0L, buf, bufOffset, 8);
    }

    // The header is written last, once the next offset is known.
    store.writeAt2(blockOffset, buf, 0, bufOffset);
    meta[0] = blockOffset;
    
    bufferPool.release(headBuf);
  }
  
  /**
   * Returns the next offset stored in a block's header, or 0 when its continuation bit is clear,
   * which then empties the free list.
   */
  private long readNextOffset(long blockOffset)
    throws SQLException
  {
    synchronized (tmpBuf) {
      long offset = 0L;
      store.writeAt(blockOffset, tmpBuf, 0, 9);
      
      if (IntArrays.hasNext(tmpBuf[0])) {
        offset = ByteCodec.readLong(tmpBuf, 1, 8);
      }
      return offset;
    }
  }
  
  /**
   * Starts a new chain and returns its head in element 0 and its tail in element 1.
   */
  private long[] writeInline(byte[] data, int offset, int length, boolean pageMode, int cn)
    throws SQLException
  {
    long[] meta = new long[2];
    writeBlock(meta, data, offset, length, pageMode, 0);
    return meta;
  }
  
  /**
   * Serializes only array columns, each as a compact column index followed by the encoded value,
   * then appends that buffer behind the block at old. zipIt becomes writeChunk's temporary flag
   * and useTransactions its page mode.
   */
  public long writeParams(long old, boolean zipIt, Column[] columns, Object[] values, boolean useTransactions, int cn)
    throws SQLException
  {
    BinaryBuffer buf = bufferPool.acquire();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].isArray()) {
        buf.writeCompactInt(columns[i].getColumnIndex());
        ValueCodec.writeValue(buf, values[i], fallbackHandler);
      }
    }
    long offset = writeChunk(old, zipIt, buf.getBuffer(), 0, buf.getLength(), useTransactions, 0);
    
    bufferPool.release(buf);
    return offset;
  }
  



  /**
   * Appends the used payload of each block from offset onward to result, following next offsets
   * until a block has none or offset equals prev. When a block's code carries the
   * IntArrays.hasFlagSet flag, the bytes after lastFreeSpace[0] are decoded and lastFreeSpace[1]
   * is incremented. It returns lastFreeSpace[0] after the last block.
   */
  protected int readChunkChain(long offset, long prev, BinaryBuffer result, int[] lastFreeSpace)
    throws SQLException
  {
    BinaryBuffer buf = bufferPool.acquire();
    store.readIntoBuffer(offset, buf, 0, REF_LENGTH);
    
    byte[] tmpBuf = buf.getBuffer();
    int bufOffset = 0;
    
    byte code = tmpBuf[(bufOffset++)];
    boolean hasMore = (offset != prev) && (IntArrays.hasNext(code));
    int prefixSize = IntArrays.sizeOfField(code) + 1;
    int oldCount = IntArrays.countOf(code);
    boolean hasPrevious = IntArrays.hasFlagSet(code);
    boolean inTransaction = IntArrays.isDirty(code);
    

    if (hasPrevious) {
      trimBuffer(result, lastFreeSpace[0]);
      
      // A dirty block records the current result length as the decode start; otherwise -1 turns
      // that step off.
      lastFreeSpace[0] = (inTransaction ? result.getLength() : -1);
      lastFreeSpace[1] += 1;
    }
    
    long nextOffset = 0L;
    if (hasMore) {
      nextOffset = ByteCodec.readLong(tmpBuf, bufOffset, 8);
    }
    bufOffset += 8;
    
    int lengthOfBytes = ByteCodec.readInt(tmpBuf, bufOffset, prefixSize);
    
    int flagOffset = bufOffset + prefixSize;
    int dataSize = lengthOfBytes - 9 - prefixSize;
    
    if (oldCount > 0) {
      // Subtracts the free-count field and the free bytes it records, so only used payload is
      // copied.
      dataSize -= (oldCount + ByteCodec.readInt(tmpBuf, flagOffset, oldCount));
      
      flagOffset += oldCount;
    }
    

    // The return value of readIntoBuffer is taken as the number of bytes appended; a nonpositive
    // count leaves the length unchanged.
    int appendedSize = store.readIntoBuffer(offset + flagOffset, result, result.getLength(), dataSize);
    
    if (appendedSize > 0) {
      result.setLength(result.getLength() + appendedSize);
    }
    bufferPool.release(buf);
    
    return hasMore ? readChunkChain(nextOffset, prev, result, lastFreeSpace) : lastFreeSpace[0];
  }
  



  /**
   * Replaces the bytes of result from start to its end with their decoded form; a negative start,
   * or one at or past the end, leaves result unchanged.
   */
  protected void trimBuffer(BinaryBuffer result, int start)
    throws SQLException
  {
    if ((start < 0) || (result.getLength() <= start)) {
      return;
    }
    BinaryBuffer bb = bufferPool.acquire();
    ByteCodec.decodeBytesInto(result.getBuffer(), start, result.getLength() - start, bb);
    
    result.setLength(start);
    result.append(bb);
    bufferPool.release(bb);
  }
  
  public void setFallback(CustomCodec fallback)
  {
    fallbackHandler = fallback;
  }
  

  /**
   * Checks in the order InputStream, Reader, Blob, Clob, so an object of several kinds gets the
   * first match; 0 means the value is not a large object.
   */
  public static byte typeCodeOf(Object target)
  {
    if ((target instanceof InputStream))
      return 63;
    if ((target instanceof Reader))
      return 64;
    if ((target instanceof Blob))
      return 61;
    if ((target instanceof Clob)) {
      return 62;
    }
    return 0;
  }
  
  @Override
  public boolean tryWrite(BinaryBuffer buf, Object[] param, Object target)
    throws SQLException
  {
    // A Number in param[0] overrides the code derived from the target's type.
    byte typeCode;
    if ((param[0] instanceof Number)) {
      typeCode = ((Number)param[0]).byteValue();
    } else {
      typeCode = typeCodeOf(target);
    }
    if (typeCode > 0) {
      // Chunk size is 1024 rounded down to whole pages and capped at totalSize, so pageSize 100
      // gives 1000.
      int size = 1024 / pageSize * pageSize;
      if (size > totalSize) {
        size = totalSize;
      }
      long[] meta = new long[2];
      switch (typeCode) {
      case 61: 
      {
        Blob blob = (Blob)target;
        boolean into = false;
        byte[] bs;
        // The first chunk starts a new chain and its head/tail pair becomes meta. Each later chunk
        // is appended behind meta[1], which then moves to the new tail.
        for (long pos = 1L; pos <= blob.length(); pos += bs.length) {
          bs = blob.getBytes(pos, size);
          long[] tmpMeta = writeChunks(meta[1], bs, 0, bs.length, into, false, false, conn.getConfig().syncFlag);
          

          if (into) {
            meta[1] = tmpMeta[1];
          } else {
            into = true;
            meta = tmpMeta;
          }
        }
        break;
      }
      

      case 62: 
      {
        Clob clob = (Clob)target;
        param[0] = null;
        boolean into = false;
        String str;
        // Positions advance by characters read, while the chain grows by their UTF-8 bytes.
        for (long pos = 1L; pos <= clob.length(); pos += str.length()) {
          str = clob.getSubString(pos, size);
          

          byte[] bs = ByteFormatter.toBytes(str, "UTF-8");
          
          long[] tmpMeta = writeChunks(meta[1], bs, 0, bs.length, into, false, false, conn.getConfig().syncFlag);
          

          if (into) {
            meta[1] = tmpMeta[1];
          } else {
            into = true;
            meta = tmpMeta;
          }
        }
        break;
      }
      

      case 64: 
      {
        Reader rd = (Reader)target;
        param[0] = null;
        boolean into = false;
        char[] cs = new char[1024];
        try {
          for (int n; (n = rd.read(cs)) >= 0; )
          {
            if (n > 0) {
              byte[] bs1 = ByteFormatter.toBytes(new String(cs, 0, n), "UTF-8");
              

              long[] tmpMeta = writeChunks(meta[1], bs1, 0, bs1.length, into, false, false, conn.getConfig().syncFlag);
              if (into) {
                meta[1] = tmpMeta[1];
              } else {
                into = true;
                meta = tmpMeta;
              }
            }
          }
        } catch (IOException ex) {
          throw SqlErrors.create("Failed to read reader value " + ex.getMessage(), 139264);
        }
        break;
      }
      

      case 63: 
      {
        InputStream in = (InputStream)target;
        boolean into = false;
        byte[] bs = bufferPool.acquire().bufferWithCapacity(1024);
        try {
          for (int n; (n = in.read(bs, 0, 1024)) >= 0; )
          {
            if (n > 0) {
              long[] tmpMeta = writeChunks(meta[1], bs, 0, n, into, false, false, conn.getConfig().syncFlag);
              


              if (into) {
                meta[1] = tmpMeta[1];
              } else {
                into = true;
                meta = tmpMeta;
              }
            }
          }
        } catch (IOException ex) {
          throw SqlErrors.create("Failed to read lob value " + ex.getMessage(), 139264);
        }
        break;
      }
      

      default: 
        break;
      }
      // param[0] receives the head/tail pair, or null when nothing was written and meta[0] is
      // still 0, as with an empty stream.
      param[0] = (meta[0] == 0L ? null : meta);
      return true;
    }
    // Other values go to the fallback codec, which gets null instead of param; without a fallback
    // the value is not handled.
    return (fallbackHandler != null) && (fallbackHandler.tryWrite(buf, null, target));
  }
  
  @Override
  public Object tryRead(byte[] data, MutableInt offset) throws SQLException
  {
    // Consumes the type byte. For the four LOB codes, the next encoded value is the head/tail
    // pair; otherwise the byte is given back so the fallback reads from the same position.
    byte code = data[offset.getAndIncrement()];
    switch (code) {
    case 63: 
    case 61: 
    case 62: 
    case 64: 
      long[] meta = (long[])ValueCodec.readValue(data, offset);
      return meta == null ? null : makeLob(code, meta);
    }
    offset.decrement();
    return fallbackHandler != null ? fallbackHandler.tryRead(data, offset) : BinaryBuffer.lock;
  }
  

  /**
   * Gathers the byte ranges of the chain, then wraps a stream over them in the object kind
   * matching the code: a raw stream, a UTF-8 reader, a blob, or a clob decoded as UTF-8.
   */
  protected Object makeLob(byte type, long[] refs)
    throws SQLException
  {
    RangeMap ranges = new RangeMap();
    readLobInto(type, refs[0], refs[1], ranges);
    
    switch (type) {
    case 63: 
      return new LobInputStream(store, ranges);
    case 64: 
      return new java.io.InputStreamReader(new LobInputStream(store, ranges), java.nio.charset.Charset.forName("UTF-8"));
    case 61: 
      return new com.dorlafen.sql.ByteArrayBlob(new LobInputStream(store, ranges), null);
    case 62: 
      return new com.dorlafen.sql.StringClob(com.dorlafen.global.ValueConverter.toBytes(new LobInputStream(store, ranges), null), "UTF-8");
    }
    

    throw SqlErrors.create("Dirty lob data type " + type, 139264);
  }
  
  /**
   * Walks the chain like readChunkChain but records each block's used payload as a range instead
   * of copying it, and throws at the first dirty block. The walk stops at a block without a next
   * offset or where offset equals prev; makeLob passes the tail as prev, so the tail block is read
   * but not followed.
   */
  private void readLobInto(byte type, long offset, long prev, RangeMap ranges)
    throws SQLException
  {
    BinaryBuffer refBuf = bufferPool.acquire();
    store.readIntoBuffer(offset, refBuf, 0, REF_LENGTH);
    byte[] buf = refBuf.getBuffer();
    
    int bufferOffset = 0;
    
    byte code = buf[(bufferOffset++)];
    boolean hasMore = (offset != prev) && (IntArrays.hasNext(code));
    
    int prefixSize = IntArrays.sizeOfField(code) + 1;
    
    int oldCount = IntArrays.countOf(code);
    boolean hasPrevious = IntArrays.hasFlagSet(code);
    
    boolean inTransaction = IntArrays.isDirty(code);
    if (inTransaction) {
      throw SqlErrors.create("Dirty lob data", 139264);
    }
    


    long nextOffset = 0L;
    if (hasMore) {
      nextOffset = ByteCodec.readLong(buf, bufferOffset, 8);
    }
    bufferOffset += 8;
    
    int lenInBytes = ByteCodec.readInt(buf, bufferOffset, prefixSize);
    
    int freeOffset = bufferOffset + prefixSize;
    int freeSize = lenInBytes - 9 - prefixSize;
    
    if (oldCount > 0) {
      int oldFreeSpace = ByteCodec.readInt(buf, freeOffset, oldCount);
      freeSize -= (oldCount + oldFreeSpace);
      freeOffset += oldCount;
    }
    


    // The range starts after the header fields and covers only the used bytes; the hasFlagSet flag
    // is passed along with it.
    ranges.addFill(type, offset + freeOffset, freeSize, hasPrevious);
    bufferPool.release(refBuf);
    

    if (hasMore) {
      readLobInto(type, nextOffset, prev, ranges);
    }
  }
}
