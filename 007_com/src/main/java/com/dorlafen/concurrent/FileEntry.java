package com.dorlafen.concurrent;

import com.jcraft.jsch.SftpATTRS;

/** A file on an sftp server with what its last lookup found (attributes, or missing). */
public class FileEntry extends ConnectionSettings {
    public SftpATTRS attributes;
    public boolean missing;
    /** What the last lookup found; null until one ran. */
    public Object cache;
    /** Whether the next use should look again when its last lookup may be out of date. */
    public boolean pendingCheck;

    public FileEntry(String pathname, ConnectOptions options) {
        super(2, pathname, options);
    }

    public long fileSize() {
        return attributes == null ? -1L : attributes.getSize();
    }

    public long getSize() {
        return fileSize();
    }

    public long lastModified() {
        return attributes == null ? 0L : attributes.getMTime() * 1000L;
    }

    /** As {@link FileObject#probeState}: 1 file, 2 folder, 4 missing. */
    public int getState() {
        if (missing || attributes == null) {
            return FileObject.STATE_MISSING;
        }
        return attributes.isDir() ? FileObject.STATE_DIRECTORY : FileObject.STATE_FILE;
    }
}
