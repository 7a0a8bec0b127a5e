/*
 * Shares one SSH session per host, port, user, password and open mode, and hands out SFTP channels
 * over that session. open builds a pool key from those values and asks the shared static
 * ResourceCache to load or reuse an entry, waiting at least 30 seconds. doInitialize connects the
 * session, checking the host key strictly against the user's known_hosts file. Callers take
 * channels with acquireChannel and return them with releaseChannel, and closeEntries disconnects
 * every pooled channel before the session.
 */
package com.valsalia.concurrent;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.sql.SQLException;

class SftpFile extends AbstractLockedFile
{
  private static transient ResourceCache pool = new ResourceCache(new SftpHandleFactory());

  private int state3 = 6;

  protected Session session;

  private com.valsalia.collect.ObjectList channelPool = new com.valsalia.collect.ObjectList();

  protected String getObjectType()
  {
    return "sftp file";
  }

  protected SftpFile(String url, BufferedFile parent, int openMode, int lockMode, OpenOptions opt) throws SQLException
  {
    // A negative delayed-close setting falls back to 10000 milliseconds.
    super(url, parent, openMode, lockMode, opt, opt.delayedCloseMillis<0?10000:opt.delayedCloseMillis);
    initialize(opt);
  }

  protected ResourceCache getPool()
  {
    return pool;
  }

  protected final static void clearPool()
  {
    pool.clear();
  }

  /**
   * obtains the sftp file for the given file from the shared pool,
   * waiting at least 30 seconds.
   */
  public static final SftpFile open(BufferedFile ftpFile) throws SQLException
  {
    int openMode = 4096;
    int lockMode = defaultLockMode;
    // The port and the open mode are each cast to a single char, so port 22 adds one character
    // with code 22; entries that differ in any part of the key are kept apart in the pool.
    String key = ftpFile.params.host + '|' + ((char) ftpFile.params.port) + '|' + ftpFile.params.user + '|' + ftpFile.params.password + ((char) openMode);
    int timeout = ftpFile.getOptions().timeout;
    // The wait is raised to at least 30000 ms, but the timeout error still reports the configured
    // value.
    if (timeout < 30000)
      timeout = 30000;
    Object val = pool.loadEntry(key, openMode, ftpFile, lockMode, ftpFile.getOptions(), timeout);
    if (val == com.valsalia.collect.Constants.TIMED_OUT)
    {
      throw com.valsalia.collect.ErrorFactory.create("Timeout Interrupted Exception: beyond " + ftpFile.getOptions().timeout + " msecs to open a database of " + ftpFile.getCanonicalPath() + ".", 721152);
    }
    return (SftpFile) val;
  }

  protected void doInitialize(OpenOptions context) throws SQLException
  {
    try
    {
      com.jcraft.jsch.JSch jsch = new com.jcraft.jsch.JSch();
      jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
      session = jsch.getSession(((BufferedFile)file).params.user, ((BufferedFile)file).params.host, ((BufferedFile)file).params.port);

      java.util.Properties config = new java.util.Properties();
      config.put("StrictHostKeyChecking", "yes");
      session.setConfig(config);

      session.setPassword(((BufferedFile)file).params.password);
      session.setDaemonThread(true);
      session.connect(60000);
    }
    catch (com.jcraft.jsch.JSchException je)
    {
      // A session that failed to connect is disconnected and cleared, so a later close finds no
      // session.
      if(session!=null)
        session.disconnect();
      session=null;
      throw com.valsalia.collect.ErrorFactory.wrapException(je, 393216);
    }
  }

  /**
   * From state 0 or 2, requests 0 to 3 are refused, 5 and 6 become 3, and others are set. From 1
   * or 3, every request is refused. From any other state, 0 to 3 become 3, and 5 and 6 are
   * refused. For example, starting at 6, a request for 0 stores 3 and returns true, and a later
   * request for 5 returns false.
   */
  public synchronized boolean trySetState(int reqstate) throws SQLException
  {
    ensureOpen();
    if (state3 == reqstate)
      return false;
    switch (state3)
    {
      case 0:
      case 2:
        switch (reqstate)
        {
          case 0:
          case 1:
          case 2:
          case 3:
            return false;
          case 5:
          case 6:
            reqstate = 3;
            setState(reqstate);
            return true;
          default:
            setState(reqstate);
            return true;
        }
      case 1:
      case 3:
        return false;
    }
    switch (reqstate)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        reqstate = 3;
        setState(reqstate);
        return true;
      case 5:
      case 6:
        return false;
    }
    setState(reqstate);
    return true;
  }
  public void setState(int reqstate)throws SQLException
  {
    if (state3 == reqstate)
      return;
    switch (state3)
    {
      case 0:
      case 2:
      case 1:
      case 3:
        break;
      case 5:
      case 6:
        break;
    }
    state3 = reqstate;
  }

  /**
   * disconnects all pooled channels and the session.
   */
  public void closeEntries() throws SQLException
  {
    try
    {
      // State is 4 while disconnecting and ends at 1 even if a disconnect throws.
      state = 4;
      try
      {
        if(channelPool!=null)
          synchronized(channelPool)
          {
            for(int i=channelPool.getCount()-1;i>=0;i--)
              ((com.jcraft.jsch.ChannelSftp)channelPool.remove(i)).disconnect();
          }
        if(session!=null)
          session.disconnect();
      }
      finally
      {
        session = null;
      }
    }
    finally
    {
      state = 1;
    }
  }

  protected ChannelSftp acquireChannel() throws SQLException
  {
    synchronized(channelPool)
    {
      if(channelPool.getCount()>0)
        return (ChannelSftp)channelPool.remove(channelPool.getCount()-1);
    }
    // A new channel is opened outside the lock, so only the pool list is guarded.
    try
    {
      ChannelSftp ftp=(ChannelSftp)session.openChannel("sftp");
      ftp.connect();
      return ftp;
    }
    catch (com.jcraft.jsch.JSchException je)
    {
      throw com.valsalia.collect.ErrorFactory.wrapException(je, 393216);
    }
  }

  protected void releaseChannel(ChannelSftp ftp)
  {
    // When more than five channels are already pooled, the returned one is disconnected instead of
    // kept.
    if(channelPool.getCount()>5)
      ftp.disconnect();
    else
      synchronized(channelPool)
      {
        channelPool.add(ftp);
      }
  }
}
