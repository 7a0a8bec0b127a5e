package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * A file or folder of the database by its path: the tables, schema files and companion files the
 * text driver finds, lists, opens and deletes. Two nodes on the same path are equal.
 */
public class FileNode extends FileSource{
  private final File file;

  public FileNode(File file){
    this.file = file;
  }

  public FileNode(String path){
    this(new File(path));
  }

  public File getFile(){
    return file;
  }

  public String getName(){
    return file.getName();
  }

  public FileNode getParent(){
    File parent = file.getAbsoluteFile().getParentFile();
    return parent == null ? null : new FileNode(parent);
  }

  public FileNode getChild(String name){
    return new FileNode(new File(file, name));
  }

  /** The file of this name next to this one. */
  public FileNode resolveSibling(String name){
    File parent = file.getParentFile();
    return new FileNode(parent == null ? new File(name) : new File(parent, name));
  }

  /** The file of this name under this folder, or next to this file. */
  public FileNode resolve(String name){
    return file.isDirectory() ? getChild(name) : resolveSibling(name);
  }

  /** The same path with its extension replaced by ext (t.csv and "CSI" give t.CSI). */
  public FileNode withExtension(String ext){
    return resolveSibling(getTableName() + "." + ext);
  }

  /**
   * The child named name.ext, matched without regard to case among the existing children; when
   * none matches, the child of that exact name (not resolved).
   */
  public FileNode findFile(String name, String ext){
    String wanted = ext == null ? name : name + "." + ext;
    String[] names = file.list();
    if(names != null){
      for(int i = 0; i < names.length; i++){
        if(names[i].equalsIgnoreCase(wanted)){
          return getChild(names[i]);
        }
      }
    }
    return getChild(wanted);
  }

  /** Whether the path names an existing file. */
  public boolean isResolved(){
    return file.isFile();
  }

  /** Whether the file is there to be opened. */
  public boolean isAvailable(){
    return file.exists();
  }

  public boolean exists(){
    return file.exists();
  }

  public boolean isFile(){
    return file.isFile();
  }

  public boolean isDirectory(){
    return file.isDirectory();
  }

  /** A new empty file beside this one, named prefix, a unique number and the extension ext. */
  public FileNode createTemp(String prefix, String ext) throws SQLException{
    File dir = file.getAbsoluteFile().getParentFile();
    try{
      return new FileNode(File.createTempFile(prefix, "." + ext, dir));
    }
    catch(java.io.IOException ex){
      throw SQLState.SQLException("Failed to create a temporary file in " + dir + ": " + ex.getMessage(), ex, 393216);
    }
  }

  /** Moves the file to target's path. */
  public boolean renameTo(FileNode target){
    return file.renameTo(target.file);
  }

  public boolean delete(){
    return file.delete();
  }

  /** The names in this folder; empty when it is no folder. */
  public String[] listChildNames() throws SQLException{
    String[] names = file.list();
    return names == null ? new String[0] : names;
  }

  /** The text after the last '.', or null when the name has none. */
  public String getExtension(){
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  /** The name without its extension, as the table is called. */
  public String getTableName(){
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The file beside this table file with its name and the extension kind; null when there is none. */
  public FileNode find(String kind){
    FileNode f = withExtension(kind);
    return f.exists() ? f : null;
  }

  /** Whether index files can be kept beside this table file. */
  public boolean hasIndexSupport(){
    return file.isFile();
  }

  public boolean canRead(){
    return file.canRead();
  }

  public boolean canWrite(){
    return file.canWrite();
  }

  public boolean equals(Object o){
    return o instanceof FileNode && ((FileNode)o).file.getAbsoluteFile().equals(file.getAbsoluteFile());
  }

  public int hashCode(){
    return file.getAbsoluteFile().hashCode();
  }

  public String toString(){
    return file.getPath();
  }
}
