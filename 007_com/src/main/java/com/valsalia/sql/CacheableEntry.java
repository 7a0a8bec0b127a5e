package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.sql.HashUtil;

import java.sql.SQLException;

/**
 * A temporary index entry keyed by an expression value, scheduled for writing at most once.
 */
public abstract class CacheableEntry implements Evaluator {

    protected ResultCursor owner;

    protected IndexDefinition index;
    /**
     * Returned by getTypeCode; 96 unless setPriority changes it.
     */
    private int priority = 96; // priority for sorting
    /**
     * Sentinel meaning "not computed"; a real hash equal to it is recomputed on every call.
     */
    private int cachedHash = -80298029;

    protected volatile boolean scheduled = false;
    protected volatile boolean completed = false;

    public CacheableEntry(ResultCursor owner, int indexSubType,
                          String nonIndexExpression, Object keyExpressionValue)
            throws SQLException {
        this.owner = owner;
        index = new IndexDefinition();
        index.setName((Object) "TEMP_INDEX");
        index.setFlags(indexSubType);
        index.expression = nonIndexExpression;
        index.setExpressionValue(keyExpressionValue);
    }

    /**
     * @see com.valsalia.sql.Evaluator#getFlags()
     */
    public int getFlags() {
        // Adds 256 once scheduled and 128 before.
        return index.getFlags() | (scheduled ? 256 : 128);
    }

    public int getTypeCode() {
        return priority;
    }

    protected void setPriority(int _priority) {
        priority = _priority;
    }

    protected final Object getKey() {
        return index.getExpressionValue();
    }

    protected final Object getValue() {
        return index.getSecondValue();
    }

    protected int computeHash() {
        if (cachedHash == -80298029) {
            cachedHash = HashUtil.hash(getKey());
        }
        return cachedHash;
    }

    protected void scheduleOnce(ConnectOptions connection, String dbf) throws SQLException {
        // Fast path that skips the lock once both flags are set.
        if (completed && scheduled) return;
        synchronized (this) {
            // Inside the lock, activate runs until one call completes.
            if (completed == false) {
                // Schedule the writing job
                if (scheduled == false) {
                    scheduled = true;
                    // scheduled is set first, so if executeOn throws, a later call skips executeOn
                    // and only activates the owner.
                    owner.executeOn(this, connection, dbf);
                }
                owner.activate();
                completed = true;
            }
        }
    }

    /**
     * Releases the resources held by this entry.
     */
    protected abstract void release();

    /**
     * Use the specified key to retrieve a value from its cache.
     */
    protected abstract long fetch(Object key, ConnectOptions connection, String dbf) throws SQLException;

    /**
     * Use the specified key to store a value into its cache.
     */
    protected abstract void store(Object key, long rowId, String dbf) throws SQLException;

    /**
     * Use the specified key to remove a value from its cache.
     */
    protected abstract void remove(Object key, long rowId, String dbf) throws SQLException;
}
