/*
 * Holds the entry name list, a data map and a handle for an opened archive, plus static helpers.
 * `listChildren` finds the direct children of a path among entry names, ignoring case.
 * `openZipStreamInternal` copies an input stream into temp storage, or hands a large local copy to
 * `CachedFileObject` instead. `setMode` refuses modes 0 to 3 when the stored mode has low bits set
 * without bit 0, and `dispose` only drops the handle.
 */
package com.dorlafen.io;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

class ZipArchive {
	protected ObjectArrayList entries;
	protected ObjectHashMap dataBuffer = new ObjectHashMap(32, true);
	protected int mode;
	Object handle;

	protected ZipArchive() {
		entries = new ObjectArrayList(32);
	}

	protected static String[] listChildren(ObjectArrayList zipNames, String path) {
		String[] result = null;
		// Returns null rather than an empty array when there are no names or no matches.
		if (zipNames.size() > 0) {
			if (path != null) {
				// With `path` "a", the names "a/b", "a/c/d", "A/E" and "x" give "b" and "E": "c/d"
				// is still nested and "x" lies outside. A null path lists only names without any
				// '/'.
				path += '/';
			}

			ObjectArrayList res = new ObjectArrayList(zipNames.size());
			for (int i = 0; i < zipNames.size(); i++) {
				String str = (String) zipNames.get(i);
				if (path == null) {
					if (str.indexOf('/') < 0) {
						res.append(str);
					}
				} else if (str.toLowerCase().startsWith(path.toLowerCase())) { //startWithIgnoreCase
					str = str.substring(path.length());
					if (str.length() > 0 && str.indexOf('/') < 0) {
						res.append(str);
					}
				}
			}

			if (res.size() > 0) {
				result = new String[res.size()];
				res.fillArray(result);
			}
		}
		return result;
	}

	protected static boolean equalsIgnoreCase(String name0, String name1) {
		if (name0 == name1) {
			return true;
		} else if (name0 == null || name1 == null) {
			return false;
		}
		return name0.toLowerCase().equals(name1.toLowerCase());
	}

	protected static boolean startsWithIgnoreCase(String text, String prefix) {
		// Identity check first, so two nulls count as a match.
		if (text == prefix) {
			return true;
		} else if (text == null || prefix == null) {
			return false;
		} else if (text.length() < prefix.length()) {
			return false;
		}

		return text.toLowerCase().startsWith(prefix.toLowerCase());
	}

	@Override
	protected void finalize() throws SQLException {
		dispose();
	}

	protected void dispose() throws SQLException {
		handle = null;
	}

	public void setMode(int newMode) throws SQLException {
		switch (newMode) {
			case 0:
			case 1:
			case 2:
			case 3:

				// Tests the stored `mode`, not `newMode`: a stored 2 throws, 3 or 0 pass, and 32
				// passes because its low five bits are zero.
				if ((mode & 0x1f) != 0 && (mode & 1) == 0) {
					throw SqlErrors.create("compress file is readonly except for zip format now", 40960);
				}
				break;
			default:
				break;
		}
	}

	protected static ArchiveNode openZipStream(String key, long length,
											InputStream in,
											ConnectionSettings cfg) throws SQLException {
		return openZipStreamInternal(null, key, length, in, cfg);
	}

	protected static ArchiveNode openZipStreamInternal(ArchiveNode parent, String key, long length,
			InputStream in,
			ConnectionSettings cfg) throws SQLException {
		// Passing the length lets streams of up to 256 KB go to memory.
		final ArchiveNode keyFile = StorageFactory.createTempStorageWithSize(
										 "UNZ",
										 cfg, length);
		AbstractLobStream link = StorageFactory.openWithType(key, keyFile, 3,
															 0x1000, cfg, 4 * 1024);

		// Over 128 KB in a local file, the copy is left to `CachedFileObject`, which receives the
		// still-open stream and link.
		if (length > 128 * 1024 && keyFile instanceof LocalFile) {
			return new CachedFileObject(parent, keyFile, link, in, length);
		}

		// A `ZipInputStream` stops at a read of 0 or -1; other streams stop only at -1.
		int lastRead = -1;
		if (in instanceof ZipInputStream) {
			lastRead = 0;
		}
		byte[] buffer = new byte[4 * 1024];
		try {
			long offset = 0;
			for (int read; (read = in.read(buffer, 0, buffer.length)) > lastRead; ) {
				link.writeAt(offset, buffer, 0, read);
				offset += read;
			}
			// The input is closed only when a parent is given; `openZipStream` passes null, so its
			// caller keeps ownership of the stream.
			if (parent != null) {
				in.close();
			}
			return keyFile;
		} catch (IOException ex) {
			throw SqlErrors.wrap(ex, 393216);
		} finally {
			// On the copy path the temp stream is closed whether the copy succeeds or fails.
			link.close();
			link = null;
		}
	}

}
