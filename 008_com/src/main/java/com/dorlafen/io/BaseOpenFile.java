/*
 * Base for pooled open files. open builds a pool key from the file's connection details and asks
 * the LockingCache for a matching entry, which it returns as a PooledHandle. The constructor
 * passes the name and timeouts up to InitializableStore and keeps the ArchiveNode. The two static
 * close helpers release an entry through acquireRange with defaultMode, either at once or after a
 * delay.
 */
package com.dorlafen.io;

import java.sql.SQLException;

import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.SqlErrors;

/**
 * Base of pooled open files.
 *
 */
public abstract class BaseOpenFile extends InitializableStore {
    protected ArchiveNode file = null;
    public static int defaultMode = 6;
    private int pageSize;

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int v) {
        this.pageSize = v;
    }

    public ArchiveNode getFile() {
        return this.file;
    }

    protected BaseOpenFile(String poolKey, ArchiveNode file, int openMode, int cacheLevel, ConnectionSettings cs, int timeout) throws SQLException {
        super(poolKey, file.getBaseName(), openMode, cs.timeoutMillis, timeout);
        this.setPageSize(cacheLevel);
        this.file = file;
    }

    protected static final void closeWithOptions(BaseOpenFile pf, ConnectionSettings cs) throws SQLException {
        if (pf != null) {
            // Releases after cs.delayedCloseMillis, whereas close below passes 0 for an immediate
            // release.
            pf.acquireRange(defaultMode, cs.delayedCloseMillis);
        }
    }

    protected final static void close(BaseOpenFile pf) throws SQLException {
        if (pf != null) {
            pf.acquireRange(defaultMode, 0);
        }
    }

    public final static PooledHandle open(LockingCache pool, CachedFile file) throws SQLException {
        int cacheLevel = 4096;// Default cache level: 4KB
        int openMode = defaultMode;

        StringBuffer sb = new StringBuffer();
        sb.append(file.path.host);
        sb.append('|');
        // Port and cache level are appended as single chars whose codes are the numbers, so port
        // 21 adds the char with code 21; the key therefore differs for each host, port, user,
        // password and cache level.
        sb.append((char) (file.path.port));
        sb.append('|');
        sb.append(file.path.userName);
        sb.append('|');
        sb.append(file.path.password);
        sb.append((char) cacheLevel);
        String key = sb.toString();

        int timeout = file.getConfig().timeoutMillis;
        // Raises short timeouts to the floor: a configured 5000 ms becomes 30000, while 45000
        // stays as it is.
        if (timeout < 30000) {
            timeout = 30000;//At least wait 30 seconds
        }

        Object result = pool.loadEntry(key, cacheLevel, file, openMode, file.getConfig(), timeout);

        // A LOCK_OBJECT result means no entry was obtained; it is treated as a timeout and turned
        // into an SQLException with code 721152.
        if (result == OperatorTokens.LOCK_OBJECT) {// May be a timeout
            throw SqlErrors.create("Timeout Interrupted Exception: beyond " + file.getConfig().timeoutMillis + " msecs to open a database of " + file.getBaseName() + ".", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                721152);
        }
        return (PooledHandle) result;
    }

}
