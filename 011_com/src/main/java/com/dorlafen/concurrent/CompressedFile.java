/*
 * A pooled cached file that opens an archive view over its underlying file and exposes the entry
 * names. Instances come from one static ObjectCache shared by every CompressedFile, keyed by the
 * base source's key prefix.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.Sentinels;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

public class CompressedFile extends CachedFile {
    private static transient ObjectCache pool = new ObjectCache(new ObjectCacheFactory());
    protected ArchiveBase archive;

    protected String getTypeName() {
        return "compress file";
    }

    protected CompressedFile(String name, DataSource base, int id, int key, StoreConfig cfg) throws SQLException {
        super(name, base, id, key, cfg, cfg.delayedCloseMillis);
        initialize(id, cfg);
    }

    protected ObjectCache getPool() {
        return pool;
    }

    protected static final void clearPool() {
        pool.clear();
    }

    public static final CompressedFile openFromCache(DataSource baseSrc) throws SQLException {
        // The key is the source's prefix plus char 4096, so it never equals the bare prefix.
        String base = new StringBuffer().append(baseSrc.getKeyPrefix()).append((char) 4096).toString();
        Object obj = pool.acquire(base, 4096, baseSrc, DEFAULT_TYPE, baseSrc.getConfig());
        // acquire reports a timeout by returning the TIMEOUT sentinel; it is turned into an
        // SQLException naming the configured timeout and the source size.
        if (obj != Sentinels.TIMEOUT) {
            return (CompressedFile) obj;
        }
        throw ErrorUtil.create(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(baseSrc.getConfig().timeout).append(" msecs to open a database of ").append(baseSrc.getSize()).append(".").toString(), 721152);
    }

    protected void doInitialize(int kind, StoreConfig cfg) throws SQLException {
        this.archive = ArchiveReader.openArchive(this.file);
    }

    public synchronized void setLimit(int op) throws SQLException {
        checkNotClosed();
        // A null archive, as after closeArchive, skips the check.
        if (this.archive != null) {
            this.archive.checkWritable(op);
        }
    }

    public void closeArchive() throws SQLException {
        try {
            // state is 4 while the archive resets and 1 afterwards, even when reset throws;
            // archive is set to null in every case.
            this.state = 4;
            if (this.archive != null) {
                try {
                    this.archive.reset();
                } finally {
                    this.archive = null;
                }
            }
        } finally {
            this.state = 1;
        }
    }

    /**
     * Needs an open archive; after closeArchive the field is null.
     */
    public ObjectArrayList getEntries() {
        return this.archive.names;
    }
}
