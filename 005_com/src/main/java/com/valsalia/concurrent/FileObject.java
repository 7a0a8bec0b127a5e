/*
 * Represents a local file or folder as a ResourcePath, mapping type, listing, streams, random
 * access, delete, rename and temp file creation onto java.io.File and turning IOExceptions into
 * SQLExceptions. Names become files through openFile, which splits at an archive marker and opens
 * the rest inside the container through resolveChild, and through resolveFile. resolveFile tries
 * the name with the default extension, then with that extension in upper case, then a
 * case-insensitive match among the entries of the parent folder. resolveChild sends URL prefixes
 * to memory or remote files before it falls back to the local file system, and createTemp sweeps
 * stale temp files at most once every three minutes.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * ResourcePath implementation for file system files and folders.
 */
public class FileObject extends ResourcePath {  
    /**
     * May be null, for example when getParent is called on a root, so several methods check it
     * before use.
     */
    protected File file;
   
    // ==================== OBJECT IMPLEMENTATION ====================

    public int hashCode() {
        // Consistent with equals, which compares the wrapped files, so two objects on equal files
        // hash alike.
        return file == null ? 0 : file.hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another FileObject is compared by its file; any other ResourcePath is left to the
        // superclass.
        if (o instanceof FileObject) return ValueConverter.valuesEqual(file, ((FileObject) o).file, false);
        else return super.equals(o);
    }

	public boolean isUnderPath(ResourcePath name) {
		// True when the given path's file is this file or lies below it; ancestor is this file and
		// descendant is the other one.
		if (this == name) return true;
        else if (name instanceof FileObject) return isSameOrAncestor(file, ((FileObject) name).file);
		else return super.isUnderPath(name);
	}

    public File toFile() {
        return file;
    }
	
    protected InputStream openInputStream() throws SQLException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    protected OutputStream openOutputStream() throws SQLException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    public long length2() {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public boolean exists() {
        return file.canWrite();
    }

    // ==================== CONSTRUCTOR ====================
    
    private FileObject(File file, String realPath, String password, StorageConfig options) {
        // The name is resolved against the folder, with the password argument used as the default
        // extension, and the path is named after the file actually found, which may differ in case
        // or extension from the name asked for.
        this.file = resolveFile(file, realPath, password);
        initPath(this, this.file.getName(), password, options);
    }
    
    public FileObject(File file, StorageConfig options) {
        this.file = file;
        // A null file gives a null name, which is how getParent represents a missing parent.
        initPath(this, this.file == null ? null : this.file.getName(), null, options);
    }
    
    // ==================== DATA ACCESS METHODS ====================

    public RandomAccessFile openRandomAccess(String mode) throws SQLException {
        try {
            return new RandomAccessFile(file, mode);
        } catch (IOException e) {
            throw SqlErrors.createSqlException(e.toString(), 393216);
        }
    }

    protected boolean canDelete() throws SQLException {
        // Returns false rather than throwing when there is no file or File.delete fails.
        if (file != null) return file.delete();
        else return false;
    }

    public boolean copyFrom(ResourcePath delegate) throws SQLException {
        try {
            // Renames this file to the delegate's file; a delegate of another kind, or a rename
            // that File.renameTo reports as failed, raises an SQLException before the superclass
            // step runs.
            if (!(delegate instanceof FileObject) || !file.renameTo(((FileObject) delegate).file)) {
                throw SqlErrors.createSqlException("Failed to rename file " + this + " to " + delegate + ".", 393216);
            }
            return super.copyFrom(delegate);
        } catch (SecurityException e) {
            throw SqlErrors.createSqlException(e.toString(), 393216);
        }
    }

    public boolean isTemp() throws SQLException {
        if (file != null) {
            // File.mkdirs creates the folder and any missing parents, and gives true only when
            // this call created it, so an existing folder gives false.
            boolean over = file.mkdirs();
            return over;
        } else {
            return false;
        }
    }

    // ==================== OTHER HELPER METHODS ====================

    private final static File parentOf(File res) {
        // Gives null both for a null file and for a root.
        File parent = null;
        if (res != null) parent = res.getParentFile();
        return parent;
    }

    /**
     * A null ancestor counts as containing everything. Both are canonicalized, keeping the given
     * path if that fails, and the descendant is then walked upward. The walk stops once its
     * absolute path is no longer than the ancestor's, because no shorter path can equal it.
     */
    private final static boolean isSameOrAncestor(File ancestor, File descendant) {
        if (ancestor != null) {
            try {
                ancestor = ancestor.getCanonicalFile();
            } catch (IOException e) {
            }
            // Example: ancestor /a (length 2), descendant /a/b/c; /a/b/c and /a/b are longer and
            // are walked up, then /a equals the ancestor and the result is true; with ancestor /x
            // the walk reaches /a, not longer than 2, and gives false.
            int shortestPath = ancestor.getAbsolutePath().length();
            if (descendant != null) {
                try {
                    descendant = descendant.getCanonicalFile();
                } catch (IOException e) {
                }
            }
            while (descendant != null) {
                if (descendant.equals(ancestor)) {
                    return true;
                } else if (descendant.getAbsolutePath().length() > shortestPath) {
                    descendant = descendant.getParentFile();
                } else {
                    return false;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private final static File resolveCaseSafe(File parent, String childPath) {
        File result = new File(parent, childPath);
        // Only a missing result whose child contains a separator is retried, because only such a
        // child can repeat the parent path. Example: parent /data and child /DATA/x/y.dbf; the
        // lower-cased child starts with /data, so the prefix is cut and /x/y.dbf is resolved under
        // the parent.
        if (!result.exists() && parent != null && (childPath.indexOf('/') >= 0 || childPath.indexOf('\\') >= 0)) {
            try {
                String parentPath = parent.getCanonicalPath();
                boolean valid;
                // Where the separator is not '/', the prefix is compared by hand, ignoring case,
                // so that a '/' in the child matches a '\\' in the canonical parent path.
                if (File.separatorChar != '/') {
                    String cid = childPath.toLowerCase();
                    String parentPath_ = parentPath.toLowerCase();
                    // the child path has to start with the parent path, '/' matching '\\'
                    valid = cid.length() >= parentPath_.length();
                    for (int i = 0; valid && i < parentPath_.length(); i++) {
                        char c1 = cid.charAt(i);
                        char c2 = parentPath_.charAt(i);
                        if (c1 == c2 || c1 == '/' && c2 == '\\') continue;
                        valid = false;
                        break;
                    }
                } else {
                    valid = childPath.toLowerCase().startsWith(parentPath.toLowerCase());
                }
                if (valid) {
                    // A child no longer than the parent path plus one character, such as the
                    // parent path with a trailing separator, names the parent itself.
                    if (childPath.length() > parentPath.length() + 1) {
                        result = new File(parent, childPath.substring(parentPath.length()));
                    } else {
                        result = parent;
                    }
                }
            } catch (IOException e) {
            }
        }
        // If canonicalization fails or the prefix does not match, the plain parent-plus-child file
        // from the first step is returned.
        return result;
    }

    private final static File resolveFile(File parent, String name, String password) {
        // The password argument serves as the default extension here, and an empty one counts as
        // none.
        String extension = password;
        if (extension != null) {
            if (extension.length() == 0) {
                extension = null;
            } else {
                // A name that already ends in '.' plus the extension, in any case, is tried as
                // given first; if it is absent the extension is cut so it is added back once
                // below. Example: data.DBF with extension dbf tries data.DBF, then data, then
                // data.dbf.
                if (name.length() > extension.length() + 1) {
                    if (name.charAt(name.length() - extension.length() - 1) == '.') {
                        if (name.toLowerCase().endsWith("." + extension.toLowerCase())) {
                            File file = resolveCaseSafe(parent, name);
                            if (file.exists()) return file;
                            name = name.substring(0, name.length() - extension.length() - 1);
                        }
                    }
                }
            }
        }
        String path = name;
        if (extension != null) path += "." + extension;
        File result = resolveCaseSafe(parent, path);
        if (!result.exists()) {
            if (extension != null) {
                // Next the name with the extension in upper case is tried, and it is used only
                // when it is a regular file.
                path = name + "." + extension.toUpperCase();
                File path2 = resolveCaseSafe(parent, path);
                if (path2.isFile())
                    return path2;
            }
            File parent1 = parentOf(result);
            if (parent1 != null) {
                if (File.separatorChar == '/' && !path.startsWith("\\\\") || path.startsWith("//")) {
                    String[] all = parent1.list();
                    if (all != null) {
                        File result2 = null;
                        // Among entries whose name equals the wanted name ignoring case, one that
                        // also starts with the name as given wins; otherwise the first such entry
                        // is used.
                        for (int i = 0; i < all.length; i++) {
                            File res = resolveCaseSafe(parent1, all[i]);
                            if (result.getName().equalsIgnoreCase(res.getName())) {
                                if (res.getName().startsWith(name)) return res;
                                else if (result2 == null) result2 = res;
                            }
                        }
                        if (result2 != null) return result2;
                    }
                }
            }
        }
        // When no step finds an existing file, the name-plus-extension candidate is returned even
        // though it does not exist.
        return result;
	}

    // ==================== RESOURCEPATH IMPLEMENTATION ====================

	public boolean isNotLocked() {
        // A cached object counts as present whatever the file system says, and so does an object
        // with no file.
        if (isCachedObject()) return true;
        else if (file != null) return file.exists();
        return true;
    }
	
    public int getType() throws SQLException {
        // A null file reports 2, as a folder does; a path that is neither file nor folder,
        // including a missing one, reports 4.
        if (isCachedObject())
            return 1;
        else if (file == null)
            return 2;
        else if (file.isFile())
            return 1;
        else if (file.isDirectory())
            return 2;
        else
            return 4;
    }

    public String getUri() {
        String path = null;
        if (file != null) {
            try {
                // Gives the canonical path, falls back to the absolute path if canonicalization
                // fails, and gives null when there is no file.
                path = file.getCanonicalPath();
            } catch (IOException e) {
                path = file.getAbsolutePath();
            }
        }
        return path;        
    }

    public String getParentKey() {
        File parent = parentOf(file);
        if (parent != null) {
            String key;
            try {
                key = parent.getCanonicalPath();
            } catch (IOException e) {
                key = parent.getAbsolutePath();
            }
            return key;
        }
        return null;
    }

    public ResourcePath getParent() {
        // For a root there is no parent, so this yields a FileObject wrapping null.
        return new FileObject(parentOf(file), getOptions());
    }

    public ResourcePath resolveChild(String name, String password) throws SQLException {
        // Dispatch on the prefix index: 0 strips a five-character prefix matching URL_PREFIXES[0]
        // plus an optional '//' and continues with local resolution, 1 opens a memory file, 2 to 6
        // open a remote file, and any other value resolves the name as given.
        int type = indexOfUrlPrefix(name);
        switch (type) {
            case 0 : {
                if (name.length() > 5 && name.toLowerCase().startsWith(URL_PREFIXES[0])) {
                    int length = 5;
                    if (name.length() > length + 2 && name.charAt(length) == '/' && name.charAt(length + 1) == '/') length += 2;
                    name = name.substring(length);
                }
            }
            break;
            case 1 : {
                // The memory name is whatever follows '_memory_' and one more character, so
                // _memory_/t1 gives t1; a name no longer than that gives null.
                String memoryName = name.length() > "_memory_".length() + 1 ? name.substring("_memory_".length() + 1) : null;
                return PathFile.openFile(true, memoryName, password, getOptions());
            }
            case 2:
            case 3:
            case 4 :
            case 5 :
            case 6 :
                return RemoteFile.openFile(type, name, password, getOptions());
        }
        // When the flag mask is set the name is looked up as an archive entry; otherwise it is
        // resolved against this file.
        if (hasFlagMask())
            return ArchiveReader.getNamedEntry(this, name, password);
        else
            return openFile(file, name, password, getOptions());
    }

    public static ResourcePath openFile(File file, String name, String password, StorageConfig options) throws SQLException {
        // When an archive marker occurs after the first character, the part before it is opened as
        // the container. If isNotLocked reports the container as present, the rest is resolved
        // inside it, or the container itself is returned when the marker is last; otherwise the
        // whole name is opened as a plain file.
        int ix = findArchiveMarker(name);
        if (ix > 0) {
            String parentName = name.substring(0, ix);
            FileObject parent = new FileObject(file, parentName, null, options);
            if (parent.isNotLocked()) {
                if (name.length() > ix + 1)
                    return parent.resolveChild(name.substring(ix + 1), password);
                else
                    return parent;
            }            
        }
        return new FileObject(file, name, password, options);        
    }

    public ResourcePath createTempChild(String prefix, String suffix) throws SQLException {
        // The temp file is created in this file's folder, not inside this file.
        return new FileObject(createTemp(prefix, suffix, parentOf(file), false), getOptions());
    }

    public ResourcePath resolveWith(String name, String password) {
        // Resolves a sibling, because the name is taken relative to this file's folder.
        return new FileObject(parentOf(file), name, password, getOptions());
    }

    public String[] list() throws SQLException {
        switch (getType()) {
            case 1 :
                // A file with the flag mask set is listed as an archive; anything else goes to
                // File.list, which gives null for a plain or missing file.
                if (hasFlagMask()) return ArchiveReader.listEntries(this, null);
            break;
        }
        if (file != null)
            return file.list();
        else
            return null;
    }

    // ==================== STATIC HELPER METHODS ====================

    private static long lastCleanup = 0;

    public static final File createTemp(String prefix, String suffix, File directory, boolean justInMemory) throws SQLException {
        if (directory != null) {
            long now = System.currentTimeMillis();
            // lastCleanup is static, so at most one sweep runs per 180000 ms (three minutes) in
            // the whole process, and it covers only the folder passed in that call.
            if (now - lastCleanup > 180000L) {
                lastCleanup = now;
                String[] all = directory.list();
                if (all != null) {
                    for (int i = 0; i < all.length; i++) {
                        // Only names ending in TMP that have one of the listed prefixes are
                        // removed, and only when they have been untouched for over three minutes.
                        if (all[i].endsWith("TMP") && (all[i].startsWith("HXTT") || all[i].startsWith("UNZ") || all[i].startsWith("TIDX"))) {
                            File obsolete = new File(directory.getPath(), all[i]);
                            if (now - obsolete.lastModified() > 180000L) {
                                obsolete.delete();
                            }
                        }
                    }
                }
            }
        }
        try {
            // createTempFile puts its own unique part between prefix and suffix, and the suffix is
            // passed here without its dot.
            File file = File.createTempFile(prefix, "." + suffix, directory);
            // Only files marked justInMemory are removed at JVM exit; other temp files stay until
            // they are deleted or swept.
            if (justInMemory) file.deleteOnExit();
            return file;
        } catch (IOException e3) {
            throw SqlErrors.createSqlException(e3.toString(), 393216);
        }
    }

}
