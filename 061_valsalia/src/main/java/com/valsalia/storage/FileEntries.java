package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * The entries of an archive (in no file), written from CompressedFile, which resolves an entry's
 * bytes by its place, lists the names under a folder and looks an entry up by name: zip and jar
 * files through java.util.zip, a gz file as the one entry named by the file without .gz, and tar
 * files (tgz: under gzip) through commons-compress. An entry is read out to a temporary file of
 * the connection's temporary folder, which the tables then read as any file.
 */
final class FileEntries {
	private FileEntries() {
	}

	/** Steps through an archive's entries: the next one's name, null after the last. */
	private interface Walk {
		String next() throws IOException;

		InputStream data();

		void close() throws IOException;
	}

	private static GZIPInputStream gunzip(InputStream in) throws IOException {
		try {
			return new GZIPInputStream(in);
		} catch (IOException e) {
			in.close();
			throw e;
		}
	}

	private static Walk walk(ArchiveEntry archive) throws IOException {
		final File file = archive.getFile();
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		String lower = file.getName().toLowerCase(java.util.Locale.ROOT);
		if (archive.kind == 2 || archive.kind == 3) {
			final ZipInputStream zip = new ZipInputStream(in);
			return new Walk() {
				public String next() throws IOException {
					java.util.zip.ZipEntry e = zip.getNextEntry();
					return e == null ? null : e.getName();
				}

				public InputStream data() {
					return zip;
				}

				public void close() throws IOException {
					zip.close();
				}
			};
		}
		if (archive.kind == 4) {
			final GZIPInputStream gz = gunzip(in);
			return new Walk() {
				boolean given;

				public String next() {
					if (given)
						return null;
					given = true;
					return file.getName().substring(0, file.getName().length() - 3);
				}

				public InputStream data() {
					return gz;
				}

				public void close() throws IOException {
					gz.close();
				}
			};
		}
		if (lower.endsWith(".tgz") || lower.endsWith(".gz"))
			in = gunzip(in);
		final TarArchiveInputStream tar = new TarArchiveInputStream(in);
		return new Walk() {
			public String next() throws IOException {
				org.apache.commons.compress.archivers.tar.TarArchiveEntry e = tar.getNextEntry();
				return e == null ? null : e.isDirectory() && !e.getName().endsWith("/") ? e.getName() + "/" : e.getName();
			}

			public InputStream data() {
				return tar;
			}

			public void close() throws IOException {
				tar.close();
			}
		};
	}

	private static SQLException failure(ArchiveEntry archive, IOException e) {
		return SQLState.SQLException("Failed to read compressed file " + archive + ": " + e, e, 393216);
	}

	/** The archive's entry names in their order, read once. */
	private static synchronized String[] names(ArchiveEntry archive) throws SQLException {
		if (archive.names == null) {
			ArrayList<String> names = new ArrayList<String>();
			try {
				Walk w = walk(archive);
				try {
					for (String n; (n = w.next()) != null;)
						names.add(n.startsWith("/") ? n.substring(1) : n);
				} finally {
					w.close();
				}
			} catch (IOException e) {
				throw failure(archive, e);
			}
			archive.names = names.toArray(new String[0]);
		}
		return archive.names;
	}

	/** The bytes of the entry at the place, read out to a temporary file. */
	static FileEntry resolve(FileEntry archiveEntry, int index) throws SQLException {
		ArchiveEntry archive = (ArchiveEntry) archiveEntry;
		try {
			Walk w = walk(archive);
			try {
				for (int i = 0; w.next() != null; i++) {
					if (i == index) {
						File out = RootFileEntry.create("ARC", "tmp", archive.getConfig() == null ? null
								: archive.getConfig().getTempDir(), true);
						Files.copy(w.data(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
						return new RootFileEntry(out, archive.getConfig());
					}
				}
			} finally {
				w.close();
			}
		} catch (IOException e) {
			throw failure(archive, e);
		}
		throw SQLState.SQLException("No entry " + index + " in " + archive, 270336);
	}

	/** The names of the entries right under the folder path ("" the archive's top). */
	static String[] listNames(FileEntry archive, String path) throws SQLException {
		String prefix = path == null || path.length() == 0 ? "" : path + "/";
		LinkedHashSet<String> children = new LinkedHashSet<String>();
		for (String n : names((ArchiveEntry) archive)) {
			if (n.length() > prefix.length() && n.startsWith(prefix)) {
				String rest = n.substring(prefix.length());
				int slash = rest.indexOf('/');
				children.add(slash < 0 ? rest : rest.substring(0, slash));
			}
		}
		return children.toArray(new String[0]);
	}

	/**
	 * The entry of the name (with the extension type, if given) under the archive or an archived
	 * folder: a file, a folder that an entry stands under, or a missing entry.
	 */
	static FileEntry lookup(FileEntry from, String name, String type) throws SQLException {
		if (type != null && type.length() > 0)
			name = name + '.' + type;
		ArchiveEntry archive = (ArchiveEntry) (from instanceof CompressedFile ? from.getArchive() : from);
		String path = from instanceof CompressedFile ? ((CompressedFile) from).path + "/" + name : name;
		String[] names = names(archive);
		ArchiveEntry record = null;
		for (int i = 0; i < names.length && record == null; i++) {
			if (names[i].equals(path))
				record = new ArchiveEntry(archive, i, 1);
			else if (names[i].equals(path + "/"))
				record = new ArchiveEntry(archive, i, 2);
		}
		for (int i = 0; i < names.length && record == null; i++)
			if (names[i].startsWith(path + "/"))
				record = new ArchiveEntry(archive, -1, 2);
		return new CompressedFile(archive, record, path, null);
	}
}
