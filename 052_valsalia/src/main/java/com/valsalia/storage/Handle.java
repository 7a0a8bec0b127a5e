package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Base class for handles on a range of a storage.
 */
public abstract class Handle {

    /**
     * Set once by the constructor and never changed here; no null check is made.
     */
    private Object owner;

    /**
     * Returns an object which owns this handle.
     */
    public Object getOwner() {
        return owner;
    }

    /**
     * Constructs a Handle object
     *
     * @param owner the owner of this handle
     */
    protected Handle(Object owner) {
        this.owner = owner;
    }

    /**
     * Returns the start position of this handle in bytes.
     *
     * @return the start position of this handle in bytes.
     */
    public abstract long getPosition();

    /**
     * Returns the size of this handle in bytes.
     *
     * @return the size of this handle in bytes.
     */
    public abstract long getSize();

    /**
     * Closes this handle. Subclasses implement the behavior
     * desired for closing a handle of that type.
     *
     * @throws SQLException when closing fails.
     */
    protected abstract void doClose() throws java.sql.SQLException;

    /**
     * Convenience method to close a handle; does nothing for <code>null</code>.
     *
     * @param h the handle to close
     */
    public final static void close(Handle h) throws SQLException {
        // Null is accepted, so a handle that was never opened can be passed without a check.
        if (h != null) h.doClose();
    }

    /**
     * Convenience method to close an array of handles. Closed entries are set to <code>null</code>.
     */
    public final static void closeAll(Handle[] hs) throws SQLException {
        if (hs != null) {
            for (int i = 0; i < hs.length; i++) {
                // Null entries are skipped, so a second call on the same array closes nothing
                // twice. If doClose throws, that entry stays set and later entries stay open.
                if (hs[i] != null) {
                    hs[i].doClose();
                    hs[i] = null;
                }
            }
        }
    }

}
