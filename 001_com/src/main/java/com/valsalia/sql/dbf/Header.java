package com.valsalia.sql.dbf;

import com.valsalia.sql.Parser;
import com.valsalia.storage.Storage;

import java.sql.SQLException;

/**
 * Header of one index tag (CDX, IDX, MDX or NTX). It holds what the tag's nodes read: the key
 * and FOR expressions, the key layout, the root, and the way new blocks are allocated and
 * released in the index file.
 */
abstract class Header {

  protected DBFIndex dbfIndex;

  /**
   * Index of the tag's file among dbfIndex.handles.
   */
  protected int fileHandle;

  protected long headerOffset;

  /**
   * The header that owns allocation for the whole file, or null when this is that header.
   */
  protected Header nextHeader;

  protected byte[] rawHeader;

  protected long rootOffset;

  protected int keyLength;

  /**
   * Bytes of one key entry (MDX).
   */
  protected int entryLength;

  protected int maxEntries;

  /**
   * Tag kind read from the CDX header flags: 1 unique, 4 candidate, 0 otherwise.
   */
  protected int keyType;

  protected int uniqueMode;

  protected boolean ascending = true;

  protected boolean caseSensitive = true;

  /**
   * The key and FOR expressions: parsed expressions, or their text when they can't be parsed.
   */
  protected Object keyExpression;

  protected Object forExpression;

  protected Header(DBFIndex dbfIndex, int fileHandle, long headerOffset, Header nextHeader) {
    this.dbfIndex = dbfIndex;
    this.fileHandle = fileHandle;
    this.headerOffset = headerOffset;
    this.nextHeader = nextHeader;
  }

  protected Storage getStorage() {
    return dbfIndex.handles[fileHandle];
  }

  /**
   * The header that owns the file.
   */
  protected Header getHeader() {
    return nextHeader == null ? this : nextHeader.getHeader();
  }

  /**
   * Parses an index key or FOR expression with the driver's SQL parser.
   */
  protected static Object parseExpression(String expression, String encoding) throws SQLException {
    return Parser.parseExpression(expression, encoding);
  }

  /**
   * Offset of a block the tag can use for a new node.
   */
  protected abstract long nextFreeOffset() throws SQLException;

  /**
   * Gives the block at offset back to the file.
   */
  protected abstract void setFreeOffset(long offset) throws SQLException;

  /**
   * Writes the header when it changed; true if something was written.
   */
  protected abstract boolean writeIfDirty() throws SQLException;

  /**
   * The java.sql.Types code of the key.
   */
  protected abstract int getKeyType();
}
