package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A file held in memory. Shared files (names after "_memory_") stay in one table for the life of
 * the JVM, so every connection to the same name sees the same bytes; temporary ones belong to
 * their opener alone.
 */
public class MemorySource extends DataSource {
    private static final Map<String, StreamSource> shared = new HashMap<String, StreamSource>();
    private static int counter;

    private final boolean isShared;
    private final String name;
    private StreamSource blocks;

    private MemorySource(boolean isShared, String name, StoreConfig config) {
        super(config);
        this.isShared = isShared;
        this.name = name;
    }

    /** The memory file of a name; a null name gets a new one. ext, when given, is added. */
    public static MemorySource create(boolean isShared, String name, String ext, StoreConfig config) {
        if (name == null) {
            synchronized (shared) {
                name = "MEM" + (++counter);
            }
        }
        if (ext != null && ext.length() > 0 && !name.toLowerCase().endsWith("." + ext.toLowerCase())) {
            name = name + "." + ext;
        }
        return new MemorySource(isShared, name, config);
    }

    /** The bytes of the file, made empty on first use. */
    public StreamSource getBlocks(int mode) {
        if (!isShared) {
            if (blocks == null) {
                blocks = new BufferStream();
            }
            return blocks;
        }
        synchronized (shared) {
            StreamSource s = shared.get(getKey());
            if (s == null) {
                shared.put(getKey(), s = new BufferStream());
            }
            return s;
        }
    }

    private StreamSource findBlocks() {
        if (!isShared) {
            return blocks;
        }
        synchronized (shared) {
            return shared.get(getKey());
        }
    }

    public String getName() {
        int slash = name.lastIndexOf('/');
        return slash < 0 ? name : name.substring(slash + 1);
    }

    public String getDisplayPath() {
        return prefixes[1] + "/" + name;
    }

    public String getKey() {
        return getDisplayPath().toLowerCase();
    }

    public boolean exists() {
        return findBlocks() != null;
    }

    public boolean isFile() {
        return exists();
    }

    public long length() throws SQLException {
        StreamSource s = findBlocks();
        return s == null ? 0 : s.getLength();
    }

    public DataSource getBaseDirectory() {
        int slash = name.lastIndexOf('/');
        return new MemorySource(isShared, slash < 0 ? "" : name.substring(0, slash), config);
    }

    public DataSource resolve(String path) {
        return new MemorySource(isShared, name.length() == 0 ? path : name + "/" + path, config);
    }

    public DataSource withExtension(String ext) {
        int dot = name.lastIndexOf('.');
        return new MemorySource(isShared, (dot > name.lastIndexOf('/') ? name.substring(0, dot) : name) + "." + ext, config);
    }

    public boolean delete() {
        if (!isShared) {
            boolean had = blocks != null;
            blocks = null;
            return had;
        }
        synchronized (shared) {
            return shared.remove(getKey()) != null;
        }
    }

    public boolean renameTo(DataSource target) throws SQLException {
        if (!(target instanceof MemorySource) || !exists()) {
            return false;
        }
        StreamSource s = findBlocks();
        delete();
        MemorySource m = (MemorySource) target;
        if (m.isShared) {
            synchronized (shared) {
                shared.put(m.getKey(), s);
            }
        } else {
            m.blocks = s;
        }
        return true;
    }

    public DataSource createTempFile(String prefix, String suffix) {
        return create(false, null, suffix, config);
    }

    protected InputStream openInputStream(boolean buffered) throws SQLException {
        final StreamSource s = findBlocks();
        if (s == null) {
            throw ErrorUtil.create("Failed to find " + getDisplayPath(), 0x60000);
        }
        return new InputStream() {
            private long pos;

            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    if (len == 0) {
                        return 0;
                    }
                    int n = pos >= s.getLength() ? -1 : s.readAt(pos, b, off, (int) Math.min(len, s.getLength() - pos));
                    if (n > 0) {
                        pos += n;
                    }
                    return n;
                } catch (SQLException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    protected OutputStream openOutputStream() {
        final StreamSource s = new BufferStream();
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    s.writeAt(0, buf, 0, count);
                } catch (SQLException e) {
                    throw new IOException(e.getMessage(), e);
                }
                if (isShared) {
                    synchronized (shared) {
                        shared.put(getKey(), s);
                    }
                } else {
                    blocks = s;
                }
            }
        };
    }
}
