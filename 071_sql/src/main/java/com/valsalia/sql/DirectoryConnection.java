package com.valsalia.sql;

import com.valsalia.f.ConnectionInfo;
import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A connection on a directory (the path of the URL) whose files of the given extensions are its
 * tables, each named as its file without the extension.
 */
public abstract class DirectoryConnection extends HxttConnection {
	protected final File directory;
	private final String[] extensions;

	protected DirectoryConnection(ConnectionInfo info, Properties properties, Map drivers, String[] extensions) throws SQLException {
		super(info, properties, drivers);
		this.extensions = extensions;
		directory = new File(info.path == null ? "." : info.path);
		if (!directory.isDirectory()) {
			throw SQLState.SQLException(directory + " doesn't exist or isn't a directory.", 0x8001);
		}
	}

	/** Columns of the table held in file, as columns(String) gives them. */
	protected abstract Object[][] columns(File file) throws SQLException;

	private String table(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot <= 0 || !file.isFile()) {
			return null;
		}
		for (int i = 0; i < extensions.length; i++) {
			if (name.substring(dot + 1).equalsIgnoreCase(extensions[i])) {
				return name.substring(0, dot);
			}
		}
		return null;
	}

	protected String[] tables() throws SQLException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw SQLState.SQLException("Can't list " + directory, 0x58030);
		}
		List<String> tables = new ArrayList<String>();
		for (int i = 0; i < files.length; i++) {
			String table = table(files[i]);
			if (table != null) {
				tables.add(table);
			}
		}
		String[] names = tables.toArray(new String[0]);
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	protected Object[][] columns(String table) throws SQLException {
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (table.equalsIgnoreCase(table(files[i]))) {
				return columns(files[i]);
			}
		}
		return null;
	}
}
