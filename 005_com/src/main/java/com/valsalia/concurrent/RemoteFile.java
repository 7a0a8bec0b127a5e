/*
 * Represents a remote file reached over SFTP (type 2), FTP (type 5) or a plain URL, and loads its
 * content into a local FileAccessor. openFile checks for optional driver classes, splits off any
 * archive part and builds a RemoteFile or SambaFile. The constructor parses FTP options into
 * url.flags and derives the file name. Metadata calls either send FTP commands on a borrowed
 * connection or go through a PooledResource from getSession, which each caller resets in a finally
 * block. openStream copies remote bytes into the accessor with retries on broken connections, and
 * commit uploads the accessor back while it is dirty.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.DateUtils;
import com.dorlafen.global.PlatformInfo;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TextUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class RemoteFile extends FileHandle {
  /**
   * Cached classification with bit 1 for a file, 2 for a directory and 4 for missing. The value 8
   * means not yet probed, and getType probes again when it sees 8 or an expired 4.
   */
  protected int fileType = 8;
  /**
   * Each driver flag stays true until its class loads, so a failed check repeats and throws on
   * every openFile call for that protocol.
   */
  private static boolean smbDriverPending = true;
  private static boolean sftpDriverPending = true;
  private static boolean sslDriverPending = true;
  /**
   * These bit values are stored in url.flags. The constructor sets MODE_PASSIVE and
   * FLAG_DETECT_SIZE for type 5, and openStream takes the FTP download path only when an active or
   * passive bit is present.
   */
  protected static final int MODE_ACTIVE = 1;
  private static final int MODE_PASSIVE = 2;
  protected static final int FLAG_DETECT_SIZE = 8;
  protected static final int FLAG_BIT16 = 16;
  protected static final int FLAG_BIT32 = 32;
  protected static final int FLAG_BIT64 = 64;

  /**
   * Builds a LockedFileResource over the block's stream opened for the given mode, using the page
   * size from the config. The block itself is passed along only when it is type 5.
   */
  protected static AbstractByteStore createSession(
      String comment, RemoteFile block, int mode, StorageConfig option) throws SQLException {
    switch (block.type) {
      default:
        return (new LockedFileResource(
            comment,
            block.type == 5 ? block : null,
            block.getOrOpenStream(mode),
            mode,
            option.pageSize));
    }
  }

  private RemoteFile(int mode, String s, String tmp, StorageConfig opt) {
    super(mode, opt);
    int flag = 0;
    switch (mode) {
      case 5:
        // FTP options such as ";mode=active" are taken out of the URL and kept as flags
        flag |= FLAG_DETECT_SIZE | MODE_PASSIVE;
        if (s.indexOf(";") >= 0) {
          String[] parts = TextUtils.splitToArray(s, ';');
          StringBuffer buffer = new StringBuffer(s.length());
          buffer.append(parts[0]);
          for (int i = 1; i < parts.length; i++) {
            String option = parts[i];
            if ("mode=active".equalsIgnoreCase(option)) {
              flag &= ~MODE_PASSIVE;
              flag |= MODE_ACTIVE;
            } else if ("mode=passive".equalsIgnoreCase(option)) {
            } else if ("detectsize=true".equalsIgnoreCase(option)) {
            } else if ("detectsize=false".equalsIgnoreCase(option)) {
              flag &= ~FLAG_DETECT_SIZE;
            } else {
              buffer.append(';');
              buffer.append(option);
            }
          }
          s = buffer.toString();
        }
        break;
    }
    if (s != null) {
      if (tmp == null
          || tmp.length() == 0
          || (s.toLowerCase().endsWith("." + tmp) && s.length() > tmp.length() + 1)
          || (mode != 2 && s.indexOf('?') > 0)) {
        if (mode == 2 && s.charAt(s.length() - 1) == '/') {
          s = s.substring(0, s.length() - 1);
        }
      } else {
        s = s + "." + (tmp);
      }
    }
    // Type 2 gets an SftpFile and every other mode a Url; flags are assigned afterwards so the
    // parsed FTP options land on whichever object was built.
    if (mode == 2) {
      url = new SftpFile(s, opt);
    } else {
      url = new Url(mode, s, opt);
    }
    url.flags = flag;
    String name = s;
    if (mode == 2) {
      name = url.getPath();
    }
    if (name != null) {
      if ((mode != 2)
          && name.length() > 0
          && name.charAt(name.length() - 1) == '/') {
        name = name.substring(0, name.length() - 1);
      }
      int slash = name.lastIndexOf('/');
      if (slash >= 0) {
        name = name.substring(slash + 1);
      }
    }
    initPath(this, name, tmp, opt);
  }

  /**
   * Returns the size in bytes. It returns -1 when the FTP server reports the file as not found or
   * the probe hits an IOException, and 0 after an SQLException. Types not handled below fall back
   * to the size of the opened stream.
   */
  public long length2() {
    try {
      switch (type) {
        case 2:
          try {
            // An SQLException from refresh is ignored, so the length comes from whatever
            // attributes the SftpFile already holds.
            refresh(false);
          } catch (SQLException e) {
          }
          return getFileSpec().getLength();
        case 5:
          synchronized (this) {
            if ((url.flags & FLAG_DETECT_SIZE) != 0) {
              // ask the server for the size first
              FtpFile req = null;
              try {
                req = FtpFile.openFtpFile(this);
                FtpConnection connection = req.borrowConnection();
                try {
                  String reply = connection.readReply("SIZE " + url.getPathOrDot());
                  req.recycle(connection);
                  connection = null;
                  // A reply such as "213 1024" yields code 213 and length 1024, and marks the
                  // entry as a file.
                  int code = Integer.parseInt(reply.substring(0, 3));
                  if (code >= 200 && code < 300 && reply.length() > 4) {
                    fileType = 1;
                    try {
                      return Long.parseLong(reply.substring(4));
                    } catch (Exception ee) {
                      return -1L;
                    }
                  }
                  // Codes 500 to 502 turn off the SIZE probe for later calls; subtracting removes
                  // the bit because it was checked as set above.
                  if (code >= 500 && code <= 502) {
                    url.flags -= FLAG_DETECT_SIZE;
                  } else if (reply.indexOf("not found") > 0) {
                    fileType = 4;
                    return -1L;
                  }
                  // Break leaves the switch so the length comes from the downloaded stream
                  // instead. Both finally blocks still run, and connection is already null, so it
                  // is not disposed.
                  break;
                } catch (IOException e) {
                } finally {
                  // A connection not handed back through recycle, as after an IOException, is
                  // disposed rather than returned to the pool.
                  if (connection != null) {
                    req.dispose(connection);
                    connection = null;
                  }
                }
                return -1L;
              } finally {
                AbstractRemoteResource.reset(req);
              }
            }
            // fall to InputStream.
          }
        default:
          break;
      }
      // getOrOpenStream(3) is called twice, and a null result counts as length 0.
      return (getOrOpenStream(3) == null
          ? 0
          : getOrOpenStream(3).size());
    } catch (SQLException ee) {
    }
    return 0;
  }

  private SftpFile getFileSpec() {
    return ((SftpFile) url);
  }

  /**
   * Fetches attributes when forced, when none are cached and the spec is not marked unresolved, or
   * when it is unresolved and isExpired(false) is true. lastAccess is updated only if the session
   * call returns without throwing.
   */
  void refresh(boolean refresh) throws SQLException {
    if (refresh
        || (getFileSpec().attrs == null && !getFileSpec().unresolved)
        || (getFileSpec().attrs == null && getFileSpec().unresolved && isExpired(false))) {
      PooledResource session = null;
      try {
        session = getSession();
        session.acquire(2, (getFileSpec()));
      } finally {
        AbstractRemoteResource.reset(session);
      }
      lastAccess = DateUtils.currentMillis();
    }
  }

  public long lastModified() {
    switch (type) {
      case 2:
        // Clearing attrs makes refresh(false) fetch fresh attributes, unless the spec is
        // unresolved and not yet expired.
        getFileSpec().attrs = null;
        try {
          refresh(false);
        } catch (SQLException ee) {
        }
        return getFileSpec().getModifiedTime();
      case 5:
        try {
          PooledResource pr = null;
          try {
            pr = getSession();
            // Any failure, including a result that is not a Long, returns -1; types other than 2
            // and 5 return 0.
            return (Long) pr.acquire(8, (url));
          } finally {
            AbstractRemoteResource.reset(pr);
          }
        } catch (Exception ee) {
          return -1L;
        }
    }
    return 0L;
  }

  /**
   * Existence is decided from the type alone, without contacting the server.
   */
  public boolean exists() {
    return (type == 2
        || type == 5);
  }

  public int getType() throws SQLException {
    // A cached object is reported as a file without any probe.
    if (isCachedObject()) {
      return 1;
    }
    switch (type) {
      case 2:
        refresh(false);
        return getFileSpec().getFileType();

      case 5:
        // FTP probing runs only for an unprobed entry or for a missing one whose cache has
        // expired; otherwise the stored fileType is returned.
        if (fileType == 8 || (fileType == 4 && isExpired(false))) {
          boolean sizeUnsupported = false;
          synchronized (this) {
            FtpFile ftp = null;
            try {
              ftp = FtpFile.openFtpFile(this);
              FtpConnection connection = ftp.borrowConnection();
              try {
                int code;
                boolean handled = false;
                if (url.path.indexOf('.') < 0) { // may be folder
                  handled = true;
                  code = connection.sendForCode("CWD " + url.getPathOrDot());
                  if (code >= 200 && code < 400) {
                    fileType = 2;
                    // A CWD reply of 2xx or 3xx means a directory. One "CWD .." per path level is
                    // then sent so the connection is back at its starting directory before it is
                    // recycled.
                    for (int i = Url.countPathDepth(url.path); i > 0; i--) {
                      connection.readReply("CWD ..");
                    }
                    ftp.recycle(connection);
                    connection = null;
                    return fileType;
                  }
                }
                // A 2xx SIZE reply means a file. Codes 500 to 502 disable the SIZE probe and
                // record that, which also skips the stream check after the block.
                if ((url.flags & FLAG_DETECT_SIZE) != 0) {
                  String size = connection.readReply("SIZE " + url.getPathOrDot());
                  code = Integer.parseInt(size.substring(0, 3));
                  if (code >= 200 && code < 300) {
                    fileType = 1;
                    ftp.recycle(connection);
                    connection = null;
                    return fileType;
                  }
                  if (code >= 500 && code <= 502) {
                    url.flags -= FLAG_DETECT_SIZE;
                    sizeUnsupported = true;
                  }
                }
                // Paths containing a dot reach CWD only after SIZE gave no answer.
                if (!handled) {
                  code = connection.sendForCode("CWD " + url.getPathOrDot());
                  if (code >= 200 && code < 400) {
                    fileType = 2;
                    for (int i = Url.countPathDepth(url.path); i > 0; i--) {
                      connection.readReply("CWD ..");
                    }
                    ftp.recycle(connection);
                    connection = null;
                    return fileType;
                  }
                }
                // Every probe failed, so the entry is marked missing, and the connection is still
                // recycled.
                fileType = 4;
                ftp.recycle(connection);
                connection = null;
              } catch (IOException e) {
              } finally {
                // After an IOException, fileType keeps its earlier value (8 or 4) and the
                // connection is disposed.
                if (connection != null) {
                  ftp.dispose(connection);
                  connection = null;
                }
              }
            } finally {
              AbstractRemoteResource.reset(ftp);
            }
          }
          // without a usable size reply, a readable stream still marks a file
          if (!sizeUnsupported && (fileType & 4) != 0) {
            // 8 & 4 is 0, so an entry left at 8 by an IOException is not checked here. Example:
            // SIZE answers 550 and CWD fails, so fileType becomes 4; a non-null stream then turns
            // it into 1.
            try {
              if (getOrOpenStream(3) != null) {
                fileType = 1;
              }
            } catch (SQLException ee) {
            }
          }
        }
        break;
    }
    return fileType;
  }

  public String[] list() throws SQLException {
    switch (type) {
      case 2:
      case 5:
        // Only directories are listed; files, missing entries and other types give null.
        if ((getType() & 2) != 0) {
          PooledResource pr = null;
          try {
            pr = getSession();
            return (String[]) (pr.acquire(3, (url)));
          } finally {
            AbstractRemoteResource.reset(pr);
          }
        }
    }
    return null;
  }

  public ResourcePath resolveChild(String name, String tmp) throws SQLException {
    // The child inherits this file's url.flags, so FTP options such as active mode or size
    // detection carry over.
    ResourcePath resolved = resolveByProtocol(type, this, name, tmp);
    if (resolved instanceof RemoteFile) {
      ((RemoteFile) resolved).url.flags = url.flags;
    }
    return (resolved);
  }

  protected static ResourcePath resolveByProtocol(
      int mode, FileHandle parent, String tmpRelative, String tmp) throws SQLException {
    int prot;
    // The prefix index picks the branch. 1 opens a memory file from the text after "_memory_" and
    // one more character, or null if nothing follows. 2 to 6 open the text as an absolute URL of
    // that kind, and anything else is relative.
    switch ((prot = indexOfUrlPrefix(tmpRelative))) {
      case 1:
        return PathFile.openFile(
            true,
            tmpRelative.length() > "_memory_".length() + 1
                ? tmpRelative.substring("_memory_".length() + 1)
                : null,
            tmp,
            parent.getOptions());
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        return openFile(prot, tmpRelative, tmp, parent.getOptions());
      default:
        if (parent.hasFlagMask()) {
          return ArchiveReader.getNamedEntry(parent, tmpRelative, tmp);
        } else if (parent.getKey() != null) {
          if (parent.getKey().length() > 0
              && parent.getKey().charAt(parent.getKey().length() - 1) == '/') {
            tmpRelative = parent.getKey() + tmpRelative;
          } else {
            tmpRelative = parent.getKey() + '/' + tmpRelative;
          }
        }
        return openFile(mode, tmpRelative, tmp, parent.getOptions());
    }
  }

  public ResourcePath getParent() throws SQLException {
    ResourcePath resolved = openParent(type, this);
    // Like resolveChild, the parent inherits url.flags.
    if (resolved instanceof RemoteFile) {
      ((RemoteFile) resolved).url.flags = url.flags;
    }
    return (resolved);
  }

  protected static ResourcePath openParent(int mode, FileHandle parent) throws SQLException {
    String key = parent.getKey();
    if (key != null) {
      int slash = key.lastIndexOf('/');
      if (slash > 0) {
        key = key.substring(0, slash);
      } else {
        key = null;
      }
    }
    return (openFile(mode, key, null, parent.getOptions()));
  }

  public ResourcePath resolveWith(String name, String tmp) throws SQLException {
    ResourcePath resolved = openInParent(type, this, name, tmp);
    if (resolved instanceof RemoteFile) {
      ((RemoteFile) resolved).url.flags = url.flags;
    }
    return (resolved);
  }

  protected static ResourcePath openInParent(
      int mode, FileHandle parent, String name, String tmp) throws SQLException {
    if (parent.getKey() != null) {
      int slash = parent.getKey().lastIndexOf('/');
      if (slash > 0) {
        name =
            parent.getKey().substring(0, slash)
                + '/'
                + name;
      }
    }
    return (openFile(mode, name, tmp, parent.getOptions()));
  }

  /**
   * The temporary name is s followed by the current time in milliseconds, opened as a sibling of
   * this file.
   */
  public ResourcePath createTempChild(String s, String tmp) throws SQLException {
    switch (type) {
      case 2:
      case 5:
        return resolveWith(s + System.currentTimeMillis(), tmp);
      default:
        throw SqlErrors.createSqlException("url file is readonly now", 40960);
    }
  }

  /**
   * Sends the session request with a flag saying whether this is directory-like. On success
   * fileType goes back to 8, so the next getType probes again.
   */
  protected boolean canDelete() throws SQLException {
    switch (type) {
      case 2:
      case 5:
        PooledResource pr = null;
        try {
          pr = getSession();
          boolean bb =
              (Boolean) pr.acquire(4, (url), isDirectoryLike() ? Boolean.TRUE : Boolean.FALSE);
          if (bb) {
            fileType = 8;
          }
          return bb;
        } finally {
          AbstractRemoteResource.reset(pr);
        }
      default:
        throw SqlErrors.createSqlException("url file is readonly now", 40960);
    }
  }

  /**
   * Only type 5 is supported; a true result marks the entry as a directory without probing again.
   */
  public boolean isTemp() throws SQLException {
    PooledResource pr = null;
    switch (type) {
      case 2:
        throw SqlErrors.createSqlException("Sftp doesn't support mkdirs now", 40960);
      case 5:
        try {
          pr = getSession();
          boolean bb = (Boolean) pr.acquire(9, (url));
          if (bb) {
            fileType = 2;
          }
          return bb;
        } finally {
          AbstractRemoteResource.reset(pr);
        }
      default:
        throw SqlErrors.createSqlException("url file is readonly now", 40960);
    }
  }

  /**
   * Every caller in this class passes the returned resource to AbstractRemoteResource.reset in a
   * finally block.
   */
  public PooledResource getSession() throws SQLException {
    switch (type) {
      case 2:
        return SftpFileSource.open(this);
      case 5:
        return FtpFile.openFtpFile(this);
      default:
        throw SqlErrors.createSqlException(
            "type " + type + " is not session database", 40960);
    }
  }

  public boolean copyFrom(ResourcePath dst) throws SQLException {
    switch (type) {
      case 2:
      case 5:
        synchronized (this) {
          PooledResource pr = null;
          try {
            pr = getSession();
            // A target that is not a FileHandle is reopened by its full path as a sibling of this
            // file, so the session receives a FileHandle either way.
            FileHandle source = dst instanceof FileHandle
                ? (FileHandle) dst
                : (FileHandle) (resolveSibling(dst.getFullPath()));
            return (Boolean) pr.acquire(5, (url), source);
          } finally {
            AbstractRemoteResource.reset(pr);
          }
        }
      default:
        throw SqlErrors.createSqlException("url file is readonly now", 40960);
    }
  }

  /**
   * Opens a URLConnection for input. Credentials go into an Authorization header only for scheme
   * types 3 and 4, and type 4 also turns off caching.
   */
  private InputStream openStream(String address) throws IOException, SQLException {
    URLConnection connection = (new URL(address)).openConnection();
    connection.setAllowUserInteraction(false);
    if (!connection.getDoInput()) {
      connection.setDoInput(true);
    }
    if (url.user != null || url.password != null) {
      switch (url.schemeType) {
        case 3:
          connection.setRequestProperty(
              "Authorization",
              com.dorlafen.security.CredentialEncoder.encode(url.user, url.password));
          break;
        case 4:
          connection.setRequestProperty(
              "Authorization",
              com.dorlafen.security.CredentialEncoder.encode(url.user, url.password));
          connection.setUseCaches(false);
          break;
      }
    }
    connection.connect();
    return connection.getInputStream();
  }

  /**
   * With pass 0 no data is fetched: type 2 always opens a new accessor, while other types rewind
   * tmp to 0 or open one. A nonzero pass downloads the remote content into the accessor starting
   * at position 0.
   */
  protected FileAccessor openStream(FileAccessor tmp, int pass) throws IOException, SQLException {
    switch (type) {
      case 2:
        if (pass == 0) {
          tmp = (FileAccessor.open(getOptions(), 8388608));
        } else {
          PooledResource pr = null;
          synchronized (this) {
            try {
              pr = getSession();
              // Makes up to three attempts. The session returns a stream and a handle, and the
              // handle is recycled only after the full copy; otherwise it is disposed in finally.
              for (int i = 0; i < 3; i++) {
                Object handle = null;
                try {
                  Object[] result = (Object[]) pr.acquire(6, (url));
                  InputStream input = (InputStream) result[0];
                  handle = result[1];
                  if (tmp == null) {
                    tmp = (FileAccessor.open(getOptions(), 8388608));
                  } else {
                    tmp.seek(0L);
                  }
                  byte[] buffer = new byte[8192];
                  long position = 0;
                  if (input != null) {
                    for (int read; (read = input.read(buffer, 0, buffer.length)) > 0; ) {
                      tmp.write(position, buffer, 0, read);
                      position += read;
                    }
                    input.close();
                  }
                  pr.recycle(handle);
                  handle = null;
                  break;
                } catch (IOException e) {
                  // broken connections are retried up to three times
                  if (e.getMessage() != null
                      && ((e.getMessage()).indexOf("Pipe closed") >= 0
                      || (e.getMessage())
                          .indexOf("Software caused connection abort: recv failed")
                          >= 0)) {
                    if (i < 2) {
                      continue;
                    }
                  }
                  // Any other IOException, or a third broken-connection failure, is wrapped in an
                  // SQLException with no further attempts.
                  throw SqlErrors.createSqlExceptionFromCause(e, 393216);
                } finally {
                  if (handle != null) {
                    pr.dispose(handle);
                    handle = null;
                  }
                }
              }
            } finally {
              AbstractRemoteResource.reset(pr);
            }
          }
        }
        return tmp;
      default:
        // Active or passive bits are set by the type-5 constructor branch; without them the URL
        // path further down is used.
        if ((url.flags & MODE_ACTIVE) != 0
            || (url.flags & MODE_PASSIVE) != 0) {
          if (pass != 0) {
            synchronized (this) {
              FtpFile ftp = null;
              try {
                ftp = FtpFile.openFtpFile(this);
                for (int attempt = 0; attempt < 3; attempt++) {
                  FtpConnection connection = ftp.borrowConnection();
                  Socket socket_ = null;
                  try {
                    // The one-element array is read after the call as the expected size, with -1
                    // meaning unknown.
                    long[] expectedSize = new long[] {-1};
                    socket_ = connection.openDataConnection(url, url.path, FLAG_BIT16, expectedSize);
                    InputStream dataInput = socket_.getInputStream();
                    if (tmp == null) {
                      tmp = (FileAccessor.open(getOptions(), 8388608));
                    } else {
                      tmp.seek(0L);
                    }
                    byte[] mytmpbuf = new byte[4096];
                    long limit = Long.MAX_VALUE, position = 0;
                    // With size detection and a known size, reading stops as soon as position
                    // reaches it. For example, an expected 10000 stops after at most three
                    // 4096-byte reads.
                    if ((url.flags & FLAG_DETECT_SIZE) != 0 && expectedSize[0] >= 0) {
                      limit = expectedSize[0];
                    }
                    for (int read; (read = dataInput.read(mytmpbuf, 0, mytmpbuf.length)) > 0; ) {
                      tmp.write(position, mytmpbuf, 0, read);
                      if ((position += read) >= limit) {
                        break;
                      }
                    }
                    dataInput.close();
                    socket_.close();
                    // The reply code is read from the control connection only after the data
                    // socket is closed. A failed check below throws an IOException whose message
                    // matches none of the retry strings, so it is wrapped at once.
                    int code = connection.readCode();
                    // a known size is checked against the bytes read, else the reply code decides
                    if ((url.flags & FLAG_DETECT_SIZE) != 0 && expectedSize[0] >= 0) {
                      if (position < expectedSize[0]) {
                        throw new IOException("Failed to ftp total file");
                      }
                    } else {
                      if (code < 200 || code >= 300) {
                        throw new IOException("Failed to ftp total file");
                      }
                    }
                    ftp.recycle(connection);
                    connection = null;
                    break;
                  } catch (IOException e) {
                    // Only the three broken-connection messages are retried, for at most three
                    // attempts in total; a null message or any other text is wrapped immediately.
                    if (e.getMessage() == null
                        || !((e.getMessage().indexOf("Pipe closed") >= 0)
                        || (e.getMessage()).indexOf("Socket is closed") >= 0
                        || (e.getMessage())
                                .indexOf("Software caused connection abort: recv failed")
                            >= 0)) {
                      throw SqlErrors.createSqlExceptionFromCause(e, 393216);
                    } else {
                      if (attempt >= 2) {
                        throw SqlErrors.createSqlExceptionFromCause(e, 393216);
                      } else {
                        continue;
                      }
                    }
                  } finally {
                    // The socket is closed here too, for the case where the copy threw, and a
                    // connection that was not recycled is disposed.
                    if (socket_ != null) {
                      try {
                        socket_.close();
                      } catch (IOException ignored) {
                      }
                    }
                    if (connection != null) {
                      ftp.dispose(connection);
                      connection = null;
                    }
                  }
                }
              } finally {
                AbstractRemoteResource.reset(ftp);
              }
            }
          } else {
            // pass 0 only prepares the accessor and opens no data connection.
            if (tmp == null) {
              tmp = (FileAccessor.open(getOptions(), 8388608));
            } else {
              tmp.seek(0L);
            }
          }
          return tmp;
        }
    }
    InputStream input = null;
    if (pass != 0) {
      try {
        // Other types read the key through URLConnection. Only FileNotFoundException triggers the
        // extension retry, and if the retry also fails, the first exception is thrown.
        input = openStream(getKey());
      } catch (FileNotFoundException e) {
        if (getExtension() == null) {
          throw e;
        }
        // retry once with the extension in another case
        String base =
            getKey().substring(0, getKey().length() - getExtension().length());
        String currentExtension =
            getKey().substring(getKey().length() - getExtension().length());
        String extension;
        // A key ending in the exact extension is tried in the other case; otherwise the extension is
        // used as given. Example: ".../T.DBF" with "DBF" tries ".../T.dbf", and "dbf" tries "DBF".
        if ((currentExtension).equals(getExtension())) {
          extension = currentExtension.equals(currentExtension.toLowerCase())
              ? currentExtension.toUpperCase() : currentExtension.toLowerCase();
        } else {
          extension = getExtension();
        }
        try {
          input = openStream(base + extension);
        } catch (FileNotFoundException ee) {
          throw e;
        }
      }
    }
    if (tmp == null) {
      tmp = (FileAccessor.open(getOptions(), 8388608));
    } else {
      tmp.seek(0L);
    }
    // The stream is copied in 8192-byte blocks at increasing positions and is closed even if a
    // write fails; with pass 0 nothing is read.
    byte[] buffer = new byte[8192];
    long position = 0;
    if (input != null) {
      try {
        for (int read; (read = input.read(buffer, 0, buffer.length)) > 0; ) {
          tmp.write(position, buffer, 0, read);
          position += read;
        }
      } finally {
        input.close();
      }
    }
    return tmp;
  }

  public static ResourcePath openFile(
      int mode, String s, String tmp, StorageConfig opt) throws SQLException {
    // Driver classes are looked up only while their flag is set, so a successful check happens
    // once for the lifetime of the class.
    if (smbDriverPending && mode == 6) {
      try {
        Class.forName("jcifs.smb.SmbFile");
        smbDriverPending = false;
      } catch (Exception ex1) {
        throw SqlErrors.createSqlException(
            "For SAMBA support, you can download http://downloads.example/test/jcifs.jar package. If "
                + "you need also SMB2/SMB3 support, you should download http://downloads"
                + ".example/test/jcifs2.jar package.",
            393216);
      }
    }
    if (sftpDriverPending && mode == 2) {
      try {
        Class.forName("com.jcraft.jsch.JSch");
        sftpDriverPending = false;
      } catch (Exception ex1) {
        if (PlatformInfo.JAVA_VERSION_CODE < 13) {
          throw SqlErrors.createSqlException(
              "For SFTP support, you should download http://downloads.example/test/jschme.jar package.",
              393216);
        } else {
          throw SqlErrors.createSqlException(
              "For SFTP support, you should download http://downloads.example/test/jsch.jar package.",
              393216);
        }
      }
    }
    // On runtimes older than version code 14 from the Sun vendor, type 4 registers a protocol
    // handler package and a security provider once, before anything is opened.
    if (sslDriverPending
        && mode == 4
        && PlatformInfo.JAVA_VERSION_CODE < 14
        && PlatformInfo.isSunVendor()) {
      System.setProperty(
          "java.protocol.handler.pkgs",
          "com.sun.net.ssl.internal.www.protocol");
      try {
        Security.addProvider(
            (Provider)
                Class.forName("com.sun.net.ssl.internal.ssl.Provider")
                    .newInstance());
      } catch (Exception ex1) {
        throw SqlErrors.createSqlException(
            "For SSL support, you should download http://downloads.example/test/jsse"
                + ".jar package.",
            393216);
      }
      sslDriverPending = false;
    }
    FileHandle allocated = null;
    // A positive marker splits s: the part before it opens the container with no extension, and
    // the container is interned. Any text after the marker character is then resolved inside it
    // with the extension tmp, e.g. a marker at index 12 uses s[0,12) and the text from index 13.
    int marker = findArchiveMarker(s);
    if (marker > 0) {
      String s2 = s.substring(0, marker);
      switch (mode) {
        case 6:
          allocated = (new SambaFile(s2, null, opt));
          break;
        default:
          allocated = (new RemoteFile(mode, s2, null, opt));
          break;
      }
      allocated = intern(allocated);
      if (s.length() > marker + 1) {
        return allocated.resolveChild(s.substring(marker + 1), tmp);
      } else {
        return allocated;
      }
    }
    // Type 6 builds a SambaFile and every other mode a RemoteFile, and the caller gets whatever
    // instance intern returns.
    switch (mode) {
      case 6:
        allocated = (new SambaFile(s, tmp, opt));
        break;
      default:
        allocated = (new RemoteFile(mode, s, tmp, opt));
        break;
    }
    return intern(allocated);
  }

  /**
   * Uploads only for types 2 and 5, and only while dirty. The flag is cleared before the upload
   * and set again if the upload throws; isExpired(true) is called after a successful upload.
   */
  protected void commit() throws SQLException {
    switch (type) {
      case 2:
      case 5:
        if (!isDirty()) {
          return;
        }
        setDirty(false);
        PooledResource pr = null;
        boolean uploaded = false;
        try {
          pr = getSession();
          pr.acquire(7, (url), getOrOpenStream(4));
          uploaded = true;
        } finally {
          if (!uploaded) {
            setDirty(true);
          }
          AbstractRemoteResource.reset(pr);
        }
        isExpired(true);
        break;
    }
  }
}
