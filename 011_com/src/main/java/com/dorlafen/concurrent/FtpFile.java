/*
 * FtpFile runs FTP operations over pooled control connections. Every instance shares one static
 * ObjectCache, and a file is obtained through openCached. Each instance keeps its own idlePool of
 * connections: borrowConnection takes one from it, and recycle hands one back. acquireInternal
 * picks the FTP command by mode (1 new connection, 3 list, 4 delete, 9 or 10 make directory, 5
 * rename, 8 modification time, 7 upload) and calls itself again with a higher offset after non-SQL
 * failures.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.SQLException;

class FtpFile
  
  extends PooledOperation
{
  
  /**
   * This cache is shared across all FtpFile instances, so closePool clears connections for every
   * file, not just one.
   */
  private static transient ObjectCache pool =
      new ObjectCache(new FtpConnectionFactory());
  
  protected String getTypeName() {
    return "ftp file";
  }

  protected FtpFile(String path, TempSource current, int limit,
      int retryType, StoreConfig config) throws SQLException
  {
    super(path, current, limit, retryType, config);
  }

  protected ObjectCache getPool() {
    return pool;
  }
  
  protected final static void closePool() {
    pool.clear();  
  }

  /** open the ftp file. */
  public final static FtpFile open(TempSource src) throws SQLException {
    // The cast assumes the object cached under this source's key is an FtpFile.
    return (FtpFile) openCached(pool, src);
  }

  /** prepare the ftp file. */
  protected void prepareResources() throws SQLException {
    // With no idle connection, one is opened and returned at once to prove the session works.
    // Otherwise the idle connections are closed, so the next borrow opens a fresh connection.
    if (idlePool.size() == 0)
      recycle(borrowConnection()); // ensure the session is ready
    else synchronized(idlePool) {
      // Connections are removed from the end of the list and closed one by one while the lock is
      // held.
      while (idlePool.size() > 0)
        releaseItem(idlePool.removeAt(idlePool.size() - 1));
    }
  }

  /** release the specified socket. */
  protected void releaseItem(Object obj) {
    if (obj != null)
      ((FtpConnection) obj).close();
  }

  /** allocate a new connection. */
  protected FtpConnection borrowConnection() throws SQLException {
    FtpConnection ret = null;
    // Scanning from the end takes the most recently added connection first; closed ones are
    // removed and simply dropped.
    synchronized(idlePool) {
      while (idlePool.size() > 0) {
        FtpConnection local = (FtpConnection) idlePool.removeAt(idlePool.size() - 1);
        if (!local.isClosed()) {
          ret = local;
          break;
        }
      }
    }
    if (ret == null) 
      ret = (FtpConnection) acquire(1, descriptor);
    return ret;
  }

  /** acquire the ftp connection. */
  protected Object acquireInternal(int mode,
      FtpUrl obj, Object bArray, Exception retry, int offset) throws SQLException {
    FtpConnection c = null;
    Object ret;
    try {
      switch (mode) {
      case 1: return new FtpConnection(this, obj, config);
      case 3: 
        c = borrowConnection();
        long[] len = new long[] {-1};
        // The listing arrives on a separate data socket, which is read to the end and closed
        // before the reply status is read from the control connection.
        Socket ll = c.openDataSocket(obj, obj.path, 64, len);
        ObjectArrayList list = new ObjectArrayList();
        try {
        InputStream fis = ll.getInputStream();
        BufferedReader reader = null;
        if (config.charset != null) try {
          reader = new BufferedReader(new InputStreamReader(fis, config.charset));
        } catch (UnsupportedEncodingException uee) {
          // just in case there is no such encoding
        }
        if (reader == null)     
          reader = new BufferedReader(new InputStreamReader(fis));
        while (true) {
          String line = reader.readLine();
          if (line == null)
            break;
          // Only the part after the last slash is kept, so "pub/a.txt" becomes "a.txt"; "." and
          // ".." are skipped.
          int jj = line.lastIndexOf('/');
          if (jj >= 0)
            line = line.substring(jj + 1);
          if (!".".equals(line) && !"..".equals(line))
            list.add(line);
        }
        fis.close();
        } finally {
          ll.close();
        }
        int code = c.readStatusCode();      
        recycle(c);
        // Clearing c keeps the finally block from closing a connection that was already recycled.
        c = null;
        if (code < 200 || code >= 300)
          throw new IOException("Failed to list "+obj.path);
        else {
          String[] strArray = new String[list.size()];
          list.copyInto(strArray);
          return strArray;
        }
      case 4:
        c = borrowConnection();
        int code1;
        if (bArray == Boolean.TRUE)
          code1 = c.sendCommandCode("DELE "+obj.getPath());
        else
          code1 = c.sendCommandCode("RMD "+obj.getPath());
        // On a non-2xx reply, c stays set, so the finally block closes the connection instead of
        // recycling it.
        if (code1 >= 200 && code1 < 300) {
          recycle(c);
          c = null;
          return Boolean.TRUE;
        } else 
          return Boolean.FALSE;
      case 9:
      case 10:
        c = borrowConnection();
        code1 = c.sendCommandCode("MKD "+obj.getPath());
        recycle(c);
        c = null;
        if (code1 >= 200 && code1 < 300)
          return Boolean.TRUE;
        else
          throw new IOException("Failed to mkdirs "+obj.getPath());
      case 5: 
        c = borrowConnection();
        BaseFile ns = (BaseFile) bArray;
        code = c.sendCommandCode("RNFR "+obj.getPath());
        // RNFR must get a 3xx reply, meaning the server is waiting for RNTO; any other code stops
        // the rename.
        if (code < 300 || code >= 400)
          throw new IOException("Failed to rename "+obj.getPath()+" to "+ns.getTargetName());
        code = c.sendCommandCode("RNTO "+obj.resolve(ns.getTargetName()));  
        recycle(c);
        c = null;
        if (code >= 200 && code < 300)
          return Boolean.TRUE;
        else
          throw new IOException("Failed to rename "+obj.getPath()+" to "+ns.getTargetName());
      case 8: 
        c = borrowConnection();
        String ftpTime = c.sendCommandString("MDTM "+obj.getPath());
        recycle(c);
        c = null;
        // The first three characters are the reply code and the text from index 4 on is parsed as
        // a long; a short reply, a non-2xx code or a parse error gives fromMillis(-1).
        code = Integer.parseInt(ftpTime.substring(0, 3));
        if (code < 200 || code >= 300 || ftpTime.length() <= 4)
          return ValueConverter.fromMillis(-1);
        else try {
          long ret2 = Long.parseLong(ftpTime.substring(4));
          return ValueConverter.fromMillis(ret2);
        } catch (Exception e) {
          return ValueConverter.fromMillis(-1);
        }
      case 7:
        c = borrowConnection();
        len = new long[] {-1};
        ll = c.openDataSocket(obj, obj.path, 32, len);
        try {
        OutputStream fos = ll.getOutputStream();
        byte[] b = new byte[4096];
        StreamSource tmp = (StreamSource) bArray;
        long pos = 0;
        // Upload copies 4096-byte chunks from the source, advancing pos by each count, until
        // readAt returns zero or less.
        while ((len[0] = tmp.readAt(pos, b, 0, 4096)) > 0) {
          fos.write(b, 0, (int) len[0]);
          pos += len[0];
        }
        fos.flush();  
        } finally {
          ll.close();
        }
        code = c.readStatusCode();
        if (code < 200 || code >= 300) {
          // A 426 reply is let through, so the upload then counts as finished.
          if (code != 426) // ignore abort
            throw new IOException("Failed to ftp total file");
        }
        recycle(c);
        c = null;
        ret = null;
        break;
      default: throw ErrorUtil.create("Unknown operate type "+mode, 393216);
      }
    } catch (SQLException se) {
      throw se;
    } catch (Exception e) {
      // Offsets 0 through 3 give at most four attempts. A "session is down" message resets the
      // idle pool, and any other IOException closes the current connection. retry keeps the first
      // failure, which is thrown once offset reaches 3.
      Exception cause = e;
      // on the last try the first failure is kept
      if (offset == 3) 
        cause = retry;
      else if (cause.getMessage() != null && cause.getMessage().indexOf("session is down") >= 0)
        prepareResources();
      else if (cause instanceof IOException) {
        releaseItem(c);
        c = null;
      }
      if (retry == null)
        retry = cause;
      if (offset < 3)
        return acquireInternal(mode, obj, bArray, retry, offset + 1);
      throw ErrorUtil.create(retry, 393216);
    } finally {
      // Any connection still held here, after an error or a failed DELE/RMD, is closed rather than
      // reused.
      if (c != null)
        releaseItem(c);
    }
    return ret;
  }  
}
