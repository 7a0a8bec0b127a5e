/*
 * Keeps large values in a block file as chains of segments and returns them as Blob, Clob, stream
 * or reader objects over file ranges. readHeader must run first: it loads the block unit, the
 * size-class count and, per class, a reusable-block list (next and last address) plus two counter
 * bytes that differ once the entry changes. writeSegment sizes a block to the data, takes it from
 * that list or the file end, and recurses for what does not fit; writeChunk first fills spare room
 * in a tail segment. close writes changed list entries back, and tryWriteCustom and readCustom
 * connect this to CustomTypeHandler.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import com.dorlafen.global.BitUtils;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.CharBlockReader;
import com.valsalia.concurrent.DataSourceInputStream;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.WriteRangeList;

public class LobStorage
    implements CustomTypeHandler {
  protected static final byte[] header = "Large Object File\r\nExamplesoft\r\n".
      getBytes();
  /**
   * Header position of the type byte. The size-class count sits at typeOffset + 60, and the
   * 18-byte class entries follow it, so entry i starts at 91 + 18 * i.
   */
  protected static final byte typeOffset = 30;
  /**
   * The header length stored in the file must equal this, or readHeader rejects the file.
   */
  protected static final int BLOCK_SIZE = 512;
  /**
   * Bytes read for each segment header: the flag byte, the 8-byte next-segment address and up to
   * two size fields.
   */
  protected static final int ENTRY_HEADER_SIZE = 24;
  protected static final int MAX_CHUNK_SIZE = 256;
  /**
   * writeSegment never tries to deflate data of this many bytes or fewer.
   */
  protected static final int SMALL_LOB_LIMIT = 64;
  /**
   * A block of class i spans (i + 1) * chunkSize bytes, so totalSize is the largest block any
   * segment can use.
   */
  protected int chunkSize, totalSize, chunkCount;
  /**
   * Two counter bytes per class. While they match, the on-disk entry is current; writeSegment
   * bumps the second one when it takes a block from the list.
   */
  protected byte[][] chunkFlags;
  /**
   * Per class, [0] is the next reusable block address and [1] is the last one, with both 0 when
   * the list is empty. Each inner array is also the lock for its class.
   */
  protected long[][] chunkPointers;
  /**
   * offsetWidths[i] is the byte width used to store the block size of a class-i segment.
   */
  protected int[] offsetWidths;
  protected static final int INDEX_ZERO = 0, INDEX_ONE = 1;
  protected byte[] headerBlock = new byte[512];
  protected AbstractByteStore blockFile = null;
  protected ResourcePath  database = null;
  /**
   * End of the file, where new blocks are appended. It is only advanced inside synchronized(this).
   */
  protected long nextOffset;
  protected BufferPool bufferPool = new BufferPool();
  /**
   * Shared 9-byte scratch buffer for readNextAddress, guarded by its own monitor.
   */
  private byte[] headerBuf = new byte[9];
  private static final int MODE_ZERO = 0;
  protected static final int MODE_ONE = 1;
  protected CustomTypeHandler fallbackHandler;

  /**
   * Only meaningful after readHeader has filled headerBlock.
   */
  protected byte getType() {
    return headerBlock[typeOffset];
  }

  public ResourcePath getDatabase() {
    return database;
  }

  /**
   * Closes first, so changed list entries are written back and the handle is released before the
   * file is deleted. Returns 1 in every case that does not throw.
   */
  protected int truncateStorage() throws SQLException {
    close();
    database.delete();
    return 1;
  }

  /**
   * Closes, then copies into the current file the file at the path resolved from text and the
   * current extension.
   */
  protected int writeText(String text) throws SQLException {
    close();
    database.copyFrom(database.resolveWith(text, database.getExtension()));
    return 1;
  }

  /**
   * Only opens the file. chunkSize, the size tables and nextOffset stay unset until readHeader
   * runs.
   */
  public LobStorage(ResourcePath file,
                       int type, int mode) throws SQLException {
    database = file;
    blockFile = FileFactory.open(file, type, mode, file.getOptions());
  }

  /**
   * Checks bytes 31–32 for 512, bytes 33–34 for a chunk size in 24–256, and a class count of at
   * least 2 whose table fits. For example, count 4 needs 91 + 72 = 163 ≤ 512 and gives totalSize
   * 256 with chunk size 64; count 24 needs 523 and is rejected. The count is a signed byte, so
   * values above 127 are negative and fail too.
   */
  protected void readHeader() throws SQLException {
    int pointers;
    int headerLength;

    blockFile.readAt(0, headerBlock);
    headerLength = ByteCodec.readUnsigned(headerBlock, 31, 2);
    pointers = headerBlock[typeOffset + 60];
    chunkSize = ByteCodec.readUnsigned(headerBlock, 33, 2);
    chunkCount = headerBlock[typeOffset + 60];
    totalSize = chunkSize * chunkCount;
    if (headerBlock[typeOffset] != getType() || headerLength != BLOCK_SIZE ||
        chunkSize < ENTRY_HEADER_SIZE
        || chunkSize > MAX_CHUNK_SIZE || pointers < 2 ||
        typeOffset + 61 + pointers * 18 > headerLength) {
      throw SqlErrors.createSqlException("Doesn't know that kind large object file.",
                                  786689);

    }

    // New blocks go after everything currently in the file.
    nextOffset = database.length2();

    chunkFlags = new byte[pointers][2];
    chunkPointers = new long[pointers][2];
    offsetWidths = new int[pointers];

    // An entry is two counter bytes followed by two 8-byte addresses. The addresses are loaded
    // only when the counters match; otherwise both stay 0, which writeSegment treats as an empty
    // list.
    for (int pos = typeOffset + 61, i = 0; i < pointers; i++) {
      chunkFlags[i][INDEX_ZERO] = headerBlock[pos++];
      chunkFlags[i][INDEX_ONE] = headerBlock[pos++];
      if (chunkFlags[i][INDEX_ZERO] == chunkFlags[i][INDEX_ONE]) {
        chunkPointers[i][0] = ByteCodec.readLongBE(headerBlock,
                                                 pos, 8);
        pos += 8;
        chunkPointers[i][1] = ByteCodec.readLongBE(headerBlock,
                                                 pos, 8);
        pos += 8;
      }
      else {
        pos += 16;
      }
      // For chunk size 64, class 3 must hold block sizes up to 256, so its width is whatever
      // BitUtils.intByteLength returns for 256.
      offsetWidths[i] = BitUtils.intByteLength( (i + 1) *
                                                   chunkSize);
    }
  }

  /**
   * Flushes the list entries and closes the file if the owner never called close.
   */
  protected void finalize() throws SQLException {
    close();
  }

  /**
   * chunkCount is read from the same header byte as the table size, so this loop covers every
   * entry. If readHeader never ran, chunkCount is 0 and only the file is closed. Setting blockFile
   * to null makes later calls do nothing.
   */
  public synchronized void close() throws SQLException {
    int pos;

    if (blockFile != null) {
      pos = typeOffset + 60 + 1;
      for (int i = 0; i < chunkCount; i++) {
        // For a changed entry, writes the second counter into both on-disk counter bytes, so the
        // next readHeader sees them equal and loads the two addresses.
        if (chunkFlags[i][INDEX_ZERO] != chunkFlags[i][INDEX_ONE]) {
          blockFile.writeByteAt(pos++, chunkFlags[i][1]);
          blockFile.writeByteAt(pos++, chunkFlags[i][1]);
          blockFile.writeLongAt(pos, chunkPointers[i][0]);
          pos += 8;
          blockFile.writeLongAt(pos, chunkPointers[i][1]);
          pos += 8;
        }
        else {
          pos += 8 + 8 + 2;
        }
      }
      blockFile.close();
      blockFile = null;
    }
  }

  /**
   * In append mode only index 1 is set, to the tail address returned by writeChunk, and index 0
   * stays 0. Otherwise writeBytes returns the head of a new chain at index 0 and its tail at index
   * 1.
   */
  public long[] writeBlock(long startAddress, byte[] buffer, int offset,
                               int size, boolean append, boolean compress,
                               boolean discardEmptyBlank,
                               int maxOverflowLimit) throws SQLException {
    long[] jumpLocation;
    if (append) {
      jumpLocation = new long[2];
      jumpLocation[1] = writeChunk(startAddress, compress,
          buffer, offset, size,
          discardEmptyBlank,
          maxOverflowLimit);
    }
    else {
      jumpLocation = writeBytes(buffer, offset, size, discardEmptyBlank,
                                maxOverflowLimit);
    }
    return jumpLocation;
  }

  /**
   * Treats startAddress as the tail segment of an existing chain and returns the chain's new tail
   * address. That is startAddress itself when all the data fit into the segment's spare room.
   */
  private long writeChunk(long startAddress, boolean append, byte[] buffer,
                          int offset,
                          int size, boolean compress,
                          int maxOverflowLimit) throws
      SQLException {
    ByteBuilder buf = bufferPool.acquire();
    int ptr = 0, delta, noffset;
    byte flag;

    blockFile.readBufferAt(startAddress, buf, 0,
                                    ENTRY_HEADER_SIZE);
    byte[] chunkHeader = buf.rawBuffer();
    // Spare room is only reused when the caller asks and the segment lacks the high bit that
    // writeSegment sets on compressed heads.
    if (append && !BitUtils.hasHighBit(chunkHeader[ptr])) {
      ptr = 0;
      flag = chunkHeader[ptr++];
      delta = BitUtils.getBits1To3(flag) + 1;
      noffset = BitUtils.getBits4To5(flag);

      ptr += 8;
      int address = ByteCodec.readUnsigned(chunkHeader, ptr, delta);
      ptr += delta;
      // avail starts as the block's data capacity. After the free count is subtracted, it is the
      // number of data bytes already used.
      int avail = address - 9 - delta;
      if (noffset > 0) {
        int size1 = ByteCodec.readUnsigned(chunkHeader, ptr, noffset);
        avail -= noffset + size1;
        if (size1 > 0) {
          int len = size1 > size ? size : size1;
          blockFile.writeIntNAt(startAddress + ptr, size1 - len,
                                           noffset);
          // Example: block size 128 with 1-byte size and free-count fields and a free count of 40
          // gives avail 118 − 41 = 77. New bytes go at offset 10 + 1 + 77 = 88; writing 30 bytes
          // leaves a free count of 10, and writing 50 fills the 40 free bytes and leaves 10 for a
          // new chain.
          blockFile.writeBytesAt(startAddress + (ptr + noffset + avail),
                                            buffer,
                                            offset, len);

          offset += len;
          size -= len;
        }
      }
    }

    // Leftover bytes become a new chain. This segment gets bit 0 and the new head in bytes 1–8,
    // and only its first 9 bytes are rewritten, so its size fields and data stay as they are.
    if (size > 0) {
      long[] addresses = new long[2];
      writeLobBody(addresses, buffer, offset, size, compress, maxOverflowLimit);
      chunkHeader[0] = BitUtils.setBit(chunkHeader[0], 0);
      ByteCodec.writeLongBE(addresses[INDEX_ZERO],
                          chunkHeader, 1, ENTRY_HEADER_SIZE - 16);
      blockFile.writeBytesAt(startAddress,
                                        chunkHeader, 0,
                                        ENTRY_HEADER_SIZE - 15);
      // From here on the caller must append at the new chain's tail.
      startAddress = addresses[INDEX_ONE];
    }
    bufferPool.release(buf);
    return startAddress;
  }

  /**
   * Segment index 0 marks the first segment of the new chain.
   */
  private void writeLobBody(long[] address, byte[] buffer, int offset,
                              int length, boolean compress,
                              int maxOverflowLimit) throws SQLException {
    writeSegment(address, buffer, offset, length, compress, maxOverflowLimit,
                 MODE_ZERO);
  }

  /**
   * On return, address[0] holds the start of this segment and address[1] the tail of the whole
   * chain. Each block that cannot hold the rest of the data leads to one recursive call.
   */
  private void writeSegment(long[] address, byte[] buffer, int offset,
                              int size, boolean append,
                              int discardEmptyBlank,
                              int segmentIndex) throws SQLException {
    int ptr, delta, noffset, blockSize, chunkIndex;
    long startAddress;
    byte flag;
    boolean compress = false;

    // Keeps the deflated form only if it saves more than a sixth. For 600 bytes the limit is 500,
    // so 480 compressed bytes are used and 520 are not. Only the head segment can be compressed,
    // because recursive calls pass false.
    if (append && size > SMALL_LOB_LIMIT) {
      ByteBuilder storeBuf = bufferPool.acquire();
      ByteBuilder buf = bufferPool.acquire();
      ByteCodec.deflateTo(buffer, offset, size, buf, storeBuf);
      if (storeBuf.size() < size * 5 / 6) {
        compress = true;
        buffer = storeBuf.toByteArray();
        offset = 0;
        size = buffer.length;
      }
      bufferPool.release(storeBuf);
      bufferPool.release(buf);
    }
    // 9 = flag byte plus the 8-byte next-chunk pointer
    blockSize = 9 + offsetWidths[offsetWidths.length - 1] +
        offsetWidths[INDEX_ONE] + size + chunkSize - 1;
    // Rounds the header plus data up to a whole number of chunks. With chunk size 64 and widths 2
    // and 1, 100 bytes give 175 → 128 (class 1), and 40 bytes give 115 → 64 (class 0).
    blockSize = blockSize / chunkSize * chunkSize;
    // Data larger than the biggest class is spread over several segments of totalSize each.
    if (blockSize > totalSize) {
      blockSize = totalSize;
    }
    chunkIndex = blockSize / chunkSize - 1;

    long[] chunkPointer = chunkPointers[chunkIndex];
    // Takes the next reusable block of this class if there is one. Locking the class's own pointer
    // pair lets different classes allocate at the same time.
    synchronized(chunkPointer) {
      startAddress = chunkPointer[INDEX_ZERO];
      if (startAddress > 0) {
        if (chunkFlags[chunkIndex][INDEX_ZERO] ==
            chunkFlags[chunkIndex][INDEX_ONE]) {
          // Makes the two counters differ, so close rewrites this entry. The on-disk copy of the
          // second counter is updated at once.
          ++chunkFlags[chunkIndex][INDEX_ONE];
          blockFile.writeByteAt(typeOffset + 60 + 1 + 18 * chunkIndex +
                                             1, chunkFlags[chunkIndex][1]);
        }

        // When the taken block was the last one, the list becomes empty. Otherwise the next block
        // is read from the taken block's own link field.
        if (chunkPointer[0] == chunkPointer[INDEX_ONE]) {
          chunkPointer[0] = chunkPointer[INDEX_ONE] = 0;
        }
        else {
          chunkPointer[0] = readNextAddress(startAddress);
        }
      }
    }
    if (startAddress <= 0) {
      synchronized(this) {
        startAddress = nextOffset;
        nextOffset += (long) blockSize;
        // Writing a byte at the new last position grows the file to cover the whole block before
        // any header or data is written into it.
        blockFile.writeByteAt(nextOffset - 1, 0); //extend
      }
    }

    // Data capacity after the flag, link and size fields. Example: block 128 with width 1 gives
    // 118. For 100 bytes, noffset is 100 and 118 − 101 = 17 bytes stay free. For 150 bytes, 118
    // are stored here, delta −1 means no free-count field, and 32 bytes continue in the next
    // segment.
    delta = blockSize - 9 - offsetWidths[chunkIndex];
    if (size >= delta) {
      noffset = delta;
      delta = -1;
    }
    else {
      noffset = size;
      delta -= noffset + offsetWidths[1];
    }

    ByteBuilder storeBuf = bufferPool.acquire();
    byte[] chunkHeader = storeBuf.ensureCapacity(ENTRY_HEADER_SIZE);
    ptr = 0;
    // The readers decode this byte: getBits1To3 + 1 is the size-field width, getBits4To5 the
    // free-count width (0 when absent), hasBit0 marks a following segment, hasBit6 a chain's first
    // segment and hasHighBit a compressed one.
    flag = (byte) (0
                   | ( (offsetWidths[chunkIndex] - 1) << 1));
    if (size > noffset) {
      flag = BitUtils.setBit(flag, 0);
    }
    else if (delta >= 0) {
      flag |= ( (offsetWidths[INDEX_ONE]) << 4);
    }
    if (segmentIndex == 0) {
      flag = BitUtils.setBit(flag, 6);
      if (compress)
        flag = BitUtils.setBit(flag, 7);
    }

    chunkHeader[ptr++] = flag;

    // Bytes 1–8 are reserved for the next-segment address, filled in below only when another
    // segment follows.
    ptr += 8;

    ByteCodec.writeIntBE(blockSize,
                                  chunkHeader, ptr, offsetWidths[chunkIndex]);
    ptr += offsetWidths[chunkIndex];

    if (delta >= 0) {
      ByteCodec.writeIntBE(delta,
                                    chunkHeader, ptr, offsetWidths[1]);
      ptr += offsetWidths[1];
    }

    blockFile.writeBytesAt(startAddress + ptr,
                                      buffer, offset, noffset);

    // The rest goes into its own segment. Its start comes back in address[0] and is stored as this
    // segment's link before this header is written.
    if (size > noffset) {
      offset += noffset;
      size -= noffset;
      writeSegment(address, buffer, offset, size, false, discardEmptyBlank,
                   segmentIndex + 1);

      ByteCodec.writeLongBE(address[0],
                          chunkHeader, 1, ENTRY_HEADER_SIZE - 16);
    }

    else {
      // The last segment of the chain is the tail that callers append to.
      address[INDEX_ONE] = startAddress;
      ByteCodec.writeLongBE(0L, chunkHeader, ptr, ENTRY_HEADER_SIZE - 16);
    }

    // Write Chunk
    blockFile.writeBytesAt(startAddress,
                                      chunkHeader, 0,
                                      ptr);

    // Assigned after the recursion, so the outermost call leaves the chain's first segment in
    // address[0].
    address[INDEX_ZERO] = startAddress;
    bufferPool.release(storeBuf);
  }

  /**
   * Reads a segment's flag and link bytes and returns the next segment's address, or 0 when bit 0
   * is clear.
   */
  private long readNextAddress(long startAddress) throws SQLException {
    synchronized (headerBuf) {
      blockFile.readRange(startAddress, headerBuf, 0,
                                    ENTRY_HEADER_SIZE -
                                    (ENTRY_HEADER_SIZE - 9));
      startAddress = BitUtils.hasBit0(headerBuf[0]) ?
          ByteCodec.readLongBE(headerBuf,
                             1, 8) : 0;
    }
    return startAddress;
  }

  /**
   * Returns a fresh two-element array: the new chain's head at index 0 and its tail at index 1.
   */
  private long[] writeBytes(byte[] buffer, int offset, int size,
                                boolean discardEmptyBlank,
                                int maxOverflowLimit) throws SQLException {
    long[] addresses = new long[2];
    writeLobBody(addresses, buffer, offset, size, discardEmptyBlank, 0);
    return addresses;
  }

  /**
   * Serializes each isSpecial column as its CountedEntry number followed by its value, then
   * appends the bytes at startAddress and returns the new tail. A special column that is not a
   * CountedEntry makes the cast throw.
   */
  public long writeColumns(long startAddress, boolean append, DbValue[] columns,
                              Object[] row, boolean releaseLock,
                              int options) throws SQLException {
    ByteBuilder buf = bufferPool.acquire();
    for (int i = 0; i < columns.length; ++i) {
      if (columns[i].isSpecial()) {
        buf.writeCompactInt( ( (CountedEntry) columns[i]).getValue());
        ValueCodec.writeValueWith(buf, row[i], fallbackHandler);
      }
    }

    startAddress = writeChunk(startAddress, append, buf.rawBuffer(), 0,
                              buf.size(), releaseLock, 0);
    bufferPool.release(buf);
    return startAddress;
  }

  /**
   * Appends the payload of every segment from startAddress up to secondAddress onto buffer,
   * recursing once per segment. Each first segment starts a new stored value, because writeChunk
   * links whole new chains after an old tail. memo[1] counts these values, and memo[0] marks where
   * a compressed value's bytes begin (−1 if none).
   */
  protected int readLengthAt(long startAddress, long secondAddress,
                                  ByteBuilder buffer, int[] memo) throws
      SQLException {
    int ptr, delta;
    ByteBuilder buf = bufferPool.acquire();
    blockFile.readBufferAt(startAddress, buf, 0,
                                    ENTRY_HEADER_SIZE);
    byte[] chunk = buf.rawBuffer();

    ptr = 0;
    byte flag = chunk[ptr++];
    boolean hasOrder = (startAddress != secondAddress &&
                           BitUtils.hasBit0(flag));

    delta = BitUtils.getBits1To3(flag) + 1;
    int extraWidth = BitUtils.getBits4To5(flag);
    boolean discardEmptyBlank = BitUtils.hasBit6(flag);
    boolean compress = BitUtils.hasHighBit(flag);

    // Inflates the previous value's compressed bytes before this value's bytes are appended, then
    // records where this value starts if it is compressed.
    if (discardEmptyBlank) {
      truncateBuffer(buffer, memo[INDEX_ZERO]);
      memo[INDEX_ZERO] = compress ? buffer.size() : -1;
      memo[INDEX_ONE]++;
    }
    long nextAddress = hasOrder ? ByteCodec.readLongBE(chunk,
                                                 ptr, 8) : 0;
    ptr += 8;
    long address = ByteCodec.readUnsigned(chunk, ptr, delta);
    ptr += delta;
    // Same used-bytes calculation as writeChunk: capacity minus the free-count field and the free
    // bytes.
    int avail = (int) (address - 9 - delta);
    if (extraWidth > 0) {
      avail -= extraWidth +
          ByteCodec.readUnsigned(chunk, ptr, extraWidth);
      ptr += extraWidth;
    }
    // Data is read straight into buffer after its current contents. A non-positive result leaves
    // the size unchanged.
    int len = blockFile.readBufferAt(startAddress + ptr, buffer,
                                                  buffer.size(), avail);
    if (len > 0) {
      buffer.setSize(buffer.size() + len);
    }

    bufferPool.release(buf);
    // Stops at secondAddress even when that segment has bit 0 set. The last call returns memo[0],
    // so the caller can inflate the final compressed value.
    return hasOrder ? readLengthAt(nextAddress, secondAddress, buffer, memo) :
        memo[INDEX_ZERO];
  }

  /**
   * Replaces the bytes from memo to the end with their inflated form. Example: memo 10 and size 60
   * inflate 50 bytes, cut the buffer to 10 and append the output. A negative memo or no bytes past
   * it changes nothing.
   */
  protected void truncateBuffer(ByteBuilder buf, int memo) throws SQLException {
    if (memo >= 0 && buf.size() > memo) {
      ByteBuilder buf2 = bufferPool.acquire();
      ByteCodec.inflateInto(buf.rawBuffer(), memo,
                              buf.size() - memo, buf2);
      buf.setSize(memo);
      buf.writeBuffer(buf2);
      bufferPool.release(buf2);
    }
  }

  public void setFallbackHandler(CustomTypeHandler handler) {
    fallbackHandler = handler;
  }

  /**
   * Types are tested in the order shown, so an object matching several gets the first code. 0
   * means not a large object.
   */
  public static byte getLobType(Object value) {
    byte encodingType;
    if (value instanceof InputStream) {
      encodingType = 63;
    }
    else if (value instanceof Reader) {
      encodingType = 64;
    }
    else if (value instanceof Blob) {
      encodingType = 61;
    }
    else if (value instanceof Clob) {
      encodingType = 62;
    }
    else {
      encodingType = 0;
    }
    return encodingType;
  }

  /**
   * An explicit numeric code in encodingTypes[0] takes precedence over the value's class. The
   * result goes back through encodingTypes[0] as a {head, tail} address pair, or null if nothing
   * was written; buffer is not written here. Non-large-object values go to the fallback handler.
   */
  public boolean tryWriteCustom(ByteBuilder buffer, Object[] encodingTypes,
                                Object value) throws SQLException {
    long[] address;
    byte lobValueType;
    boolean append;

    if (encodingTypes[0] instanceof Number) {
      lobValueType = ((Number) encodingTypes[0]).byteValue();
    }
    else {
      lobValueType = getLobType(value);
    }

    if (lobValueType > 0) {
      // Largest multiple of the chunk size not above 1024, capped at totalSize. Chunk size 100
      // gives 1000, and 24 gives 1008. Blob and Clob values are read in pieces of this length.
      int chunkSize = 1024 /
          this.chunkSize * this.chunkSize;
      if (chunkSize > this.totalSize) {
        chunkSize = this.totalSize;
      }

      address = new long[2];
      append = false;

      switch (lobValueType) {
        case 61: {
          Blob blob = (Blob) value;

          // Positions are 1-based. A 2500-byte blob read in 1000-byte pieces covers 1–1000,
          // 1001–2000 and 2001–2500, then endPosition 2501 ends the loop; an empty blob writes
          // nothing. The first piece creates the chain, and later pieces are appended at the
          // current tail, which is updated each time.
          for (long startPosition = 1, endPosition = 1;
               endPosition <= blob.length(); startPosition = endPosition) {
            byte[] buf = blob.getBytes(startPosition, chunkSize);
            endPosition = startPosition + buf.length;
            long[] seg = writeBlock(address[1], buf,
                                           0, buf.length, append,
                                           false, false, database.getOptions().chunkLimit);
            if (append) {
              address[1] = seg[1];
            }
            else {
              append = true;
              address = seg;
            }
          }
          break;
        }
        case 62: {
          Clob clob = (Clob) value;
          // Cleared before writing, so a failure partway through does not leave the numeric code
          // behind.
          encodingTypes[0] = null;
          for (long startPosition = 1, endPosition = 1;
               endPosition <= clob.length(); startPosition = endPosition) {
            // The piece length counts characters. Its UTF-8 form may be longer in bytes.
            String s = clob.getSubString(startPosition, chunkSize);
            endPosition = startPosition + s.length();
            byte[] src = StringUtil.getBytes(s, "UTF-8");
            long[] seg = writeBlock(address[1],
                                           src, 0, src.length, append,
                                           false,
                                           false, database.getOptions().chunkLimit);
            if (append) {
              address[1] = seg[1];
            }
            else {
              append = true;
              address = seg;
            }
          }
          break;
        }
        case 63: {
          InputStream stream = (InputStream) value;
          ByteBuilder pooled = bufferPool.acquire();
          byte[] buf = pooled.ensureCapacity(1024);

          int bytes = 0;

          try {
            // Reads up to 1024 bytes at a time until end of stream. Zero-length reads write
            // nothing, and the pooled buffer is returned in every case.
            while ( (bytes = stream.read(buf, 0, 1024)) >= 0) {
              if (bytes > 0) {
                long[] seg = writeBlock(address[1],
                                               buf, 0, bytes, append, false, false, database.getOptions().chunkLimit);
                if (append) {
                  address[1] =
                      seg[1];
                }
                else {
                  append = true;
                  address = seg;
                }
              }
            }

          }
          catch (IOException ex) {
            throw SqlErrors.createSqlException(
                "Failed to read lob value " + ex.getMessage(),
                139264);
          }
          finally {
            bufferPool.release(pooled);
          }
          break;
        }
        case 64: {
          Reader reader = (Reader) value;
          encodingTypes[0] = null;
          // Text is read 1024 characters at a time and stored as UTF-8, which readLob decodes for
          // this type.
          char[] chars = new char[1024];
          int nchars;
          try {
            while ( (nchars = reader.read(chars)) >= 0) {
              if (nchars > 0) {
                byte[] src = StringUtil.getBytes(new String(chars, 0,
                    nchars), "UTF-8");
                long[] seg = writeBlock(address[1],
                                               src, 0, src.length, append,
                                               false,
                                               false, database.getOptions().chunkLimit);
                if (append) {
                  address[1] =
                      seg[1];
                }
                else {
                  append = true;
                  address = seg;
                }
              }
            }
          }
          catch (IOException ex) {
            throw SqlErrors.createSqlException(
                "Failed to read reader value " + ex.getMessage(),
                139264);
          }
          break;
        }
        default:
      }
      // A head address of 0 means no piece was written, for example an empty value or an unhandled
      // positive code, so null is stored.
      encodingTypes[0] = address[0] == 0 ? null : address;
      return true;
    }
    else if (fallbackHandler != null) {
      return fallbackHandler.tryWriteCustom(buffer, null, value);
    }
    return false;
  }

  /**
   * offsets[0] is the read position and moves past the type byte. The four large-object codes are
   * followed by an encoded address pair, and a null pair yields null.
   */
  public Object readCustom(byte[] buffer, int[] offsets) throws SQLException {
    byte type = buffer[offsets[0]++];
    switch (type) {
      case 61:
      case 62:
      case 63:
      case 64:

      long[] address = (long[]) ValueCodec.readBytes(buffer,
          offsets);
        if (address == null) {
        return null;
      }
        return readLob(type, address);
      default:
        // Steps back, so the fallback handler reads the same type byte itself.
        --offsets[0];

        if (fallbackHandler != null) {
          return fallbackHandler.readCustom(buffer, offsets);
        }
        else {
        // Without a fallback handler, ByteBuilder.LOCK is returned in place of a value for unknown
        // types.
        return ByteBuilder.LOCK;
      }
    }
  }

  /**
   * Collects every segment's file range first, then wraps the ranges in an object that reads from
   * blockFile. The text types decode as UTF-8, matching how tryWriteCustom stored them.
   */
  protected Object readLob(byte value , long[] addresses) throws SQLException {
    WriteRangeList actions = new WriteRangeList();
    readLobInto(value, addresses[0],
                      addresses[1], actions);
    switch (value ) {
      case 61:
        return new ReadOnlyBlob(blockFile, actions);
      case 62:
        return new ReadOnlyClob(blockFile, actions,"UTF-8" );
      case 63:
        return new DataSourceInputStream(blockFile, actions);
      case 64:
        return new CharBlockReader(blockFile, actions,"UTF-8" );
      default:
        throw SqlErrors.createSqlException("Dirty lob data type " + value ,
                                    139264);
    }
  }

  /**
   * Records each segment's data range, length and hasBit6 flag in actions instead of copying the
   * data. Like readLengthAt, it stops at secondAddress.
   */
  private void readLobInto(byte valueType, long startAddress, long secondAddress,
                              WriteRangeList actions) throws SQLException {
    boolean hasOrder;
    int ptr, delta, noffset;

    ByteBuilder buffer = bufferPool.acquire();
    blockFile.readBufferAt(startAddress, buffer, 0,
                                    ENTRY_HEADER_SIZE);
    byte[] chunk = buffer.rawBuffer();

    ptr = 0;
    byte flag = chunk[ptr++];
    hasOrder = (startAddress != secondAddress &&
                   BitUtils.hasBit0(flag));

    delta = BitUtils.getBits1To3(flag) + 1;
    noffset = BitUtils.getBits4To5(flag);
    boolean discardEmptyBlank = BitUtils.hasBit6(flag);
    // A segment with the high bit set raises an exception, so only uncompressed data is ever
    // exposed as ranges.
    if (BitUtils.hasHighBit(flag)) {
      throw SqlErrors.createSqlException("Dirty lob data",
                                  139264);
    }

    long nextAddress = hasOrder ?
        ByteCodec.readLongBE(chunk, ptr, 8) : 0;
    ptr += 8;

    long address = ByteCodec.readUnsigned(chunk, ptr, delta);
    ptr += delta;
    int avail = (int) (address - 9 - delta);
    if (noffset > 0) {
      avail -= noffset + ByteCodec.readUnsigned(chunk, ptr, noffset);
      ptr += noffset;
    }
    actions.add(valueType, startAddress + ptr, avail, discardEmptyBlank);
    bufferPool.release(buffer);
    if (hasOrder) {
      readLobInto(valueType, nextAddress, secondAddress, actions );
    }
  }
}
