package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A pooled entry whose access mode the pool sets when it hands the entry out again (in no file;
 * written from StorageCache).
 */
public abstract class AbstractPoolEntry implements PoolEntry {

    public abstract void setAccessMode(int accessMode) throws SQLException;
}
