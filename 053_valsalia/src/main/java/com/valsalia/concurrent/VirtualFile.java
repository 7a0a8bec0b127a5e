package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A file the driver works on, wherever it lies: on disk, in an archive, in memory or behind a
 * server (its kinds LocalZipFile, ExternalFile, and ChildFile, RemoteFile, EmbeddedFile, which are
 * in no file yet); a kind gives its name and its files beside it (withName), the relatives here
 * follow from them. Written from its callers: the connection, the catalog table, DBFIndex, the archive
 * reader and AccessFactory name, test, open and delete files and find their relatives through it.
 */
public abstract class VirtualFile {

  /** The file's name with its extension. */
  public abstract String getName();

  /** The file's name without its extension. */
  public String getBaseName() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The file's extension, without the dot; null when it has none. */
  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /** The path prefixes of the files not on disk: memory, then the remote kinds. */
  private static final String[] PROTOCOLS = {"_memory_/", "http://", "https://", "ftp://", "smb://"};

  /**
   * The kind of file a path names, by its prefix in any case: 1 memory (_memory_/), 2 http, 3
   * https, 4 ftp, 5 smb; 0 a path on disk.
   */
  public static int protocolOf(String path) {
    String lower = path.toLowerCase();
    for (int i = 0; i < PROTOCOLS.length; i++)
      if (lower.startsWith(PROTOCOLS[i]))
        return i + 1;
    return 0;
  }

  /** Whether the file still stands for what it was made for (a copy still there). */
  public boolean isValid() throws SQLException {
    return exists();
  }

  /** name with extension added when it has none. */
  protected static String withExtension(String name, String extension) {
    return extension == null || name.indexOf('.') >= 0 ? name : name + "." + extension;
  }

  public abstract String getPath();

  public abstract String getParentPath() throws SQLException;

  /** The path of the archive or folder this file lies in at the top. */
  public abstract String getRootPath() throws SQLException;

  /** What the file's shared handles are pooled under. */
  public abstract String getKey();

  /** The file's kind bits; 1 an archive. */
  public abstract int getFlags();

  /** The settings of the connection the file was opened for. */
  public abstract ConnectionInfo getConnectionInfo();

  public abstract boolean exists() throws SQLException;

  public abstract boolean isFile() throws SQLException;

  public abstract boolean isDirectory() throws SQLException;

  public abstract boolean canRead() throws SQLException;

  /** Whether the file changed since it was read. */
  public abstract boolean isModified() throws SQLException;

  public abstract long length() throws SQLException;

  public abstract boolean delete() throws SQLException;

  public abstract boolean renameTo(VirtualFile target) throws SQLException;

  public abstract InputStream openInputStream() throws SQLException;

  public abstract VirtualFile getParentFile() throws SQLException;

  /** The database (.dbc) the file belongs to, as setDatabase set it; null for a free table. */
  public abstract VirtualFile getContainer() throws SQLException;

  /** Ties the file to the database container it belongs to. */
  public abstract void setDatabase(VirtualFile database);

  /** The child of this folder with that name. */
  public abstract VirtualFile getChild(String name) throws SQLException;

  /** The child of this folder with that name and extension. */
  public abstract VirtualFile getChildFile(String name, String extension) throws SQLException;

  /** The file of this one's base name with extension ext (CDX, CGP...), whether or not it exists. */
  public VirtualFile findChild(String ext) throws SQLException {
    return withName(getBaseName() + "." + ext);
  }

  /** The file at name, in this folder or beside this file, whether or not it exists yet. */
  public abstract VirtualFile resolveChild(String name) throws SQLException;

  /** The file named name with extension in this file's folder. */
  public VirtualFile getSibling(String name, String extension) throws SQLException {
    return withName(withExtension(name, extension));
  }

  /** The file at name, a path relative to this file's folder. */
  public VirtualFile resolveSibling(String name) throws SQLException {
    return withName(name);
  }

  /** The file of this one's base name with extension name (dcx; the catalog asks for INDICES, ids). */
  public VirtualFile relatedFile(String name) throws SQLException {
    return findChild(name);
  }

  /** The same kind of file under another name in the same folder. */
  public abstract VirtualFile withName(String name) throws SQLException;
}
