package com.dorlafen.cache;

import com.dorlafen.global.ObjectHashMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file held in memory. A named one (a _memory_/ database's files) is kept by its path until it
 * is deleted, so a later open of that path finds it; a temporary one lives as long as it is used.
 */
public class BinarySource extends VirtualFile {
    private static final ObjectHashMap named = new ObjectHashMap(16, true);
    private final boolean shared;
    private final String absolutePath;
    private final MemoryStream data = new MemoryStream();
    private boolean exists = true;

    private BinarySource(boolean shared, String path, CacheConfig options) {
        this.shared = shared;
        this.absolutePath = VirtualFile.PROTOCOL_PREFIXES[VirtualFile.PROTOCOL_MEMORY] + path;
        VirtualFile.initialize(this, path, null, options);
    }

    /** The memory file of that name and extension; a shared one is found again by its path. */
    public static BinarySource create(boolean shared, String name, String extension, CacheConfig options) {
        String path = name == null ? "" : name;
        if (extension != null && extension.length() > 0)
            path += '.' + extension;
        if (!shared)
            return new BinarySource(false, path, options);
        synchronized (named) {
            BinarySource file = (BinarySource) named.get(path);
            if (file == null)
                named.put(path, file = new BinarySource(true, path, options));
            return file;
        }
    }

    @Override
    protected InputStream openInputStream(boolean autoClose) throws SQLException {
        return new LobInputStream(data, autoClose);
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        data.seekTo(0);
        return new ChannelOutputStream(data);
    }

    /** The file's own bytes: every channel of it reads and writes the same memory. */
    @Override
    public StreamReader openChannel(int mode) throws SQLException {
        exists = true;
        return data;
    }

    @Override
    public long getLength() {
        try {
            return data.getLength();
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
    protected boolean isDeletable() {
        return true;
    }

    @Override
    public boolean delete() throws SQLException {
        super.delete();
        exists = false;
        data.prepare();
        if (shared)
            synchronized (named) {
                named.remove(getPath());
            }
        return true;
    }

    @Override
    public int getStatus() {
        return exists ? FLAG_FILE : PROTOCOL_RESERVED;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile getSibling(String baseName, String extension) {
        return create(true, baseName, extension, getOptions());
    }

    @Override
    public VirtualFile getChild(String baseName, String extension) {
        return create(true, getPath() + '/' + baseName, extension, getOptions());
    }

    @Override
    public String getAbsolutePath() {
        return absolutePath;
    }

    /** The shared memory files whose paths begin with this one's. */
    @Override
    public String[] listNames() {
        synchronized (named) {
            Object[] keys = named.keys();
            java.util.List<String> names = new java.util.ArrayList<>();
            String prefix = getPath().length() == 0 ? "" : getPath() + '/';
            for (Object key : keys)
                if (((String) key).startsWith(prefix) && ((String) key).indexOf('/', prefix.length()) < 0)
                    names.add(((String) key).substring(prefix.length()));
            return names.toArray(new String[0]);
        }
    }

    @Override
    public VirtualFile createFile(String baseName, String extension) {
        return create(false, baseName + System.nanoTime(), extension, getOptions());
    }

    @Override
    public boolean canWrite() {
        return true;
    }
}
