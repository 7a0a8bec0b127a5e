/*
 * Object-list table that keeps an opaque file handle, while every instance shares one static
 * LockingCache built with a CacheFactory. The two static open methods load an entry from that
 * cache under a string key: the CacheKey's text in one and the table name in the other. Each
 * passes the connection, the table and the key as load arguments, then wraps the loaded table in a
 * CachedResultSet using the connection's properties and charset. If loading returns the lock token
 * instead, the wait exceeded the connection timeout and a SQLException reporting that timeout is
 * raised.
 */
package com.valsalia.sql;

import com.dorlafen.io.LockingCache;
import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public class CachedTable2 extends com.dorlafen.io.AbstractObjectList {
    private Object handle;
    private static transient LockingCache openCache = new LockingCache(new CacheFactory());

    protected CachedTable2(String name, String url, Object fileHandle, int options, int type, int volumeSize) throws SQLException {
        super(name, url, options, type, volumeSize);
        this.handle = fileHandle;
    }

    public Object getHandle() {
        return this.handle;
    }

    @Override
    public void close() throws SQLException {
        // Closing only drops this object's handle reference; nothing else is released here.
        this.handle = null;
    }

    @Override
    protected LockingCache getPool() {
        return openCache;
    }

    public static final CachedResultSet openTable(BaseConnection conn, QualifiedName table, CacheKey cacheKey) throws SQLException {
        String key = cacheKey.toString();
        // The connection, table and cache key are handed to loadEntry as one argument array, along
        // with the connection properties.
        Object result = openCache.loadEntry(key, 4096, new Object[]{conn, table, cacheKey}, 6, conn.getConnectionProperties());
        if (result == OperatorTokens.LOCK_OBJECT) {
            throw SqlErrors.create("Timeout Interrupted Exception: beyond " + conn.getConnectionProperties().timeout + " msecs to open a table of " + table.getName() + ".", 721152);
        }
        return new CachedResultSet(table, (CachedTable2) result, conn.getConnectionProperties(), conn.getConnectionProperties().charsetName);
    }

    public static final CachedResultSet openTableByName(BaseConnection conn, QualifiedName table, String tableName) throws SQLException {
        Object result = openCache.loadEntry(tableName.toString(), 4096, new Object[]{conn, table, tableName}, 6, conn.getConnectionProperties());
        if (result == OperatorTokens.LOCK_OBJECT) {
            throw SqlErrors.create("Timeout Interrupted Exception: beyond " + conn.getConnectionProperties().timeout + " msecs to open a table of " + table.getName() + ".", 721152);
        }
        return new CachedResultSet(table, (CachedTable2) result, conn.getConnectionProperties(), conn.getConnectionProperties().charsetName);
    }
}
