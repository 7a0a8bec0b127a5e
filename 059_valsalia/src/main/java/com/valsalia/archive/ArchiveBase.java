package com.valsalia.archive;

import com.valsalia.global.EntryList;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * An opened archive: entryList holds its entry names in archive order, entryMap maps each name
 * to what the format keeps for it (later to its ArchiveEntry).
 */
abstract class ArchiveBase {

    final EntryList entryList = new EntryList();

    final Map entryMap = new HashMap();

    protected abstract void closeSource() throws SQLException;

    /** Entry names use '/' and have no leading "./" or '/' and no trailing '/'. */
    static String normalizeName(String name) {
        name = name.replace('\\', '/');
        while (name.startsWith("./")) {
            name = name.substring(2);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /** The names directly under dir (the archive's top when dir is null). */
    static String[] listNames(EntryList entries, String dir) {
        String prefix = dir == null || dir.length() == 0 ? "" : dir + "/";
        EntryList result = new EntryList();
        for (int i = 0; i < entries.size(); i++) {
            String path = (String) entries.get(i);
            if (path.length() > prefix.length() && path.startsWith(prefix)) {
                String child = path.substring(prefix.length());
                int slash = child.indexOf('/');
                if (slash >= 0) {
                    child = child.substring(0, slash);
                }
                if (!result.contains(child)) {
                    result.add(child);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
