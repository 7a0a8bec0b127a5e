/*
 * Abstract base for file-like objects; subclasses supply the type, parent, sibling, child, listing
 * and temp-file handling. It splits a name into base name and extension, flags archive extensions
 * through kind, and derives the exists, plain-file and directory answers from getType. Static
 * helpers find where an archive name ends inside a path and which protocol prefix a path starts
 * with. equals, isParentOf and toString all go through getCanonicalPath.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

public abstract class VirtualFile {
	public final static int PROTOCOL_MEMORY = 0;
	protected static final int TYPE_MISSING = -1;
	/** 磁盘中的物理文件 */
	protected static final int TYPE_FILE = 1;
	/** 磁盘中的物理目录 */
	protected static final int TYPE_DIRECTORY = 2;
	protected static final int TYPE_SPECIAL = 3;
	protected static final int TYPE_ARCHIVE = 7;

	private static final String[] ARCHIVE_EXTENSIONS = new String[] { "ZIP",
			"JAR", "GZ", "TAR", "BZ2", "TGZ" };
	public final static int MODE_READ = 1;

	public final static int MODE_WRITE = 2;

	public final static int MODE_APPEND = 3;

	public final static int MODE_CREATE = 4;

	public final static int MODE_TEMP = 5;

	public final static int MODE_SHARED = 6;

	public boolean equals(Object other) {
		if (other instanceof VirtualFile) {
			return getCanonicalPath().equals(
					((VirtualFile) other).getCanonicalPath());
		}
		return false;
	}

	/**
	 * A plain string-prefix test on canonical paths, so a file also counts as its own parent.
	 */
	public boolean isParentOf(VirtualFile file) {
		if (file instanceof VirtualFile)
			return file.getCanonicalPath().startsWith(
					getCanonicalPath());
		return false;
	}

	public abstract File getFile() throws SQLException;

	/**
	 * 返回文件长度。如果无法取得文件，则返回0
	 */
	public long length() {
		try {
			return getFile().length();
		} catch (SQLException e) {
			return 0;
		}
	}

	public String toString() {
		return getCanonicalPath();
	}

	/**
	 * Archive files are TYPE_FILE too and can be deleted here; directories and missing files raise
	 * code 212992.
	 */
	public boolean delete() throws SQLException {
		try {
			if (getType() != TYPE_FILE)
				throw SQLState.SQLException("Failed to delete file " + this
						+ " because it doesn't exist or isn't a file.",
						212992);
			if (!(deleteFile()))
				throw SQLState.SQLException("Failed to delete file " + this
						+ " because it maybe be opened by other objects"
						+ " such as a CONCUR_UPDATABLE resultSet.",
						393216);
			return true;
		} catch (SecurityException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	protected abstract boolean deleteFile() throws SQLException;

	public String getName() {
		return name;
	}

	private String name;
	private String baseName;
	private String extension;

	public String getBaseName() {
		return baseName;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * Example: path orders.dbf with extension dbf finds ".DBF" at 6, giving base name orders and
	 * extension dbf in the path's own case. With no extension, a.tar.gz splits at the last dot
	 * into a.tar and gz, and gz sets kind to TYPE_ARCHIVE. A leading dot gives a null base name,
	 * and a trailing dot a null extension.
	 */
	protected static final void setNames(VirtualFile file, String path,
			String extension) {
		if (extension != null)
			extension = extension.toUpperCase();
		file.name = path;
		int pLength = (extension == null || extension.length() == 0) ? path
				.lastIndexOf(".") : path.toUpperCase().lastIndexOf(
				"." + extension);
		if (pLength < 0) {
			file.baseName = path;
			file.extension = null;
		} else {
			file.baseName = pLength == 0 ? null : path.substring(0, pLength);
			file.extension = pLength == path.length() - 1 ? null : path
					.substring(pLength + 1);
			if (file.extension != null
					&& ArrayUtil.indexOf(ARCHIVE_EXTENSIONS, file.extension
							.toUpperCase()) >= 0) {
				file.setKind(TYPE_ARCHIVE);
			}
		}
	}

	/**
	 * 
	 * @return 如果找到压缩文件的地址，那么返回其终结符的位置，否则返回-1。
	 */
	protected static final int findArchiveEnd(String path) {
		path = path.toUpperCase();
		int p = -1;
		for (int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
			String pattern = '.' + ARCHIVE_EXTENSIONS[i] + '/';
			int p1;
			if ((p1 = path.indexOf(pattern)) >= 0) {
				p1 += pattern.length() - 1;
				if (p < 0 || p > p1)
					p = p1;
			}
		}
		return p;
	}

	public static final int NOT_FOUND = -1;

	/**
	 * @return 路径所用协议在 PROTOCOL_PREFIXES 中的序号(大于等于0)；未匹配时返回NOT_FOUND。
	 */
	public static int protocolIndexOf(String path) {
		if (path != null) {
			path = path.toLowerCase();
			for (int i = 0; i < PROTOCOL_PREFIXES.length; i++) {
				if (path.startsWith(PROTOCOL_PREFIXES[i]))
					return i;
			}
		}
		return NOT_FOUND;
	}

	public static final int TYPE_UNSET = 0;

	/** 网络HTTP连接 * */
	public final static int PROTOCOL_HTTP = TYPE_UNSET + 1;

	/** 网络FTP连接 * */
	public final static int PROTOCOL_FTP = TYPE_UNSET + 2;

	/**
	 * The order matters: each prefix's index equals its protocol constant, 0 for memory
	 * (TYPE_UNSET), then PROTOCOL_HTTP and PROTOCOL_FTP.
	 */
	public final static String[] PROTOCOL_PREFIXES = new String[] {
			"_memory_/", "http://", "ftp://" };
	/**
	 * Set to TYPE_ARCHIVE by setNames; isPlainFile, isDirectory and DiskFile read it to treat
	 * archives as directories.
	 */
	public int kind;
	String fullPathCache;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * Built once and cached. Example: parent /data and name orders.dbf give "/data/ORDERS.DBF/",
	 * with the name upper-cased and a trailing slash. Only renameTo replaces the cache.
	 */
	public String getFullPath() throws SQLException {
		if (fullPathCache == null) {
			StringBuffer sb = new StringBuffer();
			String parentPath = getParentCanonicalPath();
			if (parentPath != null) {
				sb.append(parentPath);
				sb.append('/');
			}
			sb.append(name.toUpperCase());
			sb.append('/');
			fullPathCache = sb.toString();
		}
		return fullPathCache;
	}

	public boolean exists() {
		return getType() != TYPE_MISSING;
	}

	public boolean isPlainFile() {
		switch (getType()) {
		case TYPE_FILE:
			return kind != TYPE_ARCHIVE;
		default:
			return false;
		}
	}

	/**
	 * An archive file answers true because its entries can be opened as children.
	 */
	public boolean isDirectory() {
		switch (getType()) {
		case TYPE_DIRECTORY:
			return true;
		case TYPE_FILE:
			return kind == TYPE_ARCHIVE;
		default:
			return false;
		}
	}

	public boolean isValid() {
		return getType() != TYPE_SPECIAL;
	}

	protected abstract int getType();

	public abstract VirtualFile getParent() throws SQLException;

	public abstract VirtualFile getSibling(String path, String extension)
			throws SQLException;

	public abstract VirtualFile getChild(String pathInArchive, String extension)
			throws SQLException;

	public VirtualFile getChild(String pathInArchive) throws SQLException {
		return getChild(pathInArchive, null);
	}

	public VirtualFile getSibling(String path) throws SQLException {
		return getSibling(path, null);
	}

	/**
	 * Opens a sibling with the same base name but another extension, for example orders.dbf with
	 * member cdx gives getSibling("orders", "cdx").
	 */
	public VirtualFile getMember(String memberProperty) throws SQLException {
		return getSibling(getBaseName(), memberProperty);
	}

	public abstract String getCanonicalPath();

	public String getParentCanonicalPath() throws SQLException {
		VirtualFile parent = getParent();
		if (parent != null)
			return parent.getCanonicalPath();
		else
			return null;
	}

	/**
	 * Copies only the names and the path cache from dest; kind and parentObject keep their values.
	 */
	public boolean renameTo(VirtualFile dest) throws SQLException {
		fullPathCache = dest.fullPathCache;
		this.name = dest.name;
		this.baseName = dest.baseName;
		this.extension = dest.extension;
		return true;
	}

	public abstract String[] list() throws SQLException;

	public abstract VirtualFile createTempFile(String prefix,
			String extension_member) throws SQLException;

	public abstract boolean makeDirectories() throws SQLException;

	/**
	 * Kept separately from getParent; it is only stored and returned here.
	 */
	private VirtualFile parentObject;

	public VirtualFile getParentObject() {
		return parentObject;
	}

	public void setParentObject(VirtualFile parentObject) {
		this.parentObject = parentObject;
	}
}
