/*
 * Base for handles on a resource that have an offset and a length; subclasses define how release
 * gives them back. The static helpers skip nulls, and releaseAll also nulls each slot it releases,
 * so a second pass over the same array does nothing. If a release throws, that slot and every
 * later one are left as they were.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class ResourceHandle {

    private Object resource;

    
    public Object getResource() {
        return resource;
    }

    
    protected ResourceHandle(Object resource) {
        this.resource = resource;
    }

    
    public abstract long getOffset();

    
    public abstract long getLength();

    
    protected abstract void release() throws SQLException;

    
    public static final void release(ResourceHandle handle) throws SQLException {
        if (handle != null) {
            handle.release();
        }
    }

    
    public static final void releaseAll(ResourceHandle[] handles) throws SQLException {
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                if (handles[i] != null) {
                    handles[i].release();
                    handles[i] = null;
                }
            }
        }
    }
}
