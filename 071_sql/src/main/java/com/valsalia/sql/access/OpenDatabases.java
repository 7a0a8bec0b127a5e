package com.valsalia.sql.access;

import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Access database files open in this JVM, read through Jackcess and shared by the connections
 * on the same file. A file stays open when its last connection closes, until closeUnused() (through
 * AccessDriver.releaseAll()) closes it.
 */
final class OpenDatabases {
	/** canonical file: {Database, number of connections using it} */
	private static final Map open = new HashMap();

	private OpenDatabases() {
	}

	/** Opens file, or shares it when it is open already. */
	static synchronized Database open(File file) throws IOException {
		File key = file.getCanonicalFile();
		Object[] entry = (Object[]) open.get(key);
		if (entry == null) {
			entry = new Object[] { new DatabaseBuilder(key).setReadOnly(true).open(), Integer.valueOf(0) };
			open.put(key, entry);
		}
		entry[1] = Integer.valueOf(((Integer) entry[1]).intValue() + 1);
		return (Database) entry[0];
	}

	/** A connection no longer uses file. */
	static synchronized void release(File file) throws IOException {
		Object[] entry = (Object[]) open.get(file.getCanonicalFile());
		if (entry != null) {
			entry[1] = Integer.valueOf(((Integer) entry[1]).intValue() - 1);
		}
	}

	/** Closes the files that no connection uses. */
	static synchronized void closeUnused() {
		for (Iterator it = open.values().iterator(); it.hasNext();) {
			Object[] entry = (Object[]) it.next();
			if (((Integer) entry[1]).intValue() <= 0) {
				it.remove();
				try {
					((Database) entry[0]).close();
				} catch (IOException e) {
				}
			}
		}
	}
}
