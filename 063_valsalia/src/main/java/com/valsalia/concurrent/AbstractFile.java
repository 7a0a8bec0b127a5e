package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A abstract class represents a physical file, that may exists actually or not.
 */
public abstract class AbstractFile {

  public final static int MODE_NONE = 0;

  /**File kinds.*/
  public static final int KIND_FILE = 1,
                          KIND_DIRECTORY = 2,
                          KIND_SPECIAL = 3,
                          KIND_SYMLINK = 4,
                          KIND_PIPE = 5,
                          KIND_SOCKET = 6;

  protected static final int KIND_ARCHIVE = 7;

  /**This file doesn't exists.*/
  protected static final int KIND_MISSING = -1;

  /**Open mode*/
  protected static final int MODE_READ = 1,
                             MODE_WRITE = 2,
                             MODE_READ_WRITE=MODE_READ | MODE_WRITE;

  /**The file name, include extension.*/
  private String fullName   = null,

  /**The name than don't include extension.*/
                 parentName = null,

  /**File name extension, all of them usually be signed by a char '.'.*/
                 extension  = null;

  /**Supported compressed archive file extensions.*/
  private static final String[] ARCHIVE_EXTENSIONS = new String[] {
    "ZIP", "JAR", "TAR"
  };

  public int entryType;

  /**
   * A cached variable of prefix.
   */
  String cachedPrefix = null;

  public boolean equals(Object obj) {
    if (obj instanceof AbstractFile) {
      return getCanonicalPath().equals( ( (AbstractFile) obj).getCanonicalPath());
    }
    else {
      return false;
    }
  }

  public int hashCode() {
    return getCanonicalPath().hashCode();
  }

  public boolean isWithin(AbstractFile other) {
    if (other instanceof AbstractFile) {
      String parent = getCanonicalPath(), path = other.getCanonicalPath();
      if (!path.startsWith(parent)) {
        return false;
      }
      if (path.length() == parent.length() || parent.endsWith("/") || parent.endsWith(File.separator)) {
        return true;
      }
      char c = path.charAt(parent.length());
      return c == '/' || c == File.separatorChar;
    }
    else {
      return false;
    }
  }

  /**
   * Returns the disk file of this file.
   * @return File
   */
  public abstract File toFile() throws SQLException;

  public long lastModified() {
    try {
      return toFile().lastModified();
    } catch (SQLException ex) {
      return 0L;
    }
  }

  public long length() {
    try {
      return toFile().length();
    } catch (SQLException ex) {
      return 0L;
    }
  }


  /**
   *
   * @param options String
   * @throws SQLException if the file can't be opened
   * @return RandomAccessFile
   */
  public RandomAccessFile open(String options) throws SQLException {
    try {
      return new RandomAccessFile(toFile(), options);
    } catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 6 << 16);
    }
  }

  public String toString() {
    return getCanonicalPath();
  }

  public boolean delete() throws SQLException {
    try {
      if (getKind()==KIND_FILE) {
        if (deleteFile()) {
          return true;
        }
        else {
          throw SQLState.SQLException("Failed to delete file " + this + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 6 << 16 );
        }
      }
      else {
        throw SQLState.SQLException("Failed to delete file " + this + " because it doesn't exist or isn't a file.", 212992) ;
      }
    } catch (SecurityException ex) {
      throw SQLState.SQLException(ex.toString(), 6 << 16);
    }
  }

  protected abstract boolean deleteFile() throws SQLException;

  public String getFullName() {
    return fullName;
  }

  public String getParentName() {
    return parentName;
  }

  public String getExtension() {
    return extension;
  }

  /**
   * Splits the full name into name and extension, and marks archive files.
   * @param file AbstractFile
   * @param n String the full name
   * @param e String the expected extension, may be null
   */
  protected static final void initNames(AbstractFile file, String n, String e) {
    if (e != null) {
      e = e.toUpperCase();
    }
    file.fullName = n;
    int index = e!=null && e.length()!=0 ? n.toUpperCase().lastIndexOf('.'+e) : n.lastIndexOf('.');
    if (index < 0) {
      file.parentName = n;
      file.extension = null;
    }
    else {
      file.parentName = index == 0 ? null : n.substring(0, index);
      file.extension  = index == n.length()-1 ? null : n.substring(index + 1);
      if (file.extension!=null && ArrayUtils.indexOfObject(ARCHIVE_EXTENSIONS, file.extension.toUpperCase()) >= 0) {
        file.setEntryType(KIND_ARCHIVE);
      }
    }
  }

  /**
   * Returns the index of first '/'(Archive path separator) after a archive file extension.
   * @param path String
   * @return int
   */
  protected static final int indexOfArchiveSuffix(String path) {
    path = path.toUpperCase();
    int result = -1;
    for (int i=0 ; i<ARCHIVE_EXTENSIONS.length ; ++i) {
      String NAME = '.' + ARCHIVE_EXTENSIONS[i] + '/';
      int index;
      if ( (index = path.indexOf(NAME) ) >= 0) {
        index += NAME.length()-1;
        if (result < 0 || result > index) {
          result = index;
        }
      }
    }
    return result;
  }

  public int getEntryType() {
    return entryType;
  }

  public void setEntryType(int entryType) {
    this.entryType = entryType;
  }


  /**
   * Returns the prefix of this file: the parent path and the upper-case full name,
   * each followed by '/'.
   * @return String
   */
  public String getPrefix() throws SQLException {
    if (cachedPrefix == null) {
      StringBuffer result = new StringBuffer();
      String       prefix = getParentPath();
      if (prefix != null) {
        result.append(prefix);
        result.append('/');
      }
      result.append(fullName.toUpperCase());
      result.append('/');
      cachedPrefix = result.toString();
    }
    return cachedPrefix;
  }

  /**
   * Whether this file has existed.
   * @return boolean
   */
  public boolean exists() {
    return getKind() != KIND_MISSING;
  }

  public boolean isPlainFile() {
    switch (getKind()) {
      case KIND_FILE: {
        return entryType != KIND_ARCHIVE;
      }
      default:
        return false;
    }
  }

  public boolean isContainer() {
    switch (getKind()) {
      case KIND_FILE:
        return entryType == KIND_ARCHIVE;
      case KIND_DIRECTORY:
        return true;
      default:
        return false;
    }
  }

  protected abstract int getKind();


  /**
   * Returns the parent of this file.
   * @return AbstractFile
   */
  public abstract AbstractFile getParent() throws SQLException;

  public abstract AbstractFile resolveSibling(String relative, String extName) throws SQLException;

  public abstract AbstractFile resolve(String relative, String extName) throws SQLException;

  public AbstractFile resolve(String relative) throws SQLException {
    return resolve(relative, null);
  }
  public AbstractFile resolveSibling(String relative) throws SQLException {
    return resolveSibling(relative, null);
  }

  public AbstractFile resolveInParent(String relative) throws SQLException {
    return resolveSibling(getParentName(), relative);
  }

  public abstract String getCanonicalPath();

  protected String getParentPath() throws SQLException {
    AbstractFile parent = getParent();
    if (parent != null) {
      return parent.getCanonicalPath();
    }
    else {
      return null;
    }
  }

  public abstract String[] list() throws SQLException;

  /** Forgets what is cached of this file's names and parent, so they are read again. */
  public void refresh() {
    cachedPrefix = null;
    cachedParent = null;
  }

  /** Starts using this file: what was cached of it is read again. */
  public void begin() {
    refresh();
  }

  /** Whether the file has yet to be made. */
  public boolean isNew() {
    return !exists();
  }

  /** Makes this file, empty, when it doesn't exist; false when it already did. */
  public boolean create() throws SQLException {
    try {
      return toFile().createNewFile();
    } catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 6 << 16);
    }
  }

  public abstract AbstractFile createTempFile(String name, String suffix) throws SQLException;

  public abstract boolean renameTo(AbstractFile file2) throws SQLException;

  public abstract boolean makeDirectories() throws SQLException;

  private AbstractFile cachedParent = null;

  public AbstractFile getCachedParent() {
    return cachedParent;
  }

  /**
   * Sets the cached parent file of this file.
   * @param parent AbstractFile parent of this file.
   */
  public void setCachedParent(AbstractFile parent) {
    this.cachedParent = parent;
  }
}
