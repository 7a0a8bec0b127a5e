package com.valsalia.sql;

import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The meta file of a table: the names of its index files, one a line.
 */
public final class IndexCatalog {
	private IndexCatalog() {
	}

	private static List<String> read(StorageFile metaFile) throws SQLException {
		if (!metaFile.isFile())
			return new ArrayList<String>();
		try {
			List<String> names = new ArrayList<String>();
			for (String line : Files.readAllLines(metaFile.getFile().toPath(), StandardCharsets.ISO_8859_1))
				if (line.trim().length() > 0)
					names.add(line.trim());
			return names;
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to read " + metaFile + ": " + e, 393216);
		}
	}

	private static void write(StorageFile metaFile, List<String> names) throws SQLException {
		try {
			Files.write(metaFile.getFile().toPath(), names, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to write " + metaFile + ": " + e, 393216);
		}
	}

	/** Adds the index files the meta file names to files; returns how many it names. */
	public static int collect(ObjectList files, StorageFile metaFile, int type, String charset) throws SQLException {
		List<String> names = read(metaFile);
		for (int i = 0; i < names.size(); i++) {
			StorageFile f = metaFile.resolve(names.get(i));
			if (!files.contains(f))
				files.add(f);
		}
		return names.size();
	}

	/** Names the index files in the meta file; returns how many were added. */
	public static int addIndexFiles(ObjectList files, StorageFile metaFile, int flags, Object unused)
			throws SQLException {
		List<String> names = read(metaFile);
		int added = 0;
		for (int i = 0; i < files.size(); i++) {
			String name = ((StorageFile) files.get(i)).getName();
			if (!names.contains(name)) {
				names.add(name);
				added++;
			}
		}
		write(metaFile, names);
		return added;
	}

	public static void removeIndex(StorageFile metaFile, StorageFile indexFile, int type, String charset)
			throws SQLException {
		List<String> names = read(metaFile);
		if (names.remove(indexFile.getName()))
			write(metaFile, names);
	}
}
