package com.dorlafen.io;

import java.sql.SQLException;

/**
 * The handle of a locked region of a file, as openHandle returns it: closing it unlocks the
 * region in the file that locked it.
 */
class SubBlob extends CloseableHandle {
    private final AbstractLobStream file;
    private final long position;
    private final long length;
    private final boolean shared;
    private boolean closed = false;

    SubBlob(Object payload, AbstractLobStream file, long position, long length, boolean shared) {
        super(payload);
        this.file = file;
        this.position = position;
        this.length = length;
        this.shared = shared;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return length;
    }

    boolean isShared() {
        return shared;
    }

    @Override
    protected synchronized void close() throws SQLException {
        if (!closed) {
            closed = true;
            file.unlock(position, length);
        }
    }
}
