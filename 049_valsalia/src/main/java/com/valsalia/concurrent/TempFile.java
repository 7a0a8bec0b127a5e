/*
 * Temporary files kept in memory or under a "_tmpdir_" path, each backed by a BlockCache made on
 * the first getCache call. Memory files are interned through a static FileRegistry. Its entries
 * map each name to its TempFile, so getInstance returns the same object for the same name. Its
 * names record which names exist, which drives getState, listEntries and deletion. resolveFile
 * turns "_memory_" specs, plain names and archive paths into files, and hands remote protocols to
 * DataSourceFactory. One shared instance stands for the null name, whose path is "_memory_".
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A temporary file kept either in memory ("_memory_") or under the temporary
 * directory ("_tmpdir_").
 */
public class TempFile extends AbstractFile {
    /**
     * Static, so every caller naming the same memory file reaches the same registry entry.
     */
    private static FileRegistry registry

    = new FileRegistry();

    // Shared instance returned for a null name.
    private static TempFile nullFile;

    static {
        // The null-name instance is built with options made from no properties; an exception here
        // leaves nullFile null.
        try {
            nullFile = new TempFile(true, null, null, new FileOptions(0, null, null, null

                                                                      ));
        } catch (SQLException ex) {
        }
    }

    /**
     * Hashes only the bare name, matching equals, which compares names through
     * FileRegistry.pathEquals.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TempFile) {
            return FileRegistry.pathEquals(name, ( (TempFile) o).name);
        }
        return false;
    }

    public boolean matchesPath(AbstractFile o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TempFile) {

            return FileRegistry.startsWithPath(((TempFile) o).getPath(), getPath());

        }
        return false;
    }

    /**
     * A null name gives "_memory_" itself. Otherwise the name is put under "_memory_/" or
     * "_tmpdir_/", depending on inMemory.
     */
    public String getPath() { // never throws exception
        if (inMemory) {
            return name == null ? "_memory_" : "_memory_/" + name;
        } else {
            return "_tmpdir_/" + name;
        }
    }

    /**
     * Adds "." plus ext unless s already ends with it, or unless s is nothing but that suffix. The
     * check upper-cases only s, so ext must be upper case to be recognized. Examples: ("t", "DBF")
     * gives "t.DBF", ("T.dbf", "DBF") is unchanged, and (".DBF", "DBF") gives ".DBF.DBF".
     */
    private static String appendExtension(String s, String ext) {
        if (s != null

            && ext != null && ext.length() != 0 && (!s.toUpperCase().endsWith("." + ext) || s.length() <= ext.length() + 1)) {
            s += "." + ext;
        }

        return s;
    }

    private boolean inMemory;
    private String name;
    private BlockCache cache;

    /**
     * The name field keeps the whole path with the extension added. initialize gets only the
     * trailing segment of the raw name, so fullName, baseName and extension describe the leaf.
     */
    private TempFile(boolean inMemory, String name, String ext, FileOptions options) {
        this.inMemory = inMemory;
        this.name = appendExtension(name, ext);
        name = name != null
            ? name.substring(name.lastIndexOf(47) + 1)
            : name;
        initialize(this, name, ext, options);
    }

    protected InputStream openInputStream() throws SQLException {
        BlockCache c = getCache();
        return new LobInputStream(c);
    }

    /**
     * Zero until getCache has created the cache, and also when reading its length fails.
     */
    public long getLength() {
        try {
            return cache == null ? 0 : cache.length();
        } catch (SQLException ex) {
            return 0;
        }
    }

    public long getFreeSpace() {
        return 0;
    }

    public boolean isWritable() {
        return true;
    }

    /**
     * A file with a cache is STATE_FILE. Without one, the null name or a memory name listed in
     * registry.names is STATE_MEMORY, which isNotDirectory treats as a folder. Anything else,
     * including every uncached tmpdir file, is missing.
     */
    protected int getState() {
        if (cache != null) {
            return STATE_FILE;
        }
        if (inMemory) {
            if (name == null || registry.names.contains(name)) {
                return STATE_MEMORY;
            }
        }
        return STATE_MISSING;
    }

    private ArchiveStorage index;

    /**
     * Only folder-like memory entries list children, taken from the registry names under this
     * name.
     */
    public String[] listEntries() throws SQLException {
        if (getState() == STATE_MEMORY) {
            return FileRegistry.listChildren(registry.names, name);
        }
        return null;
    }

    /**
     * A memory or plain spec first loses a leading "_memory_" prefix. If an archive segment's file
     * exists, the rest of the spec is looked up inside it, and its index is opened once and kept
     * on the archive file. Example: "_memory_/a.zip/b.txt" becomes "a.zip/b.txt", split at 5 into
     * archive "a.zip" and entry "b.txt". Otherwise the spec is interned as it stands. HTTP, HTTPS,
     * FTP and SMB specs go to DataSourceFactory.
     */
    public AbstractFile resolveFile(String spec, String ext

                                    ) throws SQLException {

        int protocol = indexOfProtocol(spec);
        if ( (protocol == PROTOCOL_MEMORY || protocol == PROTOCOL_NONE)) {
            if (protocol == PROTOCOL_MEMORY && spec.length() >= "_memory_".length()

                && spec.toLowerCase().startsWith("_memory_")

                ) {
                if (spec.length() == "_memory_".length()) {
                    spec = null;
                } else {

                    // Skips the prefix and the one character after it, so "_memory_/t.dbf" becomes
                    // "t.dbf".
                    spec = spec.substring("_memory_".length() + 1);
                }
            }
            int end = findArchiveEnd(spec);
            if (end > 0) {
                String arc = spec.substring(0, end);
                TempFile f = getInstance(inMemory, arc, null, getOptions());
                if (f.exists()) { // Support ZipEntry
                    // A spec that ends right at the archive's slash, such as "a.zip/", returns the
                    // archive file itself.
                    if (spec.length() > end + 1) {
                        if (f.index == null) {
                            f.index = ArchiveStorage.openArchive(f);
                        }
                        return ArchiveStorage.lookupEntry(f,

                                                          spec.substring(end + 1), ext);

                    }
                    return f;
                }
            }
            return getInstance(inMemory, spec, ext, getOptions());
        } else {
            if (protocol >= PROTOCOL_HTTP) {
                return DataSourceFactory.createFile(protocol, spec, ext, getOptions());
            }
        }

        // spec is a relative path
        if (name != null) {
            // Only a "file:" spec reaches this point; it is joined under this file's name.
            spec = name + '/' + spec;
        }
        return createNamed(spec, ext);
    }

    /**
     * Drops the last segment of the name. A name with no inner separator gets the shared null-name
     * instance as its parent.
     */
    public AbstractFile getParentFile() throws SQLException {
        if (name != null) {
            int index = name.lastIndexOf(47);
            if (index > 0) {
                return createNamed(name.substring(0, index), null);
            }
        }
        return getInstance(inMemory, null, null, getOptions());
    }

    /**
     * Keeps this name's directory part and appends spec. For example, "d/t.dbf" with spec "t" and
     * ext "IDX" gives "d/t.IDX".
     */
    public AbstractFile getSiblingFile(String spec, String ext) throws
        SQLException {
        if (name != null) {
            int index = name.lastIndexOf(47);
            if (index > 0) {
                return createNamed(name.substring(0, index) + '/' + spec, ext);
            }
        }
        return createNamed(spec, ext);
    }

    private AbstractFile createNamed(String s,

                                     String ext) throws SQLException {

        if (ext != null && ext.length() != 0 && (!s.toUpperCase().endsWith("." + ext) || s.length() <= ext.length() + 1)) {
            s += "." + ext;
        }
        return getInstance(inMemory, s, ext, getOptions());
    }

    /**
     * The name is prefix, current milliseconds, "." and ext, placed in this file's directory.
     */
    public AbstractFile createTempFile(String prefix, String ext) throws
        SQLException {
        String name = prefix + System.currentTimeMillis() + "." + ext;
        int index = this.name == null ? -1 : this.name.lastIndexOf(47);
        if (index > 0) {
            name = this.name.substring(0, index) + '/' + name;
        }
        return getInstance(inMemory, name, ext, getOptions());
    }

    /**
     * Creating the cache is what makes the file exist: getState then reports STATE_FILE. A memory
     * name is also recorded in registry.names, so its parent lists it.
     */
    public BlockCache getCache() {
        if (cache == null) {
            cache = new BlockCache(getOptions(), 8 * 1024 * 1024);
            if (inMemory) {
                registry.names.add((Object) name);
            }
        }
        return cache;
    }

    /**
     * Refuses while the entry still lists children. Otherwise it unregisters a memory name, closes
     * and drops the cache, and reports success.
     */
    protected boolean doDelete() throws SQLException {
        if (listEntries() != null) {
            return false;
        }
        if (inMemory) {
            registry.names.remove(name);
            registry.entries.remove(name);
        }
        if (cache != null) {
            cache.close();
            cache = null;
        }
        return true;
    }

    /**
     * Registers this name, then each ancestor, until it reaches one already registered or a
     * top-level segment, so they all report STATE_MEMORY. Example: "a/b/c" adds "a/b/c", "a/b" and
     * "a". A file that exists already gets false; a tmpdir file just gets true.
     */
    public boolean createParents() throws SQLException {
        if (getState() != STATE_MISSING) {
            return false;
        }
        if (inMemory) {
            String s = name;
            do {
                registry.names.add((Object) s);
                int index = s.lastIndexOf(47);
                if (index <= 0) {
                    break;
                }
                s = s.substring(0, index);
            }
            while (!registry.names.contains(s));
        }
        return true;
    }

    /**
     * Renames only to a TempFile that doesn't exist yet. For memory files, this object replaces
     * the target name's entry in the registry. The new name is listed only when a cache exists.
     * The name fields are then copied from the target.
     */
    public boolean renameTo(AbstractFile newName) throws SQLException {
        if (! (newName instanceof TempFile)) {
            throw SQLState.SQLException("Failed to rename file " + this +

                                        " to " + newName + ".", 393216);

        }
        if (newName.getState() != STATE_MISSING) {
            throw SQLState.SQLException("Failed to rename file " + this +

                                        " to an existent " + newName + ".",

                                        393216);

        }
        TempFile other = (TempFile) newName;
        if (inMemory) {
            registry.names.remove(name);
            registry.entries.remove(name);
            if (cache != null) {
                registry.names.add((Object) other.name);
            }
            registry.entries.put(other.name, this);
        }
        name = other.name;
        return super.renameTo(newName);
    }

    /**
     * Memory files are interned by their name with the extension added, so repeated calls return
     * one object and share its cache; tmpdir files get a new object each time. A null name yields
     * nullFile whatever inMemory is.
     */
    public static TempFile getInstance(boolean inMemory, String name, String ext,

                                       FileOptions options) {

        if (name == null) {
            return nullFile;
        }

        TempFile f = null;
        if (inMemory) {
            name = appendExtension(name, ext);
            f = (TempFile) registry.entries.get(name);
        }
        if (f == null) {

            // need to create f; it wasn't in the registry.
            f = new TempFile(inMemory, name, ext, options);
            if (inMemory) {
                registry.entries.put(f.name, f);
            }
        }

        return f;
    }
}
