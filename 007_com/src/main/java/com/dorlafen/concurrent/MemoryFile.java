package com.dorlafen.concurrent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A file kept in the memory of this JVM, named "_memory_/name" in a path. The files live until
 * they are deleted or the JVM ends; the folder of memory files is the one with a null name.
 */
public class MemoryFile extends FileObject {
    private static final Map<String, DataSource> files = new TreeMap<String, DataSource>(String.CASE_INSENSITIVE_ORDER);

    private MemoryFile(String name, String extension, ConnectOptions options) {
        super(options);
        setNames(this, name, extension, options);
    }

    /** The memory file of that name (".ex" appended unless it has it); null names the folder. */
    public static MemoryFile create(boolean shared, String name, String ex, ConnectOptions options) {
        return new MemoryFile(name == null ? null : LocalFile.withExtension(name, ex), ex, options);
    }

    public String getPath() {
        return name == null ? "_memory_" : "_memory_/" + name;
    }

    public boolean isShared() {
        return true;
    }

    public int probeState() {
        if (name == null) {
            return STATE_DIRECTORY;
        }
        synchronized (files) {
            return files.containsKey(name) ? STATE_FILE : STATE_MISSING;
        }
    }

    public long getSize() {
        synchronized (files) {
            DataSource d = name == null ? null : files.get(name);
            return d == null ? -1L : d.length();
        }
    }

    public long getLastModified() {
        return 0L;
    }

    public String[] listNames() {
        if (name != null) {
            return null;
        }
        synchronized (files) {
            List<String> names = new ArrayList<String>(files.keySet());
            return names.toArray(new String[names.size()]);
        }
    }

    public FileObject resolveChild(String child, String ex) {
        return create(true, child, ex, options);
    }

    public FileObject getParent() {
        return name == null ? null : create(true, null, null, options);
    }

    public FileObject getSibling(String child, String ex) {
        return create(true, child, ex, options);
    }

    public FileObject createTempChild(String prefix, String ex) {
        synchronized (files) {
            String n;
            do {
                n = LocalFile.withExtension(prefix + System.nanoTime(), ex);
            } while (files.containsKey(n));
            files.put(n, DataSource.create(options, 8192));
            return create(true, n, ex, options);
        }
    }

    public boolean createDirectories() {
        return name == null;
    }

    public boolean moveInto(FileObject target) {
        if (!(target instanceof MemoryFile) || target.name == null) {
            return false;
        }
        synchronized (files) {
            DataSource d = files.remove(name);
            if (d == null) {
                return false;
            }
            files.put(target.name, d);
            return true;
        }
    }

    protected boolean remove() {
        synchronized (files) {
            return name != null && files.remove(name) != null;
        }
    }

    protected FileHandle openHandle(int mode, int bufferSize) throws SQLException {
        synchronized (files) {
            DataSource d = files.get(name);
            if (d == null) {
                d = DataSource.create(options, Math.max(bufferSize, 8192));
                files.put(name, d);
            }
            return new FileHandle(this, d, mode & ~FileHandle.READ_ONLY | (mode & FileHandle.READ_ONLY));
        }
    }
}
