package com.valsalia.storage;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.valsalia.global.SQLState;

/**
 * An entry of a database held in memory (a storage name starting with _memory_), or a temporary
 * file in memory. Written from its callers (StorageFactory): a directory holds its entries by
 * name; a file holds its bytes in a MemoryBuffer, made when the file is first opened.
 */
public class MemoryEntry extends FileEntry {

	/** The named memory databases, which live while the program runs. */
	private static final Map<String, MemoryEntry> databases = new HashMap<String, MemoryEntry>();

	private final MemoryEntry parent;

	private String name;

	/** The entries of a directory, by upper-case name; null for a file. */
	private Map<String, MemoryEntry> children;

	private MemoryBuffer buffer;

	private MemoryEntry(MemoryEntry parent, String name, DatabaseConfig config) {
		super(config);
		this.parent = parent;
		this.name = name;
	}

	/**
	 * A memory database's root directory (container true; a named one is shared by every
	 * connection to it, a null name gives a new one), or a new temporary file named name.type.
	 */
	public static MemoryEntry create(boolean container, String name, String type, DatabaseConfig config) {
		if (!container) {
			MemoryEntry file = new MemoryEntry(null, type == null ? name : name + '.' + type, config);
			file.buffer = new MemoryBuffer(null);
			return file;
		}
		synchronized (databases) {
			MemoryEntry root = name == null ? null : databases.get(name.toUpperCase());
			if (root == null) {
				root = new MemoryEntry(null, name == null ? "" : name, config);
				root.children = new HashMap<String, MemoryEntry>();
				if (name != null) {
					databases.put(name.toUpperCase(), root);
				}
			}
			return root;
		}
	}

	/** The file's bytes; opening a missing file makes it in its directory. */
	public MemoryBuffer getBuffer() throws SQLException {
		synchronized (databases) {
			if (buffer == null) {
				if (children != null) {
					throw SQLState.SQLException(getPath() + " is a directory.", 212992);
				}
				buffer = new MemoryBuffer(null);
				attach();
			}
			return buffer;
		}
	}

	private void attach() {
		if (parent != null && parent.children != null) {
			parent.children.put(name.toUpperCase(), this);
		}
	}

	protected int getEntryType() {
		synchronized (databases) {
			return children != null ? 2 : buffer != null ? 1 : -1;
		}
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return parent == null ? "_memory_/" + name : parent.getPath() + '/' + name;
	}

	public boolean isWritable() {
		return true;
	}

	public long getLength() {
		return buffer == null ? 0 : buffer.length();
	}

	public FileEntry getParent() {
		return parent;
	}

	public FileEntry getChild(String childName, String type) throws SQLException {
		if (type != null && type.length() > 0) {
			childName = childName + '.' + type;
		}
		synchronized (databases) {
			if (children == null) {
				throw SQLState.SQLException(getPath() + " isn't a directory.", 212992);
			}
			MemoryEntry child = children.get(childName.toUpperCase());
			return child != null ? child : new MemoryEntry(this, childName, config);
		}
	}

	public FileEntry getSibling(String siblingName, String type) throws SQLException {
		if (parent == null) {
			throw SQLState.SQLException("No directory holds " + getPath() + ".", 212992);
		}
		return parent.getChild(siblingName, type);
	}

	public String[] list() {
		synchronized (databases) {
			return children == null ? null : children.keySet().toArray(new String[children.size()]);
		}
	}

	public boolean delete() throws SQLException {
		synchronized (databases) {
			if (buffer == null) {
				throw SQLState.SQLException("Failed to delete file " + this
						+ " because it doesn't exist or isn't a file.", 212992);
			}
			buffer = null;
			if (parent != null) {
				parent.children.remove(name.toUpperCase());
			}
			return true;
		}
	}

	public boolean mkdir() {
		synchronized (databases) {
			if (children != null || buffer != null) {
				return false;
			}
			children = new HashMap<String, MemoryEntry>();
			attach();
			return true;
		}
	}

	/** Moves a file to the missing entry dest. */
	public boolean renameTo(FileEntry dest) throws SQLException {
		synchronized (databases) {
			if (!(dest instanceof MemoryEntry) || dest.exists() || buffer == null || parent == null) {
				return false;
			}
			MemoryEntry target = (MemoryEntry) dest;
			parent.children.remove(name.toUpperCase());
			target.buffer = buffer;
			buffer = null;
			target.attach();
			return true;
		}
	}
}
