package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

/**
 * A file given by a URL (http, https or ftp: what java.net.URL reaches). Its bytes are read once
 * into memory and served from there; a change is written back by flush where the protocol takes
 * output (ftp), and is refused where it doesn't.
 */
public class Metadata extends SessionConfig {
    private final int protocol;
    private final String address;
    private MemoryStream data;

    protected Metadata(int protocol, String address, CacheConfig options) {
        this.protocol = protocol;
        this.address = address;
        VirtualFile.initialize(this, address.substring(address.lastIndexOf('/') + 1), null, options);
    }

    /** The remote file at that address; its bytes are read when it is first used. */
    public static Metadata open(int protocol, String address, Object credentials, ThreadPool pool, CacheConfig options) throws SQLException {
        return new Metadata(protocol, address, options);
    }

    /** 2: reached through a channel. */
    public int getFormat() {
        return 2;
    }

    public static RandomAccessStore createStore(String path, Metadata file, int type, CacheConfig config) throws SQLException {
        return new LockedFileResource(path, file, file.openChannel(type), type, config.timeoutMillis);
    }

    private synchronized MemoryStream load() throws SQLException {
        if (data == null) {
            MemoryStream stream = new MemoryStream();
            try (InputStream in = connect().getInputStream()) {
                byte[] buffer = new byte[8192];
                long pos = 0;
                for (int n; (n = in.read(buffer)) > 0; pos += n)
                    stream.writeAt(pos, buffer, 0, n);
            } catch (IOException e) {
                throw ErrorFactory.create("Failed to read " + address + ": " + e, 393216);
            }
            data = stream;
        }
        return data;
    }

    private URLConnection connect() throws IOException {
        URLConnection connection = new URL(address).openConnection();
        if (getOptions() != null && getOptions().timeoutMillis > 0) {
            connection.setConnectTimeout(getOptions().timeoutMillis);
            connection.setReadTimeout(getOptions().timeoutMillis);
        }
        return connection;
    }

    @Override
    public StreamReader openChannel(int mode) throws SQLException {
        return load();
    }

    public void flush() throws SQLException {
        flush(false);
    }

    /** Writes the bytes back where they were changed (or always, where forced). */
    public synchronized void flush(boolean force) throws SQLException {
        if ((!isModified() && !force) || data == null)
            return;
        try {
            URLConnection connection = connect();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                byte[] bytes = new byte[(int) data.getLength()];
                data.readAt(0, bytes, 0, bytes.length);
                out.write(bytes);
            }
            setModified(false);
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to write " + address + ": " + e, 393216);
        }
    }

    public void commit() throws SQLException {
        flush(false);
    }

    @Override
    protected InputStream openInputStream(boolean autoClose) throws SQLException {
        return new LobInputStream(load(), autoClose);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        MemoryStream stream = load();
        stream.seekTo(0);
        setModified(true);
        return new ChannelOutputStream(stream);
    }

    @Override
    public long getLength() {
        try {
            return load().getLength();
        } catch (SQLException e) {
            return 0;
        }
    }

    @Override
    public long getCompressedSize() {
        return getLength();
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    protected boolean isDeletable() throws SQLException {
        throw ErrorFactory.create("Failed to delete " + address + ": a remote file isn't deleted through its URL.", 393216);
    }

    /** 1 where the file can be read, 8 where it can't. */
    @Override
    public int getStatus() {
        try {
            load();
            return FLAG_FILE;
        } catch (SQLException e) {
            return PROTOCOL_RESERVED;
        }
    }

    @Override
    public VirtualFile getParent() {
        int slash = address.lastIndexOf('/');
        return slash <= address.indexOf("//") + 1 ? null : new Metadata(protocol, address.substring(0, slash), getOptions());
    }

    @Override
    public VirtualFile getSibling(String baseName, String extension) {
        String name = extension == null || extension.length() == 0 ? baseName : baseName + '.' + extension;
        return new Metadata(protocol, address.substring(0, address.lastIndexOf('/') + 1) + name, getOptions());
    }

    @Override
    public VirtualFile getChild(String baseName, String extension) {
        String name = extension == null || extension.length() == 0 ? baseName : baseName + '.' + extension;
        return new Metadata(protocol, address + '/' + name, getOptions());
    }

    @Override
    public String getAbsolutePath() {
        return address;
    }

    /** A URL names no list of files. */
    @Override
    public String[] listNames() {
        return null;
    }

    @Override
    public VirtualFile createFile(String baseName, String extension) throws SQLException {
        return DatabaseOpener.createTemp(baseName, getOptions());
    }

    @Override
    public boolean canWrite() {
        return protocol == PROTOCOL_FTP;
    }
}
