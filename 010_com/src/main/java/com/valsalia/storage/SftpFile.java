/*
 * An archive whose file lives on an SFTP server, reached through one JSch session per instance
 * plus a small stack of reusable SFTP channels. Instances come from a static FileCache through
 * open, which keys entries by connection settings and enforces a minimum open timeout. connect
 * builds and connects the session. Callers borrow a channel with acquireChannel and hand it back
 * through releaseChannel. close disconnects the pooled channels and then the session.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.global.SQLID;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.sql.SQLException;
import java.util.Properties;

class SftpFile extends AbstractArchive
{

    /**
     * Shared by every SftpFile; shutdownPool clears it for all of them at once.
     */
    private static transient FileCache pool=new FileCache(new SftpFileFactory());
    protected Session session;
    private ObjectArrayList channels=new ObjectArrayList();

    @Override
    protected String getTypeName()
    {
        return "sftp file";
    }

    protected SftpFile(String settings, SftpEntry other, int connTimeoutMsecs, int recentFails, StorageConfig config)
            throws SQLException
    {
        // A negative delayedCloseMillis falls back to 10000 ms; zero or positive values pass
        // through unchanged.
        super(settings,other,connTimeoutMsecs,recentFails,config,(config.delayedCloseMillis<0)?10000:config.delayedCloseMillis);
        openConnection(connTimeoutMsecs,config);
    }

    @Override
    protected FileCache getPool()
    {
        return pool;
    }

    protected static final void shutdownPool()
    {
        pool.clear();
    }

    public static final SftpFile open(SftpEntry boxHelper)
            throws SQLException
    {
        int enableWrite=AbstractArchive.enableWrite;
        // The key joins host, port, user and password, so entries that differ in any of them map
        // to different cached files.
        final String url=boxHelper.info.host+'|'+(char)boxHelper.info.port+'|'+boxHelper.info.user+'|'+boxHelper.info.password+(char)4096;
        int timeout=boxHelper.getSource().openTimeoutMillis;
        // The open timeout is at least 30 seconds: a configured 5000 becomes 30000, while 45000
        // stays as it is.
        timeout=timeout<30000?30000:timeout;
        Object ret=pool.open(url,4096,boxHelper,enableWrite,boxHelper.getSource(),timeout);
        // pool.open returns SQLID.TimeoutFlag rather than throwing when the open timed out; any
        // other result is cast to SftpFile.
        if(ret==SQLID.TimeoutFlag)
        {
            throw ErrorFactory.createException("Timeout Interrupted Exception: beyond "+boxHelper.getSource().openTimeoutMillis+" msecs to open a database of "+boxHelper.getBaseName()+".", 721152);
        }
        else
        {
            return (SftpFile)ret;
        }
    }


    @Override
    protected void connect(int connTimeoutMsecs,StorageConfig cfg)
            throws SQLException
    {
        try
        {
            JSch jsch=new JSch();
            // host keys must match ~/.ssh/known_hosts; an unknown or changed host makes connect throw
            jsch.setKnownHosts(System.getProperty("user.home")+"/.ssh/known_hosts");
            session=jsch.getSession(((SftpEntry)helper).info.user,((SftpEntry)helper).info.host,((SftpEntry)helper).info.port);
            Properties config=new Properties();
            config.put("StrictHostKeyChecking","yes");
            session.setConfig(config);
            session.setPassword(((SftpEntry)helper).info.password);
            session.setDaemonThread(true);
            // The session connect timeout is fixed at 60000 ms, independent of connTimeoutMsecs.
            session.connect(60000);
        }
        catch(JSchException e)
        {
            // A session created but not connected is disconnected and cleared, so later calls see
            // null rather than a half-built session.
            if(session != null)
            {
                session.disconnect();
            }
            session=null;
            throw ErrorFactory.wrapException(e,393216);
        }
    }

    @Override
    public synchronized void release(int connTimeoutMsecs)
            throws SQLException
    {
        releaseConnection();
    }

    @Override
    public void close()
            throws SQLException
    {
        try
        {
            status=4;
            try
            {
                if(channels!=null)
                {
                    synchronized(channels)
                    {
                        // Walks from the end so each removeIndex takes the last entry and nothing
                        // shifts.
                        for(int i=channels.getSize()-1;i >= 0;i--)
                        {
                            ChannelSftp chan=(ChannelSftp)channels.removeIndex(i);
                            chan.disconnect();
                        }
                    }
                }
                if(session!=null)
                    session.disconnect();
            }
            finally
            {
                session=null;
            }
        }
        finally
        {
            // The nested finally blocks reset session and status even when a channel or session
            // disconnect throws.
            status=1;
        }
    }

    protected ChannelSftp acquireChannel()
            throws SQLException
    {
        synchronized(channels)
        {
            // Pooled channels are reused last-in first-out. The lock is dropped before a new
            // channel is opened, so a slow connect does not block threads returning channels.
            if(channels.getSize()>0)
                return (ChannelSftp)channels.removeIndex(channels.getSize()-1);
        }
        try
        {
            ChannelSftp chan=(ChannelSftp)session.openChannel("sftp");
            chan.connect();
            return chan;
        }
        catch(JSchException e)
        {
            throw ErrorFactory.wrapException(e,393216);
        }
    }

    protected void releaseChannel(ChannelSftp chan)
    {
        // At most six channels are kept: one returned while more than five are pooled is
        // disconnected instead.
        if(channels.getSize()>5)
        {
            chan.disconnect();
            return;
        }
        synchronized(channels)
        {
            channels.add(chan);
        }
    }

}
