/*
 * Parses the first 1024-byte page of an NTX index into the root pointer, free-list head, key
 * length, entry width, item limits, uniqueness and key expression. That page stays in cache as the
 * image that saveIfDirty writes back. allocateNode takes pages from the free list whose head sits
 * in cache bytes 8–11, and otherwise appends 1024-byte pages at the file's end. createIndexHeaders
 * builds the single header and only then its node, since the node needs the header.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;

import java.sql.SQLException;

/**
 * Header of an .NTX index, read from the first 1024-byte page of the file.
 */
class NTXHeader extends Header {

  protected int signature;

  static final int NO_POINTER = 0;
  protected int maxItems = 0;

  /**
   * Cached result of getKeyCode.
   */
  private int cachedNewValue = -9999;

  private boolean headerDirty = false;
  static final int DEFAULT_FLAGS = 393224;

  private int freePageHead = NO_POINTER;

  private int nextPageOffset = 0;

  protected NTXHeader(DBFIndex dbIndex, int mode, int size, String charset) throws SQLException {
    super(dbIndex, mode, size, null, null, 1);
    cache = new byte[1024];

    // Pages appended later start at the file length at construction time.
    nextPageOffset = (int) getBlock().getLength();

    getBlock().readAt(position, cache);

    signature = ByteUtils.readIntBE(cache, 0, 3);
    rootNodePointer = ByteUtils.readIntLE(cache, 4, 4);

    freePageHead = ByteUtils.readIntLE(cache, 8, 4);

    keyLength = ByteUtils.readIntLE(cache, 14, 2);
    // Each entry is 8 bytes of pointers followed by the key.
    this.mode = 8 + keyLength;
    maxItems = ByteUtils.readIntLE(cache, 16, 2);
    depth = ByteUtils.readIntLE(cache, 18, 2);

    if ( (cache[278] & 0x1) != 0) {
      indexType = 1;
    } else {
      indexType = 0;
    }

    // The key expression is read from offset 22 up to the first zero byte or offset 278 and
    // decoded with the platform default charset.
    int p = 22;
    while (p < 278 && cache[p] != 0) {
      p++;
    }
    if (p > 22) {
      rawKeyExpression = new String(cache, 22, p - 22);
    }
    compileExpressions(charset, false);
  }

  protected synchronized int allocateNode() throws SQLException {
    int result;
    // With an empty free list a page is appended and nextPageOffset grows by 1024.
    if (freePageHead == NO_POINTER) {
      result = nextPageOffset;
      nextPageOffset += 1024;
    } else {
      result = freePageHead;
      // The freed page's link lands in cache bytes 8–11, which are also the header's free-list
      // field, so the header image already holds the new head.
      getBlock().readRange(freePageHead, cache, 8, 4);
      freePageHead = ByteUtils.readIntLE(cache, 8, 4);
      headerDirty = true;
    }
    return result;
  }

  protected static Header[] createIndexHeaders(DBFIndex dbIndex, int mode,
                                               String charset) throws
      SQLException {
    Header[] result = new Header[1];
    result[0] = new NTXHeader(dbIndex, mode, 0, charset);
    result[0].node = new NTXNode( (NTXHeader) result[0]);
    return result;
  }

  protected int getKeyCode() {
    if (cachedNewValue == -9999) {
      cachedNewValue = ValueOperations.typeOf(keyExpression);
    }
    return cachedNewValue;
  }

  /**
   * Page n gets the old head from cache[8] as its link, NO_POINTER when the list was empty.
   */
  protected synchronized void setFreeNodePointer(int n) throws
      SQLException {
    // Writing the old head from cache before overwriting it keeps the chain linked.
    getBlock().writeRange(n, cache, 8, 4);
    freePageHead = n;
    ByteUtils.writeIntLE(freePageHead, cache, 8, 4);
    headerDirty = true;
  }

  protected synchronized boolean saveIfDirty() throws SQLException {
    if (headerDirty) {
      // Writes the whole 1024-byte header image at its position.
      getBlock().writeBytes(position, cache);
      headerDirty = false;
      return true;
    }
    return false;
  }

}
