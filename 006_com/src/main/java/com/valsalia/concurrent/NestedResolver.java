package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.dorlafen.global.ErrorFactory;

/**
 * The entries of a compressed database file, in memory or remote, as a resolve reaches them under
 * the file's path (StorageFile.resolve, FtpFile.openResource): a ZIP or JAR is read with its
 * directory, a GZ holds one entry, its own name without .gz; TAR, BZ2 and TGZ are not read. An
 * entry is read out of the archive into the in-memory file of its path the first time it is
 * resolved; later changes stay in that copy.
 */
class NestedResolver {
	private final DatabaseFile archive;
	/** Each entry's handle by its name in lower case; directories also without their last '/'. */
	private final HashMap<String, EntryHandle> entries = new HashMap<String, EntryHandle>();

	private NestedResolver(DatabaseFile archive) throws SQLException {
		this.archive = archive;
		String name = archive.getName() == null ? "" : archive.getName().toLowerCase();
		if (name.endsWith(".gz")) {
			String entry = name.substring(0, name.length() - 3);
			entries.put(entry, new EntryHandle(new ZipEntry(entry)));
		} else if (name.endsWith(".zip") || name.endsWith(".jar")) {
			try (ZipInputStream in = new ZipInputStream(archive.openInputStream())) {
				ZipEntry z;
				while ((z = in.getNextEntry()) != null) {
					String key = z.getName().toLowerCase();
					EntryHandle handle = new EntryHandle(z);
					entries.put(key, handle);
					if (z.isDirectory())
						entries.put(key.substring(0, key.length() - 1), handle);
				}
			} catch (IOException e) {
				throw ErrorFactory.create("Failed to read " + archive, e, 393216);
			}
		} else {
			throw ErrorFactory.create("The compressed file " + archive + " isn't read by this release.", 393216);
		}
	}

	/** The entries of ARCHIVE. */
	static NestedResolver create(DatabaseFile archive) throws SQLException {
		return new NestedResolver(archive);
	}

	/**
	 * The file of the entry PATH (EXTENSION added unless it ends with it) of ARCHIVE: the in-memory
	 * file under the archive's path, filled from the entry when it has no content yet. A directory
	 * entry gives that directory; a path the archive lacks gives a new file there.
	 */
	static DatabaseFile resolve(DatabaseFile archive, String path, String extension) throws SQLException {
		if (extension != null && extension.length() != 0 && !path.toLowerCase().endsWith("." + extension.toLowerCase()))
			path = path + "." + extension;
		// A StorageFile's location is "_memory_/" or "_tmpdir_/" followed by the archive's path; a
		// remote archive's entries are kept under its URL without the password.
		String location = archive.getDisplayPath();
		if (archive instanceof StorageFile)
			location = location.substring(9);
		StorageFile file = StorageFile.forPath(true, location + '/' + path, extension, archive.getConfig());
		if (file.exists())
			return file;
		EntryHandle entry = create(archive).entries.get(path.toLowerCase());
		if (entry == null)
			return file;
		if (entry.getType() == 2) {
			file.mkdirs();
		} else {
			read(archive, (ZipEntry) entry.srcEntry, file);
		}
		return file;
	}

	/** Copies the entry's bytes out of the archive into FILE. */
	private static void read(DatabaseFile archive, ZipEntry member, StorageFile file) throws SQLException {
		try (InputStream raw = archive.openInputStream(); OutputStream out = file.openOutputStream()) {
			InputStream in;
			if (archive.getName().toLowerCase().endsWith(".gz")) {
				in = new GZIPInputStream(raw);
			} else {
				ZipInputStream zin = new ZipInputStream(raw);
				ZipEntry z;
				while ((z = zin.getNextEntry()) != null && !z.getName().equals(member.getName())) {
				}
				in = zin;
			}
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to read " + member.getName() + " of " + archive, e, 393216);
		}
	}
}
