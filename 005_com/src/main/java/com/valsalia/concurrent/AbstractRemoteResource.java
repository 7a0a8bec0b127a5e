/*
 * Base for remote resources kept in a shared ObjectCache. openWithTimeout builds a lookup key from
 * a file's connection details and loads or creates the pooled entry, while configure and reset
 * adjust an instance's level for this resource type. Each instance also carries an integer state
 * and the ResourcePath it was opened for.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.SqlErrors;

public abstract class AbstractRemoteResource extends InitializableStore {   
    
    private int state2;

    public int getState() {
        return state2;
    }

    public void setState(int state) {
        this.state2 = state;
    }
    
    protected ResourcePath handle = null;	

    public ResourcePath getResourcePath() {
        return handle;
    }    

    /**
     * handle must be non-null, because its parent path is read before the field is set; errorState
     * becomes the starting state.
     */
    protected AbstractRemoteResource(String fileKey, ResourcePath handle, int timeoutInMillis, int errorState, StorageConfig options, int openTimeout) throws SQLException {
        super(fileKey, handle.getParentPath(), timeoutInMillis, options.lockTimeout, openTimeout);
        setState(errorState);		
        this.handle = handle;
    }  
    
    public static int typeCode = 6;
    
    protected static final void configure(AbstractRemoteResource remoteDriver, StorageConfig options) throws SQLException {
        if (remoteDriver != null) {
            remoteDriver.setLevel(typeCode, options.delayedCloseMillis);
        }
    }

    protected static final void reset(AbstractRemoteResource remoteFile) throws SQLException {
        if (remoteFile != null) {
            remoteFile.setLevel(typeCode, 0);
        }
    }    

    public static final PooledResource openWithTimeout(ObjectCache pool, FileHandle file) throws SQLException {
        final int hashCode = 4096;
        // The key joins host, port (narrowed to one char), user and password with '|' separators,
        // so entries are kept apart by target and credentials.
        String key = (new StringBuffer()).append(file.url.host).append('|').append((char) file.url.port).append('|').append(file.url.user).append('|').append(file.url.password).append((char) hashCode).toString();
        int openTimeout = file.getOptions().lockTimeout;
        // The open timeout never drops below 30000 ms: a lockTimeout of 5000 becomes 30000, while
        // 60000 stays as it is.
        if (openTimeout < 30000) {
            openTimeout = 30000;
        }
        Object resultObject = pool.loadWithRetry(key, hashCode, file, typeCode, file.getOptions(), openTimeout);
        if (resultObject== SqlConstants.SYNC_LOCK) {
            throw SqlErrors.createSqlException((new StringBuffer()).append("Timeout Interrupted Exception: beyond ").append(file.getOptions().lockTimeout).append(" msecs to open a database of ").append(file.getParentPath()).append(".").toString(), 721152);
        }
        return ((PooledResource) resultObject);
    }
}
