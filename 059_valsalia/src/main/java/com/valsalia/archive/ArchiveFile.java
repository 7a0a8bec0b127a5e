/*
 * Opens an archive chosen by its extension and records each entry name in entryList and entryMap.
 * ZIP and JAR go through ZipFile. GZ, TGZ and BZ2 are single compressed streams unless they wrap a
 * tar. Tar and BZ2 support is loaded by reflection. Tar entries are copied to temp files while the
 * archive is read, since the tar stream can only be walked once. The static methods reach a shared
 * ArchiveFile through FileCacheSlot.acquire and release, and lock the slot, because getEntryFile
 * may replace the slot's archive with a freshly opened one.
 */
package com.valsalia.archive;

import com.valsalia.global.EntryList;
import com.valsalia.global.SQLState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.sql.SQLException;

class ArchiveFile extends ArchiveBase {
	static final private int FORMAT_ZIP = 1;
	static final private int FORMAT_GZ = 2;
	static final private int FORMAT_TAR = 3; // TAR and TGZ
	static final private int FORMAT_BZ2 = 4;
	/**
	 * format decides how getEntryFile reads an entry and how getEntry builds its key.
	 */
	private int format;

	/**
	 * Holds the ZipFile for ZIP, the decompressing stream for GZ and BZ2, or the tar stream,
	 * already read to its end, for TAR.
	 */
	Object source;

	/**
	 * The InputStream class is looked up once and then reused by both reflective constructor
	 * lookups.
	 */
	static Class inputStreamClass;

	protected ArchiveFile(FileBase file) throws SQLException {
		try {
			if (file.getExtension().equalsIgnoreCase("ZIP") || file.getExtension().equalsIgnoreCase("JAR")) {
				format = FORMAT_ZIP;
				java.util.zip.ZipFile zf = new java.util.zip.ZipFile(file.getFile());
				source = zf;
				java.util.Enumeration enu = zf.entries();
				while (enu.hasMoreElements()) {
					java.util.zip.ZipEntry e = (java.util.zip.ZipEntry) enu.nextElement();
					// Keys go through normalizeName so that getEntry and getEntryFile lookups
					// match the stored names.
					String key = normalizeName(e.getName());
					entryList.add(key);
					entryMap.put(key, e);
				}
			} else if (file.getExtension().equalsIgnoreCase("GZ") || file.getExtension().equalsIgnoreCase("TGZ")) {
				format = FORMAT_GZ;
				java.util.zip.GZIPInputStream gin = new java.util.zip.GZIPInputStream(new FileInputStream(file.getFile()));
				source = gin;
				String stamp = file.getStem();
				// TGZ is always read as tar, and GZ is read as tar when the stem ends in .TAR. For
				// example, stem "logs.tar" with extension "gz" gives tar, while stem "logs.csv"
				// gives one entry keyed "logs.csv".
				if (!file.getExtension().equalsIgnoreCase("GZ") || stamp.toUpperCase().endsWith(".TAR")) {
					format = FORMAT_TAR;
					source = readTarEntries(gin);
				} else {
					entryList.add(stamp);
					entryMap.put(stamp, gin);
				}
			} else if (file.getExtension().equalsIgnoreCase("BZ2")) {
				format = FORMAT_BZ2;
				// The two magic bytes are read and consumed here, so the decompressor receives the
				// stream positioned after them.
				char[] byte2 = new char[] { 'B', 'Z' };
				FileInputStream fin = new FileInputStream(file.getFile());
				for (int m = 0; m < byte2.length; m++) {
					if (fin.read() != byte2[m]) {
						fin.close();
						throw new IOException("Invalid bz2 file " + file.getName());
					}
				}

				InputStream bzip;
				try {
					Class bzip2Cls = Class.forName("org.apache.tools.bzip2.CBZip2InputStream");
					Constructor bzip2Con = bzip2Cls.getConstructor(new Class[] { inputStreamClass == null ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass });
					bzip = (InputStream) bzip2Con.newInstance(new Object[] { fin });
				} catch (Exception e) {
					fin.close();
					throw SQLState.SQLException("For BZ2 support, you should download http://www.vendor.example/test/tarbz2.jar package.", 393216);
				}

				source = bzip;
				String stamp = file.getStem();
				if (!stamp.toUpperCase().endsWith(".TAR")) {
					entryList.add(stamp);
					entryMap.put(stamp, bzip);
				} else {
					format = FORMAT_TAR;
					source = readTarEntries(bzip);
				}
			} else {
				// Any other extension is read as an uncompressed tar.
				format = FORMAT_TAR;
				source = readTarEntries(new FileInputStream(file.getFile()));
			}
		} catch (IOException e) {
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	/**
	 * Walks the whole tar stream and records every entry under its normalized name. Directories
	 * keep an EntryInfo with no temp file. Returns the stream once getNextEntry gives null.
	 */
	private InputStream readTarEntries(InputStream in) throws SQLException {
		try {
			Class tarCls = Class.forName("org.apache.tools.tar.TarInputStream");
			Class tarEntryCls = Class.forName("org.apache.tools.tar.TarEntry");

			Constructor tarCon = tarCls.getConstructor(new Class[] { inputStreamClass == null ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass });
			InputStream tar = (InputStream) tarCon.newInstance(new Object[] { in });
			java.lang.reflect.Method getNextEntry = tarCls.getMethod("getNextEntry", new Class[0]);
			java.lang.reflect.Method getEntry = tarEntryCls.getMethod("getName", new Class[0]);
			java.lang.reflect.Method isDirectory = tarEntryCls.getMethod("isDirectory", new Class[0]);

			while (true) {
				Object e = getNextEntry.invoke(tar, new Object[0]);
				if (e == null) {
					return tar;
				}
				String key = normalizeName((String) getEntry.invoke(e, new Object[0]));
				entryList.add(key);
				EntryInfo p = new EntryInfo(key);
				entryMap.put(key, p);
				if (((Boolean) isDirectory.invoke(e, new Object[0])).booleanValue())
					continue;
				// file entries are extracted to a temporary file right away
				p.tempFile = copyToTempFile(tar);
			}
		} catch (SQLException e) {
			// SQLExceptions from copyToTempFile pass through unchanged. Any other failure,
			// including reflective ones, is reported as missing tar support.
			throw e;
		} catch (Exception e) {
			throw SQLState.SQLException("For TAR support, you should download http://www.vendor.example/test/tarbz2.jar package.", e, 393216);
		}
	}

	protected void closeSource() throws SQLException {
		try {
			if (source instanceof java.util.zip.ZipFile) {
				((java.util.zip.ZipFile) source).close();
			}
			if (source instanceof InputStream) {
				((InputStream) source).close();
			}
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		} finally {
			// source is cleared even when close throws, so a later closeSource does not close the
			// same object again.
			source = null;
		}
	}

	/**
	 * Copies everything left in the stream, in 4096-byte chunks, until read returns -1. The input
	 * stream is left open for the caller.
	 */
	private static File copyToTempFile(InputStream in) throws SQLException {
		File copyFile = DiskFile.newTempFile("UNZ", "TMP", FileCacheSlot.tempNamer.getTempDir(), true);
		RandomAccessFile out = new DiskFile(copyFile).openRandomAccess("rw");
		try {
			byte[] buffer = new byte[4096];
			int i;
			while ((i = in.read(buffer, 0, 4096)) != -1) {
				out.write(buffer, 0, i);
			}
			out.close();
		} catch (IOException e) {
			try {
				// A failure while closing during error handling is ignored, so the original read
				// or write error is the one reported.
				out.close();
			} catch (IOException e2) {
			}
			throw SQLState.SQLException(null, e, 393216);
		}
		return copyFile;
	}

	/**
	 * Returns a disk file holding the entry's bytes. ZIP copies the entry on every call. GZ and
	 * BZ2 reopen the archive and copy its single stream. TAR reuses the temp file extracted
	 * earlier.
	 */
	protected static File getEntryFile(FileBase zipFile, Object zipEntry) throws SQLException {
		FileCacheSlot zcs = null;
		Object p = null;
		try {
			zcs = FileCacheSlot.acquire(zipFile);
			synchronized (zcs) {
				try {
					switch (zcs.archive.format) {
					case FORMAT_ZIP:
						InputStream in = ((java.util.zip.ZipFile) zcs.archive.source).getInputStream((java.util.zip.ZipEntry) zipEntry);
						p = copyToTempFile(in);
						in.close();
						break;
					case FORMAT_GZ:
					case FORMAT_BZ2:
						// The shared stream may already be drained by an earlier copy, so the
						// archive is opened again before copying.
						zcs.archive.closeSource();
						zcs.archive = new ArchiveFile(zcs.fileBase);
						p = copyToTempFile((InputStream) zcs.archive.source);
						break;
					case FORMAT_TAR:
						// The map value is a raw EntryInfo until getEntry replaces it with an
						// ArchiveEntry that wraps the same info.
						Object ei = zcs.archive.entryMap.get(zipEntry);
						EntryInfo info = null;
						if (ei instanceof EntryInfo)
							info = (EntryInfo) ei;
						else if (ei instanceof ArchiveEntry)
							info = ((ArchiveEntry) ei).info;

						// the extracted copy is gone: read the archive again
						if (info == null || info.tempFile == null || !info.tempFile.isFile()) {
							zcs.archive.closeSource();
							zcs.archive = new ArchiveFile(zcs.fileBase);
							// A freshly read tar archive stores only EntryInfo values, so the cast
							// holds for any entry found.
							info = (EntryInfo) zcs.archive.entryMap.get(zipEntry);
						}
						if (info == null || info.tempFile == null || !info.tempFile.isFile()) {
							throw SQLState.SQLException("Failed to find " + zipEntry + " in " + zcs.fileBase, 393216);
						}
						p = info.tempFile;
						break;
					default:
						throw new SQLException("Inner error for compress file");
					}
				} catch (IOException e) {
					throw SQLState.SQLException(null, e, 393216);
				}
			}
		} finally {
			// The slot is released even when extraction throws.
			FileCacheSlot.release(zcs);
		}
		return (File) p;
	}

	protected static FileBase getEntry(FileBase file, String fileName, String entryExt) throws SQLException {
		// For example, with entryExt "CSV", "report.csv" is kept because its upper-case form ends
		// in ".CSV" and is longer than 4 characters, while "report" becomes "report.CSV".
		if (entryExt != null && entryExt.length() != 0) {
			if (!fileName.toUpperCase().endsWith("." + entryExt) || fileName.length() <= entryExt.length() + 1) {
				fileName = fileName + "." + entryExt;
			}
		}

		String entryName = fileName;
		FileBase zipFile = file;
		// A name inside a nested entry is joined to that entry's path with '/' and looked up in
		// the containing archive.
		if (zipFile instanceof ArchiveEntry) {
			entryName = ((ArchiveEntry) file).entryPath + '/' + fileName;
			zipFile = zipFile.getContainer();
		}

		Object p = null;
		FileCacheSlot zcs = null;
		try {
			zcs = FileCacheSlot.acquire(zipFile);
			synchronized (zcs) {
				Object ei = zcs.archive.entryMap.get(entryName);
				// An ArchiveEntry built by an earlier call is reused. Otherwise one is built and
				// stored under its key, so later calls take this branch.
				if (ei instanceof ArchiveEntry) {
					p = ei;
				} else {
					EntryInfo info = null;
					if (ei instanceof EntryInfo)
						info = (EntryInfo) ei;
					else
						info = new EntryInfo(ei);
					String key = entryName;
					// A missing entry keeps the requested name as its key. ZIP uses the entry's
					// normalized name, TAR uses the key stored in its info, and GZ and BZ2 keep
					// the requested name.
					if (ei != null) {
						switch (zcs.archive.format) {
						case FORMAT_ZIP:
							key = normalizeName(((java.util.zip.ZipEntry) ei).getName());
							break;
						case FORMAT_TAR:
							key = (String) info.key;
							break;
						case FORMAT_GZ:
						case FORMAT_BZ2:
							break;
						default:
							throw new SQLException("Inner error for compress file");
						}
					}

					p = new ArchiveEntry(zipFile, info, key, entryExt);
					zcs.archive.entryMap.put(key, p);
				}
			}
		} finally {
			FileCacheSlot.release(zcs);
		}

		// a name that starts with the archive's own path is taken relative to it
		if (((ArchiveEntry) p).info == null && fileName.indexOf('/') >= 0) {
			String zipFileName = zipFile.getPath();
			if (fileName.toUpperCase().startsWith(zipFileName.toUpperCase())) {
				// For example, archive path "a.zip" with fileName "a.zip/x.txt" recurses with
				// "x.txt", while "a.zip/" (6 characters, not more than 5 + 1) returns the archive
				// itself.
				if (fileName.length() <= zipFileName.length() + 1)
					return zipFile;
				return getEntry(file, fileName.substring(zipFileName.length() + 1), entryExt);
			}
		}
		return (FileBase) p;
	}

	protected static String[] listEntries(FileBase file, String dir) throws SQLException {
		FileCacheSlot zcs = null;
		EntryList f3;
		Object p = null;
		try {
			// Only the list reference is taken while the slot is held. listNames then runs after
			// the slot is released.
			zcs = FileCacheSlot.acquire(file);
			f3 = zcs.archive.entryList;
		} finally {
			FileCacheSlot.release(zcs);
		}
		return listNames(f3, dir);
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the lookup can be used inside a
	 * conditional expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
