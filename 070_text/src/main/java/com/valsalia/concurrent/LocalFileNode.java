package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file on the local file system.
 */
public class LocalFileNode extends VirtualFile {
  private final File file;

  public LocalFileNode(File file) {
    this.file = file;
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public String getPath() {
    return file.getPath();
  }

  @Override
  public boolean exists() {
    return file.exists();
  }

  @Override
  public boolean isFile() {
    return file.isFile();
  }

  @Override
  public boolean isDirectory() {
    return file.isDirectory();
  }

  @Override
  public boolean canRead() {
    return file.canRead();
  }

  @Override
  public boolean canWrite() {
    return file.canWrite();
  }

  @Override
  public long length() {
    return file.length();
  }

  @Override
  public boolean delete() {
    return file.delete();
  }

  @Override
  public boolean renameTo(VirtualFile target) {
    return file.renameTo(new File(target.getPath()));
  }

  @Override
  public String[] list() {
    return file.list();
  }

  @Override
  public VirtualFile child(String name) {
    return new LocalFileNode(new File(file, name));
  }

  @Override
  public VirtualFile getParentFile() {
    File parent = file.getAbsoluteFile().getParentFile();
    return parent == null ? null : new LocalFileNode(parent);
  }

  @Override
  public VirtualFile createTempSibling(String prefix, String ext) throws SQLException {
    try {
      return new LocalFileNode(File.createTempFile(prefix, "." + ext, file.getAbsoluteFile().getParentFile()));
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to create a temporary file beside " + file + ": " + e, 0x58030);
    }
  }

  @Override
  public RandomAccessFile openFile(String mode) throws IOException {
    return new RandomAccessFile(file, mode);
  }
}
