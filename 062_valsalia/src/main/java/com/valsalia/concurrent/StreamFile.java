package com.valsalia.concurrent;

/**
 * A file whose bytes are held as a stream apart from where they are stored (an archive entry, a
 * remote file, a plain file's buffer): dirty marks bytes written since they were last stored, so
 * closing the open file stores them back.
 */
public abstract class StreamFile extends VirtualFile {
    private volatile boolean dirty;

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
