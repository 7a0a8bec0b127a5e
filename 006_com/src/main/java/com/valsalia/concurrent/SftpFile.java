package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.global.SQLID;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

class SftpFile extends RemoteFile {
	/**
	 * Shared by every SftpFile, so sessions are pooled across instances by key.
	 */
	private static transient SessionCache connectionCache = new SessionCache(
			new SessionFactory());
	protected Session session;
	private ObjectArrayList channelPool = new ObjectArrayList();

	protected String getTypeName() {
		return "sftp file";
	}

	protected SftpFile(String path, RemoteFile request, int flag, int retries, ConnectionConfig props)
			throws SQLException {
		// A negative timeout means 10000 ms.
		super(path, request, flag, retries, props, props.lockTimeout < 0 ? 10000:props.lockTimeout);
		this.initialize(flag, props);
	}

	/** A file on an SFTP server, named by its URL, the extension added unless the URL ends with it. */
	protected SftpFile(String path, String extension, ConnectionConfig config) {
		super(2, config);
		if (extension != null && extension.length() > 0 && !path.toLowerCase().endsWith("." + extension.toLowerCase()))
			path = path + "." + extension;
		this.location = new Location(2, path);
		initialize(this, path.substring(path.lastIndexOf('/') + 1), extension, config);
	}

	protected SessionCache getCache() {
		return connectionCache;
	}

	protected final static void clearCache() {
		connectionCache.clear();
	}

	public static final SftpFile open(RemoteFile request) throws SQLException {
		int flag = 4096;
		
		int borrowerCount = SftpFile.borrowerCount;
		// the unique key for a session
		String uniqueKey = request.location.host + '|' + (char)request.location.port + '|'
				+ request.location.user + '|' + request.location.password + (char)flag;

		
		int timeout = request.getConfig().lockTimeout;
		// wait at least 30 seconds
		if(timeout<30000)
			timeout = 30000;
		
		Object file = null;
		file = connectionCache
				.acquire(uniqueKey, flag, request, borrowerCount, request.getConfig(), timeout);
		
		// acquire reports a timeout by returning this flag rather than throwing.
		if (file == SQLID.TimeoutFlag)
			throw ErrorFactory
					.create(new StringBuffer().append(
							"Timeout Interrupted Exception: beyond ")
							.append(request.getConfig().lockTimeout).append(
									" msecs to open a database of ").append(
									request.getName()).append(".")
							.toString(), 721152);

		return (SftpFile) file;
	}

	protected void connect(int doml, ConnectionConfig props) throws SQLException {
		try {
			JSch jsch = new JSch();
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			// Host keys come only from the user's known_hosts, if present; with
			// StrictHostKeyChecking set to yes, JSch rejects a host not listed there.
			if (knownHosts.isFile())
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			this.session = jsch.getSession(((RemoteFile) this.request).location.user,
					((RemoteFile) this.request).location.host, ((RemoteFile) this.request).location.port);
			Properties properties = new Properties();
			properties.put("StrictHostKeyChecking", "yes");
			session.setConfig(properties);
			session.setPassword(((RemoteFile) this.request).location.password);
			
			// A daemon thread does not keep the JVM alive.
			session.setDaemonThread(true);
			session.connect(60000); // 60 sec
		} catch (JSchException v) {
			// Drop the half-opened session before rethrowing so no later call uses it.
			if (session != null)
				this.session.disconnect();
			this.session = null;
			throw ErrorFactory.create(v, 393216);
		}
	}

	public synchronized void resetState(int mode) throws SQLException {
		this.resetConnection();
	}

	public void disconnect2() throws SQLException {
		try {
			// state is always reset to 1, even when a disconnect throws.
			state = 4;
			try {
				if(channelPool!=null){
					synchronized(channelPool){
						for(int ii=channelPool.size()-1;ii>=0;ii--)
							((ChannelSftp)channelPool.removeAt(ii)).disconnect();
					}
				}
				if (this.session != null)
					this.session.disconnect();
			} finally {
				this.session = null;
			}
		} finally {
			state = 1;
		}
	}

	/**
	 * Borrow me a connection. You must return the connection asap.
	 */
	protected ChannelSftp borrowChannel() throws SQLException{
		// Reuse the most recently returned channel; a new one is opened outside the lock so a slow
		// connect does not block other borrowers.
		synchronized(channelPool){
			if(channelPool.size()>0)
				return (ChannelSftp)channelPool.removeAt(channelPool.size()-1);
		}
		try {
			ChannelSftp ret = (ChannelSftp)session.openChannel("sftp");
			ret.connect();
			return ret;
		} catch (JSchException v) {
			throw ErrorFactory
					.create(v, 393216);
		}
	}
	
	/**
	 * Puts the channel back into the pool, or disconnects it when the pool
	 * already holds more than five channels.
	 */
	protected void returnChannel(ChannelSftp channel){
		if(this.channelPool.size()>5){
			channel.disconnect();
		}else{
			synchronized(channelPool){
				channelPool.add(channel);
			}
		}
	}
	
}
