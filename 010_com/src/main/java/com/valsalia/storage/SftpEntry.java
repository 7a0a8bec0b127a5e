/*
 * Represents one path on an SFTP server. lstat results are cached in SftpFileInfo and fetched
 * again only when missing or expired. Opening with modifiers downloads the whole remote file into
 * a local Backend handle, and flush uploads that handle back with put. Each remote call opens an
 * SftpFile, borrows a channel, releases it and closes the file in finally, mapping SftpException
 * to SQLException and recording messages that look like "not found" on info. Navigation goes
 * through FtpFile helpers with type 2.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

public class SftpEntry extends RemoteEntry {
	SftpFileInfo info;

	protected SftpEntry(String path, String defaultExtension,
			StorageConfig cfg) {
		super(2, cfg);
		if (path != null) {
			// The extension is appended when the path lacks the case-insensitive ".ext" suffix or
			// is no longer than that suffix. For example, "data" with "csv" becomes "data.csv",
			// and ".csv" with "csv" becomes ".csv.csv". A trailing slash is trimmed only when no
			// extension was added.
			if (defaultExtension != null && defaultExtension.length() != 0
					&& (!path.toLowerCase().endsWith("." + defaultExtension) ||
							path.length() <= defaultExtension.length()
									+ 1)) {
				path += ("." + defaultExtension);
			} else if (path.charAt(path.length() - 1) == '/') {
				path = path.substring(0, path.length() - 1);
			}
		}
		info = new SftpFileInfo(path, cfg);
		name = info;
		// The field name is the last segment after the final slash, or the whole path when there
		// is no slash.
		String fname = info.getPath();
		if (fname != null) {
			int p = fname.lastIndexOf('/');
			if (p >= 0) {
				fname = fname.substring(p + 1);
			}
		}
		initFields(this, fname, defaultExtension, cfg);
	}

	@Override
	public long getLength() {
		// Refresh failures are ignored, so the last cached size is returned, or 0 when no
		// attributes are held.
		try {
			refresh();
		} catch (SQLException e) {
			// ignore
		}
		return info.getSize();
	}

	@Override
	public long getModifiedTime() {
		// Clearing the attributes forces a new lstat, unless the path is marked not found and that
		// result has not expired.
		info.attributes = null;
		try {
			refresh();
		} catch (SQLException e) {
			// ignore
		}
		return info.getLastModified();
	}

	@Override
	public boolean isDirectory() {
		try {
			return (getFlags() & 2) != 0;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	protected int getFlags() throws SQLException {
		// A cached entry reports 1, meaning file, without contacting the server; otherwise the
		// code comes from SftpFileInfo.getType.
		if (isCached()) {
			return 1;
		}
		refresh();
		return info.getType();
	}

	/**
	 * A missing path is recognized only by the message text; every other SftpException is treated
	 * as a real error.
	 */
	private static boolean isNotFound(SftpException e) {
		String msg = e.getMessage();
		return msg.indexOf("No such file") >= 0
				|| msg.indexOf("not found") >= 0;
	}

	private void refresh() throws SQLException {
		if ((info.attributes != null || info.notFound) && (!isExpired(false))) {
			return;
		}
		SftpFile file = null;
		try {
			file = SftpFile.open(this);
			ChannelSftp client = file.acquireChannel();
			try {
				// notFound is reset first so that a successful lstat clears an earlier not-found
				// result.
				info.notFound = false;
				info.attributes = client.lstat(info.getPath());
				file.releaseChannel(client);
			} catch (SftpException e) {
				file.releaseChannel(client);
				if (isNotFound(e)) {
					info.notFound = true;
					info.attributes = null;
				} else {
					throw ErrorFactory.create(e, 393216);
				}
			}
		} finally {
			AbstractArchive.close(file);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public String[] list() throws SQLException {
		// 2: 目录
		if ((getFlags() & 2) == 0) {
			// A missing path, an unknown state or a plain file all return null.
			return null;
		}
		SftpFile file = null;
		try {
			file = SftpFile.open(this);
			ChannelSftp client = file.acquireChannel();
			Vector list = null;

			try {
				list = client.ls(info.getPath());
				file.releaseChannel(client);
			} catch (SftpException e) {
				file.releaseChannel(client);
				throw ErrorFactory.create(e, 393216);
			}
			String[] files = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) list.get(i);
				files[i] = entry.getFilename();
			}
			return files;
		} finally {
			AbstractArchive.close(file);
		}
	}

	@Override
	public VfsEntry child(String name, String defaultExtension)
			throws SQLException {
		return FtpFile.openChild(2, this,
				name, defaultExtension);
	}

	@Override
	public VfsEntry getParent() throws SQLException {
		return FtpFile.openParent(2,
				this);
	}

	@Override
	public VfsEntry sibling(String name, String defaultExtension)
			throws SQLException {
		return FtpFile.openSibling(2,
				this, name, defaultExtension);
	}

	@Override
	public VfsEntry createFile(String aliasName, String defaultExtension)
			throws SQLException {
		// The name is alias plus the current millisecond count, so "tmp" at time 42 becomes
		// "tmp42" with the extension added by sibling.
		return sibling(aliasName + System.currentTimeMillis(),
				defaultExtension);
	}

	@Override
	protected boolean checkDeletable() throws SQLException {
		SftpFile file = null;
		try {
			file = SftpFile.open(this);
			ChannelSftp client = file.acquireChannel();

			try {
				// Checking deletability actually removes the remote file; success returns true and
				// failure throws.
				client.rm(info.getPath());
				file.releaseChannel(client);
				return true;
			} catch (SftpException e) {
				file.releaseChannel(client);
				throw ErrorFactory.create(e, 393216);
			}
		} finally {
			AbstractArchive.close(file);
		}
	}

	@Override
	public boolean createNewFile() throws SQLException {
		throw ErrorFactory.create("Sftp file is readonly now", 40960);
	}

	@Override
	public boolean assignFrom(VfsEntry father) throws SQLException {
		SftpFile file = null;
		try {
			file = SftpFile.open(this);
			ChannelSftp client = file.acquireChannel();

			try {
				// A father that is not an SftpEntry is resolved to the sibling with its raw path.
				// This file's path is then renamed onto that path.
				SftpEntry from = (father instanceof SftpEntry) ? (SftpEntry) father
						: (SftpEntry) siblingNamed(father.getRawPath());
				client.rename(info.getPath(), from.info.getPath());
				file.releaseChannel(client);
				return true;
			} catch (SftpException e) {
				file.releaseChannel(client);
				throw ErrorFactory.create(e, 393216);
			}
		} finally {
			AbstractArchive.close(file);
		}
	}

	@Override
	protected Backend openHandle(Backend handle, int modifiers)
			throws IOException, SQLException {
		// With modifiers 0, a local handle is opened without downloading anything. Otherwise the
		// remote content is copied in 8192-byte chunks at growing offsets into a new handle or
		// into the given one after truncating it to zero.
		if (modifiers == 0) {
			handle = Backend.open(
					getSource(), 8388608);
		} else {
			SftpFile file = null;
			try {
				file = SftpFile.open(this);
				ChannelSftp client = file.acquireChannel();

				InputStream s = null;
				try {
					s = client.get(info.getPath());
					if (handle == null) {
						handle = Backend.open(
								getSource(), 8388608);
					} else {
						handle.truncate(0L);
					}
					byte[] buffer = new byte[8192];
					long pos = 0;
					if (s != null) {
						int len = 0;
						while ((len = s.read(buffer, 0, buffer.length)) > 0) {
							handle.writeAt(pos, buffer, 0, len);
							pos += len;
						}
					}
					s.close();
					file.releaseChannel(client);
				} catch (SftpException e) {
					if (isNotFound(e)) {
						info.notFound = true;
					}
					file.releaseChannel(client);
					throw ErrorFactory.create(e, 393216);
				} catch (SQLException e) {
					if (s != null) {
						try {
							s.close();
						} catch (IOException ignored) {
							// ignore
						}
					}
					// After a local write failure, the channel is disconnected rather than
					// returned with releaseChannel.
					client.disconnect();
					throw e;
				} catch (IOException e) {
					client.disconnect();
					throw ErrorFactory.create(e, 393216);
				}
			} finally {
				AbstractArchive.close(file);
			}
		}
		return handle;
	}

	protected void flush() throws SQLException {
		// The dirty flag is cleared before the upload starts and set again when put throws.
		setDirty(false);
		SftpFile file = null;
		try {
			file = SftpFile.open(this);
			ChannelSftp client = file.acquireChannel();

			try {
				// The upload reads the local handle from offset 0. Afterwards the cached
				// attributes are dropped so the next query stats the file again.
				client.put(new LobInputStream(getHandle(4)), info
						.getPath());
				file.releaseChannel(client);
				info.attributes = null;
				info.notFound = false;
			} catch (SftpException e) {
				file.releaseChannel(client);
				setDirty(true);
				throw ErrorFactory.create(e, 393216);
			}
		} finally {
			AbstractArchive.close(file);
		}
	}
}
