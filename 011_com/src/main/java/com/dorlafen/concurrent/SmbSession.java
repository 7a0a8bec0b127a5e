package com.dorlafen.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file on an SMB share as a stream source: its facts, listing and streams.
 */
public abstract class SmbSession extends StreamSource {
    public abstract long length() throws IOException;

    public abstract void create() throws IOException;

    public abstract boolean exists() throws IOException;

    public abstract boolean isAuthorized() throws IOException;

    public abstract boolean isReachable() throws IOException;

    public abstract boolean isDirectory() throws IOException;

    public abstract long lastModified() throws IOException;

    public abstract String[] list() throws IOException;

    public abstract void mkdirs() throws IOException;

    public abstract InputStream openInputStream() throws IOException;

    public abstract OutputStream openOutputStream() throws IOException;

    public abstract boolean renameTo(SmbSession target) throws IOException;

    /** True when the failure is worth another try once the session has been opened again. */
    public abstract boolean retryOn(SambaFile file, Exception e);

    public long getLength() throws SQLException {
        try {
            return length();
        } catch (IOException e) {
            throw com.dorlafen.global.ErrorUtil.create(e.toString(), e, 0x60000);
        }
    }
}
