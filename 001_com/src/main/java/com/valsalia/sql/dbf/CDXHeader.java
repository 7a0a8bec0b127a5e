/*
 * Reads the 512-byte header block of an index tag, decoding its offsets, key length, key type and
 * node size from the flags byte. When the node-size flag isn't 128, it also reads the collation,
 * case flag and the key and for expressions from the next block. loadNodes builds one root node
 * per tag in a file, chaining tag headers to the root node's header. nextFreeOffset, setRootOffset
 * and writeIfDirty follow that chain, and changes are patched into rawHeader and marked dirty
 * until written.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.ValueUtils;
import com.valsalia.time.ByteCodec;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Header of a compact index tag. It reads the 512-byte header block and
 * writes it back when the root or free offsets change.
 */
class CDXHeader
    extends Header {
  /**
   * Sentinel meaning no released block is held for reuse; it is the largest value the 4-byte field
   * at byte 4 can hold.
   */
  static final long UNSET_OFFSET = 4294967295L;

  private static final short NODE_SIZE_128 = 0x80;
  private static final short NODE_SIZE_64 = 0x40;
  private static final short NODE_SIZE_32 = 0x20;

  /*
   Header fields as read here:
       0   - 4 bytes, root pointer
       4   - 4 bytes, root offset
       8   - 4 bytes, free offset
      12   - 2 bytes, key length
      14   - 1 byte, flags
      15   - 1 byte, key size
     494   - collation sequence name
     502   - case flag
     506   - 2 bytes, length of the for expression
     510   - 2 bytes, length of the key expression
     512   - key expression followed by the for expression
   */
  protected short nodeSize;

  protected short collationId = 0;

  protected static final int NODE_TYPE_ROOT = 0;
  protected static final int NODE_TYPE_BRANCH = 1;
  protected static final int NODE_TYPE_LEAF = 2;
  protected static final int NODE_TYPE_HEADER = 3;
  protected static final int NODE_TYPE_FREE = 4;
  protected static final int NODE_TYPE_INDEX = 5;
  protected static final int NODE_TYPE_KEY = 6;
  protected static final int NODE_TYPE_INTERNAL = 7;
  protected static final int NODE_TYPE_GROUP = 8;
  protected static final int NODE_TYPE_BLOCK = 9;
  protected int flags = 0;
  protected int keySize = 0;
  /**
   * -9999 means not computed yet; getKeyType fills it once from keyExpression.
   */
  private int keyHash = -9999;

  private boolean dirty = false;

  /**
   * These hide the inherited rootOffset: this field is the reusable block from byte 4, while
   * super.rootOffset holds the root pointer from byte 0.
   */
  private long rootOffset = 0;
  private long freeOffset = 0;

  protected CDXHeader(DBFIndex tableInfo, int fileHandle, long offset,
                      Header nextIndexHeader, String encoding) throws SQLException {
    super(tableInfo, fileHandle, offset, nextIndexHeader);
    int KEY_BLOCK_OFFSET = 512;
    this.rawHeader = new byte[512];
    getStorage().read(headerOffset, rawHeader);
    super.rootOffset = ByteCodec.readLongLE(rawHeader, 0, 4);
    this.rootOffset = ByteCodec.readLongLE(rawHeader, 4, 4);
    this.freeOffset = ByteCodec.readLongLE(rawHeader, 8, 4);

    this.keyLength = ByteCodec.readIntLE(rawHeader, 12, 2);

    flags = rawHeader[14];

    // Bit 0x04 is tested before 0x01, so a flags byte with both set, such as 0x05, gives keyType
    // 4.
    if ( (flags & 0x04) != 0) {
      keyType = 4;
    }
    else if ( (flags & 0x01) != 0) {
      keyType = 1;
    }
    else {
      keyType = 0;
    }

    if ( (flags & 0x80) != 0) {
      nodeSize = NODE_SIZE_128;
    }
    else if ( (flags & 0x40) != 0) {
      nodeSize = NODE_SIZE_64;
    }
    else if ( (flags & 0x20) != 0) {
      nodeSize = NODE_SIZE_32;
    }
    // Only a header that heads its chain fills in defaults. A zero reuse slot becomes
    // UNSET_OFFSET, and a zero free offset becomes the storage size, so new blocks are appended at
    // the end.
    if (nextIndexHeader == null) {
      if (rootOffset == 0) {
        rootOffset = UNSET_OFFSET;
      }
      if (freeOffset == 0) {
        freeOffset = getStorage().size();
      }
    }
    keySize = rawHeader[15];

    if (nodeSize != NODE_SIZE_128) {
      collationId = getCollationId(rawHeader, 510 - 16);

      // Bit 0 of byte 502 being set clears caseSensitive; otherwise it keeps its prior value.
      if ( (rawHeader[511 - 9] & 0x01) != 0) {
        caseSensitive = false;
      }

      int forLength = ByteCodec.readIntLE(rawHeader, 506, 2);

      // This local keyLength is the expression length from byte 510, separate from the keyLength
      // field read from byte 12.
      int keyLength = ByteCodec.readIntLE(rawHeader, 510, 2);

      byte[] data = new byte[512];
      getStorage().read(headerOffset +
                          KEY_BLOCK_OFFSET,
                          data);
      // The stored length counts one byte past the text, so keyLength - 1 characters are taken and
      // the for expression starts at keyLength. With keyLength 6, the key is bytes 0 to 4 and the
      // for expression begins at byte 6; a length of 0 or 1 skips both.
      if (keyLength > 1) {
        keyExpression = new String(data, 0, keyLength - 1);
        if (forLength > 1) {
          forExpression = new String(data, keyLength, forLength - 1);
        }
      }
    }

    // A parse failure, Error or Exception, is only printed, and the failed expression stays a raw
    // String. If the key expression fails, the for expression isn't parsed.
    try {
      if (keyExpression != null)
        keyExpression = parseExpression( (String)keyExpression, encoding);

      if (forExpression != null)
        forExpression = parseExpression( (String)forExpression, encoding);
    }
    catch (Error e) {
      System.out.println("Key Expression: " + keyExpression);

      if (forExpression != null)
        System.out.println("For Expression: " + forExpression);
      System.out.println("Warning: " + e.getMessage());
    }
    catch (Exception e) {
      System.out.println("Key Expression: " + keyExpression);

      if (forExpression != null)
        System.out.println("For Expression: " + forExpression);

      System.out.println("Warning: " + e.getMessage());
    }

  }

  /**
   * Returns the new (value-)node offset.
   * @return long
   * @throws SQLException
   */
  protected synchronized long nextFreeOffset() throws SQLException {
    // Only the chain's head allocates. It hands out the block held at byte 4 first and marks that
    // slot unset; otherwise it returns freeOffset and advances it by 512. With freeOffset 4096 and
    // no held block, the call returns 4096 and leaves 4608.
    if (nextHeader == null) {
      long offset = rootOffset;
      if (rootOffset == UNSET_OFFSET) {
        offset = freeOffset;
        setFreeOffset(freeOffset + 512L);
      }
      else {
        rootOffset = UNSET_OFFSET;
        // rawHeader and the field must change together; dirty makes writeIfDirty write them.
        ByteCodec.writeLongLE(rootOffset, rawHeader, 4, 4);
        dirty = true;
      }

      return offset;
    }
    else {
      return nextHeader.nextFreeOffset();
    }
  }

  /**
   * Matches the name by comparing only the known name's bytes, so a longer name beginning with one
   * of them also matches. MACHINE and two leading zero bytes both give 0; anything else throws.
   */
  private short getCollationId(final byte[] buffer, final int offset) throws
      SQLException {
    short id = 0;
    if (ByteCodec.compareRange("PINYIN".getBytes(), 0, 6,
                               buffer, offset, 6) == 0) {
      id = 0x01;
    }
    else if (ByteCodec.compareRange("DUTCH".getBytes(), 0, 5,
                                    buffer, offset, 5) == 0) {
      id = 0x02;
    }
    else if (ByteCodec.compareRange("GENERAL".getBytes(), 0, 7,
                                    buffer, offset, 7) == 0) {
      id = 0x03;
    }
    else if (ByteCodec.compareRange("GERMAN".getBytes(), 0, 6,
                                    buffer, offset, 6) == 0) {
      id = 0x04;
    }
    else if (ByteCodec.compareRange("ICELAND".getBytes(), 0, 7,
                                    buffer, offset, 7) == 0) {
      id = 0x05;
    }
    else if (ByteCodec.compareRange("MACHINE".getBytes(), 0, 7,
                                    buffer, offset, 7) == 0) {
      id = 0x00;
    }
    else if (ByteCodec.compareRange("NORDAN".getBytes(), 0, 6,
                                    buffer, offset, 6) == 0) {
      id = 0x06;
    }
    else if (ByteCodec.compareRange("SPANISH".getBytes(), 0, 7,
                                    buffer, offset, 7) == 0) {
      id = 0x07;
    }
    else if (ByteCodec.compareRange("SWEFIN".getBytes(), 0, 6,
                                    buffer, offset, 6) == 0) {
      id = 0x08;
    }
    else if (ByteCodec.compareRange("UNIQWT".getBytes(), 0, 6,
                                    buffer, offset, 6) == 0) {
      id = 0x09;
    }
    else if (buffer[offset] == 0 &&
             buffer[offset] == buffer[offset + 1]) {
      id = 0x00;
    }
    else {
      throw new SQLException("DBF driver doesn't know what's the meaning of collation sequence " +
                             new String(buffer, offset, 7) +
                             ". Please email support@mail.example a dbf cdx sample file for support",
                             "Unknown CodePageID", 786688);
    }
    return id;
  }

  protected int getKeyType() {
    if (keyHash == -9999) {
      keyHash = ValueUtils.sqlTypeOf(keyExpression);
    }
    return keyHash;
  }

  protected static Node[] loadNodes(DBFIndex tableInfo, int fileHandle, String encoding) throws
      SQLException {
    // Byte 14 is the flags byte at offset 0. With bit 0x80 set, the root node lists offsets of tag
    // headers, and one root is built per offset.
    byte nodeType = tableInfo.handles[fileHandle].readByte(14);
    if ( (nodeType & 0x80) != 0) {
      CDXHeader cdxHeader = new CDXHeader(tableInfo, fileHandle, 0, null, encoding);
      CDXNode rootNode = new CDXNode(cdxHeader);
      ArrayList allOffs = rootNode.getColumns();
      if (allOffs != null) {
        Node[] roots = new Node[allOffs.size()];
        for (int i = 0; i < roots.length; i++) {
          // Passing the root node's header as nextIndexHeader routes this tag's allocation and
          // writes through it.
          roots[i] = new CDXNode(new CDXHeader(tableInfo, fileHandle,
                                               ( (Long) allOffs.get(i)).longValue(),
                                               (CDXHeader) rootNode.header,
                                               encoding)
              );
        }
        return roots;
      }
      else {
        return new Node[0];
      }
    }
    else {
      Node[] roots = new Node[1];

      // With neither 0x40 nor 0x20 set, the file is read through IDXHeader and IDXNode; otherwise
      // a single CDX tag at offset 0 is used.
      if ( (nodeType & 0x40) == 0 &&
          (nodeType & 0x20) == 0) {
        roots[0] = new IDXNode(new IDXHeader(tableInfo, fileHandle, 0, encoding));
      }
      else {
        roots[0] = new CDXNode(new CDXHeader(tableInfo, fileHandle, 0, null, encoding));
      }
      return roots;
    }
  }

  protected synchronized void setRootOffset(long rootOffset) throws
      SQLException {
    if (nextHeader == null) {
      if (this.rootOffset != rootOffset) {
        // A block just below freeOffset is reclaimed by moving freeOffset back 512; any other
        // block is held for reuse. With freeOffset 4608, releasing 4096 leaves freeOffset 4096,
        // while releasing 1024 stores 1024 instead.
        if (freeOffset - 512L ==
            rootOffset) {
          setFreeOffset(freeOffset - 512L);
        }
        else {
          this.rootOffset = rootOffset;
          ByteCodec.writeLongLE(this.rootOffset, rawHeader, 4, 4);
          dirty = true;
        }
      }
    }
    else {
      ((CDXHeader) nextHeader).setRootOffset(rootOffset);
    }
  }

  /**
   * This should follow the allocate record number process.
   * @param freeOffset long
   */
  protected synchronized void setFreeOffset(long freeOffset) {
    if (this.freeOffset != freeOffset) {
      this.freeOffset = freeOffset;
      ByteCodec.writeLongLE(freeOffset, rawHeader, 8, 4);
      dirty = true;
    }
  }

  protected synchronized boolean writeIfDirty() throws SQLException {
    boolean saved = false;
    if (nextHeader != null) {
      saved = nextHeader.writeIfDirty();
    }
    if (dirty) {
      getStorage().write(headerOffset, rawHeader);
      dirty = false;
      return true;
    }
    else {
      return saved;
    }
  }

}
