/*
 * Runs SFTP operations over a JSch session. connectSession opens a password-authenticated session
 * checked against the user's known_hosts file. executeOperation dispatches on the SessionBase
 * operation codes: 1 opens a new sftp channel, and 2 to 7 do stat, list, delete, rename, download
 * and upload. Those operations borrow a channel from idleChannels or open one, and recycle it
 * after success; a channel still held when an exception escapes is destroyed. Non-SQL failures are
 * retried by recursion with a growing attempt count, reconnecting or dropping idle channels
 * according to the error message.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

class SftpFile extends SessionBase
{
  private static transient ObjectPool channelPool = new ObjectPool(new SftpChannelFactory());

  protected String describe()
  {
    return "sftp file";
  }

  protected SftpFile(String name, AbstractFile file, int mode, int flags, ConnectOptions options)
    throws SQLException
  {
    super(name, file, mode, flags, options);
  }

  protected ObjectPool getPool()
  {
    return channelPool;
  }

  protected static final void clearPool()
  {
    channelPool.clear();
  }

  public static final SftpFile openSftp(FtpFile file)
    throws SQLException
  {
    return (SftpFile)obtain(channelPool, file);
  }

  protected void connectSession()
    throws SQLException
  {
    try
    {
      // Idle channels of the previous session are dropped from the list before that session is
      // disconnected.
      synchronized (this.idleChannels)
      {
        this.idleChannels.clear();
      }
      if (this.session != null)
        ((Session)this.session).disconnect();
      JSch jsch = new JSch();
      // host keys must match ~/.ssh/known_hosts; an unknown or changed host makes connect throw
      jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
      Session newSession = jsch.getSession(((AbstractFile)this.target).settings.user, ((AbstractFile)this.target).settings.host, ((AbstractFile)this.target).settings.port);
      this.session = newSession;
      Properties config = new Properties();
      config.put("userauth.gssapi-with-mic", "no");
      config.put("PreferredAuthentications", "password");
      config.put("StrictHostKeyChecking", "yes");
      newSession.setConfig(config);
      newSession.setPassword(((AbstractFile)this.target).settings.password);
      // A socket timeout of 60000 ms, a keepalive every 2000 ms, and a daemon thread so the
      // session does not keep the JVM running.
      newSession.setTimeout(60000);
      newSession.setServerAliveInterval(2000);
      newSession.setDaemonThread(true);
      newSession.connect(this.connectInfo.connectTimeout);
    }
    catch (JSchException ex)
    {
      // On a failed connect, idle channels are destroyed and the session is disconnected and
      // nulled before the JSch error is wrapped.
      closeAll();
      throw ExceptionFactory.wrap(ex, 393216);
    }
  }

  protected void destroy(Object channel)
  {
    ((ChannelSftp)channel).disconnect();
  }

  protected void closeAll()
  {
    super.closeAll();
    if (this.session != null)
      try
      {
        ((Session)this.session).disconnect();
      }
      finally
      {
        this.session = null;
      }
  }

  // reuses the most recently returned open channel, or opens a new one
  private ChannelSftp borrowChannel()
    throws SQLException
  {
    // Channels are taken last-in first-out; closed ones are dropped without destroy, and when none
    // is usable operation 1 opens a new one with its own retries.
    ChannelSftp channel = null;
    synchronized (this.idleChannels)
    {
      while (this.idleChannels.size() > 0)
      {
        channel = (ChannelSftp)this.idleChannels.remove(this.idleChannels.size() - 1);
        if (!channel.isClosed())
          break;
        channel = null;
      }
    }
    if (channel == null)
      channel = (ChannelSftp)execute(1, null);
    return channel;
  }

  protected Object execute(int operation, ConnectionSettings entry, Object argument, Exception cause, int attempt)
    throws SQLException
  {
    return executeOperation(operation, (FileEntry)entry, argument, cause, attempt);
  }

  private Object executeOperation(int operation, FileEntry entry, Object argument, Exception cause, int attempt)
    throws SQLException
  {
    ChannelSftp channel = null;
    Object result;
    try
    {
      switch (operation)
      {
      case 1:
        ChannelSftp newChannel = (ChannelSftp)((Session)this.session).openChannel("sftp");
        newChannel.connect(this.connectInfo.connectTimeout);
        return newChannel;
      case 2:
        channel = borrowChannel();
        try
        {
          // missing is cleared first so a successful lstat leaves the entry marked present; a
          // no-such-file status instead marks it missing with no attributes.
          entry.missing = false;
          entry.attributes = channel.lstat(entry.getPath());
        }
        catch (SftpException ex)
        {
          // 2 is SSH_FX_NO_SUCH_FILE
          if (ex.id != 2)
            throw ex;
          entry.missing = true;
          entry.attributes = null;
        }
        recycle(channel);
        channel = null;
        return entry;
      case 3:
        channel = borrowChannel();
        Vector listing = channel.ls(entry.getPath());
        recycle(channel);
        channel = null;
        ExprList names = new ExprList(listing.size());
        for (int i = 0; i < listing.size(); i++)
        {
          String name = ((ChannelSftp.LsEntry)listing.get(i)).getFilename();
          // Dot entries are skipped, so a listing of ., .. and a.txt yields just a.txt.
          if (!".".equals(name))
          {
            if ("..".equals(name))
              continue;
            names.add(name);
          }
        }
        String[] fileNames = new String[names.size()];
        names.toArray(fileNames);
        return fileNames;
      case 4:
        channel = borrowChannel();
        channel.rm(entry.getPath());
        recycle(channel);
        channel = null;
        return Boolean.TRUE;
      case 5:
        channel = borrowChannel();
        AbstractFile destination = (AbstractFile)argument;
        channel.rename(entry.getPath(), destination.settings.getPath());
        recycle(channel);
        channel = null;
        return Boolean.TRUE;
      case 6:
        channel = borrowChannel();
        InputStream stream = channel.get(entry.getPath());
        // the channel stays open and is handed to the caller together with the stream
        ChannelSftp streamChannel = channel;
        // Nulling it keeps the finally block from destroying the channel the returned stream still
        // reads from.
        channel = null;
        return new Object[] { stream, streamChannel, new Long(entry.getSize()) };
      case 7:
        channel = borrowChannel();
        channel.put(new UploadStream((DataSource)argument, false), entry.getPath());
        recycle(channel);
        channel = null;
        // After an upload the cached attributes are cleared and the entry is marked present; this
        // operation returns null.
        entry.attributes = null;
        entry.missing = false;
        result = null;
        break;
      default:
        throw ExceptionFactory.create("Unknown operate type " + operation, 393216);
      }
    }
    catch (SQLException ex)
    {
      // SQLExceptions, such as the unknown-operation error or a failed reconnect, pass through
      // without retry.
      throw ex;
    }
    catch (Exception ex)
    {
      Exception failure = ex;
      String message = String.valueOf(failure.getMessage());
      // Retry trace: attempt 0 fails and its exception becomes cause, then attempts 1, 2 and 3
      // follow; when attempt 3 fails, the first failure is wrapped and thrown, so an operation is
      // tried four times in all.
      if (attempt == 3)
      {
        failure = cause;
      }
      else if (((operation == 2) || (operation == 6)) && (isMissingFile(failure)))
      {
        // A missing file on stat or download marks the entry missing; stat returns it at once,
        // while download jumps to attempt 3 so it throws without retrying.
        entry.missing = true;
        entry.attributes = null;
        recycle(channel);
        channel = null;
        if (operation == 2)
          return entry;
        attempt = 3;
        cause = failure;
      }
      else if ((operation == 1) && (message.indexOf("channel is not opened") >= 0))
      {
        // Reconnecting replaces the session, so the next attempt runs on the new one.
        connectSession();
      }
      else if (message.indexOf("session is down") >= 0)
      {
        connectSession();
      }
      else if (message.indexOf("Pipe closed") >= 0)
      {
        // After a Pipe closed error every idle channel is destroyed, so the retry opens a fresh
        // one.
        synchronized (this.idleChannels)
        {
          for (int i = this.idleChannels.size() - 1; i >= 0; i--)
            destroy(this.idleChannels.remove(i));
        }
      }
      if (cause == null)
        cause = failure;
      if (channel != null)
      {
        // The failed channel is destroyed rather than recycled before the retry.
        destroy(channel);
        channel = null;
      }
      // retry until the third attempt, then report the first failure
      if (attempt < 3)
        return executeOperation(operation, entry, argument, cause, attempt + 1);
      throw ExceptionFactory.wrap(cause, 393216);
    }
    finally
    {
      if (channel != null)
      {
        destroy(channel);
        channel = null;
      }
    }
    return result;
  }

  private static boolean isMissingFile(Exception ex)
  {
    String message = String.valueOf(ex.getMessage());
    // Matched on message text; a message containing not found counts as a missing file.
    return (message.indexOf("No such file") >= 0) || (message.indexOf("not found") >= 0);
  }
}
