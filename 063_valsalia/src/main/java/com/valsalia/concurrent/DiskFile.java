/*
 * Wraps a java.io.File as an AbstractFile, so paths, kinds, listing, deleting, renaming and
 * directory creation go straight to the local file system. A null file stands for a root that
 * contains everything: it exists, reports itself as a directory, and isAncestorOf treats a null
 * parent as containing any child. Names are looked up through resolveFile, which appends the
 * wanted extension and, on '/'-separator systems, searches the directory ignoring case. resolve
 * hands files marked as archives, and paths that pass through an archive name, to ZipDatabase.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DiskFile extends AbstractFile {
  protected File file = null;

  /**
   * Follows the wrapped File, so DiskFiles for the same path string hash alike; a null file hashes
   * to 0.
   */
  public int hashCode() {
    return file != null ? file.hashCode() : 0;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    else if (obj instanceof DiskFile) {
      // Two DiskFiles are equal when both files are null or the File objects are equal, and
      // File.equals compares path strings, not canonical paths.
      return file == null ? ((DiskFile) obj).file == null : file.equals(((DiskFile) obj).file);
    }
    else {
      // Any other AbstractFile is compared by canonical path in the base class.
      return super.equals(obj);
    }
  }

  /**
   * Whether the other object is this object or lies inside it.
   * @param other AbstractFile
   * @return boolean
   */
  public boolean isWithin(AbstractFile other) {
    if (this == other) {
      return true;
    }
    else if (other instanceof DiskFile) {
      return DiskFile.isAncestorOf(file, ( (DiskFile) other).file);
    }
    else {
      return super.isWithin(other);
    }
  }

  public File toFile() {
    return file;
  }

  /**
   * The second argument is the child name looked up under handle, and the extension is added as
   * resolveFile decides.
   */
  private DiskFile(File handle, String parent, String extension) {
    initFile(resolveFile(handle, parent, extension), extension);
  }

  /**
   * A null handle leaves file and every name null; the result is the root object that exists and
   * contains everything.
   */
  public DiskFile(File handle) {
    if (handle != null) {
      initFile(handle, (String) null); // no extension
    }
  }

  private void initFile(File handle, String extension) {
    file = handle;
    // With a null extension initNames splits at the last '.', and may mark the file as an archive.
    initNames(this, file.getName(), extension);
  }

  protected boolean deleteFile() throws SQLException {
    if (file != null) {
      return file.delete();
    }
    else {
      return false;
    }
  }

  public boolean renameTo(AbstractFile file2) throws SQLException  {
    try {
      // Only another DiskFile can be a target, and a false answer from File.renameTo becomes an
      // exception, so this either returns true or throws.
      if (!(file2 instanceof DiskFile) || !file.renameTo( ( (DiskFile) file2).file)) {
        throw SQLState.SQLException("Failed to rename file " + this + " to " + file2 + ".", 6 << 16 );
      }
      return true;
    }
    catch (SecurityException ex) {
      throw SQLState.SQLException(ex.toString(), 6 << 16);
    }
  }

  public boolean makeDirectories() throws SQLException{
    if (file != null) {
      // File.mkdirs also answers false when the directory already exists.
      return file.mkdirs();
    }
    else {
      return false;
    }
  }

  private static final File parentOf(File child) {
    if (child != null) {
      return child.getParentFile();
    }
    else {
      return null;
    }
  }

  /**
   * Whether child is parent or lies below it; a null parent contains everything.
   * @param parent File
   * @param child File
   * @return boolean
   */
  private static final boolean isAncestorOf(File parent, File child) {
    // Both files are made canonical when possible, then child climbs through its parents until it
    // equals parent, or until its absolute path is no longer than parent's, past which no ancestor
    // can match. Example: parent /a/b (length 4), child /a/b/c/d climbs to /a/b/c, then to /a/b,
    // and matches; child /a/x differs and has length 4 ≤ 4, so false.
    if (parent != null) {
      try {
        parent = parent.getCanonicalFile();
      } catch (IOException notexpected) {}
      int length = parent.getAbsolutePath().length();
      if (child != null) {
        try {
          child = child.getCanonicalFile();
        } catch (IOException notexpected) {}
      }
      for (; child != null; child = child.getParentFile()) {
        if (child.equals(parent)) {
          return true;
        }
        else if (child.getAbsolutePath().length() <= length) {
          return false;
        }
      }
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * When the combined file is missing and child contains a separator, child may be a full path
   * starting with parent's canonical path, compared ignoring case. The prefix and one separator
   * are then cut off. Example: parent /data, child /DATA/t.dbf, substring(6) gives /data/t.dbf; a
   * child no longer than prefix plus one character gives parent itself. Otherwise the combined
   * file is returned even if missing.
   */
  private static final File resolveChild(File parent, String child) {
     File result = new File(parent, child);
      if (!result.exists()) {
        if (parent != null) {
          if (child.indexOf('/') >= 0 || child.indexOf('\\') >= 0) {
          try {
            String prefix =  parent.getCanonicalPath(),
                   upstr = child.toUpperCase();
            if (upstr.startsWith(prefix.toUpperCase())) {
              if (child.length() > prefix.length()+1) {
                return new File(parent, child.substring(prefix.length()+1));
              }
              else {
                return parent;
              }
            }
          } catch (IOException ex) {}
        }
        }
      }
      return result;
  }

  private static final File resolveFile(File parent, String child, String extension) {
    // With no extension the child is used as is; the check below compares the upper-cased child
    // with the extension as passed.
    if (extension == null || extension.length() == 0) {
      return resolveChild(parent, child);
    }
    else if (!child.toUpperCase().endsWith('.' + extension) || child.length() <= extension.length() + 1) {
      // The child does not already end in the extension, so '.' and the extension are appended.
      File fileX = resolveChild(parent, child + '.' + extension);
      if (!fileX.exists()) {
        // Names may be case-sensitive here, so a missing file is tried with a lower-case
        // extension, then found by scanning its directory for a name that is equal ignoring case.
        if (File.separatorChar == '/') {// Maybe a case-sensitive Unix file system.

          File lowerX = resolveChild(parent, child + '.' + extension.toLowerCase());
          if (lowerX.isFile()) {
            return lowerX;
          }

          File directory = parentOf(lowerX);
          if (directory == null) {  // there isn't such a file.
            // No directory to scan, so the name with the appended extension is returned.
            return fileX;
          }

          String[] list  = directory.list();
          if (list != null) {
            String upperName = fileX.getName().toUpperCase();

            ObjectArrayList match = new ObjectArrayList();
            File[]        childs = new File[list.length];
            for (int i=0 ; i<childs.length ; ++i) {
              childs[i] = resolveChild(directory, list[i]);
              if (upperName.equals(childs[i].getName().toUpperCase())) {
                match.add(childs[i]);
              }
            }
            // The first match that starts with child exactly as given wins; if none does, lowerX
            // keeps the last match from the loop, and that is returned.
            if (match.size() > 0) {
              for(int j=0 ; j<match.size(); ++j) {
                lowerX = (File) match.get(j);
                if (lowerX.getName().startsWith(child)) {
                  break;
                }
              }
              return lowerX;
            }
          }
        }
      }
      // Falls back to the name with the extension as given, even when it does not exist.
      return fileX;
    }
    else {
      return resolveChild(parent, child);
    }
  }

  public boolean exists() {
    if (file != null) {
      return file.exists();
    }
    // A null file is the root, which counts as existing, in line with getKind.
    return true;
  }

  protected int getKind() {
    if (file == null) {
      return AbstractFile.KIND_DIRECTORY;
    }
    else if (file.isFile()) {
      return AbstractFile.KIND_FILE;
    }
    else if (file.isDirectory()) {
      return AbstractFile.KIND_DIRECTORY;
    }
    else {
      // Any path that is neither a regular file nor a directory, including a missing one, reports
      // KIND_MISSING.
      return AbstractFile.KIND_MISSING;
    }
  }

  public String getCanonicalPath() {
    if (file != null) {
      try {
        return file.getCanonicalPath();
      } catch (IOException ex) {
        // If canonicalization fails, the absolute path is used; a null file yields null.
        return file.getAbsolutePath();
      }
    }
    return null;
  }

 protected String getParentPath() {
   File parent = parentOf(file);
   if (parent != null) {
      try {
        return parent.getCanonicalPath();
      }
      catch (IOException ex) {
        return parent.getAbsolutePath();
      }
   }
   else {
     return null;
   }
 }

 public AbstractFile getParent() {
   // Always a new DiskFile; above the top directory the File is null, so the result is the root
   // object.
   return new DiskFile(parentOf(file));
 }

  /**
   * An archive file resolves names inside itself through ZipDatabase. Otherwise the name is looked
   * up under this file. If that does not exist and the name passes through an archive suffix, the
   * archive is resolved first and the rest is looked up inside it. Example: data.zip/t/a.dbf gives
   * arcpos 8, archive data.zip and inner path t/a.dbf.
   */
  public AbstractFile resolve(String child, String extension) throws SQLException {
    switch (getKind()) {
      case AbstractFile.KIND_FILE: {
        if (entryType == AbstractFile.KIND_ARCHIVE) {
          return ZipDatabase.resolve(this, child, extension);
        }
      }
    }
    DiskFile derived = new DiskFile(this.file, child, extension);
    if (!derived.exists()) {
      int arcpos = indexOfArchiveSuffix(child);
      if (arcpos > 0) { // May be .zip/abc/def.txt or .zip
        String archiveName = child.substring(0, arcpos);
        DiskFile handle = new DiskFile(this.file, archiveName, null); // handle is the .zip file.
        if (handle.exists()) {
          if (child.length() > arcpos+1) {
            // Returns abc/def.txt entry
            return handle.resolve(child.substring(arcpos+1), extension);
          }
          else {
            // Returns the .zip file entry.
            return handle;
          }
        }
      }
    }
    return derived;
  }

  public AbstractFile createTempFile(String prefix, String suffix) throws SQLException {
    // The temporary file goes in this file's parent directory and is not deleted on exit.
    return new DiskFile(createTempFile(prefix, suffix, parentOf(file), false));
  }

  public AbstractFile resolveSibling(String child, String extension) {
    // Looked up in the parent directory, with the same extension rules as resolve.
    return new DiskFile(parentOf(file), child, extension);
  }

  public String[] list() throws SQLException {
    switch (getKind()) {
      case AbstractFile.KIND_FILE: {
        if (entryType == AbstractFile.KIND_ARCHIVE) {
          // Archives list their entries through ZipDatabase; for a non-directory File.list returns
          // null.
          return ZipDatabase.listChildren(this, null);
        }
      }
    }
    if (file != null) {
      return file.list();
    }
    return null;
  }

  /**
     * <p>Creates an empty temporary file in the given directory using the given prefix and suffix as part of the file
     * name.</p>
     */
    public final static File createTempFile(String prefix, String suffix, File directory, boolean autoDelete)   throws SQLException{
        try {
          // The suffix always gets a leading '.'; a null directory means the system temporary
          // directory, and autoDelete removes the file when the JVM exits.
          File file = File.createTempFile(prefix, '.' + suffix, directory);
          if (autoDelete) {
              file.deleteOnExit();
          }
          return file;
        } catch (IOException ex) {
          throw SQLState.SQLException(ex.toString(), 6<<16);
        }
    }

}
