package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A FilterStore that keeps fixed-size blocks of its base stream in memory to
 * speed up file access.
 */
class BlockCache extends FilterStore
{
  /**
   * Maps block numbers to cached blocks.
   */
  private com.valsalia.global.IntKeyMap blockTable;

  /**
   * The size of each block.
   */
  private int blockSize;

  /**
   * The number of cached blocks from which reading reuses an old block.
   */
  private static final int POOL_LIMIT = 350;

  /**
   * The position we have in the file currently
   */
  private long position = -1;

  /**
   * Scratch block reused by writeParts; not shared with the block table.
   */
  private byte[] blockBuffer;

  /**
   * Construct the BlockCache from the stream it is based on and the
   * block-size everything will use.
   * 
   * @param base The stream to serve as base for this file.
   * @param blockSize The size we want to use for different blocks.
   */
  public BlockCache(ByteStream base, int blockSize) throws SQLException
  {
    super(base);
    blockTable = new com.valsalia.global.IntKeyMap(497);
    this.blockSize = blockSize;
    this.blockBuffer = new byte[blockSize];
  }

  /**
   * Closes the base store and drops all cached blocks.
   */
  public void close() throws SQLException
  {
    super.close();
    blockTable.clear();
  }

  public void writeParts(long pos, byte[] b1, byte[] b2) throws SQLException
  {
    // Holds the lock across the seek and both writes so another caller cannot move position in
    // between.
    acquire();
    try
    {
      seek(pos);
      // 如果第一、第二顺序加起来还填不满一个Block，则考虑使用BlockBuffer以加快速度，
      // 避免两次添加进入Cache。
      if (b1.length + b2.length <= blockSize)
      {
        System.arraycopy(b1, 0, blockBuffer, 0, b1.length);
        System.arraycopy(b2, 0, blockBuffer, b1.length, b2.length);
        write(blockBuffer, 0, b1.length + b2.length);
      }
      else
      {
        write(b1, 0, b1.length);
        write(b2, 0, b2.length);
      }
    }
    finally
    {
      release();
    }
  }

  public void seek(long position) throws SQLException
  {
    this.position = position;
  }

  public int read(byte[] bytes, int offset, int length) throws SQLException
  {
    // Position advances only on a positive count; -1 at end of file leaves it.
    int len = readBlocks(position, bytes, offset, length);
    if (len > 0)
    {
      position += len;
    }
    return len;
  }

  public void write(byte[] bytes, int offset, int length) throws SQLException
  {
    int tmp;
    int dest = offset;
    int count = 0;

    // first, get position to a block position
    long blockPos = (position / blockSize) * blockSize;

    // step 1, update the bytes within the first block
    if (blockPos != position)
    {
      // Bytes left in the first, partly covered block; e.g. blockSize 512 and position 1000 give
      // blockPos 512 and tmp 24.
      tmp = blockSize - (int) (position - blockPos);
      if (tmp > length)
        tmp = length;

      // is the block in our cache?
      int blockId = (int) (blockPos / blockSize);
      CacheBlock block = (CacheBlock) blockTable.get(blockId);

      // if block found, copy the bytes into the cached block
      if (block != null)
      {
        System.arraycopy(bytes, dest, block.data, (int)(position - blockPos), tmp);
      }
      count += tmp;
      dest += tmp;
      blockPos += blockSize;
    }

    // step 2, update whole blocks
    while (count < length)
    {
      tmp = blockSize; // pay attention: tmp now is the blockSize's data
      if (tmp > (length - count))
        tmp = (length - count);

      // is the block in our cache?
      int blockId = (int) (blockPos / blockSize);
      CacheBlock block = (CacheBlock) blockTable.get(blockId);

      // if block found, copy the bytes into the cached block
      if (block != null)
      {
        System.arraycopy(bytes, dest, block.data, 0, tmp);
      }
      else if (tmp == blockSize && blockTable.size() < 50)
      {
        // A new block is cached only when this write covers all of it and fewer than 50 blocks are
        // cached, so no cached byte is left unknown.
        block = new CacheBlock(new byte[blockSize]);
        System.arraycopy(bytes, dest, block.data, 0, tmp);
        // we need to add the block to our internal tables.
        blockTable.put(blockId, block);
      }
      count += tmp;
      dest += tmp;
      blockPos += blockSize;
    }

    // The cache is write-through: the base store always gets every byte, cached or not.
    base.seek(position);
    base.write(bytes, offset, length);
    position += length;
  }

  public void setLength(long length) throws SQLException
  {
    // since write() operation doesn't cache those blocks spanning next
    // setLength() operation, we need to clear caches to guarantee correctness.
    blockTable.clear();
    super.setLength(length);
  }

  private int readBlocks(long pos, byte[] target, int offset, int length)
    throws SQLException
  {
    long blockPos = (pos / blockSize) * blockSize;

    int blockId = (int) (blockPos / blockSize);
    CacheBlock block = (CacheBlock) blockTable.get(blockId);

    // step 1, is the block in our cache?
    int tmp;
    boolean toCache = true;
    if (block == null)
    {
      // Below POOL_LIMIT a fresh block is allocated; beyond it an evicted block's buffer is
      // reused.
      if(blockTable.size() < POOL_LIMIT)
      {
        block = new CacheBlock(new byte[blockSize]);
      }
      else
      {
        block = (CacheBlock) blockTable.evict();
      }
      base.seek(blockPos);
      tmp = base.read(block.data, 0, blockSize);
      if (tmp == blockSize)
      {
        // we need to add the block to our internal tables.
        blockTable.put(blockId, block);
      }
      else if (tmp < 0)
      {
        // found the end of file.
        return -1;
      }
      else
      {
        // A short block at the end of the file is served once but never cached, and nothing
        // follows it, so the recursion stops.
        toCache = false;
      }
    }
    else
    {
      // A cached block is always full, since only full reads are stored.
      tmp = blockSize;
    }

    // Bytes available from pos to the end of the block; e.g. blockPos 512, tmp 512 and pos 600
    // give 424.
    tmp = (int) (blockPos + tmp - pos);
    if (tmp <= 0)
      return -1;
    if (tmp >= length)
      tmp = length;

    // step 2, copy the bytes to our buffer
    System.arraycopy(block.data, (int) (pos - blockPos), target, offset, tmp);

    // step 3, we've read "tmp" bytes so far
    if (tmp < length && toCache)
    {
      int more = readBlocks(pos + tmp, target, offset + tmp, length - tmp);
      if (more > 0)
      {
        tmp += more;
      }
    }
    return tmp;
  }
}
