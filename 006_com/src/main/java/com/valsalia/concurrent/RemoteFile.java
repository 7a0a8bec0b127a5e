package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file named by a URL (StorageFile.resolve and StoreFactory.open open one for sftp, http, https,
 * ftp and smb paths): its protocol (the scheme's index, DatabaseFile.schemeOf) and location, and
 * its bytes fetched into a FileHandle that reads and writes work on; written bytes go back to the
 * server when the stream or store over them closes. Each kind of file does its own server work
 * (FtpFile for ftp, and http and https through java.net.URL; SftpFile); a kind with no client in
 * this release (smb) is refused.
 */
public abstract class RemoteFile extends DatabaseFile {
	/** The tries a pooled connection makes to connect. */
	protected static int borrowerCount = 1;

	protected int protocol;
	protected Location location;
	/** The file a pooled connection was opened for (SftpFile). */
	protected Object request;
	/** A pooled connection's state: 1 idle, 2 connected, 4 closing. */
	protected int state = 1;
	private FileHandle store;
	private boolean dirty;

	protected RemoteFile(int protocol, ConnectionConfig config) {
		this.protocol = protocol;
		this.config = config;
	}

	/**
	 * A pooled connection to the server of request (a RemoteFile), connected by initialize; the
	 * session sets its own connect timeout (SftpFile.connect), so timeout is not kept.
	 */
	protected RemoteFile(String path, Object request, int flag, int retries, ConnectionConfig config, int timeout) {
		this(2, config);
		this.request = request;
		this.location = ((RemoteFile) request).location;
		attach(this, path, null, config);
	}

	protected static void initialize(RemoteFile file, String name, String extension, ConnectionConfig config) {
		attach(file, name, extension, config);
	}

	/**
	 * The file a URL path names, the extension added unless the path ends with it. smb paths are
	 * refused: this release has no SMB client.
	 */
	public static DatabaseFile open(int scheme, String path, String extension, ConnectionConfig config)
			throws SQLException {
		if (scheme == 6)
			throw ErrorFactory.create("Failed to open " + path + ": this release has no SMB client.", 393216);
		return FtpFile.open(scheme, path, extension, config);
	}

	/** The position of the '/' after a path's leading compressed database file, or -1. */
	protected static int findSchemeEnd(String path) {
		return rootLength(path);
	}

	protected static int detectScheme(String path) {
		return schemeOf(path);
	}

	/** The files opened, by location, the latest 180 kept: one URL's file is one object and buffer. */
	private static final LinkedHashMap files = new LinkedHashMap() {
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > 180;
		}
	};

	/** The file already open at file's location, else file, now kept as the one open there. */
	protected static RemoteFile wrap(RemoteFile file) {
		synchronized (files) {
			RemoteFile open = (RemoteFile) files.get(file.getLocation());
			if (open != null)
				return open;
			files.put(file.getLocation(), file);
			return file;
		}
	}

	/** Connects a pooled connection, trying borrowerCount times. */
	protected void initialize(int flag, ConnectionConfig config) throws SQLException {
		SQLException failure = null;
		for (int i = 0; i < Math.max(1, borrowerCount); i++) {
			try {
				connect(flag, config);
				state = 2;
				return;
			} catch (SQLException e) {
				failure = e;
			}
		}
		throw failure;
	}

	protected void connect(int flag, ConnectionConfig config) throws SQLException {
		throw refused();
	}

	/** Drops a pooled connection and connects it again. */
	protected void resetConnection() throws SQLException {
		disconnect();
		initialize(0, getConfig());
	}

	public void disconnect() throws SQLException {
		state = 1;
	}

	protected String getTypeName() {
		return "url file";
	}

	public String getLocation() {
		return location.toString();
	}

	/** The location without its password. */
	public String getDisplayPath() {
		return location.toDisplayString();
	}

	public String toString() {
		return getDisplayPath();
	}

	public boolean sameLocation(DatabaseFile other) {
		return other instanceof RemoteFile && getLocation().equals(other.getLocation());
	}

	/** An object kept on the file that makes it a file whatever the server holds; none in this release. */
	protected boolean isResolved() {
		return false;
	}

	/**
	 * Whether this file is a compressed database file, whose entries the paths under it name
	 * (NestedResolver), as StorageFile.isNestable tells.
	 */
	protected boolean isShare() {
		return hasDatabaseSuffix(getName());
	}

	/** Whether the fetched bytes are to be fetched again: always, or force, as no interval is kept. */
	protected boolean validateCache(boolean force) {
		return true;
	}

	protected boolean needsWrite() {
		return dirty;
	}

	protected void markWritten(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The file's bytes: for mode 3 (read) fetched anew, for mode 0 (create) an empty buffer, for
	 * mode 4 (write back) the ones held; written bytes not yet sent back are kept.
	 */
	protected FileHandle getStore(int mode) throws SQLException {
		if (store == null || (mode != 4 && !dirty && validateCache(false))) {
			try {
				store = fetchContent(store, mode);
			} catch (IOException e) {
				store = null;
				throw ErrorFactory.create("Failed to read " + getDisplayPath() + ": " + e, e, 393216);
			}
		}
		return store;
	}

	protected int getAccessFlags() throws SQLException {
		return detectFileType();
	}

	public String[] list() throws SQLException {
		return listFiles();
	}

	public DatabaseFile resolve(String path, String extension) throws SQLException {
		return getChild(path, extension);
	}

	public DatabaseFile resolveSibling(String path, String extension) throws SQLException {
		return getSibling(path, extension);
	}

	public DatabaseFile getParent() throws SQLException {
		return getParentFile();
	}

	public long lastModified() {
		return getLastModified();
	}

	protected InputStream openInputStream() throws SQLException {
		return new HandleInputStream(getStore(3));
	}

	/** Writes the file anew; the bytes go to the server when the stream closes. */
	protected OutputStream openOutputStream() throws SQLException {
		return new HandleOutputStream(getStore(0)) {
			public void close() throws IOException {
				markWritten(true);
				try {
					writeContent();
				} catch (SQLException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		};
	}

	protected SQLException refused() {
		return ErrorFactory.create("Failed to open " + getDisplayPath() + ": no " + getTypeName() + " client in this release.", 393216);
	}

	protected int detectFileType() throws SQLException {
		throw refused();
	}

	public String[] listFiles() throws SQLException {
		throw refused();
	}

	public DatabaseFile getChild(String path, String cache) throws SQLException {
		throw refused();
	}

	public DatabaseFile getSibling(String path, String cache) throws SQLException {
		throw refused();
	}

	public DatabaseFile getParentFile() throws SQLException {
		throw refused();
	}

	public long getLastModified() {
		return 0L;
	}

	public long getSize() {
		return 0L;
	}

	public DatabaseFile createTempFile(String prefix, String suffix) throws SQLException {
		throw refused();
	}

	public boolean mkdirs() throws SQLException {
		throw refused();
	}

	protected boolean delete() throws SQLException {
		throw refused();
	}

	protected FileHandle fetchContent(FileHandle result, int transferType) throws IOException, SQLException {
		throw refused();
	}

	protected void writeContent() throws SQLException {
		throw refused();
	}
}
