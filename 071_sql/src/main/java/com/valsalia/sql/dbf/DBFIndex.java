package com.valsalia.sql.dbf;

import com.valsalia.f.TableFile;
import com.valsalia.global.SQLState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The index files of a DBF table are listed in a file beside it, of the same name with the
 * extension CGP, one file name a line.
 */
final class DBFIndex {
	private DBFIndex() {
	}

	/**
	 * args[0] is the table's directory and args[1] its name; the index files args[2], ... beside
	 * the table are added to its CGP list. Missing ones are reported and skipped, and the list is
	 * written only when one of them exists.
	 */
	static void addToCGP(TableFile table, String[] args) throws SQLException {
		File directory = table.getParentFile();
		String name = table.getName();
		File cgp = new File(directory, name.substring(0, name.lastIndexOf('.')) + ".CGP");
		List<String> names = new ArrayList<String>();
		try {
			if (cgp.isFile()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cgp), StandardCharsets.ISO_8859_1));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (line.trim().length() > 0) {
							names.add(line.trim());
						}
					}
				} finally {
					in.close();
				}
			}
			boolean added = false;
			for (int i = 2; i < args.length; i++) {
				File index = new File(directory, args[i]);
				if (!index.isFile()) {
					System.out.println("A warning: " + index + " doesn't exist.");
				} else if (!names.contains(args[i])) {
					names.add(args[i]);
					added = true;
				}
			}
			if (added) {
				Writer out = new OutputStreamWriter(new FileOutputStream(cgp), StandardCharsets.ISO_8859_1);
				try {
					for (String index : names) {
						out.write(index + "\r\n");
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Can't write " + cgp + ": " + e.getMessage(), 0x58030);
		}
	}
}
