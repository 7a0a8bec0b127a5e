package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A file or folder on this machine's disk, the VirtualFile AccessFactory and DBFIndex's tool open
 * local paths as. Written from its callers: new LocalZipFile(file, info), getFile for the file
 * accesses, resolve for a table in a folder; its relatives are files beside it or in it; temporary
 * files (createTempFile) for AccessFactory and the archive rewrite; whether it is an archive
 * (isArchive), where an archive's name ends in a path (separatorIndex) and its entries (getEntry,
 * through CompressFile).
 */
public class LocalZipFile extends VirtualFile {

  private final File file;
  private final ConnectionInfo info;
  private VirtualFile database;

  public LocalZipFile(File file, ConnectionInfo info) {
    this.file = file;
    this.info = info;
  }

  public File getFile() {
    return file;
  }

  /** The file name in this folder, with extension added when name has none. */
  public VirtualFile resolve(String name, String extension) {
    return new LocalZipFile(new File(file, withExtension(name, extension)), info);
  }

  /**
   * A new empty file in dir named prefix…extension (the prefix padded to three characters), removed
   * when the VM exits if deleteOnExit.
   */
  public static File createTempFile(String prefix, String extension, String dir, boolean deleteOnExit)
      throws SQLException {
    try {
      File f = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())), "." + extension,
          dir == null ? null : new File(dir));
      if (deleteOnExit) f.deleteOnExit();
      return f;
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to create a temporary file in " + dir + ": " + e.getMessage(), e, 393216);
    }
  }

  /** A new temporary file beside this one, as createTempFile makes it. */
  public VirtualFile createTempFile(String prefix, String extension) throws SQLException {
    return new LocalZipFile(createTempFile(prefix, extension, file.getAbsoluteFile().getParent(), true), info);
  }

  /** The extensions of the archives CompressFile opens. */
  private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "gz", "tgz", "bz2", "tar"};

  /**
   * The index of the separator after the first archive in path ("data.zip/a.dbf" gives 8); -1
   * when no archive name is followed by one.
   */
  public static int separatorIndex(String path) {
    String lower = path.toLowerCase().replace('\\', '/');
    int first = -1;
    for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
      int at = lower.indexOf("." + ARCHIVE_EXTENSIONS[i] + "/");
      if (at >= 0 && (first < 0 || at + ARCHIVE_EXTENSIONS[i].length() + 1 < first))
        first = at + ARCHIVE_EXTENSIONS[i].length() + 1;
    }
    return first;
  }

  /** Whether this is a file of an archive kind CompressFile opens. */
  public boolean isArchive() {
    String extension = getExtension();
    for (int i = 0; extension != null && i < ARCHIVE_EXTENSIONS.length; i++)
      if (ARCHIVE_EXTENSIONS[i].equalsIgnoreCase(extension))
        return file.isFile();
    return false;
  }

  /** The entry at name (extension added when it has none) in this archive. */
  public VirtualFile getEntry(String name, String extension) throws SQLException {
    return CompressFile.openPath(this, name, extension);
  }

  private LocalZipFile beside(String name) {
    return new LocalZipFile(new File(file.getAbsoluteFile().getParentFile(), name), info);
  }

  public String getName() {
    return file.getName();
  }

  public String getPath() {
    return file.getPath();
  }

  public String getParentPath() {
    return file.getAbsoluteFile().getParent();
  }

  /** A file on disk is its own top. */
  public String getRootPath() {
    return getPath();
  }

  public String getKey() {
    return file.getAbsolutePath();
  }

  public int getFlags() {
    return 0;
  }

  public ConnectionInfo getConnectionInfo() {
    return info;
  }

  public boolean exists() {
    return file.exists();
  }

  public boolean isFile() {
    return file.isFile();
  }

  public boolean isDirectory() {
    return file.isDirectory();
  }

  public boolean canRead() {
    return file.canRead();
  }

  /** A file on disk is read where it lies, never from a copy that could change. */
  public boolean isModified() {
    return false;
  }

  public long length() {
    return file.length();
  }

  public boolean delete() {
    return file.delete();
  }

  public boolean renameTo(VirtualFile target) {
    return target instanceof LocalZipFile && file.renameTo(((LocalZipFile) target).file);
  }

  public InputStream openInputStream() throws SQLException {
    try {
      return new FileInputStream(file);
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to open " + file, e, 393216);
    }
  }

  public VirtualFile getParentFile() {
    File parent = file.getAbsoluteFile().getParentFile();
    return parent == null ? null : new LocalZipFile(parent, info);
  }

  public VirtualFile getContainer() {
    return database;
  }

  public void setDatabase(VirtualFile database) {
    this.database = database;
  }

  public VirtualFile getChild(String name) {
    return new LocalZipFile(new File(file, name), info);
  }

  public VirtualFile getChildFile(String name, String extension) {
    return new LocalZipFile(new File(file, withExtension(name, extension)), info);
  }

  public VirtualFile resolveChild(String name) {
    return file.isDirectory() ? getChild(name) : beside(name);
  }

  public VirtualFile withName(String name) {
    return beside(name);
  }

  public String toString() {
    return file.getPath();
  }
}
