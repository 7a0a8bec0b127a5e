/*
 * Gives read-only access to the entries of a zip archive, with one `ZipDatabase` per archive
 * shared through a static `KeyedObjectCache`. Each use is bracketed by `open` and `release`.
 * `open` loads the instance from the cache, and `release` hands it back with `idleTimeout`. An
 * instance opens its `ZipFile` once in `initialize`, guarded by the `state` field, and indexes
 * every entry by its name without a trailing slash: `entryNames` keeps enumeration order and
 * `entryIndex` maps names to entries. The static helpers `resolve`, `extractToTempFile` and
 * `listChildren` each follow that open–use–release pattern, and `resolve` and `extractToTempFile`
 * do their work under the instance's monitor.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipDatabase extends ArchiveBase {
	protected static final int STATE_INIT = 1;
	protected static final int STATE_OPENING = 2;
	protected static final int STATE_READY = 3;
	protected static final int STATE_CLOSING = 4;
	private int mode;
	/**
	 * Static, so a single cache serves every archive.
	 */
	private static transient KeyedObjectCache cache = new KeyedObjectCache(
			new ObjectCreator());
	private AbstractFile source = null;
	private int state = STATE_INIT;

	private static int idleTimeout = 6;
	private static OpenOptions defaultOptions;
	static {
		// Both `timeout` and `releaseTimeout` become 60000, the figure the error messages report
		// as milliseconds.
		try {
			defaultOptions = new OpenOptions(0, null, null, null);
			defaultOptions.releaseTimeout = defaultOptions.timeout = 60000;
		} catch (SQLException e) {

		}
	}

	protected String getTypeName() {
		return "database";
	}

	protected ZipDatabase(String name, AbstractFile source, int buffersize,
			int mode, OpenOptions options) throws SQLException {
		super(name, source.getParentName(), buffersize, options.timeout);
		this.mode = mode;
		this.source = source;
		initialize(options);
	}

	protected KeyedObjectCache getCache() {
		return cache;
	}

	protected static final void clearCache() {
		cache.clear();
	}

	protected static final ZipDatabase open(AbstractFile source)
			throws SQLException {
		int bufferSize = 1024;
		int timeout = idleTimeout;
		// The buffer size is appended as one `char`, so the same archive opened with another
		// buffer size gets a separate cache entry.
		String key = source.getPrefix() + (char) bufferSize;

		Object object = cache.load(key, bufferSize, source, timeout, defaultOptions);

		// A null from the cache is reported as the open timing out.
		if (object == null) {
			throw SQLState
					.SQLException("Timeout Interrupted Exception: beyond "
							+ defaultOptions.timeout + " msecs to open a database of "
							+ source.getParentName() + ".",
							721152);
		}

		return (ZipDatabase) object;
	}

	protected static final void release(ZipDatabase database)
			throws SQLException {
		if (database != null)
			database.releaseAccess(idleTimeout, defaultOptions.releaseTimeout);
	}

	// zip file
	private ZipFile zipFile = null;
	private ObjectArrayList entryNames;
	private ObjectHashTable entryIndex;

	public void close() throws SQLException {

		try {
			closeZipFile();
		} finally {
			zipFile = null;
		}
	}

	/**
	 * `state` always returns to `STATE_INIT`, even when closing fails, so a later `initialize`
	 * reopens the archive.
	 */
	private synchronized void closeZipFile() throws SQLException {
		try {
			state = STATE_CLOSING;
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ioe) {
					throw SQLState.SQLException(ioe.toString(),
							393216);
				} finally {
					zipFile = null;
				}
			}
		} finally {
			state = STATE_INIT;
		}
	}

	/**
	 * Returns at once when `STATE_READY`, opens the archive from `STATE_INIT`, and otherwise polls
	 * every 20 ms. An interrupted sleep adds no time. With timeout 60000 it gives up once
	 * `totalTime` reaches 60020, after 3001 sleeps.
	 */
	protected synchronized void initialize(OpenOptions options)
			throws SQLException {

		checkOpen();

		int totalTime = 0;

		do {

			if (state == STATE_READY)
				return;

			if (state == STATE_INIT) {
				state = STATE_OPENING;
				openZip(options);
				state = STATE_READY;
				return;
			}

			try {
				Thread.sleep(20);
				totalTime += 20;
			} catch (InterruptedException intrupExc) {

			}

			if (totalTime > options.timeout)
				throw SQLState
						.SQLException("Timeout Interrupted Exception: beyond "
								+ options.timeout + " msecs to initialize a database of "
								+ getName() + ".",
								721152);

		} while (true);

	}

	/**
	 * Modes 0–3 are the writable modes, so they are refused; any other value is stored in
	 * `accessMode`.
	 */
	public synchronized void setMode(int newMode) throws SQLException {
		checkOpen();
		switch (newMode) {
		case ShareLock.MODE_0:
		case ShareLock.MODE_1:
		case ShareLock.MODE_2:
		case ShareLock.MODE_3:
			throw SQLState
					.SQLException("Failed to upgrade the access mode of database "
							+ getName() + " from \"r\" to \"rw\"",
							393216);
		}
		accessMode = newMode;
		return;
	}

	/**
	 * Builds both indexes from a single pass over the entries; `resolve` later replaces values in
	 * `entryIndex` with `ZipLocator`s.
	 */
	private void openZip(OpenOptions options) throws SQLException {
		try {
			zipFile = new ZipFile(source.toFile());
			entryIndex = new ObjectHashTable(100, true);
			entryNames = new ObjectArrayList(100);
			Enumeration enu = zipFile.entries();
			while (enu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enu.nextElement();
				String n = entryName(entry);
				entryNames.add(n);
				entryIndex.put(n, entry);
			}
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(),
					393216);
		}
	}

	/**
	 * Strips one trailing slash, so a directory entry such as "docs/" is indexed as "docs".
	 */
	private static String entryName(ZipEntry entry) {
		String n = entry.getName();
		if (n.charAt(n.length() - 1) == '/')
			n = n.substring(0, n.length() - 1);
		return n;
	}

	protected static AbstractFile resolve(AbstractFile archive,
			String entryName, String extendInfo) throws SQLException {
		// The extension is appended unless the upper-cased name already ends with "." plus
		// `extendInfo` and is longer than that suffix. For example, "data" with "ZIP" becomes
		// "data.ZIP", while "A.ZIP" is kept.
		if (extendInfo != null && extendInfo.length() != 0) {
			if (!entryName.toUpperCase().endsWith("." + extendInfo)
					|| entryName.length() <= extendInfo.length() + 1)
				entryName += "." + extendInfo;
		}

		String alias = entryName;
		AbstractFile parentIfAny = archive;
		// Names inside a nested locator are looked up in the enclosing archive, prefixed with the
		// locator's `entryPath`.
		if (archive instanceof ZipLocator) {
			alias = ((ZipLocator) archive).entryPath + '/' + entryName;
			parentIfAny = archive.getCachedParent();
		}

		ZipLocator locator = null;
		ZipDatabase parent = null;
		try {
			parent = ZipDatabase.open(parentIfAny);
			synchronized (parent) {
				// `ref` is either a cached `ZipLocator`, a `ZipEntry` that gets wrapped and cached
				// in its place, or null. A null yields a locator with no entry that is not cached.
				Object ref = parent.entryIndex.get(alias);
				if (ref instanceof ZipLocator) {
					locator = (ZipLocator) ref;
				} else {
					if (ref instanceof ZipEntry) {
						alias = ZipDatabase.entryName((ZipEntry) ref);
					}
					locator = new ZipLocator(parentIfAny, (ZipEntry) ref,
							alias, extendInfo);
					if (ref instanceof ZipEntry)
						parent.entryIndex.put(alias, locator);
				}
			}
		} finally {
			ZipDatabase.release(parent);
		}

		// An unmatched name containing '/' is retried with the parent's canonical path stripped,
		// compared case-insensitively. A name equal to that path, or that path plus one character,
		// returns the parent itself.
		if (locator.entry == null && entryName.indexOf('/') >= 0) {
			String bn = parentIfAny.getCanonicalPath();
			if (entryName.toUpperCase().startsWith(bn.toUpperCase())) {
				if (entryName.length() <= bn.length() + 1)
					return parentIfAny;
				return ZipDatabase.resolve(archive,
						entryName.substring(bn.length() + 1), extendInfo);
			}
		}

		return locator;
	}

	protected static File extractToTempFile(AbstractFile archive, ZipEntry zipEntry)
			throws SQLException {
		int bufferSize = 4096;
		File tempFile = DiskFile.createTempFile("UNZ",
				"TMP", defaultOptions.getTempDirectory(), true);
		// The temp file is opened "rw" before the archive is touched. If copying fails, the
		// `finally` below closes it and deletes it.
		RandomAccessFile target = new DiskFile(tempFile).open("rw");

		ZipDatabase database = null;
		boolean done = false;

		try {
			database = ZipDatabase.open(archive);
			synchronized (database) {
				InputStream zipStream = null;
				try {
					zipStream = database.zipFile.getInputStream(zipEntry);
					byte[] array = new byte[bufferSize];
					int count;
					// Copies in 4096-byte chunks until the stream reports end of data.
					while ((count = zipStream.read(array, 0, bufferSize)) != -1)
						target.write(array, 0, count);
					target.close();
					zipStream.close();

				} catch (IOException ioe) {
					throw SQLState.SQLException(null, ioe,
							270336);
				} finally {
					if (zipStream != null) {
						try {
							zipStream.close();
						} catch (IOException ioe) {
						}
					}
				}

			}
			done = true;
		} finally {
			if (!done) {
				try {
					target.close();
				} catch (IOException ioe) {
				}
				tempFile.delete();
			}
			ZipDatabase.release(database);
		}

		// The extracted file takes the entry's stored modification time.
		tempFile.setLastModified(zipEntry.getTime());

		return tempFile;
	}

	/**
	 * Returns the direct children of `entryName`, or the top-level names when it is null, or null
	 * when there are none. For example, names "a", "a/b" and "a/b/c" under "a" yield just "b".
	 */
	protected static String[] listChildren(AbstractFile archive,
			String entryName) throws SQLException {

		ZipDatabase database = null;

		ObjectArrayList names = null;
		try {
			database = ZipDatabase.open(archive);
			names = database.entryNames;

		} finally {
			ZipDatabase.release(database);
		}

		String[] fileNames = null;
		if (names.size() > 0) {
			String pfx = entryName;
			if (pfx != null)
				pfx = pfx + '/';
			ObjectArrayList children = new ObjectArrayList(names.size());
			String f;
			for (int j = 0; j < names.size(); j++) {
				f = (String) names.get(j);
				if (pfx == null) {
					if (f.indexOf('/') < 0)
						children.add(f);
					continue;
				}
				// The prefix is matched case-insensitively, but the child names are returned in
				// their stored case.
				if (!f.toUpperCase().startsWith(pfx.toUpperCase())) {
					continue;
				}
				f = f.substring(pfx.length());
				// Skips the directory's own entry (empty remainder) and deeper descendants
				// (remainder containing '/').
				if (f.length() > 0 && f.indexOf('/') < 0)
					children.add(f);
			}
			if (children.size() > 0) {
				fileNames = new String[children.size()];
				children.loadFrom(fileNames);
			}
		}

		return fileNames;
	}

}
