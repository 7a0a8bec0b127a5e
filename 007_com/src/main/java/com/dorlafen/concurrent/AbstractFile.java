package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.FileOptions;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A file on a server, named by a URL: type 2 sftp, 3 http, 4 https, 5 ftp, 6 smb, 7 ftps, 8
 * ftpes. Its contents are read whole into memory when it is opened ({@link #readInto}) and
 * written back when a changed handle is flushed ({@link #disconnect}). The server's address and
 * account are in fileOptions, shared by the files of one server; settings hold this file's path
 * on it.
 */
public abstract class AbstractFile extends FileObject {
    protected final int type;
    protected FileOptions fileOptions;
    protected ConnectionSettings settings;
    /** The contents read from the server, kept while the file is open. */
    protected DataSource contents;
    protected boolean changed;

    protected AbstractFile(int type, FileOptions fo, ConnectOptions o) {
        super(o);
        this.type = type;
        this.fileOptions = fo != null ? fo : new FileOptions();
    }

    /**
     * Sets the names; the first file of a server (whose settings carry the address) gives it to
     * the shared file options, the others take it from there.
     */
    protected static void setNames(AbstractFile file, String name, String extension, ConnectOptions options) {
        FileObject.setNames(file, name, extension, options);
        if (file.settings != null) {
            if (file.settings.host != null) {
                file.fileOptions.setServer(file.settings);
            } else {
                file.fileOptions.applyServer(file.settings);
            }
        }
    }

    /** The protocol type of a name: 1 for "_memory_", 2 to 8 for a URL scheme, 0 for a plain path. */
    public static int protocolOf(String path) {
        if (path == null) {
            return 0;
        }
        String p = path.toLowerCase();
        if (p.startsWith("_memory_")) {
            return 1;
        }
        if (p.startsWith("sftp://")) {
            return 2;
        }
        if (p.startsWith("http://")) {
            return 3;
        }
        if (p.startsWith("https://")) {
            return 4;
        }
        if (p.startsWith("ftp://")) {
            return 5;
        }
        if (p.startsWith("smb://")) {
            return 6;
        }
        if (p.startsWith("ftps://")) {
            return 7;
        }
        if (p.startsWith("ftpes://")) {
            return 8;
        }
        return 0;
    }

    /** Where the server part of a URL ends (the '/' after the host), or -1 for no URL. */
    public static int schemeEnd(String path) {
        if (path == null) {
            return -1;
        }
        int scheme = path.indexOf("://");
        if (scheme <= 0) {
            return -1;
        }
        int slash = path.indexOf('/', scheme + 3);
        return slash < 0 ? path.length() : slash;
    }

    /** The file as the callers use it; a server file is used as it is. */
    protected static AbstractFile wrapFile(AbstractFile file) {
        return file;
    }

    /** The server file a key (its URL) names. */
    protected static FileObject toAbstractFile(String key) throws SQLException {
        return FileFactory.create(key, null, null);
    }

    /** The file's path on the server, without a leading '/'. */
    public String getPath() {
        return settings == null ? null : isHttp() ? settings.getUrl() : settings.path;
    }

    public String getKey() {
        return fileOptions.getServerKey() + "/" + (getPath() == null ? "" : getPath());
    }

    public String toString() {
        return getKey();
    }

    public boolean isHttp() {
        return type == 3 || type == 4;
    }

    public boolean isRemote() {
        return true;
    }

    public boolean isWritable() {
        return !isHttp();
    }

    /** The server's contents of this file, read the first time (mode 0 starts it empty). */
    protected synchronized DataSource getHandle(int mode) throws SQLException {
        if (contents == null) {
            try {
                contents = readInto(null, mode);
            } catch (IOException e) {
                throw ExceptionFactory.create("Failed to read " + this + ": " + e.getMessage(), 393216);
            }
        }
        return contents;
    }

    /** Reads the file into ch (a new one when null); mode 0 reads nothing. */
    protected abstract DataSource readInto(DataSource ch, int mode) throws IOException, SQLException;

    /** Sends the contents back to the server. */
    protected abstract void disconnect() throws SQLException;

    /** A session with the server for the operations of {@link SessionBase}. */
    public abstract SessionBase openSession() throws SQLException;

    /** Marks changed contents to be written back. */
    synchronized void store(DataSource data) throws SQLException {
        contents = data;
        changed = true;
        disconnect();
        changed = false;
    }

    protected boolean needsDisconnect() {
        return changed && contents != null;
    }

    /** Drops the contents held in memory unless they still have to be written. */
    protected synchronized void closeStream(boolean force) {
        if (force || !changed) {
            contents = null;
        }
    }

    /**
     * Whether what is known of the file may be out of date: after reset, or when it was last
     * asked more than a second ago.
     */
    protected boolean checkConnection(boolean reset) {
        if (reset) {
            lastAccess = 0L;
            return true;
        }
        return System.currentTimeMillis() - lastAccess > 1000L;
    }

    protected boolean setHidden() throws SQLException {
        return false;
    }

    protected boolean remove() throws SQLException {
        SessionBase session = openSession();
        try {
            Object done = session.execute(SessionBase.OP_DELETE, settings);
            contents = null;
            return Boolean.TRUE.equals(done);
        } finally {
            BaseResource.close(session);
        }
    }

    protected FileHandle openHandle(int mode, int bufferSize) throws SQLException {
        return new RemoteFile(getPath(), this, getHandle(3), mode, options == null ? 0 : options.sessionOptions);
    }
}
