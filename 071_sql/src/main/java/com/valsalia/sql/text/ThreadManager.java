package com.valsalia.sql.text;

import com.valsalia.global.SQLState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Text driver's shared resources: the column descriptions of the text tables read so far,
 * kept for all connections until their file changes or releaseAll() drops them. (This release runs
 * no background thread of its own.)
 */
public final class ThreadManager {
	/** canonical file: {last modified, length, columns} */
	private static final Map tables = new HashMap();

	private ThreadManager() {
	}

	/**
	 * The columns of a text table: the names in its first line, separated by delimiter (double
	 * quotes enclose a name or value that holds it), each sized to its longest value in the lines
	 * that follow.
	 */
	static Object[][] columns(File file, char delimiter) throws SQLException {
		try {
			File key = file.getCanonicalFile();
			synchronized (tables) {
				Object[] entry = (Object[]) tables.get(key);
				if (entry == null || ((Long) entry[0]).longValue() != key.lastModified() || ((Long) entry[1]).longValue() != key.length()) {
					entry = new Object[] { Long.valueOf(key.lastModified()), Long.valueOf(key.length()), read(key, delimiter) };
					tables.put(key, entry);
				}
				return (Object[][]) entry[2];
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Can't read " + file + ": " + e.getMessage(), 0x58030);
		}
	}

	private static Object[][] read(File file, char delimiter) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line = in.readLine();
			if (line == null) {
				return new Object[0][];
			}
			if (line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			List<String> names = split(line, delimiter);
			int[] sizes = new int[names.size()];
			for (line = in.readLine(); line != null; line = in.readLine()) {
				List<String> values = split(line, delimiter);
				for (int i = 0; i < sizes.length && i < values.size(); i++) {
					sizes[i] = Math.max(sizes[i], values.get(i).length());
				}
			}
			Object[][] columns = new Object[names.size()][];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = new Object[] { names.get(i), Integer.valueOf(Types.VARCHAR), "VARCHAR", Integer.valueOf(sizes[i]), null,
						Integer.valueOf(DatabaseMetaData.columnNullable) };
			}
			return columns;
		} finally {
			in.close();
		}
	}

	private static List<String> split(String line, char delimiter) {
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == delimiter && !quoted) {
				values.add(value.toString().trim());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		values.add(value.toString().trim());
		return values;
	}

	/**
	 * Drops the table descriptions read so far.
	 */
	public static void releaseAll() {
		synchronized (tables) {
			tables.clear();
		}
	}
}
