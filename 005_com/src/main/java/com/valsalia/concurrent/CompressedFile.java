/*
 * Keeps one static cache of compressed-archive resources, keyed by path and capacity, and hands
 * out instances through open, which turns a lock-wait result from the cache into an SQLException.
 * Each instance opens an ArchiveReader on its handle during doInitialize and holds it as the
 * decompressor until close releases it.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Compressed Archive Resource
 */

public class CompressedFile extends AbstractRemoteResource {
/**
 * Static, so every instance, getPool and clearPool work on the same cache.
 */
private static transient ObjectCache pool = new ObjectCache(new CompressedFileFactory());
protected String getTypeName() {
    return "compress file";
}
protected CompressedFile(final String name, final ResourcePath handle, final int capacity, final int version,
        final StorageConfig options) throws SQLException {
    super(name, handle, capacity, version, options, options.delayedCloseMillis);
    this.initialize(capacity, options);
}
protected ObjectCache getPool() {
    return pool;
}
protected final static void clearPool() {
    pool.clear();
}
public static final CompressedFile open(final ResourcePath r) throws SQLException {
    final int capacity = 4096;
    final int typeCode = CompressedFile.typeCode;
    // The capacity is appended as a single char, so the same path opened with another capacity
    // gets a distinct cache key.
    String path = new StringBuffer().append(r.getPathKey()).append((char) capacity).toString();
    Object obj = pool.load(path, capacity, r, typeCode, r.getOptions());
    // The cache hands back the SYNC_LOCK sentinel instead of a resource when waiting for the lock
    // ran past lockTimeout.
    if (obj == com.dorlafen.global.SqlConstants.SYNC_LOCK) {
        throw com.dorlafen.global.SqlErrors
            .createSqlException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(
                r.getOptions().lockTimeout).append(" msecs to open a database of ").append(r.getParentPath()).append(".")
                .toString(), 721152);
    }
    return (CompressedFile) obj;
}
protected EntryBase decompressor;
protected void doInitialize(final int capacity, final StorageConfig options) throws SQLException {
    this.decompressor = ArchiveReader.open(this.handle);
}
public synchronized void setCapacity(final int capacity) throws SQLException {
    this.checkNotClosed();
    if (this.decompressor != null) {
        this.decompressor.checkCompressMode(capacity);
    }
}
public void close() throws SQLException {
    try {
        this.state = PooledResource.STATE_CLOSING;
        if (this.decompressor != null) {
            try {
                this.decompressor.releaseSource();
            } finally {
                // Cleared in finally even if releaseSource throws, so a later close or setCapacity
                // skips the released reader.
                this.decompressor = null;
            }
        }
    } finally {
        this.state = PooledResource.STATE_IDLE;
    }
}
}
