/*
 * Keeps a keyed pool of open handles in an ObjectMap, using the public lock object as a
 * placeholder under a key while that key is being opened or closed. tryAcquire, evict and
 * putIfAbsent reserve, drop and fill that placeholder. openEntry reuses a live LockableStream
 * found under the key or calls the EntryOpener to create an entry and stores it, possibly under a
 * key the new entry reports itself. releaseEntry, closeEntry and clear take entries out. Compound
 * check-then-put steps synchronize on the map.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public final class HandleCache {

    private com.valsalia.global.ObjectMap cache = new com.valsalia.global.ObjectMap(200, true);

    // marker stored under a key while its entry is being opened or closed
    public final Object lock = new Object();

    private EntryOpener opener;

    public com.valsalia.global.ObjectMap getCache() { return cache; }

    public HandleCache(EntryOpener config_){
        opener = config_ ;
    }

    /**
     * Succeeds when the key is empty, holds something other than a stream, or holds an idle
     * stream, which is closed with errors ignored. A true result means the caller now owns the
     * placeholder. Each failed pass sleeps 5 ms but subtracts 10, so a timeout of 100 allows about
     * 10 passes.
     */
    public boolean tryAcquire(String key, int timeout){
        do{
            synchronized(cache){
                Object h = cache.get(key);
                if( h==null || (h!=lock && !(h instanceof LockableStream)) ){
                    cache.put(key, lock);
                    return true;
                }else if( h!=lock && ((LockableStream)h).isIdle()){
                    try{
                        ((LockableStream)h).close();
                    }catch(SQLException te){
                    }
                    cache.put(key, lock);
                    return true;
                }
            }
            try{
                Thread.sleep(5);
                timeout -= 10;
            }catch(InterruptedException ie){}
        }while( timeout > 0 );
        return false;
    }

    /**
     * Removes the key only while it holds the placeholder; a real handle is never evicted here.
     */
    public boolean evict(String key){
        synchronized(cache){
           if( lock==cache.get(key)){
              cache.remove(key);
              return true;
           }
        }
        return false;
    }

    /**
     * Despite the name, h is stored only when the key holds the placeholder, which turns a
     * reservation into a real entry.
     */
    public boolean putIfAbsent(String key, Object h){
        synchronized(cache){
            if( lock==cache.get(key)){
                cache.put(key, h);
                return true;
            }
        }
        return false;
    }

    public boolean contains(String key){
        synchronized(cache){
           return cache.get(key)!=null;
        }
    }

    public void releaseEntry(String key, LockableStream h_) throws SQLException {
        boolean needClose = false;
        // The idle test outside the lock skips locking for busy streams; it is repeated under the
        // lock because the stream may become busy in between. The placeholder is left under the
        // key.
        if( h_.isIdle( )){
        synchronized(cache){
            if( h_.isIdle( )){
               cache.put( key, lock);
               needClose = true;
            }
        }
        }
        // Closing outside the map lock keeps a slow close from blocking other keys.
        if( needClose ) h_.forceClose();
    }

    public final void clear(){
        LockableStream h = null;
        synchronized(cache){
            // The map is emptied first, then each stream found in the snapshot is force-closed
            // with errors ignored; placeholders and other values are simply dropped.
            Object[] allHandles = cache.values();
            cache.clear();
            for(int i = 0; i < allHandles.length; i++){
                if( allHandles[i] instanceof LockableStream){
                    try{
                        ((LockableStream)allHandles[i]).forceClose();
                    }catch(SQLException ce){ ;
                    }
                }
                allHandles[i] = null;
            }
            allHandles = null;
        }
        h = null;
    }

    public void closeEntry(KeyedEntry entry) throws SQLException {
        String key = entry.key;
        try{
            // The map is updated in the finally block, so a failing close still removes or
            // replaces the entry. If the entry was already marked closed, the map is left alone.
            entry.close();
        }finally{
            synchronized(entry){
               if( !entry.isClosed()){
                  entry.markClosed();
                  if( entry.getReplacement()==null){
                     cache.remove( key );
                  }else{
                     cache.put( key, entry.getReplacement());
                  }
               }
            }
        }
    }

    public final Object openEntry(String key, int level, Object param_, int retry_, ArchiveConfig config_) throws SQLException {
        String key1;
        Object h, p;
        int timeout = config_.timeout;

        // Waits at least 1000 ms; at 5 ms per pass that is up to 200 passes.
        if( timeout < 1000 )
            timeout = 1000;

        do{
           // The value from swap is handled as the entry found under key: a live stream is reused,
           // the placeholder means another caller holds the key and this call waits, and anything
           // else leads to opening a new entry.
           h = cache.swap(key, lock);
           if( (h instanceof LockableStream)){
                if( !((LockableStream)h).isClosed() ){
                  try{
                    ((LockableStream)h).setLevel(retry_);
                    if( !((LockableStream)h).isClosed() && cache.get(key)==h)
                             return h;
                  }catch(SQLException ce){
                      if( cache.get(key) == h ){
                          throw ce;
                      }
                  }
                }
            }else if( h != lock ){
               // A leftover value is swapped for the placeholder under the map lock. If another
               // caller changed the key meanwhile, continue jumps to the loop condition without
               // sleeping or lowering the timeout, so the retry is immediate.
               if( h != null ){
                  synchronized(cache){
                    if( cache.get(key) == h )
                      cache.put(key, lock);
                    else
                      continue;
                  }
               }
               try{
               // The opener receives the previous value h.
               p = opener.open(key, level, param_, retry_, config_, h);
               if( p != null ){
                  key1 = key;
                  if( p instanceof KeyedEntry ){
                       key = ((KeyedEntry)p).key;
                  }else if( p instanceof com.valsalia.global.Identifiable ){
                      key = ((com.valsalia.global.Identifiable) p).appendIdentity(new StringBuffer()).toString();
                  }
                  // The keys are compared as references, so an identity string equal in text to
                  // key but built separately still takes the remove-then-put path, which ends with
                  // the same mapping.
                  if( key == key1 ){
                      cache.put( key, p );
                  }else{
                      synchronized(cache){
                          cache.remove( key1 );
                          cache.put(key, p);
                      }
                  }
                  return p;
                }else{
                  // With nothing opened, h is put back and the loop waits before trying again.
                  cache.put(key, h);
                }
              }catch(SQLException se){
                  // h is restored so a failed open does not leave the placeholder blocking the
                  // key.
                  cache.put(key, h);
                  throw se;
              }
            }
            if( timeout > 0 ){
              try{
                 Thread.sleep(5);
                 timeout-=5;
              }catch(InterruptedException ie){ }
            }
        }while( timeout > 0 );
        // null tells the caller the wait ran out; CompressedFileHandle.open turns that into a
        // timeout error.
        return null;
    }
}
