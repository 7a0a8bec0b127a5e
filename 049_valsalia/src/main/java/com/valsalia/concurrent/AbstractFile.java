/*
 * Abstract base for the driver's file objects, whether on disk, in memory or inside an archive.
 * Subclasses supply the path, the STATE_ code, streams, deletion and navigation. The base splits a
 * path into name parts through initialize, equates and hashes files by getPath, and maps the state
 * codes onto existence, archive and directory checks. initialize must run before getPrefix, which
 * reads fullName. getPrefix keeps its result until renameTo copies another file's cached prefix.
 * The protocol and archive helpers are static and work on plain path strings.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractFile {
    public final static int TYPE_NONE = 0;
    protected final static int STATE_MISSING = -1;
    protected final static int STATE_FILE = 1;
    protected final static int STATE_MEMORY = 2;
    protected final static int STATE_DIRECTORY = 3;

    public final static String TMP_TAG = "TMP";
    public final static String HXTT_TAG = "HXTT";
    public final static String UNZ_TAG = "UNZ";
    public final static String TIDX_TAG = "TIDX";
    public final static String MEM_TAG = "MEM";

    /**
     * Two files are equal when their getPath strings are equal, whatever their concrete classes;
     * hashCode uses the same string, so the two stay consistent.
     */
    public boolean equals(Object obj) {
        if (obj instanceof AbstractFile) {
            return getPath().equals( ( (AbstractFile) obj).getPath());
        }
        return false;
    }

    public int hashCode() {
        return getPath().hashCode();
    }

    // return true if the objects are the same or obj is in this
    public boolean matchesPath(AbstractFile o) {
        // The other path is this path or begins with it and a separator, so a sibling that only
        // shares a name prefix (/a/bc beside /a/b) is not inside.
        if (o instanceof AbstractFile) {
            String path = o.getPath(), parent = getPath();
            // When the other path is longer, the character right after the shared prefix must be
            // '/' or the platform separator. A parent that already ends in '/' accepts any
            // continuation, because that character then begins the child's name.
            return path.startsWith(parent) && (path.length() == parent.length() || parent.endsWith("/")
                    || path.charAt(parent.length()) == '/' || path.charAt(parent.length()) == java.io.File.separatorChar);
        }
        return false;
    }

    protected abstract InputStream openInputStream() throws SQLException;

    public abstract long getLength();

    public abstract long getFreeSpace();

    public abstract boolean isWritable();

    public String toString() {
        return getPath();
    }

    /**
     * Returns true when deleted; throws when the file can't be deleted.
     */

    public boolean delete() throws SQLException {
        try {
            // Anything that doesn't report STATE_FILE fails with code 212992 before doDelete is
            // tried: a missing file, a memory folder or a directory. A false doDelete becomes code
            // 393216, so this method never returns false.
            if (getState() != STATE_FILE) {
                throw SQLState.SQLException("Failed to delete file " + this

                                            +

                                            " because it doesn't exist or isn't a file.", 212992);
            } else if (!doDelete()) {
                throw SQLState.SQLException("Failed to delete file " + this

                                            +

                                            " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
            }

            return true;
        } catch (SecurityException ex) {
            // A SecurityException raised by the subclass is rethrown with the same code as a
            // refused delete.
            throw SQLState.SQLException(ex.toString(), 393216);
        }
    }

    /**
     * Subclass hook that removes the underlying data; a false result is turned into an exception
     * by delete.
     */
    protected abstract boolean doDelete() throws SQLException;

    /**
     * Name parts filled by initialize: the whole path, the part before the split dot, and the part
     * after it.
     */
    private String fullName;
    private String baseName;
    private String extension;
    private FileOptions options;

    public String getFullName() {
        return fullName;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getExtension() {
        return extension;
    }

    protected FileOptions getOptions() {
        return options;
    }

    /**
     * Splits the path at its last dot, or, when ext is given, at the last occurrence of "." plus
     * the upper-cased ext in the upper-cased path. Example: "data/t.zip" with a null ext gives
     * baseName "data/t" and extension "zip", and marks the file KIND_COMPRESSED. A dot at index 0
     * leaves baseName null, and a trailing dot leaves extension null. With no match the whole path
     * becomes the base name. A null path sets only the options.
     */
    protected final static void initialize(AbstractFile file, String path,
                                           String ext,
                                           FileOptions options) {
        file.options = options;
        if (path == null) {
            return;
        }
        if (ext != null) {
            ext = ext.toUpperCase();
        }
        file.fullName = path;
        int index = (ext == null || ext.length() == 0)
            ? path.lastIndexOf(".")
            : path.toUpperCase().lastIndexOf("." + ext);
        if (index >= 0) {
            file.baseName = index == 0
                ? null
                : path.substring(0, index);
            file.extension = index == path.length() - 1
                ? null
                : path.substring(index + 1);
            if (file.extension != null) {
                // Only the extension just split off is checked; any other file keeps the kind it
                // already has.
                if (ArrayUtil.indexOf(ARCHIVE_EXTENSIONS, file.extension.toUpperCase()) >= 0) {
                    file.setKind(KIND_COMPRESSED);
                }
            }
        } else {
            file.baseName = path;
            file.extension = null;
        }
    }

    /**
     * initialize assigns only KIND_COMPRESSED, for any of the ARCHIVE_EXTENSIONS.
     */
    public final static int KIND_ZIP = 1;
    public final static int KIND_JAR = 2;
    public final static int KIND_GZ = 3;
    public final static int KIND_TAR = 4;
    public final static int KIND_BZ2 = 5;
    public final static int KIND_TGZ = 6;
    protected final static int KIND_COMPRESSED = 7;

    private final static String[] ARCHIVE_EXTENSIONS = {

        "ZIP", "JAR", "GZ", "TAR", "BZ2", "TGZ", };

    public final static boolean isArchive(String path) {
        return hasExtension(ARCHIVE_EXTENSIONS, path);
    }

    /**
     * The suffix test is case-insensitive on the file name only: "T.Zip" matches "ZIP", but the
     * entries of ext must themselves be upper case to ever match.
     */
    public final static boolean hasExtension(String[] ext, String file) {
        String name = file.toUpperCase();
        for (int i = 0; i < ext.length; i++) {
            if (name.endsWith('.' + ext[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the '/' that follows the earliest archive name in a path, or -1.
     * Example: "a/b.zip/c.txt" contains ".ZIP/" at 3, so the result is 3 + 4 = 7. Callers split
     * there into the archive "a/b.zip" and the entry "c.txt". When several archive extensions
     * occur, the smallest index wins.
     */
    protected final static int findArchiveEnd(String s) {
        String ss = s.toUpperCase();
        int result_ = -1;
        for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
            String s2 = '.' + ARCHIVE_EXTENSIONS[i] + '/';
            int j = ss.indexOf(s2);
            if (j >= 0) {
                j = j + (s2.length() - 1);
                if (result_ < 0 || result_ > j) {
                    result_ = j;
                }
            }
        }
        return result_;
    }

    // Supported protocol prefixes. Case is ignored.

    public final static int PROTOCOL_NONE = -1;
    public final static int PROTOCOL_FILE = 0;
    public final static int PROTOCOL_MEMORY = 1;
    public final static int PROTOCOL_HTTP = 2;
    public final static int PROTOCOL_HTTPS = 3;
    public final static int PROTOCOL_FTP = 4;
    public final static int PROTOCOL_SMB = 5;

    /**
     * Each prefix's index equals its PROTOCOL_ constant, since indexOfProtocol returns the array
     * index directly.
     */
    public final static String[] PROTOCOL_PREFIXES = {

        "file:", "_memory_/", "http://", "https://", "ftp://", "smb://"

    };

    public static int indexOfProtocol(final String s) {

        if (s != null) {
            final String s2 = s.toLowerCase();

            for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
                if (s2.startsWith(PROTOCOL_PREFIXES[i])) {
                    return i;
                }
            }
        }
        return PROTOCOL_NONE;
    }

    /**
     * Stays 0 (TYPE_NONE) until set; the state checks below compare it only with KIND_COMPRESSED.
     */
    public int kind;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Filled lazily by getPrefix and copied over by renameTo.
     */
    String prefixCache;
    private AbstractFile parent;

    /**
     * Builds the parent path, then '/', then the upper-cased full name, then '/'. For example,
     * parent "_memory_" and full name "t.dbf" give "_memory_/T.DBF/". A file without a parent gets
     * just "T.DBF/".
     */
    public String getPrefix() throws SQLException {
        if (prefixCache == null) {
            StringBuffer sb = new StringBuffer();
            String s = getParentPath();
            if (s != null) {
                sb.append(s);
                sb.append('/');
            }
            sb.append(fullName.toUpperCase());
            sb.append('/');
            prefixCache = sb.toString();
        }
        return prefixCache;
    }

    public boolean exists() {
        return getState() != STATE_MISSING;
    }

    /**
     * True for an existing plain file, a directory, or anything in STATE_MEMORY. False for a
     * missing file or one of KIND_COMPRESSED.
     */
    public boolean needsExtraction() {
        return isUncompressedFile() || !isNotDirectory();
    }

    /**
     * Tell whether this is an existing file that isn't an archive.
     */

    public boolean isUncompressedFile() {
        switch (getState()) {
            case STATE_FILE:
                return kind != KIND_COMPRESSED;
            default:
                return false;
        }
    }

    /**
     * Counts a compressed file and anything in STATE_MEMORY. A directory, a missing file or a
     * plain file does not count.
     */
    public boolean isCompressedOrMemory() {
        switch (getState()) {
            case STATE_FILE:
                return kind == KIND_COMPRESSED;
            case STATE_MEMORY:
                return true;
            default:
                return false;
        }
    }

    /** A folder reports STATE_MEMORY where it is a local folder or a memory root (FileDataSource, TempFile). */
    public boolean isNotDirectory() {
        return getState() != STATE_DIRECTORY && getState() != STATE_MEMORY;
    }

    /**
     * Returns one of the STATE_ codes.
     */

    protected abstract int getState();

    public abstract AbstractFile getParentFile() throws SQLException;

    public abstract AbstractFile getSiblingFile(String resource,
                                                String newExtension) throws
        SQLException;

    public abstract AbstractFile resolveFile(String path,

                                             String ext) throws SQLException;

    /**
     * Resolves resource against this file with no extension. getSibling does the same beside this
     * file, and withExtension asks for a sibling with this file's base name and the new extension.
     */
    public AbstractFile getChild(String resource) throws SQLException {
        return resolveFile(resource, null

            );

    }

    public AbstractFile getSibling(String resource) throws SQLException {
        return getSiblingFile(resource, null

            );
    }

    public AbstractFile withExtension(String ext) throws SQLException {
        return getSiblingFile(getBaseName(), ext);

    }

    public abstract String getPath();

    /**
     * Null when there is no parent file.
     */
    public String getParentPath() throws SQLException {
        AbstractFile f = getParentFile();
        return f != null ? f.getPath() : null;
    }

    /**
     * Copies only the cached name fields from newName and always returns true; options, kind and
     * parent stay as they are. TempFile moves its own registry entry and name before calling this.
     */
    public boolean renameTo(AbstractFile newName) throws

        SQLException {
        prefixCache = newName.prefixCache;
        fullName = newName.fullName;
        baseName = newName.baseName;
        extension = newName.extension;
        return true;
    }

    /**
     * Returns the children of this file, or null.
     */
    public abstract String[] listEntries() throws SQLException;

    public abstract AbstractFile createTempFile(String prefix, String ext) throws
        SQLException;

    /**
     * Create the parent directories
     */

    public abstract boolean createParents() throws SQLException;

    /**
     * The file through which this one is managed, if any.
     */
    public AbstractFile getParent() {
        return parent;
    }

    public void setParent(AbstractFile x) {
        parent = x;
    }
}
