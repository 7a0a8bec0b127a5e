package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * An entry of an archive, the VirtualFile CompressFile.openPath gives for a path in a zip, gzip,
 * bzip2 or tar file (and LocalZipFile.getEntry for one): the archive it lies in (its parent), the
 * archive's entry (null when there is none of that name yet) and its name in the archive. Its
 * bytes are read from a temporary copy of the entry (resolve, which AccessFactory opens); its
 * relatives are entries beside it or in it.
 */
public class ChildFile extends VirtualFile {

  final VirtualFile storage;
  final FileEntry entry;
  final String name;
  private VirtualFile data;
  private VirtualFile database;

  ChildFile(VirtualFile storage, FileEntry entry, String name, String extension) {
    this.storage = storage;
    this.entry = entry;
    this.name = name;
  }

  /**
   * The temporary copy of the entry's bytes (an empty one for an entry not there yet); with reuse,
   * the copy made before while it is still there.
   */
  public VirtualFile resolve(boolean reuse) throws SQLException {
    if (!reuse || data == null || !data.isValid()) {
      Object key = entry != null && entry.key instanceof ZipEntry ? entry.key : name;
      data = CompressFile.openEntry(storage, key);
    }
    return data;
  }

  private String folder() {
    return name.substring(0, name.lastIndexOf('/') + 1);
  }

  public String getName() {
    return name.substring(name.lastIndexOf('/') + 1);
  }

  public String getPath() {
    return storage.getPath() + "/" + name;
  }

  public String getParentPath() {
    return name.indexOf('/') < 0 ? storage.getPath() : storage.getPath() + "/" + name.substring(0, name.lastIndexOf('/'));
  }

  /** The archive's own path. */
  public String getRootPath() {
    return storage.getPath();
  }

  public String getKey() {
    return storage.getKey() + "/" + name.toUpperCase();
  }

  public int getFlags() {
    return 0;
  }

  public ConnectionInfo getConnectionInfo() {
    return storage.getConnectionInfo();
  }

  public boolean exists() {
    return entry != null;
  }

  public boolean isFile() {
    return entry != null && !isDirectory();
  }

  public boolean isDirectory() {
    return entry != null && (name.endsWith("/") || entry.key instanceof ZipEntry && ((ZipEntry) entry.key).isDirectory());
  }

  public boolean canRead() {
    return exists();
  }

  /** An entry is read from a copy, which may since differ from the archive. */
  public boolean isModified() {
    return data != null;
  }

  public long length() throws SQLException {
    return entry == null ? 0 : resolve(true).length();
  }

  /** Entries leave an archive only when it is rewritten (CompressFile.replaceEntries). */
  public boolean delete() {
    return false;
  }

  public boolean renameTo(VirtualFile target) {
    return false;
  }

  public InputStream openInputStream() throws SQLException {
    return resolve(true).openInputStream();
  }

  /** The archive the entry lies in. */
  public VirtualFile getParentFile() {
    return storage;
  }

  public VirtualFile getContainer() {
    return database;
  }

  public void setDatabase(VirtualFile database) {
    this.database = database;
  }

  public VirtualFile getChild(String name) throws SQLException {
    return CompressFile.openPath(this, name, null);
  }

  public VirtualFile getChildFile(String name, String extension) throws SQLException {
    return CompressFile.openPath(this, name, extension);
  }

  public VirtualFile resolveChild(String name) throws SQLException {
    return isDirectory() ? getChild(name) : withName(name);
  }

  public VirtualFile withName(String name) throws SQLException {
    return CompressFile.openPath(storage, folder() + name, null);
  }

  public String toString() {
    return getPath();
  }
}
