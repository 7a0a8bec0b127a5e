/*
 * Holds a CacheHolder, flushes its entries when it is taken, and releases it once, either through
 * release or at finalization with -1.
 */
package com.valsalia.sql;

abstract class ResourceHolder {

    /**
     * Set to null once the instance is released.
     */
    protected transient CacheHolder resource = null;

    protected ResourceHolder(CacheHolder resources) {
        resource = resources;
        if (resources != null) {
            resources.flushEntries();
        }
    }

    protected void finalize() {
        release(-1);
    }

    protected void release(int cancelled) {
        if (resource != null) {
            resource.release(cancelled);
            // Clearing the field makes any later release, including the one from finalize, do
            // nothing.
            resource = null;
        }
    }

}
