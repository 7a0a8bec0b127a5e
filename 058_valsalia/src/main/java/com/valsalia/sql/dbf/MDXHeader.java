/*
 * Reads and maintains the header of a multi-tag index file. A base header, built from the start of
 * the file, reads the block size, tag count, last page counter, free-node head and a table of
 * 32-byte tag entries. createHeaders then builds one header per tag with the base as parent and
 * attaches an MDXNode to each. Per-tag headers hold the root page, key type, key length and
 * key/FOR expressions. Node allocation, freeing and saving go up to the base, whose cache is
 * written back by saveIfDirty.
 */
package com.valsalia.sql.dbf;

import com.valsalia.util.ByteUtils;

import java.sql.SQLException;
import java.sql.Types;

// Header of an .MDX index file

class MDXHeader extends Header {

  private int blockSize;
  private int fieldType = -9999;

  private byte[][] tagNames;
  private int[] tagOffsets;

  private int reservedPages = 2;
  private boolean dirty = false;
  private int lastPage;

  final static int FIRST_INDEX = 0;

  private int freeListHead = 0;

  private MDXHeader(DBFIndex block, int tagIndex)
      throws SQLException {
    super(block, tagIndex, 0, null, null, FIRST_INDEX);

    byte[] pages = new byte[512];
    getBlock().readAt(position, pages);
    this.cache = ByteUtils.copyRange(pages, 0, 512);

    this.blockSize = ByteUtils.readIntBE(pages, 20, 2);
    final int nodeCount = ByteUtils.readIntLE(pages, 28, 2);
    this.lastPage = ByteUtils.readIntLE(pages, 32, 4);
    this.freeListHead = ByteUtils.readIntLE(cache, 36, 4);

    // Tag entries are 32 bytes each, starting 544 bytes past the header position; the 512-byte
    // buffer holds 16 of them, so a larger buffer is used beyond that.
    if (nodeCount > 16) pages = new byte[32 * nodeCount];
    getBlock().readAt(position + 544, pages);
    int offset = 0;

    // read tag info
    tagNames = new byte[nodeCount][];
    this.tagOffsets = new int[nodeCount];
    for (int m = 0; m < nodeCount; m++) {
      final int pageNumber = ByteUtils.readIntLE(pages, offset, 4);
      // Tag entries store page numbers; e.g. page 4 with a 512-byte block size gives offset 2048.
      this.tagOffsets[m] = pageNumber * blockSize;
      this.tagNames[m] = ByteUtils.copyUntilByte(pages, offset + 4, 11,
          (byte) 0);
      offset += 32;
    }
  }

  protected MDXHeader(DBFIndex block, int tagIndex,
      int offset /* node offset */, MDXHeader parent, int blockSize,
      byte[] tagName, int nodeNumber, String nameExpr) throws SQLException {
    super(block, tagIndex, offset, parent, tagName, nodeNumber);

    this.blockSize = blockSize;
    this.cache = new byte[this.blockSize * 2];

    getBlock().readAt(this.position, this.cache);
    this.rootNodePointer = ByteUtils.readIntLE(this.cache, 0, 4) * blockSize;

    if ((this.cache[8] & 0x40) != 0) this.indexType = 1;
    else this.indexType = 0;
    this.descendingFlag = (this.cache[8] & 0x40) != 0;

    // Only 'C', 'N' and 'D' set a type; any other code leaves fieldType at -9999, which getKeyCode
    // returns as is.
    switch (this.cache[9]) {
      case 'C': {
        this.fieldType = Types.CHAR;
      }
      break;
      case 'N': {
        this.fieldType = Types.NUMERIC;
      }
      break;
      case 'D': {
        this.fieldType = Types.DATE;
      }
      break;
    }

    this.keyLength = ByteUtils.readIntLE(this.cache, 12, 2);
    this.depth = ByteUtils.readIntLE(this.cache, 14, 2);
    this.mode = ByteUtils.readIntLE(this.cache, 18, 2);

    int len = 0;
    // The key expression is read from byte 24 up to the first zero byte, reading at most 220
    // bytes.
    for (int m = 24; m < 244; m++)
      if (cache[m] == 0) break;
      else len++;

    if (len > 0) rawKeyExpression = new String(cache, 24, len);

    // The FOR expression is read from offset 762 only when bytes 245 and 246 are both 1.
    if (cache[245] == 1 && cache[246] == 1) {
      len = 0;
      for (int m = 762; m < 1024; m++)
        if (cache[m] == 0) break;
        else len++;

      if (len > 0) rawForExpression = new String(cache, 762, len);
    }

    this.compileExpressions(nameExpr, false);
  }

  /**
   * Only the base header allocates nodes. With no free node, it takes the page at lastPage ×
   * blockSize and advances lastPage by reservedPages; e.g. lastPage 10 and block size 512 gives
   * 5120, and lastPage becomes 12. Otherwise it returns the free head and resets it to 0.
   */
  protected synchronized int allocateNode() throws SQLException {
    if (this.parent == null) {
      int head = this.freeListHead;
      if (this.freeListHead == 0) {
        // no free node: take pages at the end
        head = this.lastPage * this.blockSize;
        setLastPage(this.lastPage + this.reservedPages);
      } else {
        this.freeListHead = 0;
        ByteUtils.writeIntLE(this.freeListHead, cache, 36, 4);
        this.dirty = true;
      }
      return head;
    }
    return this.parent.allocateNode();
  }

  protected static Header[] createHeaders(DBFIndex block, int tagIndex,
      String nameExpr) throws SQLException {
    MDXHeader base = new MDXHeader(block, tagIndex);
    Header[] ret = new Header[base.tagOffsets.length];
    for (int m = 0; m < base.tagOffsets.length; m++) {

      ret[m] = new MDXHeader(block, tagIndex, base.tagOffsets[m], base,
          base.blockSize, base.tagNames[m], m + 1, nameExpr);
      ret[m].node = new MDXNode((MDXHeader) ret[m], base.reservedPages,
          base.blockSize);
    }

    return ret;
  }

  protected int getKeyCode() {
    return this.fieldType;
  }

  protected synchronized void setFreeNodePointer(int pointer)
      throws SQLException {
    if (this.parent == null) {
      if (this.freeListHead != pointer) {
        // Freeing the most recently allocated page at the file end shrinks lastPage instead; e.g.
        // lastPage 12 and address 5120 sets it back to 10. Any other page replaces the free head,
        // and freeing the current head again does nothing.
        if ((this.lastPage - this.reservedPages) * this.blockSize == pointer) setLastPage(this.lastPage
            - this.reservedPages);
        else {
          this.freeListHead = pointer;
          ByteUtils.writeIntLE(this.freeListHead, this.cache, 36, 4);
          this.dirty = true;
        }
      }
    } else this.parent.setFreeNodePointer(pointer);
  }

  /**
   * Delegates to the base, which sets lastPage from the address, saves the header and then cuts
   * the file at that address.
   */
  protected synchronized void commitAt(int pageAddress) throws SQLException {
    if (this.parent != null) {
      ((MDXHeader) this.parent).commitAt(pageAddress);
      return;
    }
    setLastPage(pageAddress / this.blockSize);
    saveIfDirty();
    getBlock().setLength(pageAddress);
  }

  private synchronized void setLastPage(int lastPage) {
    if (this.lastPage != lastPage) {
      this.lastPage = lastPage;
      ByteUtils.writeIntLE(this.lastPage, this.cache, 32, 4);
      this.dirty = true;
    }
  }

  protected synchronized boolean saveIfDirty() throws SQLException {
    boolean saved = false;
    // The parent saves first, and the result is true if either the parent or this header wrote its
    // cache.
    if (this.parent != null) saved = this.parent.saveIfDirty();
    if (this.dirty) {
      getBlock().writeBytes(this.position, this.cache);
      this.dirty = false;
      saved = true;
    }
    return saved;
  }

}
