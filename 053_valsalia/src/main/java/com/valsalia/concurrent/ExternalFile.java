package com.valsalia.concurrent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A file or folder held in this VM's memory under "_memory_", the VirtualFile AccessFactory opens
 * the _memory_ paths and memory temporary files as (ExternalFile.create), through a
 * LockedFileAccess over its bytes (getMemoryFile). Names are compared in any case; a file's bytes
 * stay while the VM runs or until it is deleted, and a folder exists once made or once it holds a
 * file. Its relatives are files beside it or in it, as a LocalZipFile's are.
 */
public class ExternalFile extends VirtualFile {

  private static final String ROOT = "_memory_";

  /** The bytes of every memory file, and the folders made, by upper-case path. */
  private static final Map<String, MemoryFile> FILES = new HashMap<String, MemoryFile>();
  private static final Map<String, Boolean> FOLDERS = new HashMap<String, Boolean>();
  private static int tempCount;

  private final String path;
  private final ConnectionInfo info;
  private VirtualFile database;

  private ExternalFile(String path, ConnectionInfo info) {
    this.path = path;
    this.info = info;
  }

  /**
   * With folder set, the memory folder name (the root for null), made if missing; else a new
   * temporary file in the root named name, a number and extension.
   */
  public static ExternalFile create(boolean folder, String name, String extension, ConnectionInfo info) {
    synchronized (FILES) {
      if (folder) {
        ExternalFile f = new ExternalFile(name == null ? ROOT : ROOT + "/" + name.replace('\\', '/'), info);
        FOLDERS.put(f.key(), Boolean.TRUE);
        return f;
      }
      ExternalFile f;
      do {
        f = new ExternalFile(ROOT + "/" + name + (++tempCount) + (extension == null ? "" : "." + extension), info);
      } while (FILES.containsKey(f.key()));
      FILES.put(f.key(), new MemoryFile());
      return f;
    }
  }

  /** The bytes of this file, made empty the first time it is opened. */
  public MemoryFile getMemoryFile() {
    synchronized (FILES) {
      MemoryFile m = FILES.get(key());
      if (m == null)
        FILES.put(key(), m = new MemoryFile());
      return m;
    }
  }

  private String key() {
    return path.toUpperCase();
  }

  private ExternalFile at(String path) {
    return new ExternalFile(path, info);
  }

  private ExternalFile beside(String name) {
    int slash = path.lastIndexOf('/');
    return at(slash < 0 ? name : path.substring(0, slash + 1) + name);
  }

  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public String getPath() {
    return path;
  }

  public String getParentPath() {
    int slash = path.lastIndexOf('/');
    return slash < 0 ? null : path.substring(0, slash);
  }

  public String getRootPath() {
    return ROOT;
  }

  public String getKey() {
    return key();
  }

  public int getFlags() {
    return 0;
  }

  public ConnectionInfo getConnectionInfo() {
    return info;
  }

  public boolean exists() {
    return isFile() || isDirectory();
  }

  public boolean isFile() {
    synchronized (FILES) {
      return FILES.containsKey(key());
    }
  }

  public boolean isDirectory() {
    synchronized (FILES) {
      if (path.equals(ROOT) || FOLDERS.containsKey(key()))
        return true;
      String prefix = key() + "/";
      for (String k : FILES.keySet())
        if (k.startsWith(prefix))
          return true;
      return false;
    }
  }

  public boolean canRead() {
    return exists();
  }

  /** Memory is read where it is held, never from a copy that could change. */
  public boolean isModified() {
    return false;
  }

  public long length() {
    synchronized (FILES) {
      MemoryFile m = FILES.get(key());
      return m == null ? 0 : m.length();
    }
  }

  public boolean delete() {
    synchronized (FILES) {
      return FILES.remove(key()) != null || FOLDERS.remove(key()) != null;
    }
  }

  public boolean renameTo(VirtualFile target) {
    if (!(target instanceof ExternalFile))
      return false;
    synchronized (FILES) {
      String to = ((ExternalFile) target).key();
      if (FILES.containsKey(to) || !FILES.containsKey(key()))
        return false;
      FILES.put(to, FILES.remove(key()));
      return true;
    }
  }

  public InputStream openInputStream() {
    MemoryFile m = getMemoryFile();
    synchronized (m) {
      byte[] bytes = new byte[(int) m.length()];
      m.read(0, bytes, 0, bytes.length);
      return new ByteArrayInputStream(bytes);
    }
  }

  public VirtualFile getParentFile() {
    String parent = getParentPath();
    return parent == null ? null : at(parent);
  }

  public VirtualFile getContainer() {
    return database;
  }

  public void setDatabase(VirtualFile database) {
    this.database = database;
  }

  public VirtualFile getChild(String name) {
    return at(path + "/" + name);
  }

  public VirtualFile getChildFile(String name, String extension) {
    return at(path + "/" + withExtension(name, extension));
  }

  public VirtualFile resolveChild(String name) {
    return isDirectory() ? getChild(name) : beside(name);
  }

  public VirtualFile withName(String name) {
    return beside(name);
  }

  public String toString() {
    return path;
  }
}
