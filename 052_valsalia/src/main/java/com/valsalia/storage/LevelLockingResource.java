package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A resource class that has lock level.
 */
public abstract class LevelLockingResource extends LockingResource {

    /**
     * Starts at lockMode, the same value used for the initial lock.
     */
    protected int level;

    protected LevelLockingResource(String key, String name, int lockMode, int maxLockLevel, int lockTimeout) throws SQLException {
        super(key, name, lockMode, maxLockLevel, lockTimeout);
        this.level = lockMode;
    }

    /**
     * Sets a new lock level for this resource.
     *
     * @param newLevel new lock level.
     */
    public abstract void setLevel(int newLevel) throws SQLException;
}
