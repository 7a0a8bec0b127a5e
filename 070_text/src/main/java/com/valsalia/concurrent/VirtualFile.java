package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file or directory that tables and their side files live in. The name's extension is what
 * follows its last dot; a name without a dot has none.
 */
public abstract class VirtualFile {
  public abstract String getName();

  public abstract String getPath();

  public abstract boolean exists();

  public abstract boolean isFile();

  public abstract boolean isDirectory();

  public abstract boolean canRead();

  public abstract boolean canWrite();

  public abstract long length();

  public abstract boolean delete();

  public abstract boolean renameTo(VirtualFile target);

  /** The names in this directory, or null when it is no directory. */
  public abstract String[] list();

  public abstract VirtualFile child(String name);

  public abstract VirtualFile getParentFile();

  /** A new empty file in this file's directory, named prefix, some digits, a dot and ext. */
  public abstract VirtualFile createTempSibling(String prefix, String ext) throws SQLException;

  public abstract RandomAccessFile openFile(String mode) throws IOException;

  /** Whether index files can be kept beside this table file. */
  public boolean isIndexable() {
    return isFile() && getParentFile() != null;
  }

  /** The file of that name beside this one. */
  public VirtualFile sibling(String name) {
    VirtualFile parent = getParentFile();
    return parent == null ? null : parent.child(name);
  }

  /** The file beside this one with the same base name and the given extension. */
  public VirtualFile withExtension(String ext) {
    return sibling(getBaseName() + "." + ext);
  }

  /** The child named name, with ".ext" appended unless the name already ends with it. */
  public VirtualFile resolve(String name, String ext) {
    if (ext == null || name.toLowerCase().endsWith("." + ext.toLowerCase())) {
      return child(name);
    }
    return child(name + "." + ext);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getBaseName() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  @Override
  public String toString() {
    return getPath();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof VirtualFile && getPath().equals(((VirtualFile) other).getPath());
  }

  @Override
  public int hashCode() {
    return getPath().hashCode();
  }
}
