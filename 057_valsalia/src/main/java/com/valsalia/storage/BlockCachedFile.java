/*
 * Puts a block-aligned page cache in front of a delegate storage. Reads come from cached pages
 * keyed by block start offset, and a miss fills a page from the delegate. Writes patch any cached
 * copy of the blocks they touch and are then written through, so cached pages keep matching the
 * delegate. One position is set by seek and advanced by read and write, and all these calls share
 * it. The cache is cleared on close and on truncate.
 */
package com.valsalia.storage;

import com.valsalia.global.EntryCache;

import java.sql.SQLException;

class BlockCachedFile extends ForwardingStorage {
  private EntryCache blockCache;
  private int blockSize;
  private static final int CACHE_LIMIT = 150;
  private long position = -1L;
  private PageKey lookupKey;
  private byte[] scratchBuffer;

  public BlockCachedFile(AbstractStorage delegate, int blockSize) throws SQLException {
    super(delegate);
    this.blockCache = new EntryCache(253);
    this.blockSize = blockSize;

    // Reused probe key for cache lookups
    this.lookupKey = new PageKey(-1234567890L, null);

    this.scratchBuffer = new byte[blockSize];
  }

  protected void closeStream() throws SQLException {
    super.closeStream();
    this.blockCache.clear();
  }

  public void writeParts(long position, byte[] first, byte[] second) throws SQLException {
    lock();

    try {
      seek(position);
      // Parts that fit in one block are joined in scratchBuffer and written with one call; larger
      // ones go out as two writes at consecutive positions.
      if (first.length + second.length <= this.blockSize) {
        System.arraycopy(first, 0, this.scratchBuffer, 0, first.length);
        System.arraycopy(second, 0, this.scratchBuffer, first.length, second.length);
        write(this.scratchBuffer, 0, first.length + second.length);
      } else {
        write(first, 0, first.length);
        write(second, 0, second.length);
      } 
    } finally {
      unlock();
    } 
  }

  public void seek(long position) throws SQLException {
    this.position = position;
  }

  public int read(byte[] buffer, int offset, int length) throws SQLException {
    int bytesRead = readBlocks(this.position, buffer, offset, length);
    if (bytesRead > 0) {
      this.position += bytesRead;
    }
    return bytesRead;
  }

  public void write(byte[] newBuffer, int offset, int length) throws SQLException {
    int written = 0;
    int index = offset;
    // Rounds down to the block start: with blockSize 4096 and position 5000, blockId is 4096 and
    // the leading chunk covers at most bytes 5000 to 8191.
    long blockId = this.position / this.blockSize * this.blockSize;

    if (blockId != this.position) {

      int used = this.blockSize - (int)(this.position - blockId);
      if (used > length)
        used = length;
      this.lookupKey.pageId = blockId;
      PageKey oldPage = (PageKey)this.blockCache.find(this.lookupKey);

      if (oldPage != null) {
        System.arraycopy(newBuffer, index, oldPage.data, (int)(this.position - blockId), used);
      }
      written += used;
      index += used;
      blockId += this.blockSize;
    }
    while (written < length) {
      int chunk = this.blockSize;
      if (chunk > length - written) {
        chunk = length - written;
      }
      this.lookupKey.pageId = blockId;
      PageKey oldPage = (PageKey)this.blockCache.find(this.lookupKey);

      if (oldPage != null) {
        System.arraycopy(newBuffer, index, oldPage.data, 0, chunk);
      }
      else if (chunk == this.blockSize && this.blockCache.size() < 50) {
        PageKey newPage = new PageKey(blockId, new byte[this.blockSize]);
        System.arraycopy(newBuffer, index, newPage.data, 0, chunk);
        this.blockCache.add(newPage);
      }
      written += chunk;
      index += chunk;
      blockId += this.blockSize;
    }
    this.target.seek(this.position);
    this.target.write(newBuffer, offset, length);
    this.position += length;
  }

  protected void truncateImpl(long size) throws SQLException {
    this.blockCache.clear();
    super.truncateImpl(size);
  }

  private int readBlocks(long position, byte[] buffer, int offset, int length) throws SQLException {
    long blockId = position / this.blockSize * this.blockSize;
    this.lookupKey.pageId = blockId;
    PageKey page = (PageKey)this.blockCache.find(this.lookupKey);

    boolean complete = true;
    int size;
    // A miss allocates a new page while fewer than 150 are cached; otherwise an evicted page's
    // buffer is reused for this block.
    if (page == null) {
      if (this.blockCache.size() < 150) {
        page = new PageKey(blockId, new byte[this.blockSize]);
      } else {
        page = (PageKey)this.blockCache.evict();

        page.pageId = blockId;
      }
      this.target.seek(blockId);
      size = this.target.read(page.data, 0, this.blockSize);
      // Only a full block is cached; a short read at the end of the delegate is used once and
      // stops the recursion below, and a negative read returns -1.
      if (size == this.blockSize) {
        this.blockCache.add(page);
      } else {
        if (size < 0) {
          return -1;
        }
        complete = false;
      }
    }
    else {
      size = this.blockSize;
    }

    // Bytes of this page from position on: a full 4096-byte page at 4096 with position 5000 gives
    // 3192.
    int used = (int)(blockId + size - position);
    if (used < 0) {
      return -1;
    }
    if (used >= length) {
      used = length;
    }
    System.arraycopy(page.data, (int)(position - blockId), buffer, offset, used);
    if ((used < length) && (complete)) {
      int continued = readBlocks(position + used, buffer, offset + used, length - used);
      if (continued > 0) {
        used += continued;
      }
    }
    return used;
  }
}
