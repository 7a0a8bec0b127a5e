/*
 * Maps FileBase onto java.io.File; a DiskFile whose file is null acts as the root and counts as an
 * existing directory. Names are resolved under a parent directory, stripping a repeated parent
 * prefix and, on systems with '/' separators, matching the extension regardless of case. open
 * sends memory and remote protocol names to MemoryFile and RemoteFile, descends into archive files
 * through ArchiveFile, and splits paths such as a.zip/b at the archive boundary. newTempFile
 * creates temporary files and periodically purges old ones, counted through the shared static
 * tempCounter.
 */
package com.valsalia.archive;

import com.valsalia.global.EntryList;
import com.valsalia.global.FileUtil;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class DiskFile extends FileBase {

    /**
     * Null for the root; hashCode, exists, getFileType, getPath, deleteFile and mkdirs each check
     * for it.
     */
    protected File file;

    /**
     * Temporary files that newTempFile may purge end in TMP and start with one of the three
     * prefixes below.
     */
    public static final String TEMP_SUFFIX = "TMP";
    public static final String PREFIX_HXTT = "HXTT";
    public static final String PREFIX_UNZ = "UNZ";
    public static final String PREFIX_TIDX = "TIDX";

    public int hashCode() {
        // a DiskFile without a file stands for the root
        return file == null ? 0 : file.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compared through FileUtil.isSame on the two File objects rather than by path strings.
        if (obj instanceof DiskFile) {
            return FileUtil.isSame(file, ((DiskFile) obj).file);
        }
        return super.equals(obj);
    }

    public boolean contains(FileBase childFile) {
        if (this == childFile) {
            return true;
        }
        // Containment is checked on canonical paths by walking up the child's parent chain.
        if (childFile instanceof DiskFile) {
            return isSubpath(file, ((DiskFile) childFile).file);
        }
        return super.contains(childFile);
    }

    public File getFile() {
        return file;
    }

    /**
     * Shared by all instances; each newTempFile call with deleteOnExit increments it, and a value
     * of 1 modulo 300 triggers a purge.
     */
    public static int tempCounter = 0;

    // ---------------------constructor functions------------------------

    /*
    ** Create a DiskFile object that points to a path name named by name and suffix
    ** under the directory 'dir'
    */
    private DiskFile(File dir, String name, String suffix) {
        // Passing the suffix to initNames splits name and extension at '.' plus that suffix, even
        // when the name contains other dots.
        initFile(resolveWithExtension(dir, name, suffix), suffix);
    }

    /*
    ** Just convert File object to DiskFile object.
    ** For a null File the cached name related fields stay unset.
    */
    public DiskFile(File f) {
        if (f != null) initFile(f, (String)null);
    }

    /**
     * mode is handed to RandomAccessFile; an IOException, such as a missing file in read mode,
     * becomes SQLException code 393216.
     */
    public RandomAccessFile openRandomAccess(String mode) throws SQLException {
        try {
            return new RandomAccessFile(getFile(), mode);
        } catch (IOException ioe) {
            throw SQLState.SQLException(ioe.toString(), 393216);
        }
    }

    private void initFile(File f, String suffix) {
        file = f;
        // initNames sets name, stem and extension and marks archive suffixes as TYPE_ARCHIVE.
        initNames(this, file.getName(), suffix);
    }

    protected boolean deleteFile() throws SQLException {
        if (file != null) {
            // Returns false when the file system refuses; FileBase.delete turns that into an
            // exception.
            return file.delete();
        }
        return false;
    }

    public boolean renameTo(FileBase dest) throws SQLException {
        try {
            // Only another DiskFile can be a target; the cached names are taken from dest only
            // after the file-system rename succeeds, and any failure throws instead of returning
            // false.
            if (dest instanceof DiskFile &&
                    file.renameTo(((DiskFile) dest).file)) {
                return super.renameTo(dest);
            }
            throw SQLState.SQLException("Failed to rename file " + this + " to " + dest + ".", 393216);
        } catch (SecurityException se) {
            throw SQLState.SQLException(se.toString(), 393216);
        }
    }

    public boolean mkdirs() throws SQLException {
        if (file != null) {
            return file.mkdirs();
        }
        return false;
    }

    private static final File parentOf(File path) {
        return path != null ? path.getParentFile() : null;
    }

    /**
     * Canonicalizes both paths, keeping them as given if that fails, and climbs the child's
     * parents until one equals parent or the path is no longer than parent. For parent /a/b,
     * /a/b/c/d climbs to /a/b and matches; /a/x has the same length and fails. A null parent is
     * the root and contains everything.
     */
    private static final boolean isSubpath(File parent, File path) {
        if (parent != null) {
            try {
                parent = parent.getCanonicalFile();
            } catch (IOException ioe) {
            }
            int parentLen = parent.getAbsolutePath().length();
            if (path != null) {
                try {
                    path = path.getCanonicalFile();
                } catch (IOException ioe) {
                }
            }
            while (path != null) {
                if (path.equals(parent)) return true;
                if (path.getAbsolutePath().length() <= parentLen) return false;
                path = path.getParentFile();
            }
            return false;
        }
        return true;
    }

    /**
     * When the plain child is missing and path has a separator and begins, ignoring case, with the
     * parent's canonical path, that prefix is removed: parent /data with path /data/t.dbf resolves
     * as child t.dbf, and path /data or /data/ gives the parent itself.
     */
    private static final File resolveFile(File parent, String path) {
        File ret = new File(parent, path);
        if (!ret.exists() && parent != null && (path.indexOf('/') >= 0 || path.indexOf('\\') >= 0)) {
            try {
                String parentPath = parent.getCanonicalPath();
                if (path.toUpperCase().startsWith(parentPath.toUpperCase())) {
                    if (path.length() <= parentPath.length() + 1) {
                        return parent;
                    } else {
                        return new File(parent, path.substring(parentPath.length() + 1));
                    }
                }
            } catch (IOException ioe) {
            }
        }
        return ret;
    }

    /**
     * Keeps path as is when no extension is given, or when the upper-cased path already ends with
     * '.' plus extension and has a stem before it; otherwise appends '.' plus extension.
     */
    private static final File resolveWithExtension(File parent, String path, String extension) {
        if (extension == null || extension.length() == 0 || (path.toUpperCase().endsWith("." + extension) && path.length() > extension.length() + 1)) {
            return resolveFile(parent, path);
        } else {
            File ret = resolveFile(parent, path + '.' + extension);
            // On '/' separator systems a name that differs only in case is sought: first the
            // lower-case extension, then a scan of the directory for names equal regardless of
            // case.
            if (!ret.exists() && File.separatorChar == '/') {
                File lowExt = resolveFile(parent, path + '.' + extension.toLowerCase());
                if (lowExt.isFile()) return lowExt;
                File tmpParent = parentOf(lowExt);
                if (tmpParent != null) {
                    String[] subFiles = tmpParent.list();
                    if (subFiles != null) {
                        String extPathUpper = ret.getName().toUpperCase();
                        EntryList sl = new EntryList();
                        File[] absFiles = new File[subFiles.length];
                        for (int i = 0; i < absFiles.length; i++) {
                            absFiles[i] = resolveFile(tmpParent, subFiles[i]);
                            if (extPathUpper.equals(absFiles[i].getName().toUpperCase())) sl.add(absFiles[i]);
                        }
                        if (sl.size() > 0) {
                            // Prefers the first match whose name starts with path as given; with
                            // none, the last match is kept.
                            for (int j = 0; j < sl.size(); j++) {
                                lowExt = (File) sl.get(j);
                                if (lowExt.getName().startsWith(path))
                                    break;
                            }
                            return lowExt;
                        }
                    }
                }
            }
            // Falls back to the appended name even when it does not exist, so a new file gets that
            // name.
            return ret;
        }
    }

    /**
     * The root always exists.
     */
    public boolean exists() {
        if (file == null) {
            return true;
        }
        return file.exists();
    }

    /**
     * The root reports TYPE_DIRECTORY; anything neither a file nor a directory, including a
     * missing path, is TYPE_INVALID.
     */
    protected int getFileType() {
        if (file == null) {
            return TYPE_DIRECTORY;
        }
        if (file.isFile()) {
            return TYPE_FILE;
        } else if (file.isDirectory()) {
            return TYPE_DIRECTORY;
        } else {
            return TYPE_INVALID;
        }
    }

    /**
     * Canonical path when it can be resolved, else the absolute path; null for the root.
     */
    public String getPath() {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (IOException ioe) {
            }
            return file.getAbsolutePath();
        }
        return null;
    }

    // returns the path name of the parent directory of the file(maybe a directory and also maybe a file) given.
    public String getParentPath() {
        File parent = parentOf(file);
        if (parent != null) {
            try {
                return parent.getCanonicalPath();
            } catch (IOException ioe) {
            }
            return parent.getAbsolutePath();
        }
        return null;
    }

    /**
     * A top-level file or the root yields a root DiskFile rather than null.
     */
    public FileBase getParent() {
        return new DiskFile(parentOf(file));
    }

    /*
    ** Create and return an FileBase object pointing to the named child under this directory.
    */
    public FileBase open(String name, String suffix) throws SQLException {
        // Index 0 is the memory prefix; the memory name is what follows '_memory_/', so
        // '_memory_/t1' gives t1 and a bare prefix gives null.
        int proto = FileBase.getProtocolIndex(name);
        if (proto == FileBase.ZERO_INDEX)
            /* memory */
            return MemoryFile.create(null, name.length() > ("_memory_".length() + 1) ? name.substring("_memory_".length() + 1) : null, suffix);
        // Higher indexes are remote prefixes; NOT_FOUND is -1 and falls through to local handling.
        if (proto >= FileBase.PROTOCOL_MEMORY_INDEX) return RemoteFile.create(name, suffix);
        // Inside an archive file the name is an entry, not a disk path.
        if (type == TYPE_ARCHIVE) {
            return ArchiveFile.getEntry(this, name, suffix);
        } else {
            return openPath(file, name, suffix);
        }
    }

    /**
     * Splits at the first archive boundary: for a/b.zip/c.dbf, findArchiveEnd gives 7, so the
     * archive is a/b.zip and c.dbf is opened inside it. If the archive does not exist the whole
     * path is treated as a plain file; a path ending at the slash returns the archive itself.
     */
    public static FileBase openPath(File parent, String path, String suffix) throws SQLException {
        int archiveEndPos = findArchiveEnd(path);
        if (archiveEndPos > 0) {
            String archivePath = path.substring(0, archiveEndPos);
            // The archive path is resolved without a suffix so its own extension decides its type.
            DiskFile vf = new DiskFile(parent, archivePath, null);
            if (vf.exists()) {
                if (path.length() > archiveEndPos + 1) {
                    return vf.open(path.substring(archiveEndPos + 1), suffix);
                } else {
                    return vf;
                }
            }
        }
        return new DiskFile(parent, path, suffix);
    }

    public FileBase createTempFile(String prefix, String suffix) throws SQLException {
        // Created in this file's directory, with no exit-time deletion and no purge.
        return new DiskFile(newTempFile(prefix, suffix, parentOf(file), false));
    }

    // won't check whether such a file exists actually.
    public FileBase getChildWithExtension(String path, String suffix) {
        // Resolves in this file's directory, so the result is a sibling, which getSibling relies
        // on.
        return new DiskFile(parentOf(file), path, suffix);
    }

    public String[] list() throws SQLException {
        // An archive file lists its entries; otherwise File.list, which is null for
        // non-directories, and the root also gives null.
        switch (getFileType()) {
        case TYPE_FILE:
            switch (type) {
            case TYPE_ARCHIVE:
                return ArchiveFile.listEntries(this, null);
            }
        }
        if (file != null) {
            return file.list();
        }
        return null;
    }

    /*
    ** Create a temporary file in the given directory. When deleteOnExit is set, the first call and every
    ** 300th call after it also delete the files in that directory with suffix "TMP", prefix "HXTT", "UNZ"
    ** or "TIDX" and a last modification time more than 6 hours older than now.
    */
    public static final File newTempFile(String prefix, String suffix, File parent, boolean deleteOnExit) throws SQLException {
        if (deleteOnExit) {
            tempCounter++;
            if (tempCounter % 300 == 1 && parent != null) {
                String[] subFiles = parent.list();
                if (subFiles != null) {
                    for (int i = 0; i < subFiles.length; i++) {
                        if (subFiles[i].endsWith(TEMP_SUFFIX) &&
                            (subFiles[i].startsWith(PREFIX_HXTT) || subFiles[i].startsWith(PREFIX_UNZ) || subFiles[i].startsWith(PREFIX_TIDX))) {
                            File file = new File(parent.getPath(), subFiles[i]);
                            if (System.currentTimeMillis() - file.lastModified() > 21600000) { //6 hours.
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
        try {
            // A null parent uses the system temporary directory; the suffix gets a leading dot.
            File tf = File.createTempFile(prefix, '.' + suffix, parent);
            if (deleteOnExit) {
                // Deletion is left to JVM exit.
                tf.deleteOnExit();
            }
            return tf;
        } catch (IOException ioe) {
            throw SQLState.SQLException(ioe.toString(), 393216);
        }
    }
}
