package com.dorlafen.cache;

/**
 * A file reached over a connection: its address, and whether it was changed since it was read.
 */
public abstract class SessionConfig extends RangeSource {
    protected Uri url;
    private boolean modified;

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
