package com.valsalia.sql.dbf;

import com.valsalia.expression.ValueUtils;
import com.valsalia.time.ByteCodec;

import java.sql.SQLException;

/**
 * Header of a stand-alone IDX index, the 512-byte block that DBFIndex.writeIdxFile writes: root
 * node at 0, free node at 4 (NO_NODE when none), end of file at 8, key length at 12, options at
 * 14 (bit 0 unique), key expression from 16, FOR expression from 236, and at 502 bit 0 for a
 * descending order. One freed node is kept for reuse; a freed node just before the end of the
 * file shortens it instead.
 */
class IDXHeader extends Header {
  static final long NO_NODE = 4294967295L;

  private long freeOffset;
  private long endOffset;
  private boolean dirty = false;
  private int keySqlType = -9999;

  protected IDXHeader(DBFIndex dbfIndex, int fileHandle, long offset, String encoding) throws SQLException {
    super(dbfIndex, fileHandle, offset, null);
    rawHeader = new byte[512];
    getStorage().read(headerOffset, rawHeader);
    rootOffset = ByteCodec.readLongLE(rawHeader, 0, 4);
    freeOffset = ByteCodec.readLongLE(rawHeader, 4, 4);
    endOffset = ByteCodec.readLongLE(rawHeader, 8, 4);
    keyLength = ByteCodec.readIntLE(rawHeader, 12, 2);
    uniqueMode = (rawHeader[14] & 0x01) != 0 ? 1 : 0;
    ascending = (rawHeader[502] & 0x01) == 0;
    keyExpression = readText(16);
    forExpression = readText(236);
    // As in the other index headers, an expression that can't be parsed stays as its text.
    try {
      if (keyExpression != null)
        keyExpression = parseExpression((String) keyExpression, encoding);
      if (forExpression != null)
        forExpression = parseExpression((String) forExpression, encoding);
    } catch (Exception e) {
      System.out.println("Key Expression: " + keyExpression);
      if (forExpression != null)
        System.out.println("For Expression: " + forExpression);
      System.out.println("Warning: " + e.getMessage());
    }
  }

  /**
   * The zero-terminated text of at most 220 bytes at offset, or null when it is empty.
   */
  private String readText(int offset) {
    int end = offset;
    while (end < offset + 220 && rawHeader[end] != 0)
      end++;
    return end == offset ? null : new String(rawHeader, offset, end - offset);
  }

  protected synchronized long nextFreeOffset() throws SQLException {
    long offset;
    if (freeOffset != NO_NODE) {
      offset = freeOffset;
      setFree(NO_NODE);
    } else {
      offset = endOffset;
      setEndOffset(endOffset + 512L);
    }
    return offset;
  }

  protected synchronized void setFreeOffset(long offset) throws SQLException {
    if (offset != NO_NODE && offset == endOffset - 512L)
      setEndOffset(offset);
    else
      setFree(offset);
  }

  private void setFree(long offset) {
    freeOffset = offset;
    ByteCodec.writeLongLE(freeOffset, rawHeader, 4, 4);
    dirty = true;
  }

  protected synchronized void setEndOffset(long offset) {
    endOffset = offset;
    ByteCodec.writeLongLE(endOffset, rawHeader, 8, 4);
    dirty = true;
  }

  protected synchronized boolean writeIfDirty() throws SQLException {
    if (!dirty)
      return false;
    getStorage().write(headerOffset, rawHeader);
    dirty = false;
    return true;
  }

  protected int getKeyType() {
    if (keySqlType == -9999)
      keySqlType = ValueUtils.sqlTypeOf(keyExpression);
    return keySqlType;
  }
}
