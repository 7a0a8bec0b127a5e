/*
 * Caches objects by string key and coordinates which caller may load or lock each key. An
 * ExpiryTime value marks a key as being loaded or locked. loadEntry and tryLock poll in 5 ms steps
 * while such a marker or a held entry is present; the caller that wins swaps a marker in under the
 * cache monitor before building a value. The factory builds a value for a key from its previous
 * value. completeLoad, finish and clear later replace or remove markers and entries.
 */
package com.dorlafen.io;

import com.dorlafen.global.ExpiryTime;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringAppender;
import java.sql.SQLException;

public final class LockingCache
{
    /**
     * Shared by every method; check-then-put steps lock this map so that the value seen is still
     * the one being replaced.
     */
    private ObjectHashMap cache;
    private EntryFactory factory;
    
    public LockingCache(final EntryFactory factory) {
        this.cache = new ObjectHashMap(100, true);
        this.factory = factory;
    }
    
    public ObjectHashMap getCache() {
        return this.cache;
    }
    
    /**
     * 尝试对key锁定(等待捆定的最长时间为time)
     */
    public boolean tryLock(final String key, int time) {
        // A null result returns true at once, and ExpiryTime or Lockable means wait. Any other
        // value is swapped for an ExpiryTime(time) marker, but only if it is still in place.
        // Because continue in a do-while jumps to the time > 0 test, a lost race retries only
        // while time remains. An interrupted sleep is not charged against time.
        do {
        	
            // Each ExpiryTime or Lockable round sleeps 5 ms but charges 10 against time.
            final Object value = this.cache.getOrPutTimed(key, time * 100);
            if (value instanceof ExpiryTime || value instanceof Lockable) {
                try {
                    Thread.sleep(5L);
                    time -= 10;
                }
                catch (InterruptedException e) {}
            }
            else if (value == null) {
                return true;
            }
            else if (!(value instanceof Lockable)) {
                synchronized (this.cache) {
                    if (this.cache.lookup(key) != value){
                        continue;
                    }
                    this.cache.put(key, new ExpiryTime(time));
                }
                return true;
            }
        } while (time > 0);
        return false;
    }
    
    /**
     * 移除key上的ExpiryTime占位
     */
    public boolean tryLock(final String key) {
        return this.completeLoad(key, (Object)null);
    }
    
    /**
     * Acts only while the key holds an ExpiryTime marker: a non-null value replaces it and null
     * removes it. Otherwise nothing changes and false is returned, so a marker that was already
     * replaced is left alone.
     */
    public boolean completeLoad(final String key, final Object value) {
        synchronized (this.cache) {
            if (this.cache.lookup(key) instanceof ExpiryTime) {
                if (value != null) {
                    this.cache.put(key, value);
                }
                else {
                    this.cache.remove(key);
                }
                return true;
            }
        }
        return false;
    }
    
    public boolean contains(final String key) {
        synchronized (this.cache) {
            return this.cache.lookup(key) != null;
        }
    }
    
    public Object get(final String key) {
        synchronized (this.cache) {
            return this.cache.lookup((Object)key);
        }
    }
    
    public void markLoading(final String name, final LockableObject lockedObject) throws SQLException {
        boolean locked = false;
        // isReleasable is checked again under the cache lock, so the marker is placed only if it
        // still holds; the ExpiryTime(2000) then covers name while finish runs with forced set.
        if (lockedObject.isReleasable()) {
            synchronized (this.cache) {
                if (lockedObject.isReleasable()) {
                    this.cache.put(name, new ExpiryTime(2000));
                    locked = true;
                }
            }
        }
        if (locked) {
            this.finish(lockedObject, true);
        }
    }
    
    public final void clear() {
        Object[] elements = null;
        synchronized (this.cache) {
            elements = this.cache.values();
            // The map is emptied before entries are finished, and emptied again at the end because
            // finish may put holders back under their keys. SQLExceptions from finish are dropped,
            // so one entry cannot stop the rest.
            this.cache.clear();
            for (int i = 0; i < elements.length; ++i) {
                if (elements[i] instanceof LockableObject) {
                    final LockableObject o = (LockableObject)elements[i];
                    try {
                        this.finish(o, false);
                    }
                    catch (SQLException ex) {}
                }
                elements[i] = null;
            }
            elements = null;
            this.cache.clear();
        }
    }
    
    public void finish(final LockableObject o, final boolean forced) throws SQLException {
        final String name = o.key;
        try {
            // release may throw; the finally block still settles the cache entry, and the
            // exception then propagates.
            o.release();
        }
        finally {
            synchronized (o) {
                if (!o.isHeld()) {
                    o.releaseAll();
                    // With no holder left the key is dropped; otherwise the holder replaces the
                    // object under its key.
                    if (o.getHolder() == null) {
                        this.cache.remove(name);
                    }
                    else {
                        // Above 2000 entries, every entry that is neither an ExpiryTime marker nor
                        // a LockableObject is evicted before the holder is added.
                        if (this.cache.getCount() > 2000) {
                            final Object[] unlockedItems = this.cache.keys();
                            for (int i = 0; i < unlockedItems.length; ++i) {
                                final Object x = this.cache.lookup(unlockedItems[i]);
                                if (x != null && !(x instanceof ExpiryTime) && !(x instanceof LockableObject)) {
                                    this.cache.remove(unlockedItems[i]);
                                }
                            }
                        }
                        this.cache.put(name, o.getHolder());
                    }
                }
                else if (forced) {
                    this.cache.remove(name);
                }
            }
        }
    }
    
    public final Object loadEntry(final String key, final int flags, final Object input, final int timeout, final ConnectionSettings source) throws SQLException {
        // The fourth argument is passed on as queueLevel, and the settings' lockTimeout becomes
        // the timeout.
        return this.loadEntry(key, flags, input, timeout, source, source.lockTimeout);
    }
    
    
    
    /**
     * 加载实体对象
     * @param timeout 锁持有者和锁等待者最长等待时间
     */
    public final Object loadEntry(final String key, final int flags, final Object input, final int queueLevel, final ConnectionSettings source, int timeout) throws SQLException
    {

        // The timeout is raised to at least lockTimeout and then to at least 1000 ms: lockTimeout
        // 300 and timeout 0 give 1000, which allows up to 200 polling rounds of 5 ms.
        if (timeout < source.lockTimeout) {
            timeout = source.lockTimeout;
        }
        
        //对选择的timeout的时间进行调整
        if (timeout < 1000) {
            timeout = 1000;
        }
        
        Object original = null;
        
        do {
            final Object value = this.cache.getOrPutTimed(key, timeout);
            
            //已加载的可锁定实体：尝试获取锁
            if (value instanceof Lockable) {
                final Lockable i = (Lockable)value;
                if (!i.isHeld()) {
                    boolean acquired = false;
                    try {
                        // After acquire, the entry is returned only if it is still not held and
                        // still cached under key. Otherwise finally calls acquireRange, drops its
                        // failures, and the loop polls again.
                        i.acquire(queueLevel);
                        acquired = true;
                        if (!i.isHeld() && this.cache.lookup(key) == i) {
                            if (i instanceof InitializableStore) {
                                ((InitializableStore)i).setTimeout(queueLevel);
                            }
                            acquired = false;
                            return i;
                        }
                    }
                    catch (SQLException e) {
                        // A failure is rethrown only while the entry is still cached; if it was
                        // replaced meanwhile, the loop retries.
                        if (this.cache.lookup(key) == i) {
                            throw e;
                        }
                    }
                    catch (NullPointerException ex) {}
                    finally {
                        if (acquired) {
                            try {
                                i.acquireRange(queueLevel, timeout);
                            }
                            catch (Exception ex2) {}
                        }
                    }
                }
            }
            
            else if (!(value instanceof ExpiryTime)) {
                boolean nuked = true;
                
              //取实体成功用ExpiryTime添加锁
                if (value != null) {
                    synchronized (this.cache) {
                        // The marker is placed only if the value is unchanged; if another thread
                        // replaced it, nuked becomes false and this round just waits.
                        if (this.cache.lookup(key) == value) {
                            this.cache.put(key, new ExpiryTime(timeout));
                        }
                        else {
                            nuked = false;
                        }
                    }
                }
                if (nuked) {
                    // The factory receives the value that was cached, or null when the key was
                    // empty.
                    try {
                    //由工厂生成新实体
                        Object newElement = this.factory.create(key, flags, input, queueLevel, source, value);
                     
                        //重要：新的数据加载完成
                        if (newElement != null) {
                            // newKey is compared by reference, so any key taken from the object,
                            // even an equal string, goes through the branch that removes the
                            // marker under key before storing under newKey.
                            String newKey = key;
                            
                            if (newElement instanceof LockableObject) {
                                final LockableObject lo = (LockableObject)newElement;
                                LockingCache plo = lo.getPool();
                                // An object belonging to another cache is wrapped in a NestedFile
                                // kept under key; one from this cache or from none is stored under
                                // its own key field.
                                if (plo != null && plo != this) {
                                    newElement = new NestedFile(this, lo, key, lo.getName(), queueLevel, timeout);
                                }
                                else {
                                    newKey = lo.key;
                                }
                            }
                            else if (newElement instanceof StringAppender) {
                                newKey = ((StringAppender)newElement).appendTo(new StringBuffer()).toString();
                            }
                            
                            //如果key在生成完实体过程中并没有被改变，则把newElement放入缓存空间
                            if (newKey == key) {
                                this.cache.put(newKey, newElement);
                            }
                            
                            //否则将之前加的锁ExpiryTime释放，将实体加入到新的key中
                            else {
                                synchronized (this.cache) {
                                    this.cache.remove(key);
                                    this.cache.put(newKey, newElement);
                                }
                            }
                            return newElement;
                        }
                        
                        //未生成新实体，则把原来的数据放回去
                        this.cache.put(key, value);
                        
                        
                        //如果最初没有缓存值
                        if (value == null) {
                            // Nothing was cached and nothing was built, so null is returned. With
                            // an old value, control instead falls through to the sleep and the
                            // next round calls the factory again.
                            return newElement;
                        }
                    }
                    catch (SQLException e2) {
                        this.cache.put(key, value);
                        throw e2;
                    }
                    catch (Throwable e3) {
                        // Every failure restores the old value first so the ExpiryTime marker does
                        // not remain; errors other than SQLException are wrapped as one.
                        this.cache.put(key, value);
                        throw SqlErrors.wrap(e3, 270336);
                    }
                }
            }
            //否则会等待
            if (timeout > 0) {
                try {
                    // ExpiryTime markers and held entries land here each round; an interrupted
                    // sleep leaves timeout unchanged.
                    Thread.sleep(5L);
                    timeout -= 5;
                }
                catch (InterruptedException ex3) {}
            }
        } while (timeout > 0);
        
        //超时，返回占位标记
        return OperatorTokens.LOCK_OBJECT;
    }
    
}
