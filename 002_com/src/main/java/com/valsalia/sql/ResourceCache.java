/*
 * Collects CacheKey entries for its owning RowHandler in a queue, with a RowCache map that keeps
 * out a second entry for the same key, and tracks the CursorStatement waiters that use it. The
 * timeout comes from owner.getMaxLength(true, 3000).
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;

import java.sql.SQLException;

public class ResourceCache {
    private RowHandler owner;
    protected int timeoutMillis;
    private ArrayObjectList waitList=new ArrayObjectList();
    protected ObjectList queue=new ObjectList();
    protected RowCache map=new RowCache();
    private ObjectList trace=new ObjectList();

    public ResourceCache(RowHandler owner) throws SQLException {
        this.owner=owner;
        timeoutMillis=owner.getMaxLength(true,3000);


    }

    protected int getTimeout(){
        return this.timeoutMillis;
    }

    protected void addWaiter(CursorStatement listener){
        synchronized (this.waitList){
            this.waitList.add(listener);
        }
    }

    protected void removeWaiter(CursorStatement listener){
        synchronized (this.waitList){
            this.waitList.remove(listener);
            // When the last waiter leaves, the cache unregisters itself from its owner.
            if(this.waitList.size()==0) this.owner.removeListener(this);
        }
    }


    protected boolean isIdle(){
        synchronized (this.queue){
            return this.queue.size()==0;
        }
    }

    protected void enqueue(CacheKey datum){
        synchronized (this.queue){
            // A datum is queued only when the owner decodes a positive int from its key and the
            // key is neither traced by addKey nor already mapped.
            if(this.owner.decodeInt(datum.key)>0) {
                if(!this.containsKey(datum.key)&&this.map.get(datum.key)==null){
                    this.queue.add(datum);
                    this.map.put(datum.key,datum);
                }
            }
        }
    }

    protected void addKey(byte[] key){
        synchronized (this.trace){
            this.trace.add(key);
        }
    }

    protected boolean containsKey(byte[] key){
        return this.trace.contains(key);
    }


}
