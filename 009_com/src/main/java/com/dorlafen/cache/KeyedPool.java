package com.dorlafen.cache;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;

import java.sql.SQLException;

/**
 * A pool of objects by key. acquire hands out an idle object of the key, locked in the mode asked,
 * or makes one through the factory; release takes it back when its last holder lets go.
 */
class KeyedPool {
    private final StreamFactory factory;
    private final ObjectHashMap idle = new ObjectHashMap(16, false);

    KeyedPool(StreamFactory factory) {
        this.factory = factory;
    }

    Object acquire(String key, int mode, VirtualFile origin, int timeout, CacheConfig config) throws SQLException {
        PooledObject object;
        synchronized (this) {
            ObjectArrayList list = (ObjectArrayList) idle.get(key);
            object = list == null || list.size() == 0 ? null : (PooledObject) list.pop();
        }
        if (object == null)
            return factory.create(key, mode, origin, 0, config, null);
        object.seek(mode);
        return object;
    }

    synchronized void release(String key, PooledObject object) {
        if (object.lock.isShutdown())
            return;
        ObjectArrayList list = (ObjectArrayList) idle.get(key);
        if (list == null)
            idle.put(key, list = new ObjectArrayList());
        if (list.indexOf(object) < 0)
            list.add(object);
    }

    synchronized void remove(PooledObject object, boolean close) {
        Object[] lists = idle.values();
        for (int i = 0; i < lists.length; i++)
            ((ObjectArrayList) lists[i]).removeObject(object);
    }

    synchronized void clear() {
        idle.clear();
    }
}
