package com.valsalia.concurrent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A file held in memory ("_memory_/name"). Named files are kept by name, so every open of the
 * same name reaches the same bytes until the file is deleted; a file created unshared is a
 * private temporary one.
 */
public class MemoryFile extends VirtualFile {
    private static final HashMap<String, MemoryFile> FILES = new HashMap<String, MemoryFile>();

    private final String name;
    private final boolean shared;
    private final RandomAccessIo io = new ByteStore();
    private long modified = System.currentTimeMillis();

    private MemoryFile(String name, boolean shared, ConnectionInfo options) {
        this.name = name;
        this.shared = shared;
        initPath(this, name, null, options);
    }

    /**
     * The named file (made on first use) when shared; otherwise a new temporary file named after
     * name and type.
     */
    public static MemoryFile create(boolean shared, String name, String type, ConnectionInfo options) {
        String fullName = type == null || name == null ? name : name + "." + type;
        if (!shared) {
            return new MemoryFile(fullName, false, options);
        }
        synchronized (FILES) {
            MemoryFile file = FILES.get(fullName);
            if (file == null) {
                file = new MemoryFile(fullName, true, options);
                FILES.put(fullName, file);
            }
            return file;
        }
    }

    public RandomAccessIo getIo() {
        return this.io;
    }

    protected InputStream openInputStream() throws SQLException {
        byte[] bytes = new byte[(int)this.io.size()];
        this.io.read(0L, bytes, 0, bytes.length);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * What is written replaces the file's bytes when the stream is closed.
     */
    protected OutputStream openOutputStream() throws SQLException {
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    byte[] bytes = this.toByteArray();
                    MemoryFile.this.io.setSize(0L);
                    MemoryFile.this.io.write(0L, bytes, 0, bytes.length);
                    MemoryFile.this.modified = System.currentTimeMillis();
                } catch (SQLException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    public long length() {
        try {
            return this.io.size();
        } catch (SQLException e) {
            return 0L;
        }
    }

    public long lastModified() {
        return this.modified;
    }

    public boolean isDirectory() {
        return this.name == null || this.name.endsWith("/");
    }

    /**
     * Drops a named file from the kept ones.
     */
    protected boolean canDelete() throws SQLException {
        if (this.shared) {
            synchronized (FILES) {
                FILES.remove(this.name);
            }
        }
        return true;
    }

    protected int getType() throws SQLException {
        return MODE_MEMORY;
    }

    public VirtualFile getParentFile() throws SQLException {
        return null;
    }

    public VirtualFile createChild(String path, String extension) throws SQLException {
        return create(true, path, extension, this.getOptions());
    }

    public VirtualFile create(String directory, String path) throws SQLException {
        String prefix = this.name == null ? "" : (this.name.endsWith("/") ? this.name : this.name + "/");
        return create(true, prefix + (path == null ? directory : directory + "/" + path), null, this.getOptions());
    }

    public String getFullPath() {
        return PROTOCOL_PREFIXES[PROTOCOL_MEMORY] + (this.name == null ? "" : this.name);
    }

    /**
     * The names of the kept files under this one.
     */
    public String[] list() throws SQLException {
        String prefix = this.name == null ? "" : (this.name.endsWith("/") ? this.name : this.name + "/");
        ArrayList<String> names = new ArrayList<String>();
        synchronized (FILES) {
            for (String key : FILES.keySet()) {
                if (key != null && key.startsWith(prefix) && key.length() > prefix.length()) {
                    names.add(key.substring(prefix.length()));
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public VirtualFile createTempFileIn(String fileName, String extName) throws SQLException {
        return create(false, fileName, extName, this.getOptions());
    }

    public boolean isArchive() throws SQLException {
        return false;
    }
}
