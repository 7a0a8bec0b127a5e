/*
 * Shares region locks. getBlock returns an existing CachedRangeLock for the same key object,
 * position and length and bumps its count with retain; otherwise it locks the region on target and
 * keeps the wrapper. removeBlock takes a wrapper out of the list.
 */
package com.valsalia.storage;

import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

public class ObjectCache {
   private ObjectArrayList blocks = new ObjectArrayList();

   @Override
   protected void finalize() throws SQLException {
      this.release();
   }

   public void release() throws SQLException {
      this.blocks.clear();
   }

   public RangeLock getBlock(PositionedStorage target, Object key, long pos, long len, boolean shared, int mode) throws SQLException {
      synchronized(this.blocks) {
         for(int j = 0; j < this.blocks.size(); ++j) {
            CachedRangeLock cache = (CachedRangeLock)this.blocks.get(j);
            RangeLock block = cache.lock;
            // The key is compared by identity, and shared and mode play no part in the match.
            if (block.getKey() == key && block.getPosition() == pos && block.getLength() == len) {
               cache.retain();
               return cache;
            }
         }

         RangeLock newBlock = target.lockRegion(key, pos, len, shared, mode);
         CachedRangeLock cache = new CachedRangeLock(newBlock, this);
         this.blocks.add(cache);
         return cache;
      }
   }

   protected void removeBlock(CachedRangeLock block) {
      synchronized(this.blocks) {
         int i = this.blocks.indexOf(block);
         if (i >= 0) {
            this.blocks.removeIndex(i);
         }
      }
   }
}
