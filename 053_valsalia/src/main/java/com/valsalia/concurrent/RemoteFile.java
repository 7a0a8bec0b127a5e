package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

/**
 * A file named by an http, https or ftp URL (VirtualFile.protocolOf 2 to 4), the VirtualFile
 * AccessFactory opens such paths as: read through java.net.URL, its bytes fetched into a memory
 * copy when it is opened (openAccess), never written back. smb:// (5) has no client here.
 */
public class RemoteFile extends VirtualFile {

  private final String url;
  private final ConnectionInfo info;
  private VirtualFile database;

  private RemoteFile(String url, ConnectionInfo info) {
    this.url = url;
    this.info = info;
  }

  /** The file of url, whose kind is protocol; extension is added unless the name has one. */
  public static VirtualFile create(int protocol, String url, String extension, ConnectionInfo info)
      throws SQLException {
    if (protocol < 2 || protocol > 4)
      throw SQLState.SQLException("Can't open " + url + ": no client for that kind of URL in this release.", 40960);
    int slash = url.lastIndexOf('/');
    return new RemoteFile(url.substring(0, slash + 1) + withExtension(url.substring(slash + 1), extension), info);
  }

  /** An access over a memory copy of the file's bytes; what is written stays in the copy. */
  public static AbstractFileAccess openAccess(RemoteFile file, int mode, ConnectionInfo info) throws SQLException {
    return new LockedFileAccess(file.getName(), MemoryFile.copyOf(file), mode, info.timeout);
  }

  private URLConnection connect() throws IOException {
    return new URL(url).openConnection();
  }

  private RemoteFile at(String url) {
    return new RemoteFile(url, info);
  }

  public String getName() {
    return url.substring(url.lastIndexOf('/') + 1);
  }

  public String getPath() {
    return url;
  }

  public String getParentPath() {
    return url.substring(0, Math.max(0, url.lastIndexOf('/')));
  }

  /** The scheme and host the URL starts with. */
  public String getRootPath() {
    int hostEnd = url.indexOf('/', url.indexOf("//") + 2);
    return hostEnd < 0 ? url : url.substring(0, hostEnd);
  }

  public String getKey() {
    return url;
  }

  public int getFlags() {
    return 0;
  }

  public ConnectionInfo getConnectionInfo() {
    return info;
  }

  public boolean exists() {
    return isDirectory() || isFile();
  }

  /** Whether the URL can be read. */
  public boolean isFile() {
    if (isDirectory())
      return false;
    try {
      connect().getInputStream().close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** A URL ending in / names a folder. */
  public boolean isDirectory() {
    return url.endsWith("/");
  }

  public boolean canRead() {
    return exists();
  }

  /** Each open reads the URL again. */
  public boolean isModified() {
    return false;
  }

  public long length() {
    try {
      URLConnection connection = connect();
      try {
        return Math.max(0, connection.getContentLengthLong());
      } finally {
        if (connection instanceof HttpURLConnection)
          ((HttpURLConnection) connection).disconnect();
        else
          try {
            connection.getInputStream().close();
          } catch (IOException ignored) {
          }
      }
    } catch (IOException e) {
      return 0;
    }
  }

  /** A URL is never written: nothing is deleted or renamed. */
  public boolean delete() {
    return false;
  }

  public boolean renameTo(VirtualFile target) {
    return false;
  }

  public InputStream openInputStream() throws SQLException {
    try {
      return connect().getInputStream();
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to open " + url + ": " + e, e, 393216);
    }
  }

  public VirtualFile getParentFile() {
    int slash = url.lastIndexOf('/', url.length() - 2);
    return slash < getRootPath().length() ? null : at(url.substring(0, slash + 1));
  }

  public VirtualFile getContainer() {
    return database;
  }

  public void setDatabase(VirtualFile database) {
    this.database = database;
  }

  public VirtualFile getChild(String name) {
    return at((isDirectory() ? url : url + "/") + name);
  }

  public VirtualFile getChildFile(String name, String extension) {
    return getChild(withExtension(name, extension));
  }

  public VirtualFile resolveChild(String name) {
    return isDirectory() ? getChild(name) : withName(name);
  }

  public VirtualFile withName(String name) {
    return at(url.substring(0, url.lastIndexOf('/') + 1) + name);
  }

  public String toString() {
    return url;
  }
}
