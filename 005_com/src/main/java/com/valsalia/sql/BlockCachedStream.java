/*
 * Keeps an optional bounded cache of index nodes, keyed by block number, which is a position
 * divided by the subclass's getBlockSize. The cache is created only when the constructor's
 * removeEldest argument is true; without it every cache method does nothing and findBlock returns
 * null. findBlock also checks that a cached node belongs to the caller's parent node before
 * returning it.
 */
package com.valsalia.sql;

import com.valsalia.cache.BoundedCache;
import java.sql.SQLException;

public abstract class BlockCachedStream extends AbstractCachedQuery {

  private BoundedCache blockCache;

  private final static int BLOCK_SIZE = 400;

  private short factor = 4;

  public void putBlock(IndexExprNode node) {
    if (this.blockCache != null) {
      // For example, with a block size of 512, a node at position 1300 is stored under key 2.
      this.blockCache.put( (int) (node.position / this.getBlockSize()), node);
    }
  }

  public void removeBlock(IndexExprNode node) {
    if (this.blockCache != null) {
      this.blockCache.remove( (int) (node.position / this.getBlockSize()));
    }
  }

  public void removeAt(long position) {
    if (this.blockCache != null) {
      this.blockCache.remove( (int) (position / this.getBlockSize()));
    }
  }

  public void clearBlockCache() {
    if (this.blockCache != null) {
      this.blockCache.clear();
    }
  }

  public IndexExprNode findBlock(IndexExprNode node, long position) {
    IndexExprNode result = null;
    if (this.blockCache != null) {
      result = (IndexExprNode) this.blockCache.get( (int) (position / this.getBlockSize()));
      // A cached node whose parent is a different object at the same position is relinked to the
      // caller's node. If the parent sits at another position, the lookup counts as a miss and
      // returns null.
      if (result != null && result.parent != node) {
        if (result.parent.position == node.position) {
          result.parent = node;
        }
        else {
          result = null;
        }
      }
    }
    return result;
  }

  abstract public int getBlockSize();

  public abstract byte[] readBlock(Object offset, String length) throws
      SQLException;

  public BlockCachedStream(boolean removeEldest, com.valsalia.concurrent.StorageConfig config) {
    super(config);
    // valueFlags is copied from the config's prefetchCount.
    this.valueFlags = config.prefetchCount;
    if (removeEldest) {
      this.blockCache = new BoundedCache(553, BLOCK_SIZE);
    }
  }

  /** Value conversion flags of the connection that opened the index. */
  protected final int valueFlags;

  public int getValueFlags() {
    return valueFlags;
  }

  public short getFactor() {
    return factor;
  }

  public void setFactor(short factor) {
    this.factor = factor;
  }
}
