/*
 * Base for archive readers, with static helpers shared by subclasses. It holds the entry-name
 * list, the opened source and a mode bit set. listChildren turns the flat list of slash-separated
 * names into the direct children of one folder. checkWritable uses the mode bits to refuse write
 * levels. openZipStreamWith copies one entry stream into a temporary DataSource from
 * StreamFactory, or hands a large file-backed entry to a ByteSource instead of copying it.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectMap;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

class ArchiveBase {
    /**
     * CompressedFile.getEntries returns this same list object, so its callers see any change made
     * to it.
     */
    protected ObjectArrayList names;
    protected ObjectMap buffer = new ObjectMap(32, true);
    Object source;
    protected int mode;

    protected ArchiveBase() {
        this.names = new ObjectArrayList(32);
    }

    /**
     * Returns the names directly under path, matched case-insensitively, or null (never an empty
     * array) when the list is empty or nothing matches; a null path gives the top-level names,
     * those with no '/' (char 47). Example: names a/b, a/c/d and x with path A give prefix A/,
     * keep b, drop c/d because it still holds a slash, and return [b]; path null returns [x].
     */
    protected static String[] listChildren(ObjectArrayList list, String path) {
        String[] result = null;
        if (list.size() > 0) {
            if (path != null) {
                // The trailing slash stops path a from matching a sibling such as ab/c, and makes
                // the folder entry a/ leave an empty remainder, which is skipped.
                path = new StringBuffer().append(path).append('/').toString();
            }
            ObjectArrayList dirs = new ObjectArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                String szName = (String) list.getChecked(i);
                if (path == null) {
                    if (szName.indexOf(47) < 0) {
                        dirs.add(szName);
                    }
                } else if (szName.toLowerCase().startsWith(path.toLowerCase())) {
                    String szLastPath = szName.substring(path.length());
                    if (szLastPath.length() > 0 && szLastPath.indexOf(47) < 0) {
                        dirs.add(szLastPath);
                    }
                }
            }
            if (dirs.size() > 0) {
                result = new String[dirs.size()];
                dirs.copyInto(result);
            }
        }
        return result;
    }

    protected static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.toLowerCase().equals(s2.toLowerCase());
    }

    protected static boolean startsWithIgnoreCase(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        if (s1.length() < s2.length()) {
            return false;
        }
        return s1.toLowerCase().startsWith(s2.toLowerCase());
    }

    protected void finalize() throws SQLException {
        reset();
    }

    protected void reset() throws SQLException {
        this.source = null;
    }

    public void checkWritable(int l) throws SQLException {
        switch (l) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Throws when any of the low five mode bits is set but bit 1 is not: mode 2 gives
                // 2 and 0, so it throws, while mode 0 or 1 passes. Levels outside 0 to 3 are never
                // checked.
                if ((this.mode & 31) != 0 && (this.mode & 1) == 0) {
                    throw ErrorUtil.create("compress file is readonly except for zip format now", 40960);
                }
                return;
            default:
                break;
        }
    }

    /**
     * With a null archive, the input stream is left open for the caller to close.
     */
    protected static DataSource openZipStream(String szName, long len, InputStream is, StoreConfig cfg) throws SQLException {
        return openZipStreamWith((DataSource) null, szName, len, is, cfg);
    }

    protected static DataSource openZipStreamWith(DataSource archive, String szName, long len, InputStream is, StoreConfig cfg) throws SQLException {
        DataSource src = StreamFactory.createTempFile("UNZ", cfg, len);
        ChunkReader r = StreamFactory.selectStream(szName, src, 3, 4096, cfg, 4096);
        // createTempFile already gives memory storage for sizes up to 262144, so len 200000 falls
        // through to the copy loop, while len 500000 with a file-backed config is passed to a
        // ByteSource with the stream and reader, uncopied.
        if (len > 131072 && (src instanceof FileSource)) {
            return new ByteSource(archive, src, r, is, len);
        }
        // a ZipInputStream signals the end of an entry by returning 0
        int empty = -1;
        if (is instanceof ZipInputStream) {
            empty = 0;
        }
        try {
            byte[] bytes = new byte[4096];
            long l = 0;
            while (true) {
                int l2 = is.read(bytes, 0, bytes.length);
                if (l2 <= empty) {
                    break;
                }
                r.write(l, bytes, 0, l2);
                l += l2;
            }
            if (archive != null) {
                is.close();
            }
            return src;
        } catch (IOException e) {
            throw ErrorUtil.create(e, 393216);
        } finally {
            // Runs whether the copy finished or failed, but only on this copy path.
            r.release();
        }
    }
}
