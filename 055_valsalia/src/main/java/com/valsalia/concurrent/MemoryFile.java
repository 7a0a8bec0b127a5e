/*
 * Models files held in memory: each path maps to a BlockBuffer in a PageCacheFactory's cache, and
 * a names list records known paths for listing and directory creation. A null path stands for the
 * root "_memory_", shared through EMPTY. getChild, getParent, getSibling and createTempFile build
 * new paths by joining segments with '/', and open registers any supplied buffer under the final
 * path. Paths compare case-insensitively, and hashCode upper-cases the path to stay consistent
 * with that.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * 表示一个内存文件的类。
 * <p>
 * 
 * 文件名格式： "_memory_/Path"<br>
 * 
 * "_memory_"前缀表示文件位于内存中；后缀"/Path"用于定位文件在内存中的具体位置。
 * 
 */

public class MemoryFile extends VirtualFile {
	/**
	 * 返回文件长度；没有数据或出错时返回0。
	 */
	public long length() {
		try {
			return findData() == null ? 0 : findData().length();
		} catch (SQLException ex) {
			return 0;
		}
	}
	/**
	 * 返回该文件名的哈希值。
	 */
	public int hashCode() {
		return path == null ? 0 : path.toUpperCase().hashCode();
	}

	/**
	 * 判断该文件与另一个文件是否是相同的。
	 */

	public boolean equals(Object another) {
		if (this == another)
			return true;

		if (another instanceof MemoryFile)
			return PathUtil.equalsIgnoreCase(path, ((MemoryFile) another).path);
		else
			return false;
	}

	/**
	 * 判断该文件是否是给定文件的父级路径。
	 */

	public boolean isParentOf(VirtualFile another) {
		if (this == another)
			return true;

		if (another instanceof MemoryFile)
			return PathUtil.startsWithIgnoreCase(((MemoryFile) another).path, path);
		else
			return false;
	}

	/**
	 * 返回文件路径的全名。
	 */

	public String getCanonicalPath() {
		return path == null ? "_memory_" : "_memory_/" + path;
	}

	/**
	 * 文件完整路径，在文件服务中标识特定文件。
	 */
	private String path;

	private static MemoryFile EMPTY = new MemoryFile(null, null);

	/**
	 * 新建一个指定名的文件；必要时在文件名后追加扩展名。
	 * 
	 * @param name
	 *            文件名。
	 * @param s
	 *            扩展名。
	 */

	private MemoryFile(String name, String s) {
		if (name != null) {
			// Appends the extension unless the upper-cased name already ends with it and is
			// longer. For example, "data/x" with "DAT" becomes "data/x.DAT", and the display name
			// is then the text after the last '/', "x.DAT".
			if (s != null && s.length() != 0 && (!name.toUpperCase().endsWith("." + s) || name.length() <= s.length() + 1))
				name += "." + s;

			path = name;
			name = path;
			int j = name.lastIndexOf('/');
			if (j >= 0)
				name = name.substring(j + 1);
			setNames(this, name, s);
		}
	}

	public File getFile() throws SQLException {
		throw SQLState.SQLException("Memory file hasn't physical file", 40960);
	}

	/**
	 * 返回1表示文件，2表示目录，-1表示不存在。
	 */
	protected int getType() {
		// A stored buffer means a file; without one, the root, whose path is null, is treated as a
		// directory.
		if (findData() != null)
			return 1;
		else if (path == null || getAccessor().cache.get(path) != null)
			return 2;
		else
			return -1;
	}

	public String[] list() throws SQLException {
		if (getType() == 2) {
			return PageCacheFactory.listChildren(getAccessor().names, path);
		} else
			return null;
	}

	public VirtualFile getChild(String s, String maskedPasswd) throws SQLException {
		int j = protocolIndexOf(s);
		// A memory URL drops the "_memory_" prefix and its separator, so "_memory_/a" opens "a"
		// and a bare "_memory_" opens the root; plain names are resolved against this file's path.
		if (j == 0) // 是内存文件
			return open(null, s.length() > "_memory_".length() + 1 ? s.substring("_memory_".length() + 1) : null, maskedPasswd);
		else if (j >= 1) // 是URL文件
			return UrlFile.openUrl(s, maskedPasswd);
		else {
			if (path != null) // 不是空目录("_memory_")
				s = path + '/' + s;
		}
		return createChild(s, maskedPasswd);
	}

	public VirtualFile getParent() throws SQLException {
		if (path != null) {
			// Cuts the last segment: "a/b/c" gives "a/b", while "a" or "/a" gives the root.
			int i = path.lastIndexOf('/');
			if (i > 0)
				return createChild(path.substring(0, i), null);
		}
		return open(null, null, null);
	}

	public VirtualFile getSibling(String name, String maskedPasswd) throws SQLException {
		if (path != null) {
			int i = path.lastIndexOf('/');
			if (i > 0)
				return createChild(path.substring(0, i) + '/' + name, maskedPasswd);
		}
		return createChild(name, maskedPasswd);
	}

	private VirtualFile createChild(String path, String resume) throws SQLException {
		// The second argument serves as the extension, and any buffer already stored under the
		// final path is attached.
		if (resume != null && resume.length() != 0 && (!path.toUpperCase().endsWith("." + resume) || path.length() <= resume.length() + 1))
			path += "." + resume;
		return open((BlockBuffer) getAccessor().cache.get(path), path, resume);
	}

	public VirtualFile createTempFile(String prefix, String maskedPasswd) throws SQLException {
		// The name joins the prefix, the current millis and the extension, sits in this file's
		// directory, and gets a fresh buffer from createCache.
		String s = prefix + System.currentTimeMillis() + "." + maskedPasswd;
		if (path != null) {
			int j = path.lastIndexOf('/');
			if (j > 0)
				s = path.substring(0, j) + '/' + s;
		}
		return open(getAccessor().createCache(), s, maskedPasswd);
	}

	public BlockBuffer getData() {
		BlockBuffer data = findData();
		// Only a path that is neither a file nor the root gets a new empty buffer registered under
		// its path; the root returns null.
		if (data == null && getType() == -1) {
			PageCacheFactory acc = this.getAccessor();
			data = acc.createCache();
			acc.names.add(path);
			acc.cache.put(path, data);
		}
		return data;
	}

	protected boolean deleteFile() throws SQLException {
		// A listable path is refused. Otherwise the buffer is removed and closed, and true means a
		// buffer existed.
		if (list() != null)
			return false;

		PageCacheFactory acc = getAccessor();
		acc.names.removeElement(path);

		BlockBuffer data = (BlockBuffer) acc.cache.remove(path);
		if (data != null) {
			data.close();
			data = null;
			return true;
		} else
			return false;
	}

	public boolean makeDirectories() throws SQLException {
		if (getType() != -1)
			return false;

		PageCacheFactory acc = getAccessor();
		String s = path;
		// Adds the path and climbs its ancestors until one is already listed or no '/' is left;
		// "a/b/c" with none listed adds "a/b/c", "a/b" and "a".
		do {
			acc.names.add(s);

			int i = s.lastIndexOf('/');
			if (i <= 0)
				break;

			s = s.substring(0, i);
		} while (!acc.names.contains(s));
		return true;
	}

	public boolean renameTo(VirtualFile another) throws SQLException {
		if (another instanceof MemoryFile) {
			// The target must not exist; the buffer moves to the target's key before this object
			// takes the new path.
			if (another.getType() == -1) {
				PageCacheFactory acc = getAccessor();
				MemoryFile memf = (MemoryFile) another;
				acc.names.removeElement(path);

				BlockBuffer data = (BlockBuffer) acc.cache.remove(path);
				if (data != null)
					acc.cache.put(memf.path, data);

				path = memf.path;
				return super.renameTo(another);
			} else
				throw SQLState.SQLException("Failed to rename file " + this + " to an existent " + another + ".", 393216);
		} else
			throw SQLState.SQLException("Failed to rename file " + this + " to " + another + ".", 393216);
	}

	private PageCacheFactory getAccessor() {
		return PageCacheFactory.getInstance(this);
	}

	private BlockBuffer findData() {
		return (BlockBuffer) getAccessor().cache.get(path);
	}

	public static MemoryFile open(BlockBuffer data, String name, String maskedPasswd) {
		if (name == null)
			return EMPTY;

		MemoryFile memf = new MemoryFile(name, maskedPasswd);
		if (data != null) {
			PageCacheFactory acc = memf.getAccessor();
			acc.names.add(memf.path);
			acc.cache.put(memf.path, data);
		}
		return memf;
	}
}
