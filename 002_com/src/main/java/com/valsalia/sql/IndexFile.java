/*
 * Reads and writes an on-disk index: a header block per index followed by fixed-size node blocks
 * whose key operations go to an IndexNode. A file holds either one index at offset 0, or a
 * directory at 0 whose entries map each index key to the header offset of that index; openTables
 * tells these apart from the flag byte at offset 14 and builds one IndexFile per index with the
 * directory as parent. Free-block and file-size bookkeeping live in the root header and are routed
 * there through parent, and changed headers reach disk only through flushHeader. createTable and
 * rebuildSingle lay out new structures through writeHeader.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import java.sql.SQLException;

public class IndexFile
extends AbstractIndex {

  /**
   * In-memory copy of the 512-byte header; takeFreeBlock and setFreeBlock patch it and flushHeader
   * writes it back at blockOffset.
   */
  public byte[] header;
  public int blockOffset = 0;
  public int blockCount = 0;
  public int tableIndex = 0;
  private IndexFile parent = null;
  protected IndexNode blockStore = null;
  /**
   * Marks that no free block is remembered; readHeader maps a stored 0 to it for a root.
   */
  static final int NO_BLOCK = -1;

  public IndexFile getRoot() {
    return parent == null ? this : parent;
  }

  /**
   * Both are derived in readHeader as keyLength less 12 and less 24, so a 512-byte block gives 500
   * and 488.
   */
  protected int payloadSize;
  protected int maxKeySize;
  private static final short FLAG_HIGH = 0x80;
  private static final short FLAG_MID = 0x40;
  private static final short FLAG_LOW = 0x20;
  /**
   * Records which of the three high flag bits readHeader found, checked from the highest down;
   * FLAG_HIGH marks a directory header, whose key has no expression.
   */
  private short storageFlag;
  public int flags = 0;
  protected int fileType = 0;
  /** Bytes of a key's length prefix, from the header flags (9 for a type 5 file of width 1). */
  protected int byteWidth;
  /**
   * Set whenever the header copy changes; flushHeader writes it out and clears it.
   */
  private boolean dirty = false;
  /**
   * Used only in a root: offset of the one remembered free block, or NO_BLOCK.
   */
  private int freeBlock = 0;
  private int fileSize = 0;

  /**
   * This and addKey turn the value into key bytes with serialize, then hand them with the record
   * position to blockStore.
   */
  protected boolean removeKey(Object stream, int position,
                                int length, String charset) throws
      SQLException {
    byte[] key = serialize(stream, length, charset);
    return blockStore.lookup(key, position);
  }

  protected boolean addKey(Object stream, int position,
                                 int length, String charset) throws
      SQLException {
    byte[] key = serialize(stream, length, charset);
    return blockStore.insert(key, position);
  }

  /**
   * Rounds the file length up to a multiple of size and writes one byte at the block's last
   * position so the file covers the whole block; length 1500 with size 512 gives 1536 and writes
   * at 2047.
   */
  protected synchronized int allocateBlock(int size) throws SQLException {
    int ret = (int) indexFile.length();
    if (ret % size != 0) {
      ret += size - ret % size;
    }
    indexFile.writeByteAt(ret + size - 1, 0);
    return ret;
  }

  /**
   * Only the root hands out blocks: it reuses the remembered free block and clears it, or grows
   * the file by one keyLength block and records the new size at header offset 8; either way the
   * header becomes dirty.
   */
  protected synchronized int takeFreeBlock() throws SQLException {
    if (parent == null) {
      int ret = freeBlock;
      if (freeBlock == NO_BLOCK) {
        ret = allocateBlock(keyLength);
        fileSize = ret + keyLength;
        ByteCodec.writeInt(fileSize, header, 8, 4);
        dirty = true;
      }
      else {
        freeBlock = NO_BLOCK;
        ByteCodec.writeInt(freeBlock, header, 4, 4);
        dirty = true;
      }
      return ret;
    }
    return parent.takeFreeBlock();
  }

  /**
   * Remembers a single free block, replacing any earlier one; the header is marked dirty only when
   * the offset changes.
   */
  protected synchronized void setFreeBlock(int offset) throws SQLException {
    if (parent == null) {
      if (freeBlock != offset) {
        freeBlock = offset;
        ByteCodec.writeInt(freeBlock, header, 4, 4);
        dirty = true;
      }
    }
    else {
      parent.setFreeBlock(offset);
    }
  }

  /**
   * Writes the parent's header first, then this one; returns true when either was written.
   */
  protected synchronized boolean flushHeader() throws SQLException {
    boolean b = false;
    if (parent != null) {
      b = parent.flushHeader();
    }
    if (dirty) {
      indexFile.writeAt(blockOffset, header);
      dirty = false;
      b = true;
    }
    return b;
  }

  /**
   * Flushes afterwards so any header changes made while the node blocks are rebuilt reach the
   * file.
   */
  public void bindRecordPages(RecordPageBuffer buffer) throws SQLException {
    IndexNode.rebuild(this.blockStore, buffer, this.keySize);
    flushHeader();
  }

  public IntList lookup(BinaryValue binValue, byte[][] dua) throws
      SQLException {
    // Matches from blockStore.scan collect into a fresh list with initial capacity 5.
    IntList plist = new IntList(5);
    blockStore.scan(plist, binValue, dua);
    return plist;
  }

  public int locate(byte[] idx) throws SQLException {
    return blockStore.findRecord(idx);
  }

  /** A new key expression: its text, parsed again. */
  protected void setIndexExpression(String expression) throws SQLException {
    this.sqlText = expression;
    this.expression = null;
    parseIndexExpression(null);
  }

  /**
   * readHeader must run before setKey because it fills sqlText. With no externalKey, the
   * stored expression text defines the key.
   */
  public IndexFile(ChunkBuffer indexFile,
                   int blockOffset, IndexFile parent, byte[] externalKey,
                   int tableIndex, String charset) throws SQLException {
    super(indexFile, true);
    this.blockOffset = blockOffset;
    this.parent = parent;
    setKey(externalKey);
    this.tableIndex = tableIndex;
    readHeader(charset);
    if (externalKey == null) {
      setKey(this.sqlText);
    }
  }

  protected void readHeader(String charset) throws SQLException {
    // Header layout read here: offset 0 a 4-byte word, 4 the free block, 8 the file size, 12 a
    // 2-byte key size, 14 flags, 15 file type, 36 a 2-byte block length, with expression lengths
    // at 506 and 510.
    header = new byte[512];
    indexFile.readAt(blockOffset, header);
    blockCount = ByteCodec.readInt(header, 0, 4);
    freeBlock = ByteCodec.readInt(header, 4, 4);
    fileSize = ByteCodec.readInt(header, 8, 4);
    keySize = ByteCodec.readInt(header, 12, 2);
    flags = header[14];
    // Bit 4 takes precedence over bit 1, so the width is 4, 2 or 1 bytes.
    if ( (flags & 4) != 0) {
      byteWidth = 4;
    }
    else if ( (flags & 1) != 0) {
      byteWidth = 2;
    }
    else {
      byteWidth = 1;
    }
    if ( (flags & FLAG_HIGH) != 0) {
      storageFlag = FLAG_HIGH;
    }
    else if ( (flags & FLAG_MID) != 0) {
      storageFlag = FLAG_MID;
    }
    else if ( (flags & FLAG_LOW) != 0) {
      storageFlag = FLAG_LOW;
    }
    // Only a root keeps free-block and size state; a stored size of 0, or one more than a block
    // past the actual length, is replaced by the actual length.
    if (parent == null) {
      if (freeBlock == 0) {
        freeBlock = NO_BLOCK;
      }
      int estimateSize = (int) indexFile.length();
      if (fileSize == 0 || fileSize > estimateSize + this.keyLength) {
        fileSize = estimateSize;
      }
    }
    fileType = header[15];
    if (fileType == 5 && byteWidth == 1) {
      byteWidth |= 8;
    }
    keyLength = ByteCodec.readInt(header, 36, 2);
    // A stored 0 means the default 512-byte block.
    if (keyLength == 0) {
      keyLength = 512;
    }
    payloadSize = this.keyLength - 12;
    maxKeySize = this.keyLength - 24;
    // Non-directory headers carry a nullable bit at 502 and their expression and collation texts
    // in the 512 bytes after the header.
    if (storageFlag != FLAG_HIGH) {
      this.nullable = new boolean[] {
          (header[502] & 1) != 0};
      this.ordinals = new int[] {
          keySize};
      int collationSize = ByteCodec.readInt(header,
                                            506,
                                            2);
      int queryLength = ByteCodec.readInt(header,
                                          510, 2);
      // the expression texts follow the 512-byte header
      byte[] dua = new byte[512];
      indexFile.readAt(blockOffset + 512, dua);
      // Stored lengths count a terminator, as writeHeader adds 1, so 1 means no text; an
      // expression length of 11 decodes 10 bytes and puts the collation at 11.
      if (queryLength > 1) {
        sqlText = CharsetUtil.decodeString(dua, 0, queryLength - 1, charset);
        if (collationSize > 1) {
          collation = CharsetUtil.decodeString(dua, queryLength,
                                               collationSize - 1,
                                               charset);
        }
      }
      parseIndexExpression(charset);
    }
    else {
      // A directory's keys are raw bytes with no expression.
      this.setKeyTypes("");
      this.nullable = new boolean[] {
          false};
      this.ordinals = new int[] {
          keySize};
    }
  }

  public static IndexFile[] openTables(ChunkBuffer indexFile,
                                       String charset) throws SQLException {
    // Byte 14 of the first header decides which layout the file has.
    int flag = indexFile.readByteAt(14L);
    if ( (flag & FLAG_HIGH) != 0) {
      IndexNode blockStore = new IndexNode(new IndexFile(indexFile, 0, null,
          null, 1, charset));
      // Each directory entry yields the header offset of one index and, from collectKeys in the
      // same order, its key.
      IntList plist = blockStore.collectEntries();
      if (plist != null && plist.getSize() > 0) {
        IndexFile[] tables = new IndexFile[plist.getSize()];
        AbstractObjectList tableKeys = blockStore.collectKeys();
        for (int i = 0; i < tables.length; i++) {
          byte[] tmp = (byte[]) tableKeys.get(i);
          byte[] key = ArrayOps.copyRange(tmp, 0, tmp.length, (byte) 0);
          // The directory becomes parent, so free blocks and file size go through its header;
          // tableIndex counts from 1.
          tables[i] = new IndexFile(indexFile, plist.get(i),
                                    blockStore.table,
                                    key, i + 1, charset);
          tables[i].blockStore = new IndexNode(tables[i]);
        }
        return tables;
      }
    }
    // A single index, or a directory with no entries, ends here; the slot stays null when neither
    // FLAG_MID nor FLAG_LOW is set.
    IndexFile[] tables = new IndexFile[1];
    if ( (flag & FLAG_MID) != 0 || (flag & FLAG_LOW) != 0) {
      tables[0] = new IndexFile(indexFile, 0, null, null, 1, charset);
      tables[0].blockStore = new IndexNode(tables[0]);
    }
    return tables;
  }

  /**
   * The directory's key width is 10; the largest column flags value, at least 10, sets the block
   * size. The directory header goes at 0 and column i at (headerBlockSize + keyLength) * (i + 1),
   * and each column key is registered in the directory.
   */
  public static final void createTable(ChunkBuffer indexFile, boolean unique,
                                       IndexColumn[] columns, String charset) throws
      SQLException {
    // Column flags of 100 give maxKeyLength 100 and 2048-byte blocks; any flags up to 64 give
    // 1024.
    int maxKeyLength = 10;
    IndexColumn dummyColumn = new IndexColumn();
    dummyColumn.flags = maxKeyLength;
    for (int i = 0; i < columns.length; i++) {
      if (maxKeyLength < columns[i].flags) {
        maxKeyLength = columns[i].flags;
      }
    }
    int keyLength = calcBlockSize(maxKeyLength);
    int headerBlockSize = 1024;
    // For 2048- or 4096-byte blocks 1024 does not divide evenly, and 1024 / keyLength is 0, so the
    // header block grows to the block size, e.g. 2048.
    if (headerBlockSize % keyLength != 0) {
      headerBlockSize = headerBlockSize / keyLength + keyLength;
    }
    writeHeader(0, indexFile, unique, dummyColumn, true, headerBlockSize,
                keyLength,
                charset);
    IndexNode blockStore = new IndexNode(new IndexFile(indexFile, 0, null, null,
        1, charset));
    // One key buffer serves every column: keys longer than the width are cut, and bytes past the
    // copied key are zeroed so a shorter key keeps none of the previous one.
    byte[] entryKey = new byte[dummyColumn.flags];
    for (int i = 0; i < columns.length; i++) {
      byte[] key0 = TypeConverter.toBytes(columns[i].getKey(charset), charset);
      int copySize = key0.length <= dummyColumn.flags
          ? key0.length
          : dummyColumn.flags;
      for (int j = 0; j < copySize; j++) {
        entryKey[j] = key0[j];
      }
      for (int j = copySize; j < dummyColumn.flags; j++) {
        entryKey[j] = 0;
      }
      // With 1024-byte blocks and header, column 0 sits at 2048 and column 1 at 4096, and each
      // header's first word is its offset plus 1024, just past the header.
      int blockOffset = ( (headerBlockSize + keyLength) * (1 + i));
      writeHeader(blockOffset, indexFile, unique, columns[i], false,
                  blockOffset + headerBlockSize, keyLength, charset);
      blockStore.insert(entryKey, blockOffset);
    }
    blockStore.saveChanges();
  }

  /**
   * Writes a lone index's empty structure again at the start of its truncated file, as createTable
   * writes each index of a file: its header, the first node block after it, and the index's own
   * file type and flags (header bytes 15 and 14, as readHeader read them).
   */
  public static final void rebuildSingle(int fileType, ChunkBuffer indexFile, boolean unique,
                                         IndexColumn column, boolean root, int keyLength,
                                         int flags, String charset) throws SQLException {
    int headerBlockSize = 1024;
    if (headerBlockSize % keyLength != 0) {
      headerBlockSize = headerBlockSize / keyLength + keyLength;
    }
    writeHeader(0, indexFile, unique, column, root, headerBlockSize, keyLength, charset);
    // Written after writeHeader so these bytes replace the flags and type it derived from column
    // and root.
    indexFile.writeByteAt(14L, flags);
    indexFile.writeByteAt(15L, fileType);
  }

  protected static final void writeHeader(int blockOffset,
                                          ChunkBuffer indexFile,
                                          boolean unique,
                                          IndexColumn column,
                                          boolean root, int payloadSize,
                                          int keyLength, String charset) throws
      SQLException {
    int headerBlockSize = 1024;
    if (headerBlockSize % keyLength != 0) {
      headerBlockSize = headerBlockSize / keyLength + keyLength;
    }
    // The buffer spans the whole header block, so the texts written from offset 512 fit inside it.
    byte[] header = new byte[headerBlockSize];
    ByteCodec.writeInt(payloadSize, header, 0, 4);
    ByteCodec.writeInt(0, header, 4, 4);
    ByteCodec.writeInt(0, header, 8, 4);
    ByteCodec.writeInt(column.flags, header, 12, 2);
    // A directory header gets all three high flag bits, file type 1 and text lengths of 1, which
    // readHeader takes as no text.
    if (root) {
      header[14] = (byte) (FLAG_HIGH | FLAG_MID | FLAG_LOW);
      header[15] = 1;
      ByteCodec.writeInt(keyLength, header, 36, 2);
      header[504] = 1;
      header[506] = 1;
      header[510] = 1;
    }
    else {
      // FLAG_MID marks an index not at the file start; bit 1, for unique or column type bit 2,
      // excludes bit 4, and these set the key width readHeader derives.
      header[14] = (byte) FLAG_LOW;
      if (blockOffset != 0) {
        header[14] |= FLAG_MID;
      }
      if (unique || (column.type & 2) != 0) {
        header[14] |= 1;
      }
      else if ( (column.type & 4) != 0) {
        header[14] |= 4;
      }
      if (column.defaultValue != null) {
        header[14] |= 8;
      }
      // File type 2, or 5 when column type bit 8 is set.
      header[15] = (byte) 2;
      if ( (column.type & 8) != 0) {
        header[15] = (byte) 5;
      }
      ByteCodec.writeInt(keyLength, header, 36, 2);
      if (column.nullable[0]) {
        header[502] |= 1;
      }
      byte[] queryBuffer = CharsetUtil.encodeString(column.sqlText, charset);
      // The expression is capped at 511 bytes so that, with its counted terminator, it fits the
      // 512 bytes readHeader reads after the header.
      if (queryBuffer.length > 511) {
        throw ErrorFactory.create("the length of " + column.sqlText +
                                  " expression is over 511 bytes limitation.",
                                  139264);
      }
      int querySize = queryBuffer.length + 1;
      ByteCodec.writeInt(querySize, header, 510,
                         2);
      ByteCodec.writeInt(querySize, header, 504,
                         2);

      ArrayOps.copyInto(queryBuffer, header, 512);

      if (column.defaultValue != null) {
        byte[] collationData = CharsetUtil.encodeString(column.collation,
            charset);
        // The collation must fit the rest of that area: a 10-byte expression gives querySize 11,
        // leaving 500 bytes stored from offset 523.
        if (collationData.length > 511 -
            querySize) {
          throw ErrorFactory.create("the length of " + column.sqlText +
                                    " for " + column.collation +
                                    " expression is over 510 bytes limitation.",
                                    139264);
        }
        ArrayOps.copyInto(collationData, header,
                          512 + querySize);
        ByteCodec.writeInt(collationData.length + 1,
                           header, 506, 2);
      }
      else {
        ByteCodec.writeInt(1, header, 506, 2);
      }
    }
    // The first node block, keyLength bytes set up by IndexNode.initHeader, goes out with the
    // header in one writePair call at blockOffset.
    byte[] block0 = new byte[keyLength];
    IndexNode.initHeader(block0, 3, 0, keyLength - 24, -1, -1,
                         IndexNode.bitLength(column.flags), 3);
    indexFile.writePair(blockOffset, header, block0);
  }

  /**
   * Up to 64 gives 1024, up to 128 gives 2048, anything larger 4096.
   */
  protected static int calcBlockSize(int length) {
    final int wnds = 1024;
    if (length <= 64) {
      return (wnds);
    }
    else if (length <= 128) {
      return (wnds * 2);
    }
    return (wnds * 4);
  }

}
