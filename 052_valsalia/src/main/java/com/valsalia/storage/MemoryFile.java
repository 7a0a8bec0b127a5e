package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * Memory file, it lives only in memory. Its data is kept in a {@link BlockBuffer} of
 * the {@link BufferCacheFactory}.
 * <p/>
 * A memory file with a null name always is the same shared file.
 */
public class MemoryFile extends FilePath {
    /**
     * Path inside the memory store, without the "_memory_/" prefix. It is null only for the shared
     * EMPTY_FILE.
     */
    private String key;

    /**
     * Returned by create for every null name. Its null key makes getStatus report STATUS_LINK, so
     * it lists the store root.
     */
    private static MemoryFile EMPTY_FILE = new MemoryFile(null, null);

    public long getSize() {
        try {
            // A missing entry or a store error reads as size 0.
            return findEntry() == null ? 0 : findEntry().length();
        } catch (SQLException e) {
            return 0;
        }
    }

    public long getLastModified() {
        return 0;
    }

    /**
     * A file whose content can be listed is not removed. Otherwise the name and the entry are
     * dropped and the buffer is released; false means no buffer was stored.
     */
    protected boolean canRemove() throws SQLException {
        if (list() != null) {
            return false;
        }
        BufferCacheFactory bufferPool = getStore();
        bufferPool.entries.remove(key);
        BlockBuffer refer = (BlockBuffer) bufferPool.cache.remove(key);
        if (refer != null) {
            refer.release();
            refer = null;
            return true;
        } else {
            return false;
        }
    }


    public boolean isAncestorOf(FilePath filePath) {
        if (this == filePath) return true;
        if (filePath instanceof MemoryFile) {
            // The key prefix is compared without case.
            return PathHelper.startsWithIgnoreCase(((MemoryFile) filePath).key, key);
        } else {
            return false;
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MemoryFile) {
            return PathHelper.equalsIgnoreCase(this.key, ((MemoryFile) o).key);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.key == null ? 0 : this.key.toUpperCase().hashCode();
    }

    /**
     * Built with the same "_memory_/" prefix that resolve strips, so the path round-trips.
     */
    public String getAbsolutePath() {
        return key == null ? "_memory_" : "_memory_/" + key;
    }

    /**
     * Appends ".suffix" unless the key already ends with it, ignoring the key's case, or unless
     * the key is no longer than ".suffix". For example "t1" with "DBF" becomes "t1.DBF". init sees
     * only the last path segment.
     */
    private MemoryFile(String key, String suffix) {
        if (key != null) {
            if (suffix != null && suffix.length() != 0
                    && (!key.toUpperCase().endsWith("." + suffix) || key.length() <= suffix.length() + 1)) {
                key += "." + suffix;
            }
            this.key = key;
            String key2 = key;
            int offset = key2.lastIndexOf('/');
            if (offset >= 0)
                key2 = key2.substring(offset + 1);
            init(this, key2, suffix);
        }
    }

    protected File toPhysicalFile() throws SQLException {
        throw SQLState.SQLException("Memory file hasn't physical file", 40960);
    }

    /**
     * A stored buffer makes the file local. The null-key file and a registered name without a
     * buffer are listable folders, and anything else is missing.
     */
    protected int getStatus() {
        if (findEntry() != null)
            return FilePath.STATUS_LOCAL;
        if (key == null || getStore().entries.contains(key))
            return FilePath.STATUS_LINK;
        return FilePath.STATUS_MISSING;
    }

    public boolean exists() {
        return true;
    }


    public String[] list() throws SQLException {
        if (getStatus() == FilePath.STATUS_LINK) {
            return BufferCacheFactory.listChildren(getStore().entries, key);
        } else {
            return null;
        }
    }

    /**
     * A top-level key, or the null key, has EMPTY_FILE as its parent; a leading '/' is not treated
     * as a folder.
     */
    public FilePath getParentFile() throws SQLException {
        if (key != null) {
            int offset = key.lastIndexOf('/');
            if (offset > 0) {
                return resolveInternal(key.substring(0, offset), null);
            }
        }
        return create((BlockBuffer) null, (String) null, (String) null);
    }


    /**
     * The child is placed in this file's folder, not under this file's key.
     */
    public FilePath resolveChild(String child, String suffix) throws SQLException {
        if (key != null) {
            int offset = key.lastIndexOf('/');
            if (offset > 0) {
                return resolveInternal(key.substring(0, offset) + '/' + child, suffix);
            }
        }
        return resolveInternal(child, suffix);
    }

    private FilePath resolveInternal(String fileName, String suffix) throws SQLException {
        if (suffix != null && suffix.length() != 0
                && (!fileName.toUpperCase().endsWith("." + suffix) || fileName.length() <= suffix.length() + 1)) {
            fileName += "." + suffix;
        }
        // An existing buffer is passed to create, which registers it again under the final key.
        return create((BlockBuffer) getStore().cache.get(fileName), fileName, suffix);
    }

    /**
     * A "_memory_/x" path becomes key "x", and bare "_memory_/" gives EMPTY_FILE. Other prefixes
     * go to UrlFile, and relative paths go under this key.
     */
    public FilePath resolve(String path, String suffix) throws SQLException {
        int type = getPrefixType(path);
        if (type == 0)
            return create((BlockBuffer) null, path.length() > "_memory_".length() + 1 ? path.substring("_memory_".length() + 1) : null, suffix);
        else if (type >= 1) {
            return UrlFile.openFile(type, path, suffix);
        } else {
            if (key != null)
                path = key + '/' + path;
            return resolveInternal(path, suffix);
        }
    }

    /**
     * Create a temp file with memory storage method.
     *
     * @param prefix     A prefix before default temp filename.
     * @param suffix     An extension of created file.
     * @return new file.
     * @throws SQLException
     */
    public FilePath createTempFile(String prefix, String suffix) throws SQLException {
        // The name is built from the current milliseconds, kept distinct from the previous temp
        // name. The file gets a new buffer at once, so it is local right away.
        String fileName = prefix + nextTempTime() + "." + suffix;
        int offset = key == null ? -1 : key.lastIndexOf('/');
        if (offset > 0) {
            fileName = key.substring(0, offset) + '/' + fileName;
        }
        return create(getStore().newBufferPool(), fileName, suffix);
    }

    /**
     * If a source file doesn't exist, we need to create one. If it is already created, it
     * will be returned directly.
     *
     * @return a {@link BlockBuffer}.
     */
    public BlockBuffer ensureEntry() {
        // Creates a buffer only for a missing file; the null-key file never gets one.
        BlockBuffer refer = findEntry();
        if (refer == null && getStatus() == STATUS_MISSING) {
            BufferCacheFactory pool = getStore();
            refer = pool.newBufferPool();
            pool.entries.add(key);
            pool.cache.put(key, refer);
        }
        return refer;
    }

    /**
     * Registers only names, no buffers, walking up until an ancestor is already known. "a/b/c"
     * adds "a/b/c", "a/b" and "a".
     */
    public boolean mkdirs() throws SQLException {
        if (getStatus() == STATUS_MISSING) {
            BufferCacheFactory pool = getStore();
            String fileName = key;
            do {
                pool.entries.add(fileName);
                int offset = fileName.lastIndexOf('/');
                if (offset > 0) {
                    fileName = fileName.substring(0, offset);
                    if (pool.entries.contains(fileName))
                        break;
                } else {
                    break;
                }
            } while (true);
            return true;
        } else {
            return false;
        }
    }

    private static long lastTempTime;

    private static synchronized long nextTempTime() {
        long now = System.currentTimeMillis();
        lastTempTime = now > lastTempTime ? now : lastTempTime + 1;
        return lastTempTime;
    }

    private BufferCacheFactory getStore() {
        return BufferCacheFactory.getInstance(this);
    }

    private BlockBuffer findEntry() {
        return (BlockBuffer) getStore().cache.get(key);
    }

    /**
     * Rename filename of current file to a new name.
     *
     * @param storage target file name.
     * @return True if ok.
     */
    public boolean copyFrom(FilePath storage) throws SQLException {
        // Rename: the target must be missing. The buffer moves to the target key before the name
        // fields are copied.
        if (storage instanceof MemoryFile) {
            if (storage.getStatus() == MemoryFile.STATUS_MISSING) {
                BufferCacheFactory pool = getStore();
                MemoryFile file2 = (MemoryFile) storage;

                pool.entries.remove(key);
                pool.entries.add(file2.key);

                BlockBuffer refer = (BlockBuffer) pool.cache.remove(key);

                if (refer != null) {
                    pool.cache.put(file2.key, refer);
                }

                this.key = file2.key;
                return super.copyFrom(storage);
            } else {
                throw SQLState.SQLException("Failed to rename file " + this + " to an existent " + storage + ".", 393216);
            }
        } else {
            throw SQLState.SQLException("Failed to rename file " + this + " to " + storage + ".",
                    393216);
        }
    }

    /**
     * @param fileName   If it is null, return a static null file instead.
     * @param suffix
     * @return
     */
    public static MemoryFile create(BlockBuffer refer, String fileName, String suffix) {
        // A given buffer is registered under the key after suffix handling, so it is found by the
        // same key later.
        if (fileName == null)
            return EMPTY_FILE;
        else {
            MemoryFile file = new MemoryFile(fileName, suffix);
            if (refer != null) {
                BufferCacheFactory pool = file.getStore();
                if (!pool.entries.contains(file.key))
                    pool.entries.add(file.key);
                pool.cache.put(file.key, refer);
            }
            return file;
        }
    }
}
