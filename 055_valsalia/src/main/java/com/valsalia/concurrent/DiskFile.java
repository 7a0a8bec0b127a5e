/*
 * Backs a VirtualFile with a java.io.File, or with null, which acts as a directory that always
 * exists. Names given as a path plus an extension are resolved against a parent directory. Lookup
 * can fall back to stripping a leading copy of the parent's canonical path and, on '/'-separator
 * systems, to a directory scan that ignores case. getChild and openFile route paths to memory,
 * URL, archive or disk files, and createTempFileIn makes temporary files while clearing old ones
 * from time to time.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * 磁盘文件对象。
 */
public class DiskFile extends VirtualFile {
	protected File diskFile;

	/**
	 * Hashes the wrapped File so that it stays consistent with the DiskFile branch of equals; a
	 * null file hashes to 0.
	 */
	public int hashCode() {
		return diskFile == null ? 0 : diskFile.hashCode();
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other instanceof DiskFile)
			return ValueConverter.valueEquals(diskFile, ((DiskFile) other).diskFile);
		return super.equals(other);
	}

	public boolean isParentOf(VirtualFile file) {
		if (this == file)
			return true;
		if (file instanceof DiskFile)
			return isAncestor(diskFile, ((DiskFile) file).diskFile);
		return super.isParentOf(file);
	}

	public File getFile() {
		return diskFile;
	}

	private DiskFile(File parent, String path, String diskFileName) {
		setFile(resolveFile(parent, path, diskFileName), diskFileName);
	}

	/**
	 * A null file leaves diskFile and the names unset; such an object reports itself as an
	 * existing directory.
	 */
	public DiskFile(File file) {
		if (file != null)
			setFile(file, null);
	}

	/**
	 * An IOException from opening, such as a missing file in read mode, is rethrown as an
	 * SQLException with code 393216.
	 */
	public RandomAccessFile openRandomAccess(String mode) throws SQLException {
		try {
			return new RandomAccessFile(getFile(), mode);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	private void setFile(File file, String diskFileName) {
		diskFile = file;
		setNames(this, file.getName(), diskFileName);
	}

	protected boolean deleteFile() throws SQLException {
		if (diskFile != null)
			return diskFile.delete();
		return false;
	}

	/**
	 * Fails unless the target is also a DiskFile and the operating-system rename succeeds; only
	 * then does super copy the target's names and path cache.
	 */
	public boolean renameTo(VirtualFile file) throws SQLException {
		try {
			if (!((file instanceof DiskFile) && diskFile
					.renameTo(((DiskFile) file).diskFile)))
				throw SQLState.SQLException("Failed to rename file " + this
						+ " to " + file + ".", 393216);
			return super.renameTo(file);
		} catch (SecurityException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	public boolean makeDirectories() throws SQLException {
		if (diskFile != null) {
			return diskFile.mkdirs();
		} else
			return false;
	}

	private final static File getParentDir(File file) {
		if (file != null) {
			return file.getParentFile();
		}
		return null;
	}

	/**
	 * Both files are made canonical where possible, then the loop walks up from file. It stops
	 * once a path is no longer longer than the ancestor's, since such a path cannot be below it. A
	 * null ancestor contains everything, and a null file is never contained.
	 */
	private final static boolean isAncestor(File ancestor, File file) {
		if (ancestor != null) {
			try {
				ancestor = ancestor.getCanonicalFile();
			} catch (IOException e) {
			}
			int adepth = ancestor.getAbsolutePath().length();
			if (file != null) {
				try {
					file = file.getCanonicalFile();
				} catch (IOException e) {
				}
			}
			for (File f = file; f != null; f = f.getParentFile()) {
				if (f.equals(ancestor))
					return true;
				if (f.getAbsolutePath().length() <= adepth)
					return false;
			}
			return false;
		} else
			return true;
	}

	/**
	 * 在指定的目录中解析指定名称的文件。若该文件不存在且名称以目录的规范路径开头(不区分大小写)，则去掉该前缀后再解析。
	 * 
	 * @param parent
	 *            目录名称，如果为 null，则按绝对路径打开文件。
	 * @param name
	 *            要打开的文件名称。
	 */
	private final static File resolveName(File parent, String name) {
		File csFile = new File(parent, name);
		if (csFile.exists())
			return csFile;
		// Example: with parent canonical path /data, the name /DATA/sub/t.dbf that does not exist
		// relative to it is retried as sub/t.dbf; a name equal to the parent's path returns the
		// parent itself.
		if (parent != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)) {
			try {
				String parentPath = parent.getCanonicalPath();
				if (!name.toUpperCase().startsWith(parentPath.toUpperCase()))
					return csFile;
				if (name.length() <= parentPath.length() + 1)
					return parent;
				return new File(parent, name.substring(parentPath.length() + 1));
			} catch (IOException e) {
				return csFile;
			}
		}
		else
			return csFile;		
	}

	/**
	 * 解析磁盘文件地址。
	 * 
	 * @param parent
	 *            父目录
	 * @param path
	 *            文件路径
	 * @return 已找到的物理文件，如果指定文件并不存在，那么返回指定文件。
	 */
	private final static File resolveFile(File parent, String path,
			String diskFileName) {
		// Example: path ORDERS.DBF with extension DBF already carries the extension and is
		// resolved as is; a bare path gets "." plus the extension appended.
		if (diskFileName==null||diskFileName.length() == 0
				|| (path.toUpperCase().endsWith("." + diskFileName) && path
						.length() > diskFileName.length() + 1))
			return resolveName(parent, path);
		File parent1 = resolveName(parent, path + "." + diskFileName);
		// Only on '/'-separator systems is the lower-case extension tried next, for example
		// orders.dbf when DBF was asked for.
		if (!parent1.exists() && File.separatorChar == '/') {
			// 文件操作系统分割符为 '/'
			File locatedFile = resolveName(parent, path + "."
					+ diskFileName.toLowerCase());
			if (locatedFile.isFile())
				return locatedFile;
			parent = getParentDir(locatedFile);
			if (parent == null)
				return parent1;
			String[] fileNames = parent.list();
			if (fileNames == null)
				return parent1;
			// Collects directory entries whose names equal the target's name ignoring case. The
			// first one starting with path as given wins; otherwise the last match is returned.
			String fc = parent1.getName().toUpperCase();
			ObjectArrayList testFiles = new ObjectArrayList();
			File[] fileList = new File[fileNames.length];
			for (int i = 0; i < fileList.length; i++) {
				fileList[i] = resolveName(parent, fileNames[i]);
				if (fc.equals(fileList[i].getName().toUpperCase()))
					testFiles.add(fileList[i]);
			}
			if (testFiles.size() > 0) {
				File file2 = null;
				for (int i = 0; i < testFiles.size(); i++) {
					file2 = (File) testFiles.get(i);
					if (file2.getName().startsWith(path)) {
						break;
					}
				}
				return file2;
			}
		}
		return parent1;
	}

	/**
	 * A null diskFile counts as existing, matching getType, which reports it as a directory.
	 */
	public boolean exists() {
		if (diskFile != null) {
			return diskFile.exists();
		} else
			return true;
	}

	protected int getType() {
		if (diskFile == null)
			return TYPE_DIRECTORY;
		else if (diskFile.isFile())
			return TYPE_FILE;
		else if (diskFile.isDirectory())
			return TYPE_DIRECTORY;
		else
			return TYPE_MISSING;
	}

	/**
	 * @return 文件的规范路径；无法获取时返回绝对路径。
	 */
	public String getCanonicalPath() {
		if (diskFile != null) {
			try {
				return diskFile.getCanonicalPath();
			} catch (IOException e) {
				return diskFile.getAbsolutePath();
			}
		} else
			return null;
	}

	public String getParentCanonicalPath() {
		File parent = getParentDir(diskFile);
		if (parent != null) {
			try {
				return parent.getCanonicalPath();
			} catch (IOException e) {
				return parent.getAbsolutePath();
			}
		} else
			return null;
	}

	public VirtualFile getParent() {
		return new DiskFile(getParentDir(diskFile));
	}

	/**
	 * protocolIndexOf returns 0 (TYPE_UNSET) for the memory prefix, whose nine characters are
	 * stripped, with null passed when nothing follows. http and ftp go to UrlFile, and an archive
	 * resolves the path inside itself. Anything else, NOT_FOUND included, opens relative to this
	 * file.
	 */
	public VirtualFile getChild(String path, String name) throws SQLException {
		int protocol = protocolIndexOf(path);
		if (protocol == TYPE_UNSET)
			return MemoryFile.open(null, path.length() > "_memory_".length() + 1 ? path.substring("_memory_".length() + 1)
					: null, name);
		else if (protocol >= PROTOCOL_HTTP)
			return UrlFile.openUrl(path, name);
		else if (kind == TYPE_ARCHIVE)
			return ArchiveReader.resolvePath(this, path, name);
		else
			return openFile(diskFile, path, name);
	}

	/**
	 * 打开一个已知父目录的磁盘文件。
	 * 
	 * @param parent
	 *            父磁盘目录
	 * @param path
	 *            文件地址，它可以带有压缩文件内地址如abc.zip/organization.dbf
	 * @param diskFileName
	 *            文件扩展名，如dbf等。
	 * @return 文件对象。
	 */
	public static VirtualFile openFile(File parent, String path,
			String diskFileName) throws SQLException {
		// Example: path abc.zip/organization.dbf gives PP 7. abc.zip is opened, and setNames marks
		// it TYPE_ARCHIVE, so organization.dbf is resolved inside it. If the archive is missing,
		// the whole path is treated as an ordinary disk file.
		int PP = findArchiveEnd(path);
		if (PP > 0) {
			String tablePath = path.substring(0, PP);
			DiskFile tableFile = new DiskFile(parent, tablePath, null);
			if (tableFile.exists()) {
				if (path.length() > PP + 1)
					return tableFile.getChild(path.substring(PP + 1),
							diskFileName);
				else
					return tableFile;
			}
		}
		return new DiskFile(parent, path, diskFileName);
	}

	/**
	 * Creates the temporary file next to this one, without deletion at exit and without the
	 * periodic cleanup.
	 */
	public VirtualFile createTempFile(String prefix, String _extension)
			throws SQLException {
		return new DiskFile(createTempFileIn(prefix, _extension,
				getParentDir(diskFile), false));
	}

	public VirtualFile getSibling(String path, String diskFileName) {
		return new DiskFile(getParentDir(diskFile), path, diskFileName);
	}

	/**
	 * Archive files list their entries; otherwise the File listing is returned, which is null for
	 * anything that is not a directory.
	 */
	public String[] list() throws SQLException {
		switch (getType()) {
		case TYPE_FILE:
			if (kind == TYPE_ARCHIVE)
				return ArchiveReader.listEntries(this, null);
		}
		if (diskFile != null)
			return diskFile.list();
		else
			return null;
	}

	public final static String TEMP_SUFFIX = "TMP";
	public final static String HXTT_PREFIX = "HXTT";
	public final static String UNZ_PREFIX = "UNZ";
	public final static String TIDX_PREFIX = "TIDX";
	public static int tempFileCount = 0;

	/**
	 * Creates an empty file named from prefix, a random part and "." plus suffix, in parent or in
	 * the system temp directory when parent is null. The delete flag adds deletion at JVM exit and
	 * counts calls toward the cleanup.
	 */
	public final static File createTempFileIn(String prefix, String suffix,
			File parent, boolean delete) throws SQLException {
		if (delete) {
			tempFileCount++;
			// every 300th call, remove stale temporary files older than six hours
			if (tempFileCount % 300 == 1 && parent != null) {
				String[] files = parent.list();
				if (files != null)
					for (int i = 0; i < files.length; i++) {
						// Cleanup candidates end with the temp suffix and start with one of the
						// three prefix constants; their age is taken from lastModified.
						if (files[i].endsWith(TEMP_SUFFIX)
								&& (files[i].startsWith(HXTT_PREFIX)
										|| files[i].startsWith(UNZ_PREFIX) || files[i]
										.startsWith(TIDX_PREFIX))) {
							File name = new File(parent.getPath(), files[i]);
							if (System.currentTimeMillis() - name.lastModified() > 6 * 3600 * 1000)
								name.delete();
						}
					}
			}
		}
		try {
			File file = File.createTempFile(prefix, "." + suffix, parent);
			if (delete)
				file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}
}
