package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TextCodec;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;

/**
 * The open indexes of a table, and the table's global index list (the CGP file beside it): the
 * names of its index files, one a line, as DBFIndex supplies, creates and drops them. Written from
 * DBFIndex, which extends it.
 */
public abstract class BaseIndex {

	public abstract void close() throws SQLException;

	/**
	 * Lists the index files in the global index list, each name once (in any case); the list is
	 * created when it is missing. bufferSize is the block its lines are read in; encoding that of
	 * the names (null the default). Returns the count of names added.
	 */
	public static int rebuildFiles(ObjectList indexFiles, VirtualFile list, int bufferSize, String encoding)
			throws SQLException {
		AbstractFileAccess access = AccessFactory.open(list, 1, 0, list.getConnectionInfo());
		try {
			ObjectList names = readNames(access, bufferSize, encoding);
			long end = access.getLength();
			int added = 0;
			for (int i = 0; i < indexFiles.size(); i++) {
				String name = ((VirtualFile) indexFiles.get(i)).getName();
				if (indexOf(names, name) >= 0)
					continue;
				names.add(name);
				end = access.writeAndAdvance(end, TextCodec.encode(name + "\r\n", encoding));
				added++;
			}
			return added;
		} finally {
			access.close();
		}
	}

	/** Takes the index file's name out of the global index list, if the list holds it. */
	public static void removeIndexFile(VirtualFile list, VirtualFile indexFile, int bufferSize, String encoding)
			throws SQLException {
		if (!list.isFile())
			return;
		AbstractFileAccess access = AccessFactory.open(list, 1, 0, list.getConnectionInfo());
		try {
			ObjectList names = readNames(access, bufferSize, encoding);
			int at = indexOf(names, indexFile.getName());
			if (at < 0)
				return;
			names.removeAt(at);
			long end = 0;
			for (int i = 0; i < names.size(); i++)
				end = access.writeAndAdvance(end, TextCodec.encode(names.get(i) + "\r\n", encoding));
			access.truncateAt(end);
		} finally {
			access.close();
		}
	}

	/** The names the global index list holds, in order. */
	public static ObjectList readList(VirtualFile list, int bufferSize, String encoding) throws SQLException {
		AbstractFileAccess access = AccessFactory.open(list, 1, 0, list.getConnectionInfo());
		try {
			return readNames(access, bufferSize, encoding);
		} finally {
			access.close();
		}
	}

	private static ObjectList readNames(AbstractFileAccess access, int bufferSize, String encoding)
			throws SQLException {
		ObjectList names = new ObjectList();
		byte[] buf = new byte[bufferSize];
		long offset = 0;
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		ByteOutput sink = (b, off, len) -> line.write(b, off, len);
		int n;
		while ((n = access.copyLinesTo(offset, sink, buf)) > 0) {
			offset += n;
			String name = TextCodec.decode(line.toByteArray(), encoding).trim();
			if (name.length() > 0)
				names.add(name);
			line.reset();
		}
		return names;
	}

	private static int indexOf(ObjectList names, String name) {
		for (int i = 0; i < names.size(); i++)
			if (((String) names.get(i)).equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
