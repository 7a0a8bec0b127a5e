/*
 * Wraps a java.io.File as a FilePath and turns names into concrete files. resolve dispatches on a
 * name's prefix type to a MemoryFile, a UrlFile, an ArchiveFile entry, or openPath, which looks
 * inside an archive named within the path before falling back to plain resolution. Plain names go
 * through resolveWithExtension, which appends the suffix and, where '/' is the separator, searches
 * the directory for a name differing only in case. newTempFile creates temporary files and, for
 * auto-deleted ones, periodically sweeps stale ones from the same directory.
 */
package com.valsalia.storage;

import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class LocalFile extends FilePath {
    protected java.io.File file;
    public static final String TEMP_SUFFIX = "TMP";
    public static final String TEMP_PREFIX = "HXTT";
    public static final String UNZIP_PREFIX = "UNZ";
    public static final String INDEX_PREFIX = "TIDX";
    // Counts auto-deleted temporary files; used to purge stale ones periodically.
    public static int tempCounter = 0;

    public int hashCode() {
        return file != null ? file.hashCode() : 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LocalFile) {
            return Charsets.sameFile(file, (((LocalFile) obj).file));
        } else {
            return super.equals(obj);
        }
    }

    /**
     * True when another LocalFile's path is this one or lies below it, as decided by isUnder.
     */
    public boolean isAncestorOf(FilePath another) {
        if (this == another) {
            return true;
        }
        if (another instanceof LocalFile) {
            return isUnder(file, (((LocalFile) another).file));
        } else {
            return super.isAncestorOf(another);
        }
    }

    public File getFile() {
        return file;
    }

    protected java.io.File toPhysicalFile() {
        return file;
    }

    public long getSize() {
        return file.length();
    }

    public long getLastModified() {
        return file.lastModified();
    }

    /**
     * Reports true only when the file can be written, so a missing file and a read-only file both
     * give false.
     */
    public boolean exists() {
        return file.canWrite();
    }

    private LocalFile(File dir, String path, String suffix) {
        java.io.File absolutePath = resolveWithExtension(dir, path, suffix);
        bind(absolutePath, suffix);
    }

    public LocalFile(File file) {
        if (file != null) {
            bind(file, null);
        }
    }

    /**
     * IOException, including a missing file opened in r mode, becomes SQLException 393216.
     */
    public java.io.RandomAccessFile openRandomAccess(String mode) throws SQLException {
        try {
            return new RandomAccessFile(file, mode);
        } catch (IOException x) {
            throw SQLState.SQLException(x.toString(), 393216);
        }
    }

    private void bind(File file2, String suffix) {
        file = file2;
        init(this, file.getName(), suffix);
    }

    protected boolean canRemove() throws SQLException {
        if (file != null) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Renames this file onto the other LocalFile's file before FilePath.copyFrom runs. A non-local
     * target or a failed rename throws instead, and a SecurityException is rewrapped as
     * SQLException.
     */
    public boolean copyFrom(FilePath fileObj) throws SQLException {
        try {
            if (!(fileObj instanceof LocalFile) ||
                    !file.renameTo(((LocalFile) fileObj).file)) {
                throw SQLState.SQLException(
                        "Failed to rename file " + this + " to " + fileObj + ".",
                        393216);
            }
            return super.copyFrom(fileObj);
        } catch (java.lang.SecurityException x) {
            throw SQLState.SQLException(x.toString(), 393216);
        }
    }

    public boolean mkdirs() throws SQLException {
        if (file != null) {
            return file.mkdirs();
        } else {
            return false;
        }
    }

    private static final File parentOf(File file) {
        if (file != null) {
            return file.getParentFile();
        } else {
            return null;
        }
    }

    /**
     * A null parent contains every path. Both are canonicalised, and child is walked up until it
     * equals parent or its absolute path is no longer than the parent's. Parent "/a/b" holds "/a/b/c/d"
     * after two steps, while "/x/y" fails at once.
     */
    private static final boolean isUnder(File parent, File child) {
        if (parent != null) {
            try {
                // On IOException the path is kept as given and compared uncanonicalised.
                parent = parent.getCanonicalFile();
            } catch (IOException x) {
                //Just ignore.
            }
            int pLength = parent.getAbsolutePath().length();
            if (child != null) {
                try {
                    child = child.getCanonicalFile();
                } catch (IOException x) {
                    //Just ignore.
                }
            }
            while (child != null) {
                if (child.equals(parent)) {
                    return true;
                } else {
                    if (child.getAbsolutePath().length() <= pLength) {
                        return false;
                    }
                }
                child = child.getParentFile();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * When the plain child does not exist and subFile contains a separator, a case-insensitive
     * prefix equal to the parent's canonical path counts as already included. Parent /data with
     * /data/t/x.dbf gives /data/t/x.dbf rather than /data/data/t/x.dbf.
     */
    private static final File resolveSubFile(File parent, String subFile) {
        File child = new File(parent, subFile);
        if (!child.exists() && parent != null &&
                (subFile.indexOf('/') >= 0 || subFile.indexOf('\\') >= 0)) {
            // The sub path may already start with the parent's canonical path.
            try {
                String pName = parent.getCanonicalPath();
                if (!subFile.toUpperCase().startsWith(pName.toUpperCase())) {
                    return child;
                } else {
                    //Strip the parent's path from the sub path
                    if (subFile.length() <= pName.length() + 1) {
                        // subFile is the parent's path, or that plus one character, so the parent
                        // itself is returned.
                        return parent;
                    } else {
                        return new File(parent, subFile.substring(pName.length() + 1));
                    }
                }
            } catch (IOException x) {
                return child;
            }
        } else {
            return child;
        }
    }

    /**
     * Resolves path unchanged when suffix is empty, or when the upper-cased path already ends with
     * '.' plus suffix after at least one other character; otherwise path.suffix is tried first.
     */
    private static final File resolveWithExtension(File parent, String path, String suffix) {
        if (suffix == null || suffix.length() == 0 ||
                (path.toUpperCase().endsWith("." + suffix) &&
                        path.length() > suffix.length() + 1)) {
            return resolveSubFile(parent, path);
        }

        File file = resolveSubFile(parent, path + "." + suffix);
        if (!file.exists() && File.separatorChar == '/') { //Case-sensitive file systems
            // With path Orders and suffix DBF, Orders.DBF is tried first, then Orders.dbf, then
            // any directory entry spelled ORDERS.DBF in some other mix of case.
            File file1 = resolveSubFile(parent, path + "." + suffix.toLowerCase());
            if (file1.isFile()) {
                return file1;
            }

            // The search uses the directory of the resolved name, which differs from the given
            // parent when path contains directories.
            parent = parentOf(file1);
            if (parent == null) {
                return file;
            }
            String[] children = parent.list();
            if (children != null) {
                String upperName = file.getName().toUpperCase();
                ObjectList upResult = new ObjectList();
                File[] subs = new File[children.length];
                for (int i = 0; i < subs.length; i++) {
                    subs[i] = resolveSubFile(parent, children[i]);
                    if (upperName.equals(subs[i].getName().toUpperCase())) {
                        upResult.add(subs[i]);
                    }
                }
                if (upResult.size() > 0) {
                    //Select the candidate which starts with path.
                    for (int i = 0; i < upResult.size(); i++) {
                        file1 = (File) upResult.get(i);
                        if (file1.getName().startsWith(path)) {
                            break;
                        }
                    }
                    // When no candidate starts with path, the loop leaves file1 at the last match,
                    // which is returned.
                    return file1;
                }
            }
        }
        // Falls back to path plus '.' plus suffix as given, whether it exists or not.
        return file;
    }

    /**
     * An unbound instance counts as valid; otherwise validity is plain existence.
     */
    public boolean isValid() {
        if (file != null) {
            return file.exists();
        } else {
            return true;
        }
    }

    /**
     * Returns 1 for a regular file and 2 for a directory or an unbound instance. It returns -1
     * when the path is neither, for example when nothing exists there.
     */
    protected int getStatus() {
        if (file == null) {
            return 2;
        }
        if (file.isFile()) {
            return 1;
        } else if (file.isDirectory()) {
            return 2;
        } else {
            return -1;
        }
    }

    public String getAbsolutePath() {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (IOException x) {
                return file.getAbsolutePath();
            }
        } else {
            return null;
        }
    }

    public String getParentPath() {
        File parent = parentOf(file);
        if (parent != null) {
            try {
                return parent.getCanonicalPath();
            } catch (IOException x) {
                return parent.getAbsolutePath();
            }
        } else {
            return null;
        }
    }

    /**
     * A file with no parent yields an unbound LocalFile rather than null.
     */
    public FilePath getParentFile() {
        return new LocalFile(parentOf(file));
    }

    public FilePath resolve(String fileName, String suffix) throws SQLException {
        int prefix = getPrefixType(fileName);
        // Negative prefix types resolve locally: inside an archive when type is 7, otherwise
        // relative to this file through openPath.
        if (prefix == 0) {
            // In-memory path: "_memory_" followed by an optional name
            MemoryFile result = MemoryFile.create((BlockBuffer) null,
                    (fileName.length() > "_memory_".length() + 1) ?
                            fileName.substring("_memory_".length() + 1) :
                            null, suffix);
            return result;
        } else if (prefix >= 1) {
            return UrlFile.openFile(prefix, fileName, suffix);
        } else {
            if (type == 7) {
                return ArchiveFile.resolve(this, fileName, suffix);
            } else {
                return openPath(file, fileName, suffix);
            }
        }
    }

    /**
     * When indexOfArchiveSuffix gives a positive len, the part before len is opened without a
     * suffix. If that exists, the text after len and one more character is resolved inside it, or
     * the archive itself is returned when nothing follows. Otherwise the whole name is resolved as
     * a plain path.
     */
    public static FilePath openPath(File parent, String fileName, String suffix)
            throws SQLException {
        int len = FilePath.indexOfArchiveSuffix(fileName);
        if (len > 0) {
            String pathname = fileName.substring(0, len);
            LocalFile file = new LocalFile(parent, pathname, null);
            if (file.isValid()) {
                if (fileName.length() > len + 1) {
                    return file.resolve(fileName.substring(len + 1), suffix);
                } else {
                    return file;
                }
            }
        }
        return new LocalFile(parent, fileName, suffix);
    }

    /**
     * Created in this file's directory, without deleteOnExit.
     */
    public FilePath createTempFile(String prefix, String suffix) throws SQLException {
        return new LocalFile(newTempFile(prefix, suffix, parentOf(file), false));
    }

    /**
     * folder is resolved against this file's directory, with subFile passed as the suffix.
     */
    public FilePath resolveChild(String folder, String subFile) {
        return new LocalFile(parentOf(file), folder, subFile);
    }

    /**
     * A regular file of type 7 lists its archive entries. Anything else uses File.list, which
     * gives null for a non-directory, and an unbound instance gives null.
     */
    public String[] list() throws SQLException {
        switch (getStatus()) {
            case 1:
                if (type == 7) {
                    return ArchiveFile.getNameTable(this, null);
                }
        }
        if (file != null) {
            return file.list();
        } else {
            return null;
        }
    }

    /**
     * File.createTempFile needs a prefix of at least three characters and uses the default
     * temporary directory when dir is null; its IOException becomes SQLException 393216.
     */
    public static final File newTempFile(String prefix, String suffix, File dir, boolean autoDel)
            throws SQLException {

        if (autoDel) {
            //Every 300th call, delete stale temporary files older than six hours.
            tempCounter++;
            // The sweep runs on calls 1, 301, 601 and so on. It removes only entries that end in
            // TMP, start with one of the three prefixes, and were last modified more than
            // 21,600,000 ms ago.
            if (tempCounter % 300 == 1 && dir != null) {
                String[] tmpList = dir.list();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.length; i++) {
                        if (tmpList[i].endsWith(TEMP_SUFFIX) &&
                                (tmpList[i].startsWith(TEMP_PREFIX) ||
                                        tmpList[i].startsWith(UNZIP_PREFIX) ||
                                        tmpList[i].startsWith(INDEX_PREFIX)) &&
                                (System.currentTimeMillis() - (new File(dir.getPath(), tmpList[i])).lastModified() > 6 * 60 * 60 * 1000)) {
                            (new File(dir.getPath(),
                                    tmpList[i])).delete();
                        }
                    }
                }
            }
        }

        try {
            File file = File.createTempFile(prefix, "." + suffix, dir);
            if (autoDel) {
                file.deleteOnExit();
            }
            return file;
        } catch (IOException x) {
            throw SQLState.SQLException(x.toString(), 393216);
        }
    }
}
