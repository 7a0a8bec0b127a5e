package com.dorlafen.io;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file on an SMB share as SambaFile and DiskFile use it, through jcifs (SmbFileEntry) or smbj
 * (SmbjFile): its name and path, its state, its streams, renaming, and sync, which drops what the
 * client keeps of the file so its length is read afresh. isRecoverable tells whether a failed call
 * may be tried again.
 */
public abstract class FileEntry {
    public abstract String getName();

    /** The path the file is opened under; the name unless the client knows a fuller one. */
    public String getPath() {
        return getName();
    }

    public abstract long getLength() throws Exception;

    public abstract void createFile() throws Exception;

    public abstract void delete() throws Exception;

    public abstract boolean isFile() throws Exception;

    public abstract boolean isDirectory() throws Exception;

    public abstract String[] list() throws Exception;

    public abstract boolean mkdirs() throws Exception;

    public abstract boolean canWrite() throws Exception;

    public abstract long getLastModified() throws Exception;

    protected abstract OutputStream openOutputStream() throws Exception;

    protected abstract InputStream openInputStream() throws Exception;

    protected abstract boolean renameTo(FileEntry other) throws Exception;

    protected abstract void sync();

    protected abstract boolean isRecoverable(SambaFile file, Exception e);
}
