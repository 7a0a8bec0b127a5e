/*
 * Presents files held in memory as FileBase objects named by a slash-separated path, with contents
 * kept as FileNode entries in a shared FileContext. Each instance finds its context through
 * FileContext.forFile and its node in context.nodes under its path, while context.names records
 * the paths that act as directories. create registers a supplied node under the new path, and
 * materialize creates a node on first use. deleteFile and renameTo remove or move map entries.
 * create returns the shared EMPTY root for a null path, and open sends prefixed names to the
 * memory root or to RemoteFile.
 */
package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public class MemoryFile
    extends FileBase {
  private String path;
  /**
   * Shared root instance that create returns for a null path.
   */
  private static MemoryFile EMPTY = new MemoryFile(null, null);
  public long getLength() {
    // Reports 0 both when no node is stored and when reading its length throws.
    try {
      return getNode() == null ? 0 : getNode().length();
    }
    catch (SQLException ex) {
    }
    return 0;
  }
  public int hashCode() {
    return path == null ? 0 : path.hashCode();
  }
  /**
   * Two MemoryFile objects are equal when PathUtil.equalsPath matches their paths; contains below
   * uses the case-insensitive variant instead.
   */
  public boolean equals(Object path) {
    if (this == path) {
      return true;
    }
    if (path instanceof MemoryFile) {
      return PathUtil.equalsPath(this.path, ( (MemoryFile) path).path);
    }
    else {
      return false;
    }
  }
  public boolean contains(FileBase other) {
    if (this == other) {
      return true;
    }
    if (other instanceof MemoryFile) {
      return PathUtil.equalsPathIgnoreCase( ( (MemoryFile) other).path, path);
    }
    else {
      return false;
    }
  }

  public String getPath() {
    // The root reports just _memory_, and other paths get it as a prefix, e.g. path a/b.DAT gives
    // _memory_/a/b.DAT.
    return path == null ? "_memory_" : new StringBuffer("_memory_").append('/').
        append(path).toString();
  }
  private MemoryFile(String path, String dir) {
    if (path != null) {
      // append the extension unless the path already ends with it
      if ( (dir != null) && (dir.length() != 0)) {
        // The path is upper-cased but the extension is not, so only an extension written in upper
        // case is recognised. For example, T.DAT with dir DAT stays T.DAT, and T becomes T.DAT.
        // The length test makes a bare .DAT gain a second extension.
        if (! (path.toUpperCase().endsWith(new StringBuffer(".").append(dir).
                                           toString()) &&
               path.length() > dir.length() + 1)) {
          path = new StringBuffer(path).append(".").append(dir).toString();
        }
      }
      this.path = path;
      // initNames receives only the part after the last slash, e.g. a/b/c.DAT gives c.DAT.
      String name = path;
      int slash = name.lastIndexOf('/');
      if (slash >= 0) {
        name = name.substring(slash + 1);
      }
      initNames(this, name, dir);
    }
  }

  public File getFile() throws SQLException {
    throw SQLState.
        SQLException("Memory file hasn't physical file", 0xa000);
  }

  /**
   * Returns 1 when a node is stored under the path, 2 for the null-path root or a registered
   * directory, and -1 otherwise;
   * materialize and mkdirs act only on -1.
   */
  protected int getFileType() {
    if (getNode() != null) {
      return 1;
    }
    else if ( (path == null) || getContext().names.hasEntries(path)) {
      return 2;
    }
    else {
      return -1;
    }
  }
  /**
   * Only a directory (type 2) lists children, through FileContext.listNames on the names registry;
   * files and missing paths return null. deleteFile treats a non-null result as a refusal to
   * delete a directory.
   */
  public String[] list() throws SQLException {
    int type = getFileType();
    if (type == 2) {
      return FileContext.listNames(getContext().names, path);
    }
    else {
      return null;
    }
  }
  public FileBase open(String name, String dir) throws SQLException {
    // The protocol index picks the route. Index 0 is handled as a _memory_ name: the rest after
    // the prefix and separator becomes the path, e.g. _memory_/x.DAT gives x.DAT, and the root is
    // used when nothing follows. Index 1 or more goes to RemoteFile, and a negative index resolves
    // the name relative to this path.
    int protoIndex = getProtocolIndex(name);
    if (protoIndex == 0) {
      return create( (FileNode) null,
                    (name.length() > "_memory_".length() + 1) ?
                    name.substring("_memory_".length() + 1) : null, dir);
    }
    else if (protoIndex >= 1) {
      return RemoteFile.create(name, dir);
    }
    else {
      if (path != null) {
        name = new StringBuffer(path).append('/').append(name).toString();
      }
      return openEntry(name, dir);
    }
  }
  /**
   * Strips the last path segment, e.g. a/b.DAT gives a. A path with no slash, or with a slash only
   * at position 0, gives the root.
   */
  public FileBase getParent() throws SQLException {
    if (path != null) {
      int slash = path.lastIndexOf('/');
      if (slash > 0) {
        return openEntry(path.substring(0, slash), null);
      }
    }
    return create( (FileNode) null, null, null);
  }
  /**
   * Resolves name as a sibling in this path's directory, e.g. from a/b.DAT the name c becomes a/c
   * plus the extension; at top level name is used as given.
   */
  public FileBase getChildWithExtension(String name, String dir) throws
      SQLException {
    if (path != null) {
      int slash = path.lastIndexOf('/');
      if (slash > 0) {
        return openEntry(new StringBuffer(path.substring(0, slash)).append('/').
                         append(name).toString(), dir);
      }
    }
    return openEntry(name, dir);
  }
  /**
   * Applies the same extension rule as the constructor, so the constructor later leaves the name
   * unchanged. It then wraps whatever node is already stored under the full name; a null node
   * gives a MemoryFile with nothing registered yet.
   */
  private FileBase openEntry(String name, String dir) throws SQLException {
    if ( (dir != null) && (dir.length() != 0)) {
      if (! (name.toUpperCase().endsWith(new StringBuffer(".").append(dir).
                                      toString()) && name.length() > dir.length() + 1)) {
        name = new StringBuffer(name).append(".").append(dir).toString();
      }
    }
    return create( (FileNode) getContext().nodes.get(name), name, dir);
  }
  /**
   * Builds prefix, then current milliseconds, then a dot and dir. The name is placed in this
   * path's directory when there is one, and create registers a fresh node for it, e.g. prefix t
   * from a/b.DAT with dir TMP gives a/t<millis>.TMP.
   */
  public FileBase createTempFile(String prefix, String dir) throws SQLException {
    prefix = new StringBuffer(prefix).append(System.currentTimeMillis()).append(".").append(dir).
        toString();
    int slash = path == null ? -1 : path.lastIndexOf('/');
    if (slash > 0) {
      prefix = new StringBuffer(path.substring(0, slash)).append('/').append(prefix).toString();
    }
    return create(getContext().createNode(), prefix, dir);
  }

  /**
   * Creates and registers a node only when the path is neither a stored file nor a directory; for
   * a directory it returns null.
   */
  public FileNode materialize() {
    FileNode node = getNode();
    if ( (node == null) && (getFileType() == -1)) {
      FileContext context = getContext();
      node = context.createNode();
      context.names.updateName(path);
      context.nodes.put(path, node);
    }
    return node;
  }
  protected boolean deleteFile() throws SQLException {
    if (list() != null) {
      return false;
    }
    FileContext context = getContext();
    context.names.reserveName(path);
    FileNode node = (FileNode) context.nodes.remove(path);
    if (node != null) {
      node.release();
      node = null;
      return true;
    }
    else {
      return false;
    }
  }
  /**
   * Returns false when the path already exists as a file or directory. Otherwise the loop stops
   * with true at a top-level segment or at an ancestor for which names.hasEntries is already true.
   */
  public boolean mkdirs() throws SQLException {
    if (getFileType() != -1) {
      return false;
    }
    FileContext context = getContext();
    String current = path;
    // register every missing ancestor directory
    do {
      context.names.updateName(current);
      int slash = current.lastIndexOf('/');
      if (slash <= 0) {
        return true;
      }
      current = current.substring(0, slash);
    }
    while (!context.names.hasEntries(current));
    return true;
  }
  /**
   * Accepts only a MemoryFile target that does not exist yet. Any stored node moves to the
   * target's path key, and this object takes the target path before the superclass rename runs.
   * Every other target throws SQLException.
   */
  public boolean renameTo(FileBase target) throws SQLException {
    if (target instanceof MemoryFile) {
      if (target.getFileType() == -1) {
        FileContext context = getContext();
        MemoryFile memoryTarget = (MemoryFile) target;
        context.names.reserveName(path);
        FileNode node = (FileNode) context.nodes.remove(path);
        if (node != null) {
          context.nodes.put(memoryTarget.path, node);
        }
        path = memoryTarget.path;
        return super.renameTo(target);
      }
      else {
        throw SQLState.
            SQLException(new StringBuffer().append("Failed to rename file ").
                         append(this).append(" to an existent ").append(target).
                         append(".").toString(), 0x60000);
      }
    }
    else {
      throw SQLState.SQLException(new StringBuffer().append(
          "Failed to rename file ").append(this).append(" to ").append(target).
                                  append(".").toString(), 0x60000);
    }
  }

  private FileContext getContext() {
    return FileContext.forFile(this);
  }
  private FileNode getNode() {
    return (FileNode) getContext().nodes.get(path);
  }
  /**
   * Registering a supplied node here makes it visible at once to getNode and getFileType, under
   * the final path after the extension is applied.
   */
  public static MemoryFile create(FileNode node, String path, String dir) {
    if (path == null) {
      return EMPTY;
    }
    else {
      MemoryFile memoryFile = new MemoryFile(path, dir);
      if (node != null) {
        FileContext context = memoryFile.getContext();
        context.names.updateName(memoryFile.path);
        context.nodes.put(memoryFile.path, node);
      }
      return memoryFile;
    }
  }
}
