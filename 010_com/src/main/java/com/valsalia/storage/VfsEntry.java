/*
 * Abstract node of a virtual file system spanning local, memory, remote and archive paths,
 * identified by its full path string. initFields splits a raw name into a base name and an
 * extension, and gives entries with an archive suffix their own type flags. Subclasses supply
 * getFlags, which predicates such as isPlain, isFileLike, isDirectoryLike and exists decode.
 * Name-based navigation helpers route through the abstract child and sibling methods. A static map
 * of weak references holds one cached object per entry, and static helpers inspect path strings
 * for protocol prefixes, archive suffixes and absolute prefixes.
 */
package com.valsalia.storage;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public abstract class VfsEntry {
    public static final int NONE = 0;
    /**
     * Values returned by getFlags; callers test them both as bit masks and by exact equality.
     */
    protected static final int FLAG_FILE = 1;
    protected static final int FLAG_DIR = 2;
    protected static final int FLAG_LINK = 4;
    protected static final int FLAG_SPECIAL = 8;
    public static final String TMP_TYPE = "TMP";
    public static final String HXTT_TYPE = "HXTT";
    public static final String UNZ_TYPE = "UNZ";
    public static final String TIDX_TYPE = "TIDX";
    public static final String MEM_TYPE = "MEM";
    /**
     * a path
     */
    private String rawPath;
    /**
     * base name
     */
    private String baseName;
    /**
     * suffix
     */
    private String extension;
    /**
     * store descriptor
     */
    private StorageConfig source;
    /**
     * Own type bits kept in ownFlags; they share values with FLAG_*, and hasOwnType tests them
     * through TYPE_MASK.
     */
    protected static final int TYPE_MASK_FILE = 1;
    protected static final int TYPE_MASK_DIR = 2;
    protected static final int TYPE_MASK_LINK = 4;
    protected static final int TYPE_MASK_SPECIAL = 8;
    /**
     * Lies above the type bits in ownFlags; an archive-typed entry carrying it is treated as a
     * file rather than a directory by isFileLike and isDirectoryLike.
     */
    protected static final int FLAG_OPEN = 0x100;
    protected static final int TYPE_MASK = 0xf;
    public static final int FLAG_OPEN_ALL = TYPE_MASK_FILE | FLAG_OPEN;
    // Own flags for each entry of ARCHIVE_EXTENSIONS
    private static final int[] ARCHIVE_TYPES = {TYPE_MASK_FILE,
            TYPE_MASK_FILE, TYPE_MASK_DIR, TYPE_MASK_LINK, TYPE_MASK_SPECIAL,
            TYPE_MASK_DIR | TYPE_MASK_LINK};
    /**
     * Indexed in parallel with ARCHIVE_TYPES: zip and jar get TYPE_MASK_FILE, gz TYPE_MASK_DIR,
     * tar TYPE_MASK_LINK, bz2 TYPE_MASK_SPECIAL, and tgz DIR|LINK.
     */
    private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "gz", "tar",
            "bz2", "tgz"};
    public static final int NOT_FOUND = -1;
    /**
     * PROTO_* values are indexes into PROTOCOL_PREFIXES, which is what protocolOf returns.
     */
    public static final int PROTO_FILE = 0;
    public static final int PROTO_MEMORY = 1;
    public static final int PROTO_SFTP = 2;
    public static final int PROTO_HTTP = 3;
    public static final int PROTO_HTTPS = 4;
    public static final int PROTO_FTP = 5;
    public static final int PROTO_SMB = 6;
    /**
     * Matched against lower-cased paths with the first match winning, so the order must stay in
     * step with PROTO_*.
     */
    public static final String[] PROTOCOL_PREFIXES = new String[]{"file:",
            "_memory_/", "sftp://", "http://", "https://", "ftp://", "smb://",
    };
    /**
     * Stays NONE until assigned; initFields sets it only while it is still NONE.
     */
    private int ownFlags;
    private int entryKind;
    /**
     * Filled by the first getDirPrefix call and copied by assignFrom; nothing else resets it.
     */
    String cachedDirPath;

    @Override
    public boolean equals(Object object) {
        // Entries of different subclasses are still equal when their full paths match exactly,
        // case included.
        if (this == object) {
            return true;
        } else if (object instanceof VfsEntry) {
            return getFullPath().equals(((VfsEntry) object).getFullPath());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        String fullPath = getFullPath();
        return fullPath != null ? fullPath.hashCode() : 0;
    }

    /**
     * A prefix test on full paths that accepts a match only at a separator boundary: "/a/b"
     * contains "/a/b" and "/a/b/c" but not "/a/bc". A path ending in '/' or '\' accepts any longer
     * path that starts with it, and a null argument fails the instanceof check.
     */
    public boolean isAncestorOf(VfsEntry entry) {
        if (entry instanceof VfsEntry) {
            String path = getFullPath();
            String other = entry.getFullPath();
            if (!other.startsWith(path)) {
                return false;
            }
            if (other.length() == path.length() || path.endsWith("/") || path.endsWith("\\")) {
                return true;
            }
            char next = other.charAt(path.length());
            return next == '/' || next == '\\';
        } else {
            return false;
        }
    }

    protected abstract InputStream openInputStream() throws SQLException;

    protected abstract OutputStream openOutputStream() throws SQLException;

    public abstract long getLength();

    public abstract long getModifiedTime();

    public abstract boolean isDirectory();

    @Override
    public String toString() {
        return getFullPath();
    }

    /**
     * Deletes this file.
     *
     * @return {@code true} when the file is deleted; otherwise an
     *         SQLException is thrown
     */
    public boolean delete() throws SQLException {
        try {
            // The file bit is checked first; after that checkDeletable decides, and both a false
            // result and a SecurityException become error 393216.
            if ((getFlags() & FLAG_FILE) == 0) {
                throw ErrorFactory.create("Failed to delete file "
                        + this
                        + " because it doesn't exist or isn't a file.",
                        212992);
            } else if (checkDeletable()) {
                return true;
            } else {
                throw ErrorFactory
                        .create(
                                "Failed to delete file "
                                        + this
                                        + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.",
                                393216);
            }
        } catch (SecurityException e) {
            throw ErrorFactory.create(e.toString(),
                    393216);
        }
    }

    /**
     * @see #delete()
     */
    protected abstract boolean checkDeletable() throws SQLException;

    public String getRawPath() {
        return rawPath;
    }

    /**
     * null if base name is empty
     */
    public String getBaseName() {
        return baseName;
    }

    /**
     * null if ends with .
     */
    public String getExtension() {
        return extension;
    }

    public StorageConfig getSource() {
        return source;
    }

    protected static final void initFields(VfsEntry entry,
                                           String rawPath, String ext, StorageConfig source) {
        // A null rawPath leaves the name fields untouched. Text after a '?' at index 1 or later is
        // dropped only for the split and kept in rawPath. With ext given, the split point is the
        // last ".ext" ignoring case; otherwise it is the last '.'. E.g. "t.DBF?x" with ext "dbf"
        // is cut to "t.DBF", l=1, giving base "t" and extension "DBF"; ".zip" gives a null base
        // name, and "a." gives a null extension.
        entry.source = source;
        if (rawPath != null) {
            if (ext != null) {
                ext = ext.toLowerCase();
            }
            entry.rawPath = rawPath;
            int l = rawPath.indexOf('?');
            if (l > 0) {
                rawPath = rawPath.substring(0, l);
            }
            l = (ext == null || ext.length() == 0) ? rawPath.lastIndexOf(".")
                    : rawPath.toLowerCase().lastIndexOf("." + ext);
            if (l < 0) {
                entry.baseName = rawPath;
                entry.extension = null;
            } else {
                entry.baseName = (l == 0) ? null : rawPath.substring(0, l);
                entry.extension = (l == rawPath.length() - 1) ? null : rawPath
                        .substring(l + 1);
                // Own flags come from an archive extension only when none were assigned earlier.
                if (entry.getOwnFlags() == NONE && entry.extension != null) {
                    l = ArrayUtil.indexOf(ARCHIVE_EXTENSIONS,
                            entry.extension);
                    if (l >= 0) {
                        entry.setOwnFlags(ARCHIVE_TYPES[l]);
                    }
                }
            }
        }
    }

    public static final boolean isArchivePath(String path) {
        return containsSuffix(ARCHIVE_EXTENSIONS, path);
    }

    public static final boolean containsSuffix(String[] suffixes,
                                               String path) {
        return findSuffixIndex(suffixes, path) >= 0;
    }

    private static final int findSuffixIndex(String[] suffixes,
                                             String path) {
        // Lower-casing makes the match case-insensitive; the first suffix in array order wins.
        path = path.toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            if (path.endsWith('.' + suffixes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the smallest position of the '/' that follows an archive
     * extension ([.jar]/) in the path, or -1 if there is none.
     */
    protected static final int findArchiveEnd(String path) {
        // For each extension, the first ".ext/" is found and k is moved onto its '/'; the smallest
        // such index wins. E.g. "a.zip/b.jar/c" gives 5 for zip and 11 for jar, so the result is
        // 5.
        int max, i, k;
        max = -1;
        path = path.toLowerCase();
        for (i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
            String archiveJarJar = '.' + ARCHIVE_EXTENSIONS[i] + '/';
            if ((k = path.indexOf(archiveJarJar)) >= 0) {
                k += archiveJarJar.length() - 1;
                if (max < 0 || max > k) {
                    max = k;
                }
            }
        }
        return max;
    }

    /**
     * Returns the protocol of a path.
     *
     * @return the PROTO_* index of the matching prefix, or -1 if none matches.
     */
    public static int protocolOf(String path) {
        // A null path yields -1.
        if (path != null) {
            path = path.toLowerCase();
            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (path.startsWith(PROTOCOL_PREFIXES[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return NONE when not assigned.
     */
    protected int getOwnFlags() {
        return ownFlags;
    }

    /**
     * @param flags
     *            NONE when not assigned.
     */
    public void setOwnFlags(int flags) {
        ownFlags = flags;
    }

    protected boolean hasOwnType() {
        // True when any of the four low type bits is set; FLAG_OPEN alone does not count.
        return (ownFlags & TYPE_MASK) != 0;
    }

    public int getEntryKind() {
        return entryKind;
    }

    public void setEntryKind(int entryKind) {
        this.entryKind = entryKind;
    }

    /**
     * Returns the folder prefix (parentPath/rawPath/) of this entry.
     */
    public String getDirPrefix() throws SQLException {
        // Built once and cached. The parent path is kept as is while rawPath is lower-cased, so
        // parent "/db" and rawPath "Sub" give "/db/sub/", and an entry without a parent gives
        // "sub/".
        if (cachedDirPath == null) {
            StringBuffer prefix = new StringBuffer();
            String parentPath = getParentPath();
            if (parentPath != null) {
                prefix.append(parentPath).append('/');
            }
            prefix.append(rawPath.toLowerCase()).append('/');
            cachedDirPath = prefix.toString();
        }
        return cachedDirPath;
    }

    /**
     * Shared by all entries and keyed by the entry, with weak values so cached objects can still
     * be collected.
     */
    private static transient EncodingMap cache = new EncodingMap(
            16, false);
    private VfsEntry owner;

    public void evict() {
        // The unlocked size check skips locking while the cache is empty.
        if (cache.size() > 0) {
            synchronized (cache) {
                cache.remove(this);
            }
        }
    }

    public boolean isCached() {
        if (cache.size() > 0) {
            synchronized (cache) {
                return (getCached() != null);
            }
        }
        return false;
    }

    public Object getCached() {
        if (cache.size() > 0) {
            synchronized (cache) {
                // A cleared reference is removed, so the entry then reads as uncached.
                WeakReference ref = (WeakReference) cache.get(this);
                if (ref != null) {
                    Object object = ref.get();
                    if (object != null) {
                        return object;
                    }
                    cache.remove(this);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * when it's null, it will be reset to this to distinguish with null.
     */
    public void putCached(Object object) {
        synchronized (cache) {
            // A null value is wrapped as the entry itself, so a cached null stays distinguishable
            // from no entry; getCached then returns this entry.
            WeakReference ref = new WeakReference(
                    object == null ? this : object);
            cache.put(this, ref);
        }
    }

    public boolean isPlain() throws SQLException {
        return (getFlags() & FLAG_LINK) == 0;
    }

    public boolean isContainer() throws SQLException {
        return isFileLike() || !isNotSpecial();
    }

    public boolean isFileLike() throws SQLException {
        // Only an exact FLAG_FILE qualifies, and combined values fall to the default. A file with
        // an archive own type is file-like only when FLAG_OPEN is set.
        switch (getFlags()) {
            case FLAG_FILE :
                return !hasOwnType() || (ownFlags & FLAG_OPEN) != 0;
            default :
                return false;
        }
    }

    public boolean isDirectoryLike() throws SQLException {
        // A real directory, or a file carrying an archive own type that is not marked open, e.g.
        // "x.gz" with own type DIR.
        switch (getFlags()) {
            case FLAG_DIR :
                return true;
            case FLAG_FILE :
                return hasOwnType() && (ownFlags & FLAG_OPEN) == 0;
            default :
                return false;
        }
    }

    public boolean isNotSpecial() throws SQLException {
        // Exact comparison: a flag value combining SPECIAL with other bits still counts as not
        // special.
        return getFlags() != FLAG_SPECIAL;
    }

    /**
     * @return FLAG_*
     */
    protected abstract int getFlags() throws SQLException;

    public abstract VfsEntry getParent() throws SQLException;

    public abstract VfsEntry sibling(String baseName, String ext)
            throws SQLException;

    public abstract VfsEntry child(String baseName, String ext)
            throws SQLException;

    public VfsEntry childNamed(String fileName) throws SQLException {
        return child(fileName, null);
    }

    public VfsEntry siblingNamed(String fileName)
            throws SQLException {
        return sibling(fileName, null);
    }

    public VfsEntry withExtension(String ext) throws SQLException {
        return sibling(getBaseName(), ext);
    }

    public abstract String getFullPath();

    public String getParentPath() throws SQLException {
        VfsEntry parent = getParent();
        return parent != null ? parent.getFullPath() : null;
    }

    public boolean assignFrom(VfsEntry entry) throws SQLException {
        // Copies only the naming fields; source, owner and flags are unchanged.
        cachedDirPath = entry.cachedDirPath;
        rawPath = entry.rawPath;
        baseName = entry.baseName;
        extension = entry.extension;
        return true;
    }

    public abstract String[] list() throws SQLException;

    public VfsEntry createTempFile() throws SQLException {
        // HXTT_TYPE is passed as the base name and TMP_TYPE as the extension.
        return createFile(HXTT_TYPE, TMP_TYPE);
    }

    public abstract VfsEntry createFile(String baseName, String ext)
            throws SQLException;

    public abstract boolean createNewFile() throws SQLException;

    public VfsEntry getOwner() {
        return this.owner;
    }

    public void setOwner(VfsEntry owner) {
        this.owner = owner;
    }

    /** Whether this entry is a file (not a directory). */
    public boolean isFile() throws SQLException {
        return isFileLike();
    }

    /** Whether this entry is there, as a file or as a directory. */
    public boolean exists() throws SQLException {
        // True when either the file bit or the directory bit is set.
        return (getFlags() & (FLAG_FILE | FLAG_DIR)) != 0;
    }

    public boolean isAccessible() throws SQLException {
        return exists();
    }

    /** Whether this entry is on this machine's own file system. */
    public boolean isLocal() {
        return false;
    }

    /** The entry NAME below this one. */
    public VfsEntry resolve(String name) throws SQLException {
        return childNamed(name);
    }

    public VfsEntry resolve(Object name) throws SQLException {
        // String.valueOf turns a null name into the name "null".
        return childNamed(String.valueOf(name));
    }

    /** The entry NAME beside this one. */
    public VfsEntry resolveSibling(String name) throws SQLException {
        return siblingNamed(name);
    }

    /** Whether ENTRY lies inside this one. */
    public boolean contains(VfsEntry entry) {
        return isAncestorOf(entry);
    }

    public long length() {
        return getLength();
    }

    public long getSize() {
        return getLength();
    }

    /** Makes this entry a directory, with the directories above it; false when it can't. */
    public boolean mkdirs() throws SQLException {
        // The base class always throws error 0x0A000.
        throw ErrorFactory.create("Failed to create directory " + this + ": not supported here", 0x0A000);
    }

    /** Moves this entry to TARGET and makes this entry stand for it. */
    public boolean renameTo(VfsEntry target) throws SQLException {
        // In the base class this copies the target's name fields into this entry and moves no
        // data.
        return assignFrom(target);
    }

    /** The name a table opened on this entry goes by: the entry's full path. */
    public String getHandle() {
        return getFullPath();
    }

    public static boolean hasCompressedSuffix(String path) {
        return isArchivePath(path);
    }

    /**
     * The length of what makes PATH absolute: a protocol prefix, a drive and its separator, or a
     * leading separator; -1 for a relative path.
     */
    public static int prefixLength(String path) {
        // Protocol prefixes are checked first, so "file:/x" gives 5. Otherwise "C:\x" gives 3,
        // "C:" gives 2, "/x" gives 1, and "x/y", null or an empty path give -1.
        if (path == null || path.length() == 0) {
            return -1;
        }
        int protocol = protocolOf(path);
        if (protocol >= 0) {
            return PROTOCOL_PREFIXES[protocol].length();
        }
        if (path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
            return path.length() > 2 && (path.charAt(2) == '/' || path.charAt(2) == '\\') ? 3 : 2;
        }
        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            return 1;
        }
        return -1;
    }
}
