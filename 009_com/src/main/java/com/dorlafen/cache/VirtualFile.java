/*
 * Abstract base for files addressed by path, whether local, in memory, remote or inside archives.
 * Subclasses supply status, streams, channels, navigation and creation. From the status bits of
 * getStatus, together with flags that initialize derives from the extension, the base answers
 * existence, file, directory and availability questions. Subclass constructors have to call
 * initialize to set the path, base name, extension and options. Equality and hashing use the
 * absolute path, and a static cache of weak references lets callers attach an object to a file,
 * which a subclass getStatus can consult.
 */
package com.dorlafen.cache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public abstract class VirtualFile {
    public static final int TYPE_NONE = 0;

    protected static final int TYPE_FILE = 1;

    public static final int TYPE_DIRECTORY = 2;

    protected static final int PROTOCOL_DEFAULT = 4;

    protected static final int PROTOCOL_RESERVED = 8;

    public static final String TEMP_PREFIX = "TMP";

    public static final String APP_TEMP_PREFIX = "APPX";

    public static final String ARCHIVE_PREFIX_UNZ = "UNZ";

    public static final String INDEX_PREFIX_TIDX = "TIDX";

    public static final String MEMORY_PREFIX = "MEM";

    private String path;

    private String baseName;

    private String extension;

    private CacheConfig options;

    protected static final int FLAG_FILE = 1;

    protected static final int FLAG_DIRECTORY = 2;

    protected static final int FLAG_READABLE = 4;

    protected static final int FLAG_WRITABLE = 8;

    protected static final int FLAG_EXECUTABLE = 16;

    protected static final int FLAG_VIRTUAL = 256;

    protected static final int FLAG_SYSTEM = 512;

    protected static final int FLAG_LINK = 1024;

    /**
     * Equals 31 (bits 1 to 16); hasTypeBits tests flags against it, and FLAG_VIRTUAL (256) lies
     * outside it on purpose so that isFile and isDirectory can check it separately.
     */
    protected static final int FLAG_TYPE_MASK = FLAG_FILE | FLAG_DIRECTORY | FLAG_READABLE | FLAG_WRITABLE | FLAG_EXECUTABLE;

    public static final int FLAG_FILE_OR_VIRTUAL = FLAG_FILE | FLAG_VIRTUAL;

    // Flags assigned per entry of ARCHIVE_EXTENSIONS
    private static final int[] EXTENSION_FLAGS = {
            FLAG_FILE, FLAG_FILE, FLAG_DIRECTORY, FLAG_READABLE, FLAG_WRITABLE, FLAG_EXECUTABLE,
            FLAG_DIRECTORY | FLAG_READABLE
    };

    /**
     * Index-aligned with EXTENSION_FLAGS, so "tgz" at index 6 gets FLAG_DIRECTORY | FLAG_READABLE;
     * adding an extension needs a flag at the same position, and the list also drives
     * isArchiveName and findArchiveSeparatorIndex.
     */
    private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "gz", "tar", "bz2", "7z", "tgz"};

    public static final int PROTOCOL_UNKNOWN = -1;

    public static final int PROTOCOL_FILE = 0;

    public static final int PROTOCOL_MEMORY = 1;

    public static final int PROTOCOL_SFTP = 2;

    public static final int PROTOCOL_HTTP = 3;

    public static final int PROTOCOL_HTTPS = 4;

    public static final int PROTOCOL_FTP = 5;

    public static final int PROTOCOL_SMB = 6;

    public static final int PROTOCOL_FTPES = 7;

    public static final int PROTOCOL_FTPS = 8;

    /**
     * Each position matches the PROTOCOL_ constant of the same value, because getProtocolType
     * returns the index of the first prefix that matches.
     */
    public static final String[] PROTOCOL_PREFIXES = {
            "file:", "_memory_/", "sftp://", "http://", "https://", "ftp://", "smb://",
            "ftpes://", "ftps://"
    };

    /**
     * Type bits from the FLAG_ constants; initialize fills them from the extension only while they
     * are still 0, so an earlier setFlags is kept.
     */
    private int flags;

    private int state;

    /**
     * Lower-cased lookup key built lazily by getPrefix and copied by copyFrom.
     */
    String prefix;

    /**
     * Shared by every instance and guarded by synchronizing on the map itself; it stores
     * WeakReferences, so attached objects can be collected, and getCached then drops their cleared
     * entries.
     */
    private static transient com.dorlafen.global.ObjectHashMap referenceCache = new com.dorlafen.global.ObjectHashMap(16, false);

    /**
     * Enclosing file for nested entries such as archive members; it stays null unless setContainer
     * is called.
     */
    private VirtualFile container;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Two distinct objects naming the same absolute path are equal, and hashCode agrees with
        // this.
        if (other instanceof VirtualFile) {
            return getAbsolutePath().equals(((VirtualFile) other).getAbsolutePath());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getAbsolutePath().hashCode();
    }

    /**
     * Needs a prefix match that ends on a separator: "/a" is an ancestor of "/a/b" but not of
     * "/ab"; an empty path, or one ending in a separator, is an ancestor of every path it
     * prefixes, and both '/' and the platform separator count.
     */
    public boolean isAncestorOf(VirtualFile other) {
        if (other instanceof VirtualFile) {
            String path = getAbsolutePath();
            String otherPath = other.getAbsolutePath();
            if (!otherPath.startsWith(path)) {
                return false;
            }
            if (otherPath.length() == path.length() || path.length() == 0 || path.endsWith("/") || path.endsWith(File.separator)) {
                return true;
            }
            char next = otherPath.charAt(path.length());
            return next == '/' || next == File.separatorChar;
        } else {
            return false;
        }
    }

    public File toFile() {
        return null;
    }

    protected abstract InputStream openInputStream(boolean autoClose) throws SQLException;

    protected abstract OutputStream openOutputStream() throws SQLException;

    public abstract StreamReader openChannel(int mode) throws SQLException;

    public abstract long getLength();

    public abstract long getCompressedSize();

    public abstract boolean isCompressed();

    @Override
    public String toString() {
        return getAbsolutePath();
    }

    /**
     * Checks that the status has the file bit and that the file is deletable, turning a
     * SecurityException into error 393216; it removes nothing itself and returns true.
     */
    public boolean delete() throws SQLException {
        try {
            if ((getStatus() & FLAG_FILE) == 0) {
                throw com.dorlafen.global.ErrorFactory.create("Failed to delete file " + this + " because it doesn't exist or isn't a file.", 212992);
            }
            if (!isDeletable()) {
                throw com.dorlafen.global.ErrorFactory.create("Failed to delete file " + this + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
            }
        } catch (SecurityException e) {
            throw com.dorlafen.global.ErrorFactory.create(e.toString(), 393216);
        }

        return true;
    }

    protected abstract boolean isDeletable() throws SQLException;

    public String getPath() {
        return path;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getExtension() {
        return extension;
    }

    public CacheConfig getOptions() {
        return options;
    }

    /**
     * The full path, query included, is stored; extension matching is done without regard to case.
     */
    protected static final void initialize(VirtualFile file, String path, String prefix, CacheConfig options) {
        file.options = options;
        if (path != null) {
            if (prefix != null) {
                prefix = prefix.toLowerCase();
            }

            file.path = path;
            // The query is stripped only when '?' is not the first character: "a.zip?x=1" is split
            // as "a.zip".
            int qIndex = path.indexOf('?');
            if (qIndex > 0) {
                path = path.substring(0, qIndex);
            }

            // Without a hint the last dot splits the name, so "data.TAR.gz" gives base "data.TAR"
            // and extension "gz"; with the hint "tar.gz", "x.tar.gz" gives base "x" and extension
            // "tar.gz"; if the hint is not found, the whole path becomes the base name.
            int offset = prefix == null || prefix.length() == 0 ? path.lastIndexOf(".") : path.toLowerCase().lastIndexOf("." + prefix);
            if (offset < 0) {
                file.baseName = path;
                file.extension = null;
            } else {
                // A leading dot (".cfg") leaves the base name null, and a trailing dot ("a.")
                // leaves the extension null.
                file.baseName = offset == 0 ? null : path.substring(0, offset);
                file.extension = offset == path.length() - 1 ? null : path.substring(offset + 1);

                // "b.gz" matches index 2 and receives FLAG_DIRECTORY, while an extension outside
                // the list leaves the flags at 0.
                if (file.getFlags() == 0 && file.extension != null) {
                    int typeIndex = com.dorlafen.global.ArrayUtil.indexOf(ARCHIVE_EXTENSIONS, file.extension.toLowerCase());
                    if (typeIndex >= 0) {
                        file.setFlags(EXTENSION_FLAGS[typeIndex]);
                    }
                }
            }
        }
    }

    public static final boolean isArchiveName(String name) {
        return matchesSuffix(ARCHIVE_EXTENSIONS, name);
    }

    public static final boolean matchesSuffix(String[] suffixes, String name) {
        return indexOfSuffix(suffixes, name) >= 0;
    }

    /**
     * Lower-cases the name and requires a dot before the suffix, so "A.ZIP" gives 0 and plain
     * "zip" gives -1.
     */
    private static final int indexOfSuffix(String[] suffixes, String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            if (lower.endsWith('.' + suffixes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the '/' after the earliest ".ext/" found, or -1. For
     * "d/a.zip/b.tar/c", ".zip/" starts at 3 and gives 3+5-1=7, and ".tar/" gives 13, so the
     * result is 7; only the first occurrence of each keyword is checked.
     */
    protected static final int findArchiveSeparatorIndex(String path) {
        String lower = path.toLowerCase();
        int index = -1;
        int i = 0;

        while (i < ARCHIVE_EXTENSIONS.length) {
            String keyword = '.' + ARCHIVE_EXTENSIONS[i] + '/';
            int seg;
            if ((seg = lower.indexOf(keyword)) >= 0) {
                seg += -1 + keyword.length();
                if (index < 0 || index > seg) {
                    index = seg;
                }
            }
            i = i + 1;
        }
        return index;
    }

    public static int getProtocolType(String path) {
        if (path != null) {
            String lower = path.toLowerCase();
            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (lower.startsWith(PROTOCOL_PREFIXES[i])) {
                    return i;
                }
            }
        }

        return PROTOCOL_UNKNOWN;
    }

    protected int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    protected boolean hasTypeBits() {
        return (flags & FLAG_TYPE_MASK) != 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Builds the parent's absolute path, then '/', then the lower-cased path and a trailing '/':
     * parent "/Data" with path "Log.txt" gives "/Data/log.txt/". Only the path part is
     * lower-cased, and the result is cached, so later changes to the parent are not reflected.
     */
    public String getPrefix() throws SQLException {
        if (prefix == null) {
            StringBuffer sb = new StringBuffer();
            String parentPath = getParentPath();
            if (parentPath != null) {
                sb.append(parentPath);
                sb.append('/');
            }

            sb.append(path.toLowerCase());
            sb.append('/');
            prefix = sb.toString();
        }
        return prefix;
    }

    // Removes this file's cache entry and reports whether one was present
    public boolean hasCacheEntry() {
        // Reading the size without the lock only skips the locked removal when the cache is empty.
        if (referenceCache.size() > 0) {
            boolean cached;
            synchronized (referenceCache) {
                cached = referenceCache.remove(this) != null;
            }
            return cached;
        } else {
            return false;
        }
    }

    public boolean isCached() {
        if (referenceCache.size() > 0) {
            boolean cached;
            synchronized (referenceCache) {
                // getCached takes the same monitor again, which Java locks allow, and it may
                // remove a cleared reference on the way.
                cached = getCached() != null;
            }
            return cached;
        } else {
            return false;
        }
    }

    /**
     * A reference whose target has been collected is removed, so the map does not keep entries
     * that return nothing.
     */
    public Object getCached() {
        if (referenceCache.size() > 0) {
            synchronized (referenceCache) {
                WeakReference ref = (WeakReference) referenceCache.get(this);
                if (ref != null) {
                    Object value = ref.get();
                    if (value != null) {
                        return value;
                    } else {
                        referenceCache.remove(this);
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public void putCached(Object value) {
        synchronized (referenceCache) {
            // A null value stores a weak reference to this file itself, so isCached reports true
            // for as long as the file object stays reachable.
            WeakReference ref = new WeakReference(value == null ? (Object) this : value);
            referenceCache.put(this, ref);
        }
    }

    public boolean isAvailable() throws SQLException {
        // False whenever status bit 4 is set; for example, an ArchiveEntry with no holder reports
        // 4.
        return (getStatus() & PROTOCOL_DEFAULT) == 0;
    }

    public boolean isFileLike() throws SQLException {
        // Also true for paths that do not exist yet, so a path that does not exist passes this
        // test.
        return isFile() || !exists();
    }

    /**
     * Only status exactly 1 can be a file, and then only when the flags carry no type bits or
     * include FLAG_VIRTUAL; "b.gz" with status 1 therefore counts as a directory.
     */
    public boolean isFile() throws SQLException {
        switch (getStatus()) {
            case FLAG_FILE:
                return !hasTypeBits() || (flags & FLAG_VIRTUAL) != 0;
            default:
                return false;
        }
    }

    public boolean isDirectory() throws SQLException {
        // Mirrors isFile: status 1 with type bits and no virtual flag, or status exactly 2. A
        // combined status such as 3 is neither.
        switch (getStatus()) {
            case FLAG_FILE: {
                return hasTypeBits() && (flags & FLAG_VIRTUAL) == 0;
            }
            case FLAG_DIRECTORY: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public boolean exists() throws SQLException {
        // Only status exactly 8 means missing; every other value, 0 included, counts as existing.
        return getStatus() != PROTOCOL_RESERVED;
    }

    public abstract int getStatus() throws SQLException;

    public abstract VirtualFile getParent() throws SQLException;

    public abstract VirtualFile getSibling(String baseName, String prefix) throws SQLException;

    public abstract VirtualFile getChild(String baseName, String prefix) throws SQLException;

    public VirtualFile getChildByName(String name) throws SQLException {
        return getChild(name, null);
    }

    public VirtualFile getSiblingNamed(String name) throws SQLException {
        String prefix = null;
        // "Report.PDF" becomes getSibling("Report", "pdf"); a name without a dot passes a null
        // extension.
        int idx = name.lastIndexOf('.');
        if (idx >= 0) {
            prefix = name.substring(idx + 1).toLowerCase();
            name = name.substring(0, idx);
        }
        return getSibling(name, prefix);
    }

    public VirtualFile getSiblingWithExtension(String prefix) throws SQLException {
        return getSibling(getBaseName(), prefix);
    }

    public abstract String getAbsolutePath();

    public String getParentPath() throws SQLException {
        VirtualFile parentFile = getParent();
        if (parentFile != null) {
            return parentFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Copies the naming fields and the cached prefix only; flags, state, options and container
     * stay as they were.
     */
    public boolean copyFrom(VirtualFile other) throws SQLException {
        prefix = other.prefix;
        path = other.path;
        baseName = other.baseName;
        extension = other.extension;
        return true;
    }

    public abstract String[] listNames() throws SQLException;

    public VirtualFile createTempFile() throws SQLException {
        // The temp file uses base name "APPX" and extension "TMP" through the subclass createFile.
        return createFile(APP_TEMP_PREFIX, "TMP");
    }

    public abstract VirtualFile createFile(String baseName, String prefix) throws SQLException;

    public abstract boolean canWrite() throws SQLException;

    public VirtualFile getContainer() {
        return container;
    }

    public void setContainer(VirtualFile container) {
        this.container = container;
    }

}
