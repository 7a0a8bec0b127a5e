package com.valsalia.storage;

import com.valsalia.global.KeyedCache;
import com.valsalia.global.KeyedObject;

import java.sql.SQLException;

/**
 * Keyed cache of pooled entries, with a placeholder marking keys whose
 * entries are being opened.
 */
public final class StorageCache {
 private KeyedCache cache = new KeyedCache(200, true);
 /**
  * Marks a key being reserved or opened; always compared by identity.
  */
 public final Object placeholder=new Object();

 private CursorFactory factory;

 /**
  * Returns the key cache
  * @return
  */
 public KeyedCache getCache(){
  return cache;
 }

 public StorageCache(CursorFactory factory){
  this.factory=factory;
 }

  /**
   * Reserve a slot for the key by putting the placeholder into the cache.
   * A reusable entry found there is closed first.
   * @param key
   * @param timeout
   * @return false if the slot could not be reserved in time
   */
  public boolean reserve(String key,int timeout) {
      // Any value that is not a PoolEntry, other than the placeholder, is replaced and reported as
      // reserved.
      do {
    synchronized (cache) {
     Object obj = cache.get(key);
     if (obj != placeholder && !(obj instanceof PoolEntry)) {
      cache.put(key, placeholder);
      return true;
     }
     if (obj instanceof PoolEntry && ((PoolEntry) obj).isReusable()) {
      try {
       ( (PoolEntry) obj).close();
      }
      catch (SQLException ex) {
      }
      cache.put(key, placeholder);
      return true;
     }
    }
    try {
             Thread.sleep(5);
             // Sleeps 5 ms but deducts 10, so a timeout of 100 allows about 10 tries, roughly 50
             // ms of sleep.
             timeout -= 10;
      }
      catch (InterruptedException e) {
       Thread.currentThread().interrupt();
       return false;
      }
      if(timeout > 0){
        continue;
      }
      return false;
     } while (true);

  }

 public boolean releasePlaceholder(String key){
   synchronized (cache) {
     // Removes only while the placeholder is still there, so an entry stored meanwhile is kept.
     if (placeholder == cache.get(key)) {
       cache.remove(key);
       return true;
     }
     return false;
   }
 }

 /**
  * Returns true if the key is already in the cache.
  * @return the status of the cache.
  */
 public boolean contains(String key){
         boolean result= false;
         synchronized (cache)
    {
     result = cache.get(key) != null;
    }
    return result;
  }

 /**
  * Reclaim resource to the cache.
  * @param key
  * @param entry
  * @throws SQLException
  */
 public void reclaim(String key,PoolEntry entry) throws SQLException {
  boolean closeDatabase = false;
  // Checked once outside the lock for a cheap exit and again inside it. release then runs outside
  // the cache monitor.
  if (entry.isReusable()) {
   synchronized (cache) {
    if (entry.isReusable()) {
     cache.put(key, placeholder);
     closeDatabase = true;
    }
   }
  }
  if (closeDatabase) {
   entry.release();
  }
 }


 /**
  * Clears all the cache contents. Note than in order to avoid
  * deadlock concern the method does not take care of whether
  * or not cache is currently in use.
  */
 public final void clear() {
   synchronized (cache) {
     // Values are copied before clearing. Release failures are ignored so the remaining entries
     // are still released.
     Object[] p = cache.values();
     cache.clear();
     for (int i = 0; i < p.length; i++) {
       Object r = p[i];
       if(r instanceof PoolEntry){
         try {
           ((PoolEntry)r).release();
         }catch(SQLException e){}
       }
       p[i] = null;
     }
   }
 }


  public void releaseEntry(CacheEntry entry) throws SQLException {
    final String key=entry.key;
   try {
     entry.close();
   }
   finally {
     synchronized (entry) {
       // A busy entry keeps its slot. Otherwise the slot passes to the owner, or is removed when
       // there is none.
       if (entry.isBusy()) {
       }
       else {
         entry.markClosed();
         if(entry.getOwner()==null){
           cache.remove(key);
         }else{
           cache.put(key, entry.getOwner());
        }
      }
     }
   }

 }

 public final Object open(String key,int blockSize,Object resource,int nAccessMode,DatabaseConfig config)throws SQLException{
   int timeout = config.timeout;
   // Waits at least 1000 ms.
   if(timeout<1000)timeout=1000;
   do
  {
     // A null result means this call installed the placeholder and must create the entry.
     Object tableEntry = cache.putIfAbsent(key, placeholder);
     // if it's a pooled entry, reuse it; otherwise create a new one
     if(tableEntry instanceof PoolEntry){
         PoolEntry poolEntry = (PoolEntry) tableEntry;
         if(!poolEntry.isBusy()){
           try {
             poolEntry.acquire(nAccessMode);
             // Handed out only if, after acquire, it is not busy and is still the cached value for
             // the key; otherwise the loop retries.
             if (!poolEntry.isBusy() &&
                 cache.get(key) == tableEntry) {
               if (tableEntry instanceof AbstractPoolEntry) {
                 ( (AbstractPoolEntry) tableEntry).setAccessMode(nAccessMode);
               }
               return (PoolEntry) tableEntry;
             }
           }
           catch (SQLException ex) {
             // The error is rethrown only while this entry is still cached; if it was replaced,
             // the loop retries.
             if (cache.get(key) == tableEntry) {
               throw ex;
             }
           }
         }
     }
     else if (tableEntry != placeholder) {
        if(tableEntry!=null){
          synchronized (cache) {
            if (cache.get(key) != tableEntry){
             // continue jumps to the loop condition with no sleep and no timeout deduction.
             continue;
            }
             cache.put(key, placeholder);
          }
         }
       try {
         Object created = factory.openCursor(key, blockSize, resource, nAccessMode,config,tableEntry);
         if(created!=null){
           String oldKey=key;
           // The created object may report a different key. The old slot is then removed and the
           // entry stored under the new key.
           if (created instanceof CacheEntry) {
               key = ((CacheEntry)created).key;
           }else if(created instanceof KeyedObject){
             key=((KeyedObject)created).appendKey(new StringBuffer()).toString();
           }
            // Compares references, so an equal but distinct string takes the remove-and-put
            // branch.
            if(key==oldKey){
              cache.put(key,created);
            }else{
              synchronized (cache) {
                cache.remove(oldKey);
                cache.put(key, created);
              }
            }
           return created;
         }
         // A null result from the factory restores the previous value and retries.
         cache.put(key, tableEntry);
       }
       catch (SQLException ex) {
         cache.put(key, tableEntry);
         throw ex;
       }
    }
    // The placeholder or a busy entry is retried every 5 ms; null is returned once the timeout
    // runs out.
    if (timeout > 0) {
     try {
      Thread.sleep(5);
      timeout -= 5;
     }
     catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      return null;
     } // wait a little
    }
   }
   while (timeout > 0);
   return  null;
 }
}
