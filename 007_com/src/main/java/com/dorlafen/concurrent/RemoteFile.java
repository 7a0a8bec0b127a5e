package com.dorlafen.concurrent;

/**
 * An open file on a server: its contents in memory, written back to the server (through the
 * file it was opened from) when the handle is flushed or closed after a change.
 */
public class RemoteFile extends FileHandle {
    protected final String path;
    protected final int sessionOptions;

    public RemoteFile(String path, AbstractFile file, DataSource data, int mode, int sessionOptions) {
        super(file, data, mode);
        this.path = path;
        this.sessionOptions = sessionOptions;
    }

    public String getPath() {
        return path;
    }
}
