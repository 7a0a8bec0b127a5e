/*
 * Reads zip, jar, 7z, gzip, bzip2 and tar archives into a list of normalized entry names plus a
 * map (dataBuffer) from each name to its entry object, then resolves entries to readable sources
 * and writes changed archives back. open and openStream pick the format from the node's flag bit,
 * its name suffix and the runtime class of the stream, set mode to a single format bit, and keep
 * the open ZipFile, stream or SevenZFile in handle until dispose. Streamed zip and tar entries
 * can't be read at random, so each file entry is copied while scanning; zip and 7z files on disk
 * open an entry's stream only when it is asked for. The static entry points open a CompressedFile,
 * hold its monitor for the work, and close it with closeWithOptions in a finally block. Apache
 * Commons Compress and Apache Ant tar and bzip2 classes are reached by reflection, so they are
 * needed only for those formats.
 */
package com.dorlafen.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.SeekableByteChannel;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;

// mode bits: 1 zip, 2 single gzip stream, 4 tar, 8 single bzip2 stream, 16 7z
public class ArchiveFile extends ZipArchive {

	/**
	 * The node this archive was opened from, stored by the constructor.
	 */
	protected ArchiveNode node;

	protected ArchiveFile(ArchiveNode node) {
		this.node = node;
	}

	/**
	 * Closes handle by its kind, but only when one of the five format bits (mask 0x1f) is set. A
	 * mode of 0, or a handle that is not a ZipFile, InputStream or Closeable, leaves the handle
	 * unclosed. An IOException from close becomes an SQLException with code 393216.
	 */
	@Override
	protected void dispose() throws SQLException {
		try {
			if (handle != null && (mode & 0x1f) != 0) {
				if (handle instanceof ZipFile) {
					((ZipFile) handle).close();
				} else if (handle instanceof InputStream) {
					((InputStream) handle).close();
				} else if (handle instanceof Closeable) {
					((Closeable) handle).close();
				}
			}
		} catch (java.io.IOException e) {
			throw SqlErrors.create(e.toString(), 393216);
		} finally {
			// The handle is cleared even if close throws, so a repeated dispose does nothing.
			handle = null;
		}
	}

	protected static ArchiveFile open(ArchiveNode node) throws SQLException {
		String path = node.getFullName();
		try {
			// Flag bit 1 forces zip handling whatever the name is. The .zip and .jar suffix checks
			// ignore case.
			if ((node.getFlags() & 1) != 0 || path.toLowerCase().endsWith(".zip") ||
					path.toLowerCase().endsWith(".jar")) {
				// With a file on disk, ZipFile gives random access, so entries are only listed
				// here and their bytes are read later on demand.
				if (node.getFile() != null) {

					ArchiveFile zipArchive = new ArchiveFile(node);
					zipArchive.mode = 1;

					ZipFile zip = new ZipFile(node.getFile());
					zipArchive.handle = zip;
					Enumeration entries = zip.entries();

					while (entries.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) entries.nextElement();
						String name = normalizeEntryName(entry.getName());
						zipArchive.entries.append(name);
						// The value is the ZipEntry itself; resolveEntrySource later passes it to
						// ZipFile.getInputStream.
						zipArchive.dataBuffer.put(name, entry);
					}
					return zipArchive;
				} else { // stream
					// Without a file, the node can only be read as a stream; wrapping it in
					// ZipInputStream sends openStream into its streamed-zip branch.
					InputStream in = node.openStream(true);
					if (!(in instanceof ZipInputStream))
						in = new ZipInputStream(in);
					return openStream(node, in, true);

				}
			} else if (node instanceof LocalFile && path.toLowerCase().endsWith(".7z")) {
				// Only a LocalFile 7z is opened straight from its file. Other 7z nodes fall
				// through to openStream, which reads the whole stream into memory.
				ArchiveFile zipArchive = new ArchiveFile(node);
				zipArchive.mode = 16;
				try {
					// Any failure in this block, whether a missing class, an unreadable archive or
					// a failing name call, ends as the same SQLException asking for the 7z
					// package.
					Class sevenFileCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
					Constructor sevenZFileConstructor = sevenFileCls.getConstructor(new Class[] { File.class });
					Object sevenFile = sevenZFileConstructor.newInstance(new Object[] { ((LocalFile) node).getFile() });

					zipArchive.handle = sevenFile;

					Method getEntriesMethod = sevenFileCls.getMethod("getEntries", new Class[0]);
					Iterable entries = (Iterable) getEntriesMethod.invoke(sevenFile, new Object[0]);
					Class sevenZArchiveEntryCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
					Method getNameMethod = sevenZArchiveEntryCls.getMethod("getName", new Class[0]);
					for (Iterator itr = entries.iterator(); itr.hasNext();) {
						Object entry = itr.next();
						String name = (String) getNameMethod.invoke(entry, new Object[0]);
						name = normalizeEntryName(name);
						zipArchive.entries.append(name);
						zipArchive.dataBuffer.put(name, entry);
					}

				} catch (Exception e) {
					throw SqlErrors.create("For 7Z support, you should download http://downloads.example/test/sevenz.jar package.", 393216);
				}
				return zipArchive;
			} else {
				// Every other name goes to openStream with canTry true, which detects the format
				// from the stream class or the suffix.
				return openStream(node, node.openStream(true), true);
			}
		} catch (java.io.IOException e) {
			throw SqlErrors.wrap(e, 393216);
		}

	}

	/**
	 * Turns backslashes into slashes and drops one trailing slash, so "dir\sub\" becomes
	 * "dir/sub". The name must not be empty, since charAt(length - 1) is read.
	 */
	private static String normalizeEntryName(String name) {
		String ret = name.replace('\\', '/');
		if (ret.charAt(ret.length() - 1) == '/') {
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}

	/**
	 * Dispatches on the stream's runtime class first and only then on the name suffix. Each branch
	 * either fills zipArchive or recurses with a wrapped stream and canTry false. That second call
	 * can go no further, so a stream it still can't place makes it return null instead of looping.
	 */
	private static ArchiveFile openStream(ArchiveNode node, InputStream in, boolean canTry)
			throws SQLException {
		ArchiveFile zipArchive = new ArchiveFile(node);
		try {
			if (in instanceof ZipInputStream) {
				zipArchive.mode = 1;
				zipArchive.handle = in;
				ZipInputStream zis = (ZipInputStream) in;
				// The entry's bytes must be taken before the next getNextEntry, because a
				// ZipInputStream exposes only its current entry.
				for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
					String name = normalizeEntryName(entry.getName());
					// The wrapper keeps the ZipEntry, because getOrCreateEntry and writeZip read
					// the name back from wrapper.entry.
					EntryWrapper wrapper = new EntryWrapper(entry);
					zipArchive.entries.append(name);
					zipArchive.dataBuffer.put(name, wrapper);
					// Directory entries are listed but get no copy of their contents.
					if (entry.isDirectory())
						continue;
					wrapper.handle = openZipStream(name, entry.getSize(), zis, node.getConfig());
				}
			} else if (in instanceof GZIPInputStream) {
				GZIPInputStream z = (GZIPInputStream) in;
				// "a.tar.gz" and "a.tgz" are handled as tar here, while "a.csv.gz" becomes a
				// single entry named "a.csv".
				if (!node.getFullName().toLowerCase().endsWith(".gz") || node.getFullName().toLowerCase().endsWith(".tar.gz")) {
					zipArchive.mode = 4;
					zipArchive.handle = zipArchive.openTarStream(z, node.getConfig());
				} else {
					zipArchive.mode = 2;
					zipArchive.handle = z;
					// Drops the three characters of ".gz".
					String name = node.getFullName().substring(0, node.getFullName().length() - 3);
					zipArchive.entries.append(name);
					// The map holds the stream itself; resolveEntrySource copies it out the first
					// time it is asked for.
					zipArchive.dataBuffer.put(name, z);
				}

			} else if (in.getClass().getName().equals("org.apache.tools.bzip2.CBZip2InputStream")) {
				if (!node.getFullName().toLowerCase().endsWith(".bz2") || node.getFullName().toLowerCase().endsWith(".tar.bz2")) {
					zipArchive.mode = 4;
					zipArchive.handle = zipArchive.openTarStream(in, node.getConfig());
				} else {
					zipArchive.mode = 8;
					zipArchive.handle = in;
					// Drops the four characters of ".bz2", so "log.txt.bz2" gives the entry
					// "log.txt".
					String name = node.getFullName().substring(0, node.getFullName().length() - 4);
					zipArchive.entries.append(name);
					zipArchive.dataBuffer.put(name, in);
				}

			} else if (in.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
				zipArchive.mode = 4;
				zipArchive.handle = zipArchive.openTarStream(in, node.getConfig());
			} else if (canTry) {
				if (node.getFullName().toLowerCase().endsWith(".zip") ||
						node.getFullName().toLowerCase().endsWith(".jar")) {
					return openStream(node, new ZipInputStream(in), false);
				} else if (node.getFullName().toLowerCase().endsWith(".7z")) {
					// SevenZFile needs a seekable source, so the whole stream is read into a byte
					// array and wrapped in an in-memory channel. The archive must therefore fit in
					// memory.
					Class seekableInMemoryByteChannelCls = Class.forName("org.apache.commons.compress.utils.SeekableInMemoryByteChannel");
					Constructor seekableInMemoryByteChannelConstructor = seekableInMemoryByteChannelCls
							.getConstructor(new Class[] { byte[].class });
					byte[] bs = ValueConverter.toBytes(in, null);
					Object seekableInMemoryByteChannel = seekableInMemoryByteChannelConstructor.newInstance(new Object[] { bs });

					Class sevenFileCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
					Constructor sevenZFileConstructor = sevenFileCls
							.getConstructor(new Class[] { SeekableByteChannel.class });
					Object sevenFile = sevenZFileConstructor.newInstance(new Object[] { seekableInMemoryByteChannel });
					zipArchive.mode = 16;
					zipArchive.handle = sevenFile;
					Method getEntriesMethod = sevenFileCls.getMethod("getEntries", new Class[0]);
					Iterable entries = (Iterable) getEntriesMethod.invoke(sevenFile, new Object[0]);
					Class sevenZArchiveEntryCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
					Method getNameMethod = sevenZArchiveEntryCls.getMethod("getName", new Class[0]);
					for (Iterator itr = entries.iterator(); itr.hasNext();) {
						Object entry = itr.next();
						String name = (String) getNameMethod.invoke(entry, new Object[0]);
						name = normalizeEntryName(name);
						zipArchive.entries.append(name);
						zipArchive.dataBuffer.put(name, entry);
					}

				} else if (node.getFullName().toLowerCase().endsWith(".gz") || node.getFullName().toLowerCase().endsWith(".tgz")) {
					InputStream gzipin = new GZIPInputStream(in);
					return openStream(node, gzipin, false);
				} else if (node.getFullName().toLowerCase().endsWith(".bz2")) {
					// The two magic bytes "BZ" are read and checked here, and the bzip2 stream
					// class is built over the bytes after them. At end of stream, read() returns
					// -1, which becomes char 0xFFFF and also fails the check.
					char h1 = ('B');
					char h2 = ('Z');
					char cs[] = { h1, h2 };
					for (int i = 0; i < cs.length; i++) {
						char c = (char) in.read();
						if (c != cs[i]) {
							throw new java.io.IOException("Invalid bz2 file " + node.getFullName());
						}
					}
					InputStream bis = null;
					try {
						bis = (InputStream) Class.forName("org.apache.tools.bzip2.CBZip2InputStream").getConstructor(new Class[] { InputStream.class })
								.newInstance(new Object[] { in, });
					} catch (Exception e) {
						throw SqlErrors.create("For BZ2 support, you should download http://downloads.example/test/tarbz2.jar package.",
								393216);
					}
					return openStream(node, bis, false);
				} else { // try tar file
					zipArchive.mode = 4;
					zipArchive.handle = zipArchive.openTarStream(in, node.getConfig());
				}
			} else {
				// Reached only on the recursive call with canTry false, for a stream class that
				// none of the branches above recognize.
				return null;
			}

		} catch (Exception e) {
			// Every exception, including SQLExceptions from the nested calls, goes through
			// SqlErrors.wrap with code 393216.
			throw SqlErrors.wrap(e, 393216);
		}
		return zipArchive;
	}

	/**
	 * Fills entries and dataBuffer from a tar stream and returns the stream, which the caller
	 * stores as handle, positioned after the last entry.
	 */
	private InputStream openTarStream(InputStream in, ConnectionSettings config) throws SQLException {
		try {
			Class tarInputStreamCls = Class.forName("org.apache.tools.tar.TarInputStream");

			// A stream that is already a TarInputStream is used as it is; any other stream is
			// wrapped in a new one.
			if (in.getClass().getName().equals("org.apache.tools.tar.TarInputStream")) {
			} else {
				Constructor c = tarInputStreamCls.getConstructor(new Class[] { InputStream.class });
				in = (InputStream) c.newInstance(in);
			}
			Method getNextEntryMethod = tarInputStreamCls.getMethod("getNextEntry", new Class[0]);

			Class tarEntryCls = Class.forName("org.apache.tools.tar.TarEntry");
			Method getNameMethod = tarEntryCls.getMethod("getName", new Class[0]);
			Method getSizeMethod = tarEntryCls.getMethod("getSize", new Class[0]);
			Method isDirectoryMethod = tarEntryCls.getMethod("isDirectory", new Class[0]);

			for (Object entry = getNextEntryMethod.invoke(in, new Object[0]); entry != null; entry = getNextEntryMethod.invoke(in,
					new Object[0])) {
				String name = (String) getNameMethod.invoke(entry, new Object[0]);
				name = normalizeEntryName(name);
				Long size = (Long) getSizeMethod.invoke(entry, new Object[0]);

				entries.append(name);
				// The wrapper is built from the name string, so wrapper.entry is a String for tar,
				// and getOrCreateEntry casts it as one.
				EntryWrapper wrapper = new EntryWrapper(name);
				dataBuffer.put(name, wrapper);
				if (((Boolean) isDirectoryMethod.invoke(entry, new Object[0])).booleanValue())
					continue;
				// As with streamed zip, the copy has to be taken before getNextEntry moves the
				// stream past this entry.
				wrapper.handle = openZipStream(name, size.longValue(), in, config);
			}
		} catch (SQLException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// Unwraps exceptions thrown inside reflective calls, so an SQLException from
			// openZipStream keeps its own type and code.
			Throwable nested = e.getTargetException();
			if (nested instanceof SQLException) {
				throw (SQLException) nested;
			}
			throw SqlErrors.wrap(nested, 393216);
		} catch (Exception e) {
			throw SqlErrors.create("For TAR support, you should download http://downloads.example/test/tarbz2.jar package.", e,
					393216);
		}
		return in;
	}

	/**
	 * Finds the node to read one entry from. It checks the mode bits in the order zip, 7z, single
	 * stream (gzip or bzip2) and then tar. entryKey is the raw value stored for the entry, such as
	 * a ZipEntry, a SevenZArchiveEntry or a path.
	 */
	protected static ArchiveNode resolveEntrySource(ArchiveNode node, CompressedFile compressedFile, Object entryKey) throws SQLException {
		ArchiveNode src = null;
		try {
			if ((compressedFile.zipArchive.mode & 1) != 0) {
				if (compressedFile.zipArchive.handle instanceof ZipFile) {
					if (entryKey instanceof ZipEntry) {
						ZipEntry zipEntry = (ZipEntry) entryKey;
						InputStream zipin = ((ZipFile) compressedFile.zipArchive.handle).getInputStream(zipEntry);
						// For a zip on disk, the entry's stream is opened now and turned into a
						// node by openZipStreamInternal.
						src = openZipStreamInternal(node, zipEntry.getName(), zipEntry.getSize(), zipin, node.getConfig());
					} else {
						// A key that is not a ZipEntry, such as a path added later, has nothing to
						// read, so an empty temp storage is returned.
						src = StorageFactory.createTempStorage("ACME", node.getConfig());
					}
				} else if (compressedFile.zipArchive.handle instanceof ZipInputStream
						|| compressedFile.zipArchive.handle instanceof ArchiveNode) {
					// A streamed zip was scanned once and each file entry was copied then, so the
					// entry's own copy is returned. A directory or new entry has none and gets an
					// empty temp storage.
					Object value = compressedFile.zipArchive.dataBuffer.lookup(entryKey instanceof ZipEntry
							? normalizeEntryName(((ZipEntry) entryKey).getName()) : entryKey);
					// getOrCreateEntry replaces a raw map value with an ArchiveEntry, and its slot
					// holds the original wrapper.
					if (value instanceof ArchiveEntry) {
						value = ((ArchiveEntry) value).slot;
					}
					if (value instanceof EntryWrapper && ((EntryWrapper) value).handle != null) {
						src = ((EntryWrapper) value).handle;
					} else {
						src = StorageFactory.createTempStorage("ACME", node.getConfig());
					}
				}
			} else if ((compressedFile.zipArchive.mode & 16) != 0) {
				try {
					// The class is compared by name, so the key is passed to reflection only when
					// it really is a 7z entry.
					if (entryKey.getClass().getName().equals("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry")) {
						Class sevenZArchiveEntryCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
						Class sevenFileCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
						Method getNameMethod = sevenZArchiveEntryCls.getMethod("getName", new Class[0]);
						String name = (String) getNameMethod.invoke(entryKey, new Object[0]);

						Method getSizeMethod = sevenZArchiveEntryCls.getMethod("getSize", new Class[0]);
						Long size = (Long) getSizeMethod.invoke(entryKey, new Object[0]);

						// openSevenZStream matches the entry against the current SevenZFile, by
						// identity or else by name.
						InputStream fin = openSevenZStream(sevenFileCls, compressedFile.zipArchive.handle, sevenZArchiveEntryCls, entryKey, name);
						src = openZipStreamInternal(node, name, size.longValue(), fin, node.getConfig());
					} else {
						src = StorageFactory.createTempStorage("ACME", node.getConfig());
					}
				} catch (Exception e) {
					// Every failure on the 7z path becomes a plain SQLException carrying the
					// exception's text.
					throw new SQLException("Inner error for compress file " + e);
				}
			} else if ((compressedFile.zipArchive.mode & 8) != 0 ||
					(compressedFile.zipArchive.mode & 2) != 0) {
				// On the first request, the whole decompressed stream is copied with size -1,
				// meaning unknown, and the stream is closed. The copy then replaces handle, so
				// later calls take the else branch and return the same node.
				if (compressedFile.zipArchive.handle instanceof InputStream) {
					InputStream zis = (InputStream) compressedFile.zipArchive.handle;
					src = openZipStream(node.getFullName(), -1, zis, node.getConfig());
					zis.close();
					src.setFlags(src.getFlags() | 0x200);
					compressedFile.zipArchive.handle = src;
				} else
					src = (ArchiveNode) compressedFile.zipArchive.handle;
			} else if ((compressedFile.zipArchive.mode & 4) != 0) {
				Object value = compressedFile.zipArchive.dataBuffer.lookup(entryKey);
				EntryWrapper wrapper = null;
				if (value instanceof EntryWrapper) {
					wrapper = (EntryWrapper) value;
				} else if (value instanceof ArchiveEntry) {
					wrapper = ((ArchiveEntry) value).slot;
				}
				// A missing wrapper, or one whose copy is a LocalFile or CachedFileObject that is
				// not writable, makes the tar archive be read again from scratch.
				if (wrapper == null || (wrapper.handle instanceof LocalFile && !((LocalFile) wrapper.handle).isWritable())
						|| (wrapper.handle instanceof CachedFileObject && !((CachedFileObject) wrapper.handle).isWritable())) {
					// dispose closes the old tar stream first. The reopened archive replaces
					// zipArchive on the shared CompressedFile, so every holder of it sees the new
					// one.
					compressedFile.zipArchive.dispose();
					compressedFile.zipArchive = open(compressedFile.file); // reopen
																			// tar
																			// file
					wrapper = (EntryWrapper) compressedFile.zipArchive.dataBuffer.lookup(entryKey);
				}

				// Only a writable LocalFile or CachedFileObject, or any DbFile, is accepted.
				// Anything else, including a wrapper still missing after the reopen, ends in
				// "Failed to find".
				if (wrapper != null && ((wrapper.handle instanceof LocalFile && ((LocalFile) wrapper.handle).isWritable())
						|| (wrapper.handle instanceof CachedFileObject && ((CachedFileObject) wrapper.handle).isWritable()) || wrapper.handle instanceof DbFile)) {
					src = wrapper.handle;
				} else {
					throw SqlErrors.create("Failed to find " + entryKey + " in " + compressedFile.file, 393216);
				}
			} else {
				// None of the zip, 7z, single-stream or tar bits is set in mode.
				throw new SQLException("Inner error for compress file");
			}
			return src;
		} catch (IOException e) {
			throw SqlErrors.wrap(e, 393216);
		}
	}

	/**
	 * Resolves one entry while holding the CompressedFile's monitor, and closes the CompressedFile
	 * even when resolving throws.
	 */
	protected static ArchiveNode getEntrySource(ArchiveNode node, Object entryKey) throws SQLException {
		CompressedFile compressedFile = null;
		Object compressedFile2 = null;
		final ArchiveNode result;
		try {
			compressedFile = CompressedFile.open(node);
			synchronized (compressedFile) {
				result = resolveEntrySource(node, compressedFile, entryKey);
			}
		} finally {
			BaseOpenFile.closeWithOptions(compressedFile, node.getConfig());
		}
		return result;
	}

	/**
	 * Returns the one ArchiveEntry kept for path, creating it on first use and storing it in
	 * dataBuffer in place of the raw value. Repeated calls for the same path therefore share a
	 * single ArchiveEntry.
	 */
	protected static ArchiveEntry getOrCreateEntry(CompressedFile compressedFile, String path, String ext) throws SQLException {
		ArchiveEntry entry;
		Object entryKey = null;
		Object existing = compressedFile.zipArchive.dataBuffer.lookup(path);
		EntryWrapper oldTarEntry = null;
		if (existing instanceof ArchiveEntry) {
			entry = (ArchiveEntry) existing;
		} else {
			if (existing != null) {
				if (existing instanceof EntryWrapper) {
					oldTarEntry = ((EntryWrapper) existing);
				} else {
					// Raw values such as a ZipEntry, a 7z entry or a single-stream InputStream are
					// wrapped, so ArchiveEntry is always given an EntryWrapper or null.
					oldTarEntry = new EntryWrapper(existing);
				}
				// For zip and 7z, the path is taken again from the archive's own entry name and
				// normalized again.
				if ((compressedFile.zipArchive.mode & 1) != 0) {
					path = normalizeEntryName(((ZipEntry) oldTarEntry.entry).getName());
				} else if ((compressedFile.zipArchive.mode & 16) != 0) {
					try {
						Class sevenZArchiveEntryCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
						Method getNameMethod = sevenZArchiveEntryCls.getMethod("getName", new Class[0]);
						String name = (String) getNameMethod.invoke(oldTarEntry.entry, new Object[0]);
						path = normalizeEntryName(name);

					} catch (Exception e) {
						throw new SQLException("Inner error for compress file " + e);
					}
				} else if ((compressedFile.zipArchive.mode & 2) == 0 && (compressedFile.zipArchive.mode & 8) == 0) {
					if ((compressedFile.zipArchive.mode & 4) == 0) {
						throw new SQLException("Inner error for compress file");
					}
					path=(String)oldTarEntry.entry;
				}
			}
			// oldTarEntry is null when path is not in the archive, so this creates an entry for a
			// file that does not exist there yet.
			entry = new ArchiveEntry(compressedFile.getFile(), oldTarEntry, path, ext);
			compressedFile.zipArchive.dataBuffer.put(path, entry);
		}
		return entry;
	}

	/**
	 * Maps a file name under node to its ArchiveEntry, adding ext and resolving nested entries
	 * against their archive.
	 */
	protected static ArchiveNode resolveEntry(ArchiveNode node, String file, String ext) throws SQLException {
		// The extension is added when the name lacks it, or when the name is no longer than "."
		// plus ext. With ext "csv", "report" becomes "report.csv", "report.csv" is kept, and
		// ".csv" becomes ".csv.csv".
		if (ext != null && ext.length() != 0 && (!(file.toLowerCase().endsWith("." + ext.toLowerCase())) || file.length() <= (ext.length() + 1))) {
			file += "." + ext;
		}
		String path = file; // path in archive
		ArchiveNode parent = node;
		ArchiveEntry entry;
		// A node that is an entry without its own storage is a folder inside an archive, so the
		// name is joined to that entry's path and resolved in the enclosing archive.
		if (parent instanceof ArchiveEntry && !parent.hasStorageFlag()) { // child of an archive entry
			path = ((ArchiveEntry) node).path + '/' + path;
			parent = parent.getArchive();
		}
		CompressedFile compressedFile = null;
		Object compressedFile2 = null;
		try {
			compressedFile = CompressedFile.open(parent);
			synchronized (compressedFile) {
				entry = getOrCreateEntry(compressedFile, path, ext);
			}
		} finally {
			BaseOpenFile.closeWithOptions(compressedFile, node.getConfig());
		}
		// When the name contains a slash and is not a known entry, it may start with the archive's
		// own URI. With URI "U", the name "U/x.csv" is retried as "x.csv", and "U" itself returns
		// the archive node. The placeholder entry made for the full name stays in dataBuffer.
		if (entry.slot == null && file.indexOf('/') >= 0) { // abc/def
			String archiveParent = parent.getUri();
			if (file.toLowerCase().startsWith(archiveParent.toLowerCase())) {
				if (file.length() <= archiveParent.length() + 1) {
					return parent;
				} else {
					return resolveEntry(node, file.substring(archiveParent.length() + 1), ext);
				}
			}
		}
		return entry;
	}

	/**
	 * Lists the entry names matching pattern. The archive's entries list is read while the
	 * CompressedFile is open and filtered by listChildren after it is closed.
	 */
	protected static String[] listEntryNames(ArchiveNode file, String pattern) throws SQLException {
		CompressedFile result = null;
		Object result2 = null;
		final ObjectArrayList entries;
		try {
			result = CompressedFile.open(file);
			entries = result.zipArchive.entries;
		} finally {
			BaseOpenFile.closeWithOptions(result, file.getConfig());
		}
		return listChildren(entries, pattern);
	}

	/**
	 * Writes the archive again with new entries added and some paths removed. nameObjs and
	 * toAddStreams are parallel lists: the stream at index i holds the data for the ArchiveEntry
	 * at index i.
	 */
	public static void update(ArchiveNode file, ArchiveNode dst, ObjectArrayList nameObjs, ObjectArrayList toAddStreams,
			ObjectHashMap toRemovePaths) throws SQLException {
		CompressedFile result = null;
		try {
			result = CompressedFile.open(file);
			synchronized (result) {
				rewriteEntries(result.zipArchive, file, dst, nameObjs, toAddStreams, toRemovePaths);
			}
		} finally {
			BaseOpenFile.closeWithOptions(result, file.getConfig());
		}
	}

	protected static void rewriteEntries(ZipArchive zipArchive, ArchiveNode file, ArchiveNode dst, ObjectArrayList nameObjs,
			ObjectArrayList toAddStreams, ObjectHashMap toRemovePaths) throws SQLException {
		try {
			if ((zipArchive.mode & 1) != 0) {
				// In zip mode, a handle that is neither a ZipFile nor a ZipInputStream writes
				// nothing.
				if (zipArchive.handle instanceof ZipFile) {
					writeZip(zipArchive, file, dst, nameObjs, toAddStreams, toRemovePaths);
				} else if (zipArchive.handle instanceof ZipInputStream) {
					writeZip(zipArchive, file, dst, nameObjs, toAddStreams, toRemovePaths);
				}
			} else if ((zipArchive.mode & 16) != 0) {
				writeSevenZ(zipArchive, file, dst, nameObjs, toAddStreams, toRemovePaths);
			} else if ((zipArchive.mode & 2) != 0) {
				writeGzip(zipArchive, file, dst, nameObjs, toAddStreams, toRemovePaths);
			} else if ((zipArchive.mode & 8) == 0 && (zipArchive.mode & 4) == 0) {
				// bzip2 and tar archives are left unchanged
				throw new SQLException("Inner error for compress file");
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// Exceptions other than SQLException, such as IOExceptions or reflection errors, are
			// wrapped with code 393216.
			throw SqlErrors.wrap(e, 393216);
		}

	}

	private static void writeZip(ZipArchive zipArchive, ArchiveNode file, ArchiveNode dst, ObjectArrayList nameObjs, ObjectArrayList toAddStreams,
			ObjectHashMap toRemovePaths) throws IOException, SQLException {
		// New paths are registered first, so they lead the rebuilt name list and cause old entries
		// of the same name to be skipped below.
		ObjectArrayList entryNames = new ObjectArrayList(32);
		ObjectHashMap entries = new ObjectHashMap(32, true);
		for (int pi = 0; pi < nameObjs.size(); pi++) {
			ArchiveEntry entry = (ArchiveEntry) nameObjs.get(pi);
			entryNames.append(entry.path);
			entries.put(entry.path, new ZipEntry(entry.path));
		}
		boolean replace = file.equals(dst);
		ArchiveNode out = null;
		// Replacing a local file writes to a temp file that is swapped in afterwards; otherwise
		// the output goes straight to dst.
		if (replace && file instanceof LocalFile) {
			out = file.createTempFile();
		} else {
			out = dst;
		}
		ZipOutputStream zos = new ZipOutputStream(out.openOutputStream());
		InputStream zin = null;
		try {
		byte[] b = new byte[1024];
		for (int i = 0; i < zipArchive.entries.size(); i++) {
			String path = (String) zipArchive.entries.get(i);
			if (entries.containsKey(path)) {
				continue;
			}
			if (toRemovePaths != null && toRemovePaths.containsKey(path)) {
				continue;
			}
			Object entry = zipArchive.dataBuffer.lookup(path);
			if (entry instanceof ArchiveEntry) {
				entry = ((ArchiveEntry) entry).slot;
			}
			zin = null;
			// The data comes from the entry's copy when there is one, otherwise from the ZipFile.
			if (entry instanceof EntryWrapper) {
				if (((EntryWrapper) entry).handle != null) {
					zin = ((EntryWrapper) entry).handle.openStream(false);
				}
				entry = ((EntryWrapper) entry).entry;
			}
			ZipEntry zipEntry = (ZipEntry) entry;
			if (zin == null && zipArchive.handle instanceof ZipFile) {
				zin = ((ZipFile) zipArchive.handle).getInputStream(zipEntry);
			}
			// A fresh ZipEntry carrying only the name lets ZipOutputStream compute the size and
			// CRC itself, instead of taking them from the old entry.
			ZipEntry nextEntry = new ZipEntry(zipEntry.getName());
			zos.putNextEntry(nextEntry);
			// An entry with no stream, such as a directory in a streamed zip, is written empty.
			if (zin != null) {
				for (int c; (c = zin.read(b)) > 0;) {
					zos.write(b, 0, c);
				}
				zin.close();
			}
			entryNames.append(path);
			// The kept path maps to its old ZipEntry, so the rebuilt dataBuffer holds ZipEntry
			// values that ZipFile lookups can use after the reopen.
			entries.put(path, zipEntry);
		}
		for (int i = 0; i < nameObjs.size(); i++) {
			ArchiveEntry ae = (ArchiveEntry) nameObjs.get(i);
			// This returns the fresh ZipEntry made for the new path, because old entries with that
			// path were skipped.
			ZipEntry zipEntry = (ZipEntry) entries.lookup(ae.path);
			ZipEntry nextEntry = new ZipEntry(zipEntry.getName());
			zos.putNextEntry(nextEntry);
			AbstractLobStream as = (AbstractLobStream) toAddStreams.get(i);
			// readAt is read from position pos until it returns a non-positive count. If it
			// returns 1024, 1024, 452 and then 0, pos moves 0, 1024, 2048, 2500, and 2500 bytes
			// are written.
			for (long pos = 0L, c; (c = as.readAt(pos, b)) > 0; pos += c) {
				zos.write(b, 0, (int) c);
			}
		}

		zos.closeEntry();
		} finally {
			if (zin != null)
				zin.close();
			zos.close();
		}
		if (replace) {
			if (file instanceof LocalFile) {
				// The ZipFile is closed before the original is deleted, so the file is no longer
				// held open when it is removed.
				try {
					((ZipFile) zipArchive.handle).close();
					file.delete();
				} catch (java.io.IOException e) {
					// On failure the temp output is removed, any error from that delete is
					// ignored, and the first exception is rethrown.
					try {
						out.delete();
					} catch (Throwable e2) {

					}
					throw e;
				}
				out.copyNamesFrom(file);
				// The original path is opened again as a ZipFile, and the rebuilt name list and
				// map replace the old ones.
				zipArchive.handle = new ZipFile(((LocalFile) file).getFile());
				zipArchive.entries = entryNames;
				zipArchive.dataBuffer = entries;
			} else if (file instanceof UrlFileObject) {
				((UrlFileObject) dst).setTemporary(true);
				((UrlFileObject) dst).deleteFile();
			}
		}
	}

	/**
	 * Follows writeZip's steps through the reflected SevenZOutputFile, copying each kept entry's
	 * name, directory flag and last-modified date.
	 */
	private static void writeSevenZ(ZipArchive zipArchive, ArchiveNode file, ArchiveNode dst, ObjectArrayList nameObjs, ObjectArrayList toAddStreams,
			ObjectHashMap toRemovePaths) throws Exception, SQLException {
		System.out.println("Not test or enable ");
		Class sevenZArchiveEntryCls = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry");
		Method setNameMethod = sevenZArchiveEntryCls.getMethod("setName", new Class[] { String.class });

		ObjectArrayList entryNames = new ObjectArrayList(32);
		ObjectHashMap entries = new ObjectHashMap(32, true);
		for (int pi = 0; pi < nameObjs.size(); pi++) {
			ArchiveEntry entry = (ArchiveEntry) nameObjs.get(pi);
			entryNames.append(entry.path);

			Object zipEntry = sevenZArchiveEntryCls.newInstance();
			setNameMethod.invoke(zipEntry, new Object[] { entry.path, });
			entries.put(entry.path, zipEntry);
		}

		boolean replace = file.equals(dst);
		ArchiveNode out = null;
		if (replace && file instanceof LocalFile) {
			out = file.createTempFile();
		} else {
			out = dst;
		}

		Class sevenFileClas = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZFile");
		Class outClas = Class.forName("org.apache.commons.compress.archivers.sevenz.SevenZOutputFile");

		Method getNameMethod = sevenZArchiveEntryCls.getMethod("getName", new Class[0]);
		Method getSizeMethod = sevenZArchiveEntryCls.getMethod("getSize", new Class[0]);

		Method isDirectoryMethod = sevenZArchiveEntryCls.getMethod("isDirectory", new Class[0]);
		Method setDirectoryMethod = sevenZArchiveEntryCls.getMethod("setDirectory", new Class[] { boolean.class });
		Method lastModifiedMethod = sevenZArchiveEntryCls.getMethod("getLastModifiedDate", new Class[0]);
		Method setLastModifiedDateMethod = sevenZArchiveEntryCls.getMethod("setLastModifiedDate", new Class[] { Date.class });

		Object zos = null;
		// SevenZOutputFile is built on a File, so out must be a LocalFile here.
		zos = outClas.getConstructor(new Class[] { File.class }).newInstance(new Object[] { ((LocalFile) out).getFile() });
		Method write = outClas.getMethod("write", new Class[] { byte[].class, int.class, int.class });
		Method closeArchiveEntryMethod = outClas.getMethod("closeArchiveEntry", new Class[0]);
		Method closeMethod = outClas.getMethod("close", new Class[0]);
		byte[] b = new byte[1024];
		for (int i = 0; i < zipArchive.entries.size(); i++) {
			String path = (String) zipArchive.entries.get(i);
			if (entries.containsKey(path)) {
				continue;
			}
			if (toRemovePaths != null && toRemovePaths.containsKey(path)) {
				continue;
			}
			Object entry = zipArchive.dataBuffer.lookup(path);
			if (entry instanceof ArchiveEntry) {
				entry = ((ArchiveEntry) entry).slot;
			}
			InputStream zin = null;
			if (entry instanceof EntryWrapper) {
				if (((EntryWrapper) entry).handle != null) {
					zin = ((EntryWrapper) entry).handle.openStream(false);
				}

				entry = ((EntryWrapper) entry).entry;
			}
			Object zipEntry = entry;

			Object ze = sevenZArchiveEntryCls.newInstance();

			String name = (String) getNameMethod.invoke(zipEntry, new Object[0]);
			setNameMethod.invoke(ze, name);

			Boolean isDirectory = (Boolean) isDirectoryMethod.invoke(zipEntry, new Object[0]);
			setDirectoryMethod.invoke(ze, isDirectory);

			Date lastModified = (Date) lastModifiedMethod.invoke(zipEntry, new Object[0]);
			setLastModifiedDateMethod.invoke(ze, lastModified);

			// putArchiveEntry is looked up by the entry's runtime class each time it is needed.
			Method putArchiveEntryMethod = outClas.getMethod("putArchiveEntry", ze.getClass());
			putArchiveEntryMethod.invoke(zos, ze);
			// A directory gets only its header, with no data and no closeArchiveEntry call.
			if (!isDirectory) {
				if (zin == null) {
					// Without a copy, the data is read from the current SevenZFile.
					zin = openSevenZStream(sevenFileClas, zipArchive.handle, sevenZArchiveEntryCls, zipEntry, name);
				}
				for (int c; (c = zin.read(b)) > 0;) {
					write.invoke(zos, b, new Integer(0), new Integer(c));
				}
				zin.close();

				closeArchiveEntryMethod.invoke(zos, new Object[0]);
			}
			entryNames.append(path);
			// The kept path maps to the source entry object, which openSevenZStream can later
			// match by name against the reopened SevenZFile.
			entries.put(path, zipEntry);
		}

		for (int i = 0; i < nameObjs.size(); i++) {
			ArchiveEntry ae = (ArchiveEntry) nameObjs.get(i);
			Object zipEntry = entries.lookup(ae.path);

			Object ze = sevenZArchiveEntryCls.newInstance();

			String name = (String) getNameMethod.invoke(zipEntry, new Object[0]);
			setNameMethod.invoke(ze, name);

			Method putArchiveEntryMethod = outClas.getMethod("putArchiveEntry", ze.getClass());
			putArchiveEntryMethod.invoke(zos, ze);

			AbstractLobStream as = (AbstractLobStream) toAddStreams.get(i);
			for (long pos = 0L, c; (c = as.readAt(pos, b)) > 0; pos += c) {
				write.invoke(zos, b, new Integer(0), new Integer((int) c));
			}
			closeArchiveEntryMethod.invoke(zos, new Object[0]);
		}
		// Closing finishes the output before the original file is touched.
		closeMethod.invoke(zos, new Object[0]);
		if (replace) {
			if (file instanceof LocalFile) {
				try {
					((Closeable) zipArchive.handle).close();
					file.delete();
				} catch (java.io.IOException e) {
					try {
						out.delete();
					} catch (Throwable e2) {

					}
					throw e;
				}
				out.copyNamesFrom(file);
				// The original path is opened again as a SevenZFile, and the rebuilt name list and
				// map are installed.
				zipArchive.handle = sevenFileClas.getConstructor(new Class[] { File.class })
						.newInstance(new Object[] { ((LocalFile) file).getFile() });
				zipArchive.entries = entryNames;
				zipArchive.dataBuffer = entries;
			} else if (file instanceof UrlFileObject) {
				((UrlFileObject) dst).setTemporary(true);
				((UrlFileObject) dst).deleteFile();
			}
		}
	}

	/**
	 * Opens the data stream for entry from sevenFile. The identity check finds an entry belonging
	 * to this SevenZFile. The name check substitutes this file's entry of the same name, such as
	 * when the object was kept in dataBuffer across a rewrite. If neither matches, the given
	 * object is used.
	 */
	private static InputStream openSevenZStream(Class sevenFileClas, Object sevenFile, Class entryCls, Object entry, String name) throws Exception {
		Method getEntriesMethod = sevenFileClas.getMethod("getEntries", new Class[0]);
		Iterable entries = (Iterable) getEntriesMethod.invoke(sevenFile, new Object[0]);
		Method getNameMethod = entryCls.getMethod("getName", new Class[0]);
		for (Iterator itr = entries.iterator(); itr.hasNext();) {
			Object anEntry = itr.next();
			if (entry == anEntry) {
				break;
			}
			String aName = (String) getNameMethod.invoke(anEntry, new Object[0]);
			if (aName.equals(name)) {
				entry = anEntry;
				break;
			}
		}
		Method getInputStreamMethod = sevenFileClas.getMethod("getInputStream", new Class[] { entry.getClass() });
		return (InputStream) getInputStreamMethod.invoke(sevenFile, new Object[] { entry });
	}

	/**
	 * Writes one new entry, compressed, as the whole gzip file.
	 */
	private static void writeGzip(ZipArchive zipArchive, ArchiveNode file, ArchiveNode dst, ObjectArrayList nameObjs, ObjectArrayList toAddStreams,
			ObjectHashMap toRemovePaths) throws IOException, SQLException {
		// More or fewer than one new entry is rejected.
		if (nameObjs != null && nameObjs.size() != 1) {
			throw SqlErrors.create("For write tar file, you should contact Acme for support.", 393216);
		}

		boolean replace = file.equals(dst);
		ArchiveNode out =  (replace && (file instanceof LocalFile))  ?   file.createTempFile() :dst;

		GZIPOutputStream zos = new GZIPOutputStream(out.openOutputStream());
		InputStream zipin = null;
		try {
			byte[] buf = new byte[1024];
			zipin = ((ArchiveNode) nameObjs.get(0)).openStream(true);
			// An EntryInputStream is reset to 0 before copying.
			if (zipin instanceof EntryInputStream)
				((EntryInputStream) zipin).reset(0);
			for (int c; (c = zipin.read(buf)) > 0;) {
				zos.write(buf, 0, c);
			}
		} finally {
			// Closing the GZIPOutputStream writes the gzip trailer; it is closed before the input.
			zos.close();
			if (zipin != null)
				zipin.close();
		}

		if (replace) {
			if (file instanceof LocalFile) {
				try {
					if (zipArchive.handle instanceof GZIPInputStream)
						((GZIPInputStream) zipArchive.handle).close();
					if (file.isWritable())
						file.delete();
				} catch (java.io.IOException e) {
					try {
						out.delete();
					} catch (Throwable e2) {

					}
					throw e;
				}
				out.copyNamesFrom(file);
				// handle becomes a new GZIPInputStream over the rewritten file, while entries and
				// dataBuffer are left as they were.
				zipArchive.handle = new GZIPInputStream(((LocalFile) file).openStream(true));
			} else if (file instanceof UrlFileObject) {
				((UrlFileObject) dst).setTemporary(true);
				((UrlFileObject) dst).deleteFile();
			}
		}
	}
}
