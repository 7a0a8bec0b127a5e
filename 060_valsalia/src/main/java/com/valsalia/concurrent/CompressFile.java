/*
 * A cached holder for one compressed source that owns the ArchiveReader indexing it. acquire looks
 * it up in the shared ObjectCache by the source's upper-cased path plus a type character, and the
 * cache's loader builds one on a miss. The constructor calls initialize, which moves state from
 * idle through initializing to ready by building the ArchiveReader. doClose closes the reader and
 * returns state to idle so the holder can be initialized again. ArchiveReader pairs every acquire
 * with release and synchronizes on the instance while it uses archive.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CompressFile extends BaseCacheEntry {
    protected static final int STATE_IDLE = 1;

    protected static final int STATE_INITIALIZING = 2;

    protected static final int STATE_READY = 3;

    protected static final int STATE_CLOSING = 4;

    private int mode;

    /**
     * Shared by every CompressFile; clearCache empties it and disposes its items.
     */
    private static transient ObjectCache cache = new ObjectCache(new ObjectFactory());

    /**
     * This value is passed as the open mode to acquireObject and as the first argument to release.
     */
    private  static int maxRetries = 6;

    protected AbstractFile source = null;

    /**
     * null after close until openSource runs again.
     */
    protected ArchiveReader archive = null;

    private int state = STATE_IDLE;

    protected String getTypeName() {
        return "compress file";
    }

    /** Create a CompressFile
     * @param sourceFile Source file
     * @param mode Open mode
     * @param config Follow hints
     * @exception SQLException If it fails for underline storage error.
     */
    protected CompressFile(String impl, AbstractFile sourceFile, int type,
    int mode, FileConfig config) throws SQLException {
        super(impl, sourceFile.getBaseName(), type, config.lockTimeout, config.delayedCloseMillis);
        this.mode = mode;
        this.source = sourceFile;
        initialize(config);
    }

    protected ObjectCache getCache() {
        return cache;
    }

    protected static final void clearCache() {
        cache.clear();
    }

    protected static final CompressFile acquire(AbstractFile aFile) throws
            SQLException {
        
        int type = 4096;
        int mode = maxRetries;
        String key = aFile.getUpperPath();
        // The type number is appended as one char, so the same path under another type number gets
        // its own cache entry.
        key = new StringBuffer().append(key).append( (char) type).toString();
        CompressFile cFile = null;
        cFile = (CompressFile) cache.acquireObject(key, type, aFile, mode, aFile.getConfig());
        // A null result means acquireObject's wait ran out. That wait is config.lockTimeout, but at
        // least 1000 ms.
        if (cFile == null) {
            throw SQLState.SQLException("Timeout Interrupted Exception: beyond " +
                                    aFile.getConfig().lockTimeout +
                                    " msecs to open a database of " +
                                    aFile.getBaseName() + ".",
                                    721152);
        }
        return cFile;
    }

    protected static final void release(CompressFile sm, FileConfig config) throws
            SQLException {
        if (sm != null) {
            sm.release(maxRetries, config.delayedCloseMillis);
        }
    }

    public void close() throws SQLException {
        try {
            doClose();
        }
        finally {
            archive = null;
        }
    }
            
    /**
     * state is CLOSING while the reader closes and goes back to IDLE even if closing fails, so a
     * later initialize can open the source again.
     */
    private synchronized void doClose() throws SQLException {
        try {
            state = STATE_CLOSING;
            if (archive != null) {
                try {
                    archive.closeArchive();
                }
                finally {
                    archive = null;
                }
            }
        }
        finally {
            state = STATE_IDLE;
        }
    }

    /** Initialize content of the object, should be called in constructor.
     * @exception SQLException If it fails for IO error
     */
    protected synchronized void initialize(FileConfig config) throws SQLException {
        // From IDLE the source is opened and the method returns at once. Only an INITIALIZING
        // state reaches the polling below.
        ensureOpen();
        int waitingTime = 0;
        while (state != STATE_READY) {
            switch (state) {
                case STATE_INITIALIZING:
                    break;
                case STATE_IDLE:
                    state = STATE_INITIALIZING;
                    openSource(config);
                    state = STATE_READY;
                    return;
            }
            // The wait limit is config.lockTimeout, raised to at least 5000 ms. It is polled every 20
            // ms. Interrupts are swallowed and the wait continues.
            int aMilSe = config.lockTimeout;
            if (aMilSe < 5000) {
                aMilSe = 5000;
            }
            try {
                Thread.sleep(20);
                waitingTime += 20;
            }
            catch (InterruptedException e) {}

            if (waitingTime > aMilSe) {
                throw SQLState.SQLException("Timeout Interrupted Exception: beyond " +
                                            aMilSe +
                                        " msecs to initialize a database of " +
                                        getDisplayName() + ".",
                                        721152);
            }
        }
    }

    /**
     * Modes 0 to 3 are rejected because an archive is opened read-only, while any other mode is
     * stored. acquireObject calls this on every cache hit, so asking for one of these modes on a
     * cached archive fails there.
     */
    public synchronized void setAccessMode(int mode) throws SQLException {
        ensureOpen();
        switch(mode) {
        case 0: case 1: case 2: case 3:
            throw SQLState.SQLException("Failed to upgrade the access mode of database " +
                                    getDisplayName() + " from \"r\" to \"rw\"",
                                    393216);
        default:
            this.accessMode = mode;
        }
    }  
    
    /**
     * Parses the whole source again, which for a tar also extracts every entry.
     */
    protected void openSource(FileConfig config) throws SQLException {
        archive = new ArchiveReader(source);
    }

}
