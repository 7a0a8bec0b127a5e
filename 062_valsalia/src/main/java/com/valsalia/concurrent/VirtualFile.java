package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Abstract file entry that may be located on disk, in memory, inside an archive or at a remote URL.
 */
public abstract class VirtualFile {
    /**
     * Mode values are distinct bits, so several can be OR-ed into the single int kept by setMode.
     */
    public static final int MODE_NONE = 0;

    protected static final int MODE_READ = 1;

    protected static final int MODE_WRITE = 2;

    protected static final int MODE_TEMP = 4;

    protected static final int MODE_MEMORY = 8;

    public static final String TEMP_TYPE = "TMP";
    public static final String HXTT_TYPE = "HXTT";
    public static final String UNZ_TYPE = "UNZ";
    public static final String TIDX_TYPE = "TIDX";
    public static final String MEMORY_TYPE = "MEM";
    private String path;
    private String directory;//base name without extension.
    private String extension;//extension of this file.
    /**
     * The low four bits, selected by FLAG_TYPE_MASK, hold the storage type. FLAG_READ_ONLY sits
     * above that mask, so hasStorageFlags ignores it.
     */
    protected static final int FLAG_REGULAR = 0x01;
    protected static final int FLAG_MULTI_ACCESS = 0x02;
    protected static final int FLAG_COMPRESSED = 0x04;
    protected static final int FLAG_LOCKED = 0x08;
    protected static final int FLAG_READ_ONLY = 0x100;
    protected static final int FLAG_TYPE_MASK = 0x0F;
    /**
     * Regular storage with the read-only bit set, 0x01 + 0x100 = 0x101.
     */
    public static final int FLAG_SHARED_READ = FLAG_REGULAR + FLAG_READ_ONLY;

    // Storage flags matching the entries of ARCHIVE_SUFFIXES.
    private static final int[] TYPE_FLAGS = {FLAG_REGULAR, FLAG_REGULAR, FLAG_MULTI_ACCESS, FLAG_COMPRESSED, FLAG_LOCKED, FLAG_MULTI_ACCESS + FLAG_COMPRESSED};
    /**
     * Lookups go by index into TYPE_FLAGS, so the order and length of both arrays must stay in
     * step. indexOfSuffix and findArchiveEnd lowercase the name before matching, so entries must
     * stay lowercase.
     */
    private static final String[] ARCHIVE_SUFFIXES = {
        "zip",
        "jar",
        "gz",
        "tar",
        "bz2",
        "tgz"
    };

    public static final int NOT_FOUND = -1;

    public static final int PROTOCOL_FILE = 0;
    public static final int PROTOCOL_MEMORY = 1;
    public static final int PROTOCOL_SFTP = 2;
    public static final int PROTOCOL_HTTP = 3;
    public static final int PROTOCOL_HTTPS = 4;
    public static final int PROTOCOL_FTP = 5;
    public static final int PROTOCOL_SMB = 6;

    /**
     * Each entry's index equals its PROTOCOL_* constant. getProtocolIndex lowercases the name and
     * returns the first prefix that matches, so entries must stay lowercase.
     */
    public static final String[] PROTOCOL_PREFIXES = new String[]{
        "file:",
        "_memory_/",
        "sftp://",
        "http://",
        "https://",
        "ftp://",
        "smb://",
    };

    private ConnectionInfo options;
    private int flags;
    private int mode;
    String directoryPrefix;

    private VirtualFile owner;

    /**
     * Equality depends only on the full path, whatever the subclass.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof VirtualFile) {
            return getFullPath().equals(((VirtualFile) object).getFullPath());
        }
        return false;
    }

    public int hashCode() {
        String fullPath = getFullPath();
        return fullPath != null ? fullPath.hashCode() : 0;
    }

    /**
     * Test if specified file is covered under this file.
     *
     * @param vf
     * @return
     */
    public boolean isParentOf(VirtualFile vf) {
        // The instanceof test also rejects null. This is a plain string prefix test: a file counts
        // as its own parent, and no separator is needed at the boundary.
        if (vf instanceof VirtualFile) {
            return vf.getFullPath().startsWith(getFullPath());
        }
        return false;
    }

    /**
     * Return input stream.
     *
     * @return InputStream Input stream.
     * @throws SQLException
     */
    protected abstract InputStream openInputStream() throws SQLException;

    /**
     * Return output stream.
     *
     * @return OutputStream Output stream.
     * @throws SQLException
     */
    protected abstract OutputStream openOutputStream() throws SQLException;

    /**
     * Return visible size of this file.
     *
     * @return long
     */
    public abstract long length();

    /**
     * Get modified timestamp of this file in milli-seconds.
     *
     * @return Modified timestamp.
     */
    public abstract long lastModified();

    public abstract boolean isDirectory();

    public String toString() {
        return getFullPath();
    }

    /**
     * Delete this file.
     *
     * @return boolean Status of delete.
     * @throws SQLException if fails to delete it.
     */
    public boolean delete() throws SQLException {
        try {
            // Any type without the FLAG_REGULAR bit is reported as missing or not a file.
            if ((getType() & FLAG_REGULAR) == 0) {
                throw ErrorFactory.create("Failed to delete file " + this + " because it doesn't exist or isn't a file.",
                    212992);
            }
            if (!canDelete()) {
                throw ErrorFactory.create("Failed to delete file " + this + " because it " +
                    "maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.",
                    393216);
            }
            return true;
        }
        catch (SecurityException error) {
            // Security failures are turned into SQLException, so callers handle a single exception
            // type.
            throw ErrorFactory.create(error.toString(), 393216);
        }
    }

    /**
     * Test if current file can be deleted.
     *
     * @return boolean
     */
    protected abstract boolean canDelete() throws SQLException;

    public String getPath() {
        return path;
    }

    public String getBaseName() {
        return directory;
    }

    public String getExtension() {
        return extension;
    }

    protected ConnectionInfo getOptions() {
        return options;
    }

    /**
     * Splits path into base name and extension and always stores options. With a non-empty suffix,
     * the split falls at the last case-insensitive ".suffix"; otherwise it falls at the last dot.
     * For example, "Data.DBF" with suffix "dbf" gives base "Data" and extension "DBF". A null path
     * leaves the path fields untouched.
     */
    protected static final void initPath(VirtualFile file, String path, String suffix, ConnectionInfo options) {
        file.options = options;

        if (path != null) {
            if (suffix != null) {
                // Lowercased so it can be compared with the lowercased path.
                suffix = suffix.toLowerCase();
            }
            file.path = path;
            int dotIndex = (suffix != null && suffix.length() != 0) ?
                path.toLowerCase().lastIndexOf("." + suffix) : path.lastIndexOf(".");
            if (dotIndex < 0) {
                // With no dot, the whole path becomes the base name.
                file.directory = path;
                file.extension = null;
            }
            else {
                // A leading dot gives a null base name; a trailing dot gives a null extension.
                file.directory = (dotIndex == 0) ? null : path.substring(0, dotIndex);
                file.extension = (dotIndex == path.length() - 1) ? null : path.substring(dotIndex + 1);

                // Look up the archive type by extension & fill in its flags if known.
                if ((file).getFlags() == 0 && file.extension != null) {
                    // Only runs when no flags were set before, so flags set by a caller win over
                    // the archive table.
                    int  typeIndex = ArrayUtil.indexOf(ARCHIVE_SUFFIXES, file.extension.toLowerCase());
                    if (typeIndex >= 0) {
                        file.setFlags(TYPE_FLAGS[typeIndex]);
                    }
                }
            }
        }
    }

    /**
     * The argument is matched as a whole name and must end in a dot plus a suffix. "a.zip" gives
     * true, but "zip" alone gives false.
     */
    public static final boolean isKnownSuffix(String suffix) {
        return endsWithAny(ARCHIVE_SUFFIXES, suffix);
    }

    /**
     * Test if the name ends with '.' followed by any of the suffixes.
     *
     * @param suffixes
     * @param name
     * @return
     */
    public static final boolean endsWithAny(String[] suffixes, String name) {
        return indexOfSuffix(suffixes, name) >= 0;
    }

    /**
     * Returns the index of the first suffix that the lowercased name ends with after a dot, or -1.
     * A null name throws NullPointerException.
     */
    private static final int indexOfSuffix(String[] suffixes, String name) {
        name = name.toLowerCase();
        for (int i = 0; i < suffixes.length; i++) {
            if (name.endsWith("." + suffixes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the '/' that follows the earliest ".suffix/" in the lowercased name, or
     * -1. Only '/' counts as a separator. For example, "d/x.zip/t.dbf" gives 7, so substring(0, 7)
     * is "d/x.zip".
     */
    protected static final int findArchiveEnd(String name) {
        name = name.toLowerCase();
        String marker;
        int archivePoint = -1;
        int dotIndex;
        for (int i = 0; i < ARCHIVE_SUFFIXES.length; i++) {
            marker = '.' + ARCHIVE_SUFFIXES[i] + '/';
            if ((dotIndex = name.indexOf(marker)) >= 0) {
                dotIndex += marker.length() - 1;
                // The smallest position is kept, so the outermost archive in the path wins.
                if (archivePoint < 0 || archivePoint > dotIndex) {
                    archivePoint = dotIndex;
                }
            }
        }
        return archivePoint;
    }

    public static int getProtocolIndex(String fileName) {
        // A null name gives NOT_FOUND. Matching ignores case.
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (fileName.startsWith(PROTOCOL_PREFIXES[i])) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    protected int getFlags() {
        return flags;
    }

    public void setFlags(int flagSet) {
        flags = flagSet;
    }

    protected boolean hasStorageFlags() {
        return (flags & FLAG_TYPE_MASK) != 0;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Get directory path string of this file.
     *
     * @return Directory path.
     * @throws SQLException
     */
    public String getDirectoryPath() throws SQLException {
        // Computed once and cached; copyFrom also copies it. Only this file's own path is
        // lowercased, not the parent part. For example, parent "/db" with path "T" gives "/db/t/".
        if (directoryPrefix == null) {
            StringBuffer buffer = new StringBuffer();
            String parentPath = getParentPath();
            if (parentPath != null) {
                buffer.append(parentPath);
                buffer.append('/');
            }
            buffer.append(path.toLowerCase());
            buffer.append('/');
            directoryPrefix = buffer.toString();
        }
        return directoryPrefix;
    }

    public boolean isNotCompressed() throws SQLException {
        return (getType() & FLAG_COMPRESSED) == 0;
    }

    public boolean isReadOnly() throws SQLException {
        // True for swappable files and for files held in memory.
        return canSwap() || !isNotMemory();
    }

    /**
     * Test if this type of file can swap out.
     *
     * @return boolean
     * @throws SQLException Raised exceptions.
     */
    public boolean canSwap() throws SQLException {
        // Only the exact FLAG_REGULAR type qualifies; combined types fall to false. The check
        // reads the flags field, not getType().
        switch (getType()) {
            case FLAG_REGULAR:
                return !hasStorageFlags() || (flags & FLAG_READ_ONLY) != 0;
            default:
                return false;
        }
    }

    /**
     * Test if this file can be shared among multiple connections.
     *
     * @return
     */
    public boolean isShared() throws SQLException {
        switch (getType()) {
            case FLAG_REGULAR:
                // A regular file is shared only when it has storage flags and no read-only bit.
                return hasStorageFlags() && ((flags & FLAG_READ_ONLY) == 0);
            case FLAG_MULTI_ACCESS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Test if this type of file is not held in memory.
     *
     * @return boolean
     * @throws SQLException Raised exceptions.
     */
    public boolean isNotMemory() throws SQLException {
        return getType() != MODE_MEMORY;
    }

    protected abstract int getType() throws SQLException;

    public abstract VirtualFile getParentFile() throws SQLException;

    public abstract VirtualFile createChild(String path, String extention) throws SQLException;

    public abstract VirtualFile create(String directory, String path) throws SQLException;

    /**
     * Generate a sub file under the directory of current file.
     *
     * @param path
     * @return
     */
    public VirtualFile getChild(String path) throws SQLException {
        return create(path, null);
    }

    /**
     * Generate a sibling file under same parent of current file.
     *
     * @param filePath
     * @return
     */
    public VirtualFile getFile(String filePath) throws SQLException {
        return createChild(filePath, null);
    }

    /**
     * Generate a sibling file with the same base name as current file and
     * specified file extension.
     *
     * @param fileExtension
     * @return
     */
    public VirtualFile getSibling(String fileExtension) throws SQLException {
        return createChild(getBaseName(), fileExtension);
    }

    public abstract String getFullPath();

    public String getParentPath() throws SQLException {
        VirtualFile parent = getParentFile();
        // Null when there is no parent file.
        return parent != null ? parent.getFullPath() : null;
    }

    /**
     * Copies only the path fields and the cached prefix. Options, flags, mode and owner keep their
     * own values. Always returns true.
     */
    public boolean copyFrom(VirtualFile parent) throws SQLException {
        directoryPrefix = parent.directoryPrefix;
        path = parent.path;
        directory = parent.directory;
        extension = parent.extension;
        return true;
    }

    /**
     * List the sub files in this directory.
     */
    public abstract String[] list() throws SQLException;

    /**
     * Create a temporary file.
     *
     * @return VirtualFile
     * @throws SQLException on errors.
     */
    public VirtualFile createTempFile() throws SQLException {
        // HXTT_TYPE is used as the name and TEMP_TYPE as the extension.
        return createTempFileIn(HXTT_TYPE, TEMP_TYPE);
    }

    /**
     * Create a temporary file with specified name and extension.
     *
     * @param fileName
     * @param extName
     * @return VirtualFile
     * @throws SQLException on errors.
     */
    public abstract VirtualFile createTempFileIn(String fileName, String extName)
        throws SQLException;

    /**
     * Check whether the current file is an archive.
     *
     * @return boolean
     * @throws SQLException on errors.
     */
    public abstract boolean isArchive() throws SQLException;

    public VirtualFile getOwner() {
        return owner;
    }

    public void setOwner(VirtualFile vFile) {
        owner = vFile;
    }
}
