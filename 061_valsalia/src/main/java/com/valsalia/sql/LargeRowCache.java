package com.valsalia.sql;

import com.valsalia.global.RowCache;
import com.valsalia.storage.DatabaseConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * The rows of a large cached copy (in no file), written from CachedResultSet.copyToCache, which
 * keeps 10000 rows or more here instead of in memory: each row is written serialized to a
 * temporary file in the connection's temporary directory, and the list keeps only where each
 * row starts. The file goes when the list is cleared.
 */
class LargeRowCache extends RowCache {
	private final DatabaseConfig config;
	private RandomAccessFile file;
	private File path;
	private long[] offsets = new long[1024];

	LargeRowCache(DatabaseConfig config) {
		this.config = config;
	}

	private long write(Object row) {
		try {
			if (file == null) {
				path = File.createTempFile("rows", ".tmp", config.getTempDir());
				path.deleteOnExit();
				file = new RandomAccessFile(path, "rw");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(row);
			out.close();
			long at = file.length();
			file.seek(at);
			file.writeInt(bytes.size());
			file.write(bytes.toByteArray());
			return at;
		} catch (IOException e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public Object get2(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		try {
			file.seek(offsets[index]);
			byte[] b = new byte[file.readInt()];
			file.readFully(b);
			return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public void add(Object e) {
		if (size == offsets.length)
			offsets = java.util.Arrays.copyOf(offsets, size * 2);
		offsets[size++] = write(e);
	}

	public Object set(int index, Object element) {
		Object old = get2(index);
		offsets[index] = write(element);
		return old;
	}

	public Object removeAt(int index) {
		Object old = get2(index);
		System.arraycopy(offsets, index + 1, offsets, index, size - index - 1);
		size--;
		return old;
	}

	public void clear() {
		size = 0;
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			path.delete();
			file = null;
		}
	}
}
