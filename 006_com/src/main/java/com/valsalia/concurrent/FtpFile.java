/*
 * Opens remote files and works on them. The static open loads optional libraries once, builds an
 * SftpFile, SambaFile or FtpFile from the protocol code and wraps it through RemoteFile.wrap.
 * Protocol 5, the one isFtp reports, does each remote step the same way: it takes the object lock,
 * acquires an FtpConnector, opens a session and sends commands such as SIZE, MDTM, CWD, DELE or
 * MKD. It then releases or aborts the session and closes the connector in finally. Other protocols
 * read content through java.net.URL and reject delete, mkdirs, rename and temp files. The cached
 * fileType and the options flags are shared state, and children, parents and siblings copy options
 * so connection settings carry over.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.JavaVersion;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.util.StringUtil;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class FtpFile extends RemoteFile
{
  /**
   * Cached type: 8 at start and after delete or rename, 1 once SIZE succeeds, 2 once CWD succeeds,
   * 4 when the server reports nothing there.
   */
  protected int fileType = 8;

  /**
   * Each flag stays true until its library or provider has loaded once in open, so a failed probe
   * runs again on the next call.
   */
  private static boolean sambaChecked = true;
  private static boolean sftpChecked = true;
  private static boolean sslChecked = true;

  protected static final int MODE_ACTIVE = 1;
  private static final int MODE_PASSIVE = 2;
  protected static final int DETECT_SIZE = 8;
  protected static final int TRANSFER_DOWNLOAD = 16;
  protected static final int TRANSFER_UPLOAD = 32;
  protected static final int TRANSFER_LIST = 64;

  /**
   * Bit flags from MODE_ACTIVE, MODE_PASSIVE and DETECT_SIZE; protocol 5 starts with DETECT_SIZE
   * and passive set, 8|2 = 10.
   */
  protected int options;

  /**
   * Every protocol gets a FileStore here; the parent itself is passed only when its protocol is 5,
   * otherwise null.
   */
  protected static AbstractStore createHandle(String path, FtpFile parent, int level, ConnectionConfig config) throws SQLException
  {
    switch (parent.protocol)
    {
      default:
    }
    return new FileStore(path,
      (parent.protocol == 5) ? parent : null, 
      parent.getStore(level), level, config.lockTimeout);
  }

  /**
   * For protocol 5, ";"-separated suffixes of the resource are read as options, and the case then
   * falls through. For any protocol, userRealm may be appended as a dotted suffix. The Location
   * keeps the full resource, while initialize gets only its last path segment.
   */
  private FtpFile(int protocol, String resource, String userRealm, ConnectionConfig config)
  {
    super(protocol, config);

    switch (protocol)
    {
    case 5:
      this.options |= 8;
      this.options |= 2;

      // Example: "host/dir;mode=active;x=1" becomes "host/dir;x=1" and switches passive to active;
      // mode=passive and detectsize=true are dropped because they match the defaults.
      if (resource.indexOf(";") >= 0)
      {
        String[] tmp_dir = StringUtil.split(resource, ';');
        StringBuffer buf = new StringBuffer(resource.length());

        buf.append(tmp_dir[0]);

        for (int i = 1; i < tmp_dir.length; i++)
        {
          String value = tmp_dir[i];

          if ("mode=active".equalsIgnoreCase(value))
          {
            this.options &= ~2;
            this.options |= 1;
          }
          else if (("mode=passive".equalsIgnoreCase(value)) || 
            ("detectsize=true".equalsIgnoreCase(value)));
          else if ("detectsize=false".equalsIgnoreCase(value))
          {
            this.options &= ~8;
          } else {
            buf.append(';');
            buf.append(value);
          }
        }

        resource = buf.toString();
      }

    default:
      // The realm is skipped when the resource or realm is null or empty, when the resource
      // already ends in "." plus the realm after at least one character, or when it holds '?' (63)
      // after its first character. So "files" with realm "org" becomes "files.org".
      if ((resource == null) || (userRealm == null) || (userRealm.length() == 0) || (
        ((resource.toLowerCase().endsWith(new StringBuffer().append(".").append(userRealm).toString()))) && (resource.length() > userRealm.length() + 1)) || 
        (resource.indexOf(63) > 0)) break;

      resource = new StringBuffer().append(resource).append(".").append(userRealm).toString();
    }

    this.location = new Location(protocol, resource);

    // Strips one trailing slash and keeps the text after the last '/', so "a/b/c/" gives "c".
    if (resource != null)
    {
      if ((resource.length() > 0) && (resource.charAt(resource.length() - 1) == '/'))
      {
        resource = resource.substring(0, resource.length() - 1);
      }

      int pos = resource.lastIndexOf('/');

      if (pos >= 0)
        resource = resource.substring(pos + 1);
    }
    initialize(this, resource, userRealm, config);
  }

  /**
   * For protocol 5 with DETECT_SIZE, SIZE is tried first. A 2xx reply sets fileType 1 and returns
   * the number after the code. A 500–502 reply clears DETECT_SIZE so later calls skip SIZE, and a
   * reply containing "not found" returns -1. All other cases fall back to the length of store 3,
   * or 0 when there is no store or on SQLException.
   */
  public long getSize()
  {
    try
    {
      switch (this.protocol)
      {
      case 5:
        synchronized (this)
        {
          if ((this.options & 8) != 0)
          {
            FtpConnector connector = null;
            try
            {
              connector = FtpConnector.acquire(this);

              FtpSession session = connector.openSession();

              try
              {
                String line = session.sendCommand(new StringBuffer().append("SIZE ").append(this.location.getRequestPath()).toString());
                int code;
                // The session goes back to the connector as soon as the reply is in, before any of
                // the early returns below.
                connector.release(session);
                // Replies start with a three-digit code; "213 1024" gives code 213 and size 1024.
                code = Integer.parseInt(line.substring(0, 3));

                if ((code >= 200) && (code < 300) && (line.length() > 4))
                {
                  this.fileType = 1;
                  try
                  {
                    return Long.parseLong(line.substring(4));
                  } catch (Exception e) {
                  }
                  return -1L;
                }
                if ((code >= 500) && (code <= 502))
                {
                  // Subtracting clears bit 8, because this branch is only reached while that bit
                  // is set.
                  this.options -= 8;
                } else {
                  if (line.indexOf("not found") > 0)
                  {
                    this.fileType = 4;
                    return -1L;
                  }
                }
              }
              catch (IOException ex)
              {
                session.abort();
                return -1L;
              }
            }
            finally
            {
              FtpUtil.closeQuietly(connector);
            }
          }
        }

      }

      return (getStore(3) == null) ? 0L : getStore(3).length();
    } catch (SQLException e) {
    }
    return 0L;
  }

  /**
   * Sends MDTM and returns the reply text after the code, parsed as a long exactly as the server
   * writes it. It gives -1 on a non-2xx reply, a parse failure or any error, and 0 for other
   * protocols.
   */
  public long getLastModified()
  {
    switch (this.protocol)
    {
    case 5:
      synchronized (this)
      {
        try
        {
          FtpConnector connector = null;
          try
          {
            connector = FtpConnector.acquire(this);

            FtpSession session = connector.openSession();

            try
            {
              String line = session.sendCommand(new StringBuffer().append("MDTM ").append(this.location.getRequestPath()).toString());
              int code;
              connector.release(session);
              code = Integer.parseInt(line.substring(0, 3));

              if ((code >= 200) && (code < 300) && (line.length() > 4))
              {
                try
                {
                  return Long.parseLong(line.substring(4));
                } catch (Exception e) {
                  return -1L;
                }
              }

              return -1L;
            }
            catch (IOException ex)
            {
              session.abort();
              return -1L;
            }
          }
          finally
          {
            FtpUtil.closeQuietly(connector, getConfig());
          } } catch (Exception e) {
          return -1L;
        }
      }
    }

    return 0L;
  }

  public boolean isFtp()
  {
    switch (this.protocol)
    {
    case 5:
      return true;
    }
    return false;
  }

  /**
   * A resolved file is always 1. For protocol 5 the server is asked only when fileType is still 8,
   * or is 4 and validateCache(false) returns true; otherwise the cached value is returned.
   */
  protected int detectFileType()
    throws SQLException
  {
    if (isResolved())
    {
      return 1;
    }
    switch (this.protocol)
    {
    case 5:
      if ((this.fileType != 8) && ((this.fileType != 4) || (!validateCache(false))))
      {
        break;
      }
      boolean getSize = false;
      synchronized (this)
      {
        FtpConnector connector = null;
        try
        {
          connector = FtpConnector.acquire(this);

          FtpSession session = connector.openSession();

          try
          {
            boolean checkDirectory = false;

            // A path without '.' is tried first as a directory with CWD; a path with '.' tries
            // SIZE first, so a file usually costs one command.
            if (this.location.path.indexOf('.') < 0)
            {
              checkDirectory = true;

              int code = session.sendCommandCode(new StringBuffer().append("CWD ").append(this.location.getRequestPath()).toString());

              if ((code >= 200) && (code < 400))
              {
                this.fileType = 2;
                // CWD moved the session's working directory, so one "CWD .." is sent per segment
                // counted by Location.countSegments before the session is released for reuse.
                int enter = Location.countSegments(this.location.path);

                for (; enter > 0; enter--)
                {
                  session.sendCommand("CWD ..");
                }
                connector.release(session);
                return this.fileType;
              }

            }

            // A 500–502 SIZE reply means the server lacks SIZE: DETECT_SIZE is cleared and getSize
            // is flagged so the local store is checked after the lock.
            if ((this.options & 8) != 0)
            {
              String line = session.sendCommand(new StringBuffer().append("SIZE ").append(this.location.getRequestPath()).toString());
              int code = Integer.parseInt(line.substring(0, 3));

              if ((code >= 200) && (code < 300))
              {
                this.fileType = 1;
                connector.release(session);
                return this.fileType;
              }
              if ((code >= 500) && (code <= 502))
              {
                this.options -= 8;
                getSize = true;
              }
            }
            if (!checkDirectory)
            {
              int code = session.sendCommandCode(new StringBuffer().append("CWD ").append(this.location.getRequestPath()).toString());

              if ((code >= 200) && (code < 400))
              {
                this.fileType = 2;
                int enter = Location.countSegments(this.location.path);

                for (; enter > 0; enter--)
                {
                  session.sendCommand("CWD ..");
                }
                connector.release(session);
                return this.fileType;
              }

            }

            // Neither CWD nor SIZE succeeded, so the path is recorded as 4.
            this.fileType = 4;
            connector.release(session);
          }
          catch (IOException ex)
          {
            session.abort();
          }
        }
        finally
        {
          FtpUtil.closeQuietly(connector);
        }
      }

      // When SIZE was unsupported and the result is 4, an existing store 3 turns the type into 1.
      if ((getSize) && ((this.fileType & 0x4) != 0))
        try
        {
          if (getStore(3) != null) {
            this.fileType = 1;
          }
        } catch (SQLException e) {
        }
      break;
    }
    return this.fileType;
  }

  /**
   * Lists a directory over a TRANSFER_LIST data socket, decoding with the configured charset when
   * it is supported and the platform default otherwise. Each line keeps only the text after its
   * last '/', and "." and ".." are skipped. A non-2xx final reply throws; an empty listing, a
   * non-directory or another protocol returns null.
   */
  public String[] listFiles()
    throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      if (detectFileType() == 2)
      {
        synchronized (this)
        {
          FtpConnector connector = null;
          try
          {
            connector = FtpConnector.acquire(this);

            FtpSession session = connector.openSession();

            try
            {
              long[] out = { -1L };

              Socket dataSocket = session.openDataSocket(this, this.location.path, 64, out);

              InputStream in = dataSocket.getInputStream();

              BufferedReader read = null;

              if (getConfig().charSet != null)
              {
                try
                {
                  read = new BufferedReader(new InputStreamReader(in, getConfig().charSet));
                } catch (UnsupportedEncodingException ex) {
                }
              }
              if (read == null)
              {
                read = new BufferedReader(new InputStreamReader(in));
              }

              ObjectArrayList result = new ObjectArrayList();

              String line;

              while ((line = read.readLine()) != null)
              {
                int pos = line.lastIndexOf('/');

                if (pos >= 0) {
                  line = line.substring(pos + 1);
                }

                if (!".".equals(line) && !"..".equals(line))
                  result.add(line);
              }

              // The data stream and socket are closed before reading the reply code, since an FTP
              // transfer's completion reply follows the end of the data connection.
              in.close();

              dataSocket.close();

              int code = session.lastReplyCode();

              connector.release(session);
              if ((code < 200) || (code >= 300))
              {
                throw new IOException(new StringBuffer().append("Failed to list ").append(this.location.path).toString());
              }

              if (result.size() <= 0)
              {
                break;
              }
              String[] names = new String[result.size()];

              result.toArray(names);
              return names;
            }
            catch (IOException ex)
            {
              session.abort();

              throw ErrorFactory.create(ex, 393216);
            }
          }
          finally
          {
            FtpUtil.closeQuietly(connector);
          }
        }
      }
    }

    return null;
  }

  public DatabaseFile getChild(String path, String cache)
    throws SQLException
  {
    DatabaseFile child = openResource(this.protocol, this, path, cache);

    if ((child instanceof FtpFile)) ((FtpFile)child).options = this.options;

    return child;
  }

  /**
   * Resources with their own scheme open on their own. Scheme 1 becomes a StorageFile from the
   * text after "_memory_" and one separator character, or null if nothing follows. Schemes 2–6 go
   * to open with that scheme. Otherwise a share parent resolves through NestedResolver, and
   * anything else is joined to the parent path with exactly one '/', so "dir" and "x.dbf" give
   * "dir/x.dbf".
   */
  protected static DatabaseFile openResource(int protocol, RemoteFile parent, String resource, String cache) throws SQLException
  {
    int inner = RemoteFile.detectScheme(resource);

    switch (inner)
    {
    case 1:
      return StorageFile.forPath(true, resource.length() > "_memory_".length() + 1 ? resource.substring("_memory_".length() + 1) : null, cache, 
        parent.getConfig());
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      return open(inner, resource, cache, parent.getConfig());
    }

    if (parent.isShare()) {
      return NestedResolver.resolve(parent, resource, cache);
    }
    if (parent.getPath() != null)
    {
      if ((parent.getPath().length() > 0) && (parent.getPath().charAt(parent.getPath().length() - 1) == '/'))
      {
        resource = new StringBuffer().append(parent.getPath()).append(resource).toString();
      }
      else
      {
        resource = new StringBuffer().append(parent.getPath()).append('/').append(resource).toString();
      }
    }

    return open(protocol, resource, cache, parent.getConfig());
  }

  public DatabaseFile getParentFile() throws SQLException
  {
    DatabaseFile parent = createParent(this.protocol, this);

    if ((parent instanceof FtpFile)) ((FtpFile)parent).options = this.options;

    return parent;
  }

  /**
   * Drops the last '/' segment, so "a/b/c" gives "a/b"; a path with no '/' or only a leading one
   * gives null, and open receives no cache.
   */
  protected static DatabaseFile createParent(int protocol, RemoteFile child)
    throws SQLException
  {
    String path = child.getPath();

    if (path != null)
    {
      int pos = path.lastIndexOf('/');

      if (pos > 0) {
        path = path.substring(0, pos);
      }
      else
        path = null;
    }
    return open(protocol, path, null, child.getConfig());
  }

  public DatabaseFile getSibling(String path, String cache)
    throws SQLException
  {
    DatabaseFile sibling = createSibling(this.protocol, this, path, cache);

    if ((sibling instanceof FtpFile)) ((FtpFile)sibling).options = this.options;

    return sibling;
  }

  /**
   * Replaces the last segment, so "a/b" with "c" gives "a/c"; with no '/' past the first
   * character, path is used unchanged.
   */
  protected static DatabaseFile createSibling(int protocol, RemoteFile file, String path, String cache) throws SQLException
  {
    if (file.getPath() != null)
    {
      int pos = file.getPath().lastIndexOf('/');

      if (pos > 0) {
        path = new StringBuffer().append(file.getPath().substring(0, pos)).append('/').append(path).toString();
      }
    }
    return open(protocol, path, cache, file.getConfig());
  }

  /**
   * The sibling is named prefix followed by the System.currentTimeMillis() digits, and schema is
   * passed as the sibling's cache.
   */
  public DatabaseFile createTempFile(String prefix, String schema)
    throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      return getSibling(new StringBuffer().append(prefix).append(System.currentTimeMillis()).toString(), schema);
    }
    throw ErrorFactory.create("url file is readonly now", 40960);
  }

  /**
   * Uses DELE when isFile reports a file and RMD otherwise. A non-2xx reply returns false; success
   * resets fileType to 8 so the next detectFileType asks the server again.
   */
  protected boolean delete()
    throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      synchronized (this)
      {
        FtpConnector connector = null;
        try
        {
          connector = FtpConnector.acquire(this);

          FtpSession session = connector.openSession();

          try
          {
            int code;
            if (isFile())
            {
              code = session.sendCommandCode(new StringBuffer().append("DELE ").append(this.location.getRequestPath()).toString());
            }
            else
            {
              code = session.sendCommandCode(new StringBuffer().append("RMD ").append(this.location.getRequestPath()).toString());
            }

            if ((code < 200) || (code >= 300))
            {
              return false;
            }
            this.fileType = 8;
            connector.release(session);
          }
          catch (IOException ex)
          {
            session.abort();

            throw ErrorFactory.create(ex, 393216);
          }
        }
        finally
        {
          FtpUtil.closeQuietly(connector);
        }
      }
      return true;
    }
    throw ErrorFactory.create("url file is readonly now", 40960);
  }

  /**
   * Sends a single MKD for the request path. A non-2xx reply becomes an IOException, which, like
   * transport errors, aborts the session and is converted by ErrorFactory.
   */
  public boolean mkdirs()
    throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      synchronized (this)
      {
        FtpConnector connector = null;
        try
        {
          connector = FtpConnector.acquire(this);

          FtpSession session = connector.openSession();

          try
          {
            int code = session.sendCommandCode(new StringBuffer().append("MKD ").append(this.location.getRequestPath()).toString());

            connector.release(session);
            if ((code < 200) || (code >= 300)) {
              throw new IOException(new StringBuffer().append("Failed to mkdirs ").append(getDisplayPath()).toString());
            }
            this.fileType = 2;
          } catch (IOException ex) {
            session.abort();

            throw ErrorFactory.create(ex, 393216);
          }
        }
        finally
        {
          FtpUtil.closeQuietly(connector);
        }
      }
      return true;
    }
    throw ErrorFactory.create("url file is readonly now", 40960);
  }

  /**
   * RNFR must get a 3xx reply before RNTO is sent with the target's display path encoded by this
   * Location. Any other RNFR code or a non-2xx RNTO throws; success resets fileType to 8.
   */
  public boolean renameTo(DatabaseFile file)
    throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      synchronized (this)
      {
        FtpConnector connector = null;
        try
        {
          connector = FtpConnector.acquire(this);

          FtpSession session = connector.openSession();

          try
          {
            int code1 = session.sendCommandCode(new StringBuffer().append("RNFR ").append(this.location.getRequestPath()).toString());

            if ((code1 >= 300) && (code1 < 400))
            {
              int code2 = session.sendCommandCode(new StringBuffer().append("RNTO ").append(this.location.encodePath(file.getDisplayPath())).toString());

              connector.release(session);
              if ((code2 < 200) || (code2 >= 300)) {
                throw new IOException(new StringBuffer().append("Failed to rename ").append(getDisplayPath()).append(" to ").append(file.getDisplayPath()).toString());
              }
              this.fileType = 8;
            }
            else {
              throw new IOException(new StringBuffer().append("Failed to rename ").append(getDisplayPath()).append(" to ").append(file.getDisplayPath()).toString());
            }
          }
          catch (IOException ex)
          {
            session.abort();

            throw ErrorFactory.create(ex, 393216);
          }
        }
        finally
        {
          FtpUtil.closeQuietly(connector);
        }
      }
      return true;
    }
    throw ErrorFactory.create("url file is readonly now", 40960);
  }

  /**
   * Opens path as a java.net.URL with user interaction off and input enabled; a missing resource
   * surfaces as FileNotFoundException, which fetchContent catches to retry.
   */
  private InputStream openUrlStream(String path)
    throws IOException, SQLException
  {
    URLConnection connection = new URL(path).openConnection();
    connection.setAllowUserInteraction(false);
    if (!connection.getDoInput())
    {
      connection.setDoInput(true);
    }
    connection.connect();
    return connection.getInputStream();
  }

  /**
   * With either mode bit set, as protocol 5 sets, a nonzero transferType downloads over a
   * TRANSFER_DOWNLOAD data socket into result. Without mode bits the URL stream is copied instead.
   * result is created when null and truncated otherwise, and transferType 0 yields only that empty
   * handle.
   */
  protected FileHandle fetchContent(FileHandle result, int transferType) throws IOException, SQLException
  {
    if (((this.options & 0x1) != 0) || ((this.options & 0x2) != 0))
    {
      if (transferType != 0)
      {
        synchronized (this)
        {
          FtpConnector connector = null;
          try
          {
            connector = FtpConnector.acquire(this);

            FtpSession session = connector.openSession();

            try
            {
              long[] out = { -1L };

              // openDataSocket may put the transfer size into out[0]; it stays -1 when none is
              // known and bounds the read below when set.
              Socket dataSocket = session.openDataSocket(this, this.location.path, 16, out);

              InputStream in = dataSocket.getInputStream();

              if (result == null) {
                result = FileHandle.create(getConfig(), 8388608);
              }
              else result.setLength(0L);
              byte[] b = new byte[4096];
              int count;

              long total = 0L;

              long max = Long.MAX_VALUE;

              // With DETECT_SIZE on and a known size, reading stops once total reaches it;
              // out[0]=10000 with full 4096-byte reads stops after the third read, at total 12288.
              if (((this.options & 8) != 0) && (out[0] >= 0L))
              {
                max = out[0];
              }

              while ((count = in.read(b, 0, 4096)) > 0)
              {
                result.write(total, b, 0, count);

                total += count;

                if (total >= max) break;
              }
              in.close();

              dataSocket.close();

              int code = session.lastReplyCode();

              connector.release(session);
              // with a known size the byte count decides, else the reply code
              if (((this.options & 8) == 0) || (out[0] < 0L))
              {
                if ((code < 200) || (code >= 300))
                {
                  throw new IOException("Failed to ftp total file");
                }
              }
              else if (total < out[0])
              {
                throw new IOException("Failed to ftp total file");
              }
            }
            catch (IOException ex)
            {
              session.abort();

              throw ex;
            }
          }
          finally
          {
            FtpUtil.closeQuietly(connector);
          }
        }
        return result;
      }
      // A zero transferType on protocol 5 returns an empty handle without contacting the server.
      if (result == null) result = FileHandle.create(getConfig(), 8388608); else result.setLength(0L);
    }
    else if (transferType != 0)
    {
      InputStream in = null;
      try
      {
        in = openUrlStream(getPath());
      }
      catch (FileNotFoundException ex) {
        // Without an extension there is nothing to vary, so the original error propagates.
        if (getExtension() == null) {
          throw ex;
        }
        // On a missing file, one retry changes the case of the extension part. A lower-case tail is
        // upper-cased, "dbf" becomes "DBF"; else a tail equal to getExtension() is lower-cased;
        // otherwise getExtension() is used. If the retry also fails, the first exception is rethrown.
        String primary = getPath().substring(0, getPath().length() - getExtension().length());
        String secondary = getPath().substring(getPath().length() - getExtension().length());

        String fix = secondary.equals(secondary.toLowerCase()) ? secondary.toUpperCase()
            : secondary.equals(getExtension()) ? secondary.toLowerCase() : getExtension();
        try
        {
          in = openUrlStream(new StringBuffer().append(primary).append(fix).toString());
        } catch (FileNotFoundException ex2) {
          throw ex;
        }
      }
      if (result == null) result = FileHandle.create(getConfig(), 8388608); else {
        result.setLength(0L);
      }
      // The URL stream is copied in 8192-byte reads at increasing positions until read returns 0
      // or less.
      int totalLength = 8192; byte[] bytes = new byte[totalLength];
      int count;
      long position = 0L;

      if (in != null) {
        while ((count = in.read(bytes, 0, totalLength)) > 0)
        {
          result.write(position, bytes, 0, count);

          position += count;
        }
        in.close();
      }
    } else {
      if (result == null) result = FileHandle.create(getConfig(), 8388608); else result.setLength(0L);
    }
    return result;
  }

  /**
   * Each library probe runs until it succeeds once. Protocol 6 needs jcifs.smb.SmbFile; protocol 2
   * needs com.jcraft.jsch.JSch, with the error text chosen by JavaVersion.major. Protocol 4, on a
   * supported Java below major 14, sets java.protocol.handler.pkgs and registers the com.sun SSL
   * provider before any file is built.
   */
  public static DatabaseFile open(int protocol, String path, String cache, ConnectionConfig config) throws SQLException
  {
    if ((sambaChecked) && (protocol == 6))
    {
      try
      {
        Class.forName("jcifs.smb.SmbFile");

        sambaChecked = false;
      }
      catch (Exception ex) {
        throw ErrorFactory.create("For SAMBA support, you should download http://www.vendor.example/test/jcifs.jar package.", 393216);
      }
    }
    if ((sftpChecked) && (protocol == 2))
    {
      try
      {
        Class.forName("com.jcraft.jsch.JSch");

        sftpChecked = false;
      }
      catch (Exception ex) {
        if (JavaVersion.major < 13)
          throw ErrorFactory.create("For SFTP support, you should download http://www.vendor.example/test/jschme.jar package.", 393216);
        throw ErrorFactory.create("For SFTP support, you should download http://www.vendor.example/test/jsch.jar package.", 393216);
      }
    }
    if ((sslChecked) && (protocol == 4) && (JavaVersion.major < 14) && (JavaVersion.isSupported()))
    {
      System.setProperty("java.protocol.handler.pkgs", 
        "com.sun.net.ssl.internal.www.protocol");
      try
      {
        Security.addProvider((Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
      }
      catch (Exception ex)
      {
        throw ErrorFactory.create("For SSL support, you should download http://www.vendor.example/test/jsse.jar package.", 393216);
      }

      sslChecked = false;
    }
    // The text before the separator becomes the root file and the text after it opens as a child.
    // With schemeSep 4 and length 10, the root takes 4 characters and the child the last 5. A
    // root-only path returns the wrapped root, which gets no cache or realm.
    int schemeSep = RemoteFile.findSchemeEnd(path);

    if (schemeSep > 0)
    {
      String schemePart = path.substring(0, schemeSep);
      RemoteFile file;
      switch (protocol)
      {
      case 2:
        file = new SftpFile(schemePart, null, config);
        break;
      case 6:
        file = new SambaFile(schemePart, null, config);
        break;
      default:
        file = new FtpFile(protocol, schemePart, null, config);
      }
      RemoteFile dbFile = RemoteFile.wrap(file);

      if (path.length() > schemeSep + 1) {
        return dbFile.getChild(path.substring(schemeSep + 1), cache);
      }
      return dbFile;
    }

    // Without a separator, cache is passed as the constructor's realm, which FtpFile may append to
    // the resource as a dotted suffix.
    RemoteFile file = null;
    switch (protocol)
    {
    case 2:
      file = new SftpFile(path, cache, config);
      break;
    case 6:
      file = new SambaFile(path, cache, config);
      break;
    default:
      file = new FtpFile(protocol, path, cache, config);
    }

    return RemoteFile.wrap(file);
  }

  /**
   * For protocol 5, store 4 is uploaded only when needsWrite, checked under the lock, reports
   * pending data. It is sent over a TRANSFER_UPLOAD socket in 4096-byte reads from offset 0 until
   * store.read returns 0 or less. The socket closes before the reply code is read; a 2xx reply
   * calls markWritten(false), and validateCache(true) runs after the lock is left.
   */
  protected void writeContent() throws SQLException
  {
    switch (this.protocol)
    {
    case 5:
      FileHandle store = getStore(4);

      synchronized (this)
      {
        if (!needsWrite()) {
          return;
        }
        FtpConnector connector = null;
        try
        {
          connector = FtpConnector.acquire(this);

          FtpSession session = connector.openSession();

          try
          {
            long[] out = { -1L };

            Socket dataSocket = session.openDataSocket(this, this.location.path, 32, out);

            OutputStream outStream = dataSocket.getOutputStream();

            byte[] b = new byte[4096];

            int count;
            long total = 0L;

            while ((count = store.read(total, b, 0, 4096)) > 0)
            {
              outStream.write(b, 0, count);

              total += count;
            }
            outStream.flush();

            dataSocket.close();

            int code = session.lastReplyCode();

            connector.release(session);
            if ((code < 200) || (code >= 300))
            {
              throw new IOException("Failed to ftp total file");
            }
            markWritten(false);
          }
          catch (IOException ex)
          {
            session.abort();

            throw ErrorFactory.create(ex, 393216);
          }
        }
        finally
        {
          FtpUtil.closeQuietly(connector);
        }
      }
      validateCache(true);
    }
  }
}
