/*
 * Opens files on an SFTP server through JSch and reads, writes, lists, renames and deletes them.
 * Connected sessions are shared through a static SessionCache, keyed by host, port, user, password
 * and flag, and open() hands back the cached SftpFile that owns the session. Each remote operation
 * runs inside call(), which takes that pooled file, borrows a ChannelSftp from its pool, runs one
 * Work callback and returns the channel. SftpException becomes an SQL error, with 212992 meaning
 * no such file. stat() turns that code into null for the attribute getters. fetchContent() and
 * writeContent() move bytes between the server and a FileHandle.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.global.SQLID;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

class SftpFile extends RemoteFile {
	/**
	 * Static, so every SftpFile shares one cache of connected sessions for the whole JVM.
	 */
	private static transient SessionCache connectionCache = new SessionCache(
			new SessionFactory());
	/**
	 * Set by connect(); cleared on a failed connect and by disconnect(), so it is null whenever no
	 * connection is open.
	 */
	protected Session session;
	/**
	 * Idle channels on this session, used last in first out; every access synchronizes on the
	 * list.
	 */
	private ObjectArrayList channelPool = new ObjectArrayList();

	protected String getTypeName() {
		return "sftp file";
	}

	protected SftpFile(String path, RemoteFile request, int flag, int retries, ConnectionConfig props)
			throws SQLException {
		// A negative lockTimeout in the config is replaced by 10000 for the lock wait passed to
		// the superclass.
		super(path, request, flag, retries, props, props.lockTimeout < 0 ? 10000:props.lockTimeout);
		this.initialize(flag, props);
	}

	/** A file on an SFTP server, named by its URL, the extension added unless the URL ends with it. */
	protected SftpFile(String path, String extension, ConnectionConfig config) {
		super(2, config);
		// The extension check ignores case, so "/d/x.CSV" with extension "csv" stays as it is,
		// while "/d/x" becomes "/d/x.csv".
		if (extension != null && extension.length() > 0 && !path.toLowerCase().endsWith("." + extension.toLowerCase()))
			path = path + "." + extension;
		this.location = new Location(2, path);
		// The name is the text after the last slash; with no slash, lastIndexOf gives -1, so the
		// whole path is the name.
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

		
		// For example, a lockTimeout of 5000 becomes a 30000 wait, and 60000 is kept.
		int timeout = request.getConfig().lockTimeout;
		// wait at least 30 seconds
		if(timeout<30000)
			timeout = 30000;
		
		Object file = null;
		file = connectionCache
				.acquire(uniqueKey, flag, request, borrowerCount, request.getConfig(), timeout);
		
		// acquire signals a timeout by returning the SQLID.TimeoutFlag marker instead of a file,
		// and that is turned into error 721152.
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
			// known_hosts is loaded only when the file exists; with StrictHostKeyChecking set to
			// "yes", JSch rejects any host key that is not listed there.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile())
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			this.session = jsch.getSession(((RemoteFile) this.request).location.user,
					((RemoteFile) this.request).location.host, ((RemoteFile) this.request).location.port);
			Properties properties = new Properties();
			properties.put("StrictHostKeyChecking", "yes");
			session.setConfig(properties);
			session.setPassword(((RemoteFile) this.request).location.password);
			
			// A daemon session thread does not keep the JVM running after the other threads end.
			session.setDaemonThread(true);
			session.connect(60000); // 60 sec
		} catch (JSchException v) {
			// A half-open session is closed and dropped, so no later call finds a session that
			// failed to connect.
			if (session != null)
				this.session.disconnect();
			this.session = null;
			throw ErrorFactory.create(v, 393216);
		}
	}

	/**
	 * The mode argument is not used; every reset reconnects.
	 */
	public synchronized void resetState(int mode) throws SQLException {
		this.resetConnection();
	}

	public void disconnect() throws SQLException {
		try {
			// State is 4 while the teardown runs; the outer finally sets it to 1 even when a
			// disconnect throws.
			state = 4;
			try {
				if(channelPool!=null){
					synchronized(channelPool){
						// Pooled channels are closed first, from the end of the list, while the
						// pool lock is held; the session is closed after them.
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
		synchronized(channelPool){
			// A pooled channel is taken under the lock; a new one is opened outside it, so slow
			// network setup does not block other borrowers.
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
	

	/** One piece of SFTP work on a channel. */
	private interface Work {
		Object run(ChannelSftp channel) throws SftpException, SQLException;
	}

	/**
	 * Runs work on a channel borrowed from the pooled session of this file's server, the channel
	 * returned after it; a missing file fails with 212992.
	 */
	private Object call(Work work) throws SQLException {
		// open(this) uses this file's location as the session key, so the file holding the session
		// can be a different object from this one.
		SftpFile connection = open(this);
		ChannelSftp channel = connection.borrowChannel();
		try {
			return work.run(channel);
		} catch (SftpException e) {
			throw ErrorFactory.create("Failed to access " + getDisplayPath() + ": " + e.getMessage(), e,
					e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE ? 212992 : 393216);
		} finally {
			// The channel goes back to the pool even when the work throws.
			connection.returnChannel(channel);
		}
	}

	/** The file's attributes; null when there is no such file. */
	private SftpATTRS stat() throws SQLException {
		try {
			return (SftpATTRS) call(new Work() {
				public Object run(ChannelSftp channel) throws SftpException {
					return channel.stat(location.getRequestPath());
				}
			});
		} catch (SQLException e) {
			// Only the no-such-file code becomes null; every other failure reaches the caller.
			if (e.getErrorCode() == 212992)
				return null;
			throw e;
		}
	}

	protected int detectFileType() throws SQLException {
		SftpATTRS attrs = stat();
		// 4 means nothing is there, 2 a directory and 1 anything else.
		return attrs == null ? 4 : attrs.isDir() ? 2 : 1;
	}

	public long getSize() {
		try {
			SftpATTRS attrs = stat();
			// Any failure, like a missing file, is reported as size 0.
			return attrs == null ? 0L : attrs.getSize();
		} catch (SQLException e) {
			return 0L;
		}
	}

	public long getLastModified() {
		try {
			SftpATTRS attrs = stat();
			// SFTP reports mtime in seconds, and multiplying by 1000L gives milliseconds as a
			// long, so 90 becomes 90000.
			return attrs == null ? 0L : attrs.getMTime() * 1000L;
		} catch (SQLException e) {
			return 0L;
		}
	}

	/** A directory's entries but "." and ".."; null for anything else or an empty directory. */
	public String[] listFiles() throws SQLException {
		if (detectFileType() != 2)
			return null;
		// The type check and the listing are separate round trips, each on a borrowed channel; ls
		// returns a Vector of LsEntry.
		Vector entries = (Vector) call(new Work() {
			public Object run(ChannelSftp channel) throws SftpException {
				return channel.ls(location.getRequestPath());
			}
		});
		ObjectArrayList names = new ObjectArrayList();
		for (int i = 0; i < entries.size(); i++) {
			String name = ((ChannelSftp.LsEntry) entries.get(i)).getFilename();
			if (!".".equals(name) && !"..".equals(name))
				names.add(name);
		}
		return names.size() == 0 ? null : (String[]) names.toArray(new String[names.size()]);
	}

	public DatabaseFile getChild(String path, String cache) throws SQLException {
		return FtpFile.openResource(2, this, path, cache);
	}

	public DatabaseFile getSibling(String path, String cache) throws SQLException {
		return FtpFile.createSibling(2, this, path, cache);
	}

	public DatabaseFile getParentFile() throws SQLException {
		return FtpFile.createParent(2, this);
	}

	public DatabaseFile createTempFile(String prefix, String schema) throws SQLException {
		// The name is the prefix plus the current milliseconds, created beside this file.
		return getSibling(prefix + System.currentTimeMillis(), schema);
	}

	protected boolean delete() throws SQLException {
		// Read before the callback so the anonymous Work can capture it; files use rm and anything
		// else uses rmdir.
		final boolean file = isFile();
		call(new Work() {
			public Object run(ChannelSftp channel) throws SftpException {
				if (file)
					channel.rm(location.getRequestPath());
				else
					channel.rmdir(location.getRequestPath());
				return null;
			}
		});
		return true;
	}

	/** Makes the directory and each one above it that is missing. */
	public boolean mkdirs() throws SQLException {
		call(new Work() {
			public Object run(ChannelSftp channel) throws SftpException {
				// For "/a/b", parts are "", "a", "b"; path starts as "/", then "/a" and "/a/b" are
				// each checked with stat and made if stat fails; empty parts from doubled slashes
				// are skipped.
				String[] parts = location.getRequestPath().split("/");
				String path = location.getRequestPath().startsWith("/") ? "/" : "";
				for (int i = 0; i < parts.length; i++) {
					if (parts[i].length() == 0)
						continue;
					path += parts[i];
					try {
						channel.stat(path);
					} catch (SftpException e) {
						channel.mkdir(path);
					}
					path += "/";
				}
				return null;
			}
		});
		return true;
	}

	public boolean renameTo(final DatabaseFile file) throws SQLException {
		call(new Work() {
			public Object run(ChannelSftp channel) throws SftpException {
				// The server rename runs first; super.renameTo is reached only if it succeeds,
				// because call throws otherwise.
				channel.rename(location.getRequestPath(), location.encodePath(file.getDisplayPath()));
				return null;
			}
		});
		return super.renameTo(file);
	}

	/** The file's bytes downloaded into the buffer; transfer type 0 leaves it empty. */
	protected FileHandle fetchContent(FileHandle result, int transferType) throws SQLException {
		// Without a handle to reuse, a new one is made with size 8388608.
		final FileHandle content = result == null ? FileHandle.create(getConfig(), 8388608) : result;
		// The length is reset even for transfer type 0, so no old bytes remain.
		content.setLength(0L);
		if (transferType != 0) {
			call(new Work() {
				public Object run(ChannelSftp channel) throws SftpException {
					// Writes go to increasing positions in the handle; a single byte goes through
					// the array form, and SQLException is wrapped because OutputStream may only
					// throw IOException.
					channel.get(location.getRequestPath(), new OutputStream() {
						private long position;

						public void write(int b) throws IOException {
							write(new byte[] { (byte) b }, 0, 1);
						}

						public void write(byte[] b, int off, int len) throws IOException {
							try {
								content.write(position, b, off, len);
								position += len;
							} catch (SQLException e) {
								throw new IOException(e.getMessage(), e);
							}
						}
					});
					return null;
				}
			});
		}
		return content;
	}

	/** Uploads the written bytes. */
	protected void writeContent() throws SQLException {
		// The store is fetched before the lock; needsWrite is checked under it, so concurrent
		// callers upload only once, and markWritten runs only after put succeeds.
		final FileHandle store = getStore(4);
		synchronized (this) {
			if (!needsWrite())
				return;
			call(new Work() {
				public Object run(ChannelSftp channel) throws SftpException {
					channel.put(new HandleInputStream(store), location.getRequestPath());
					return null;
				}
			});
			markWritten(false);
		}
	}
}
