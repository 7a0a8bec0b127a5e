package com.valsalia.data;

import com.valsalia.db.RecordFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects opened on a file (workbooks, their tables), one per key, shared by every caller of the
 * JVM: get hands back the one made for the key, or has the factory make it.
 */
public class InstanceCache {

    private final RecordFactory factory;
    private final Map<String, Object> entries = new HashMap<>();

    public InstanceCache(RecordFactory factory) {
        this.factory = factory;
    }

    /** The entry for key, made by the factory where there is none yet; the caller holds it in access mode until it releases it. */
    public synchronized Object get(String key, int mode, Object source, int access, ConnectionUrl option) throws SQLException {
        Object entry = entries.get(key);
        if (entry == null) {
            entry = factory.createRecord(key, mode, source, access, option, null);
            entries.put(key, entry);
        }
        ((AbstractDatabase) entry).acquireLock(access);
        return entry;
    }

    public synchronized void remove(Object entry) {
        entries.values().remove(entry);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
