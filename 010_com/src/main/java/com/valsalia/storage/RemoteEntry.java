package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;

/**
 * A file or directory on a remote host. Its contents are read through a local copy that
 * openHandle fills; a copy written to is dirty until it goes back to the host. What is known of
 * the entry is kept for the settings' refresh interval.
 */
public abstract class RemoteEntry extends VfsEntry {
    /** The protocol number: see VfsEntry.PROTO_*. */
    protected final int type;
    /** The entry's place on the host. */
    protected PathUtil name;
    private Backend handle;
    private boolean dirty;
    private long checkedAt = System.currentTimeMillis();

    private static final EncodingMap ENTRIES = new EncodingMap(64, true);

    /** The protocol number of the entry (see VfsEntry.PROTO_*). */
    public int getType() {
        return type;
    }

    protected RemoteEntry(int type, StorageConfig config) {
        this.type = type;
        initFields(this, null, null, config);
    }

    /** The registered entry of the same path as ENTRY, or ENTRY, now registered. */
    protected static RemoteEntry intern(RemoteEntry entry) {
        synchronized (ENTRIES) {
            String key = entry.getFullPath();
            java.lang.ref.WeakReference<?> ref = (java.lang.ref.WeakReference<?>) ENTRIES.get(key);
            Object known = ref == null ? null : ref.get();
            if (known instanceof RemoteEntry) {
                return (RemoteEntry) known;
            }
            ENTRIES.put(key, new java.lang.ref.WeakReference<RemoteEntry>(entry));
            return entry;
        }
    }

    /** The path of the entry on its host. */
    public String getFileName() {
        return name == null ? null : name.path;
    }

    @Override
    public String getFullPath() {
        StringBuilder sb = new StringBuilder(PROTOCOL_PREFIXES[type]);
        if (name != null) {
            if (name.host != null) {
                sb.append(name.host);
            }
            if (name.port > 0) {
                sb.append(':').append(name.port);
            }
            sb.append('/');
            if (name.path != null) {
                sb.append(name.path);
            }
        }
        return sb.toString();
    }

    /** Fills HANDLE with the entry's contents for MODE (3 to read, 4 to write) and returns it. */
    protected abstract Backend openHandle(Backend handle, int mode) throws IOException, SQLException;

    /** The local copy of the entry's contents, made on first use. */
    public synchronized Backend getHandle(int mode) throws SQLException {
        if (handle == null) {
            Backend fresh = null;
            try {
                fresh = Backend.open(getSource(), getSource().maxFileSizeInMemory);
                handle = openHandle(fresh, mode);
            } catch (IOException e) {
                if (fresh != null) {
                    fresh.close();
                }
                throw ErrorFactory.create(e, 0x60000);
            }
        }
        return handle;
    }

    /**
     * Whether what is known of the entry is older than the refresh interval; with RESET the
     * knowledge and the local copy are dropped.
     */
    protected synchronized boolean isExpired(boolean reset) {
        if (reset) {
            if (handle != null && !dirty) {
                handle.close();
                handle = null;
            }
            checkedAt = System.currentTimeMillis();
            evict();
            return true;
        }
        int interval = getSource() == null ? 60000 : getSource().refreshIntervalMillis;
        return System.currentTimeMillis() - checkedAt > interval;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    protected InputStream openInputStream() throws SQLException {
        return new LobInputStream(getHandle(3));
    }

    @Override
    protected OutputStream openOutputStream() throws SQLException {
        Backend b = getHandle(4);
        b.truncate(0);
        setDirty(true);
        return new RandomAccessOutputStream(b);
    }
}
