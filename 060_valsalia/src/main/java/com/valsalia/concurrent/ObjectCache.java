/*
 * A keyed cache in a TableCache where each key holds a live CacheItem, the shared sentinel marking
 * a slot that is being loaded or was given up, or another value that is passed on to the loader.
 * acquireObject claims a slot with putIfAbsent(sentinel), reuses an open item, or calls
 * loader.load and stores the result, polling every 5 ms until the time runs out. Threads that find
 * the sentinel just wait and retry. releaseEntry, reserve, removePlaceholder and finishLoad move
 * slots to or away from the sentinel.
 */
package com.valsalia.concurrent;

import com.valsalia.concurrent.FilterStore;
import com.valsalia.global.TableCache;

import java.sql.SQLException;

public final class ObjectCache {
    

    private TableCache map = new TableCache(200, true);

    /**
     * Compared by identity only; any slot holding it is treated as busy.
     */
    public final Object sentinel = new Object();

    private CacheLoader loader = null;
        
    public TableCache getMap() {
        return map;
    }
    /** Create an object cache
     * @param loader creates the objects missing from the cache
     */
    public ObjectCache(CacheLoader loader) {
        this.loader = loader;
    }
    
    /**
     * Claims key with the sentinel if the slot is empty, holds a non-item value, or holds a
     * releasable item, which is closed first with close errors ignored. Each try sleeps 5 ms but
     * subtracts 10 from time, so time 100 gives about 10 tries. The body runs at least once even
     * when time is zero or less.
     */
    public boolean reserve(String key, int time) {
        do {
            synchronized (map) {
                Object obj = map.get(key);
                if (obj == null
                    || ! (obj instanceof CacheItem)) {
                    map.put(key, sentinel);
                    return true;
                }
                else if ( ( (CacheItem) obj).isReleasable()) {
                    try {
                        ( (CacheItem) obj).close();
                    }
                    catch (SQLException ex) {
                    }
                    map.put(key, sentinel);
                    return true;
                }
            }
            try {
                Thread.sleep(5);
                time -= 10;
            } catch (InterruptedException ex0) {
            }
        }
        while (time > 0);
        return false;
    }

    
    /** Removes the key if it still holds the placeholder.
     */
    public boolean removePlaceholder(String key) {
        synchronized (map) {
            if (sentinel == map.get(key)) {
                map.remove(key);
                return true;
            }
            return false;
        }
    }

    /**
     * Also true while the slot only holds the sentinel.
     */
    public boolean contains(String key) {
        synchronized (map) {
            return map.get(key) != null;
        }
    }

    /**
     * isReleasable is checked again inside the lock because another thread may have taken the item
     * after the first check. dispose runs after the lock is released, so a slow dispose doesn't
     * block the map.
     */
    public void releaseEntry(String key, CacheItem item) throws   SQLException
    {
        boolean hasClosed = false;
        if (item.isReleasable() ) {
            synchronized (map) {
                if ( item.isReleasable() ) {
                    map.put(key, sentinel);
                    hasClosed = true;
                }
            }
        }
        if (hasClosed) item.dispose();
    }

    /**
     * Every CacheItem is disposed while the map lock is held, and dispose errors are ignored.
     * Other values are simply dropped.
     */
    public final void clear() {
        Object obj = null;
        synchronized (map) {
            Object[] entries = map.values();
            map.clear();
            for (int i = 0; i < entries.length; i++) {                
                if(entries[i] instanceof CacheItem) {
                    try{
                        ((CacheItem)entries[i]).dispose();
                    }catch(SQLException e) {}
                }
                entries[i] = null;
            }
            entries = null;
            obj = null;
        }
    }

    /**
     * If close throws, the entry is still completed and stored in finally before the exception
     * propagates. A failed entry leaves the map untouched, and a null result removes the key.
     */
    public void finishLoad(PendingLoad aEntry) throws SQLException {
    	String key = aEntry.key;
    	try{ 
        	aEntry.close();
    	}finally{
            synchronized(aEntry) {
              if(!aEntry.isFailed()) {
                aEntry.complete();
                if (aEntry.getResult()==null) {
                	map.remove(key);
                } else {
                    map.put(key, aEntry.getResult());
                }
              }
            }
    	}
    }

    public final Object acquireObject(String key, int nType, Object source, int nMode,
    		FileConfig config) throws SQLException
    {
        int time = config.lockTimeout;
        // A lockTimeout under 1000 ms is raised to 1000, so the loop polls for at least about a
        // second.
        if(time < 1000) time = 1000;
        do {
            // A null return means this thread now owns the slot through the sentinel and goes on
            // to load.
            Object obj = map.putIfAbsent(key, sentinel);
            CacheItem item = null;
            if(obj instanceof CacheItem) {
                item = (CacheItem)obj;
                if( !item.isFailed() ) {
                    try{
                        item.open(nMode);     
                        // The item is returned only if it opened without failing and the slot
                        // still maps to it; an item replaced during open makes the loop retry.
                        if(!item.isFailed() && map.get(key)==item) {
                            if(item instanceof BaseCacheEntry) {
                                ((BaseCacheEntry)item).setAccessMode(nMode);
                            }
                            return item;
                        }
                    }catch(SQLException e) {
                        // An open error is thrown only if the item is still cached; otherwise it
                        // was replaced and the loop retries.
                        if(map.get(key)==obj) throw e;
                    }
                }
            }else if(obj==sentinel) {
                // do nothing just re-try
            }else {
                // The previous value is swapped for the sentinel only if it is unchanged.
                // Otherwise continue jumps to the loop test and skips the sleep and the time
                // decrement.
                if(obj!=null) synchronized(map) {
                    if(map.get(key)!=obj)
                        continue;
                    map.put(key, sentinel);
                }
                try{
                    Object loaded = loader.load(key, nType, source, nMode, config, obj);
                    if(loaded!=null) {
                        String oldKey = key;
                        if(loaded instanceof PendingLoad)
                            key = ((PendingLoad)loaded).key;
                        else if(loaded instanceof FilterStore)
                            key = ((FilterStore)loaded).appendTo(new StringBuffer()).toString();
                        // The result may belong under another key, from PendingLoad or
                        // FilterStore. The test is by identity, so an equal but distinct string
                        // takes the locked path, which removes the key and puts it back, with the
                        // same end state.
                        if(key==oldKey) {
                            map.put(key, loaded);
                        }else synchronized(map) {
                            map.remove(oldKey);
                            map.put(key, loaded);
                        }
                        return loaded;
                    }else {
                        // A null load puts the previous value back and keeps polling; on an
                        // SQLException it is put back before rethrow.
                        map.put(key, obj);
                    }
                }catch(SQLException e) {
                    map.put(key, obj);
                    throw e;
                }
            }
            if(time > 0) {
                try {
                    Thread.sleep(5);
                    time -= 5;
                } catch (InterruptedException ex0) {
                }
            }
        } while(time > 0);
        // Running out of time returns null, and callers such as CompressFile.acquire turn that
        // into an error.
        return null;
    }
}
