package com.valsalia.sql;

/**
 * Releases its resource when it is garbage collected.
 */
abstract class ResourceHolder {
    protected transient ResourceHandle resource = null;

    @Override
    protected void finalize() {
        // Release on collection uses close type -1.
        release(-1);
    }

    /**
     * Release local resource.
     *
     * @param value1 close type.
     */
    protected void release(int value1) {
        if (resource != null) {
            resource.release(value1);
            // Cleared so that a second release does nothing.
            resource = null;
        }
    }
}
