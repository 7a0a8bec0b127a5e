/*
 * Binds a key range and its key bytes to one TableQuery. Marking, removal, the stored check and
 * value lookup or storage all go through the query's handle, passing either this record or its key
 * bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class StoredRecord extends KeyRange implements StoredItem {

    public byte[] keyBytes;

    public TableQuery database;

    /**
     * keyIndex, minKey, maxKey, timeout and keyName are not declared in this class; they are set
     * on the inherited KeyRange part.
     */
    public StoredRecord(TableQuery database,
                        int index,
                        byte[] rawKey,
                        byte[] minKey,
                        byte[] maxKey,
                        int baseType,
                        String name) {
        this.database = database;
        this.keyIndex = index;
        this.keyBytes = com.valsalia.global.ArrayUtils.copyBytes(rawKey);
        this.minKey = minKey;
        this.maxKey = maxKey;
        // Stored 2000 above the value passed in, as CursorPosition stores its timeout.
        this.timeout = baseType + 2000;
        this.keyName = name;
    }

    public void setMarked(boolean marked) throws SQLException {
        database.getHandle().setMarked(this, marked);
    }

    public void remove() throws SQLException {
        database.getHandle().remove(this);
    }

    public boolean isStored() throws SQLException {
        return database.getHandle().isStored(this);
    }

    public boolean containsValue(Object value) throws SQLException {
        KeyTableSession handle = database.getHandle();
        // findValue runs only when the key has at least one entry, and it receives the offset
        // timeout.
        return handle.countKeys(keyBytes) > 0
            && handle.findValue(value, keyBytes, false, timeout) != null;
    }

    public void store(Object value) throws SQLException {
        database.getHandle().storeValue(value, keyBytes);
    }
}
