package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.global.SqlErrors;

/**
 * A file resource held in memory or under the temporary directory.
 *
 */
public class PathFile extends ResourcePath {

    /**
     * Shared by every instance. entries holds registered in-memory paths, and lock caches PathFile
     * objects by path so openFile hands back the same object.
     */
    private static EntryBase registry = new EntryBase();

    private static PathFile memoryRoot = null;

    static {
        // If this fails, memoryRoot stays null and openFile with a null name returns null.
        try {
            Properties properties = new Properties();
            properties.put("tmpdir", "_memory_");
            memoryRoot = new PathFile(true, null, null, new StorageConfig(
                    0, null, properties, null));
        } catch (SQLException e) {
            // Ignored.
        }
    }

    /**
     * Writable data accessor.
     */
    private FileAccessor storage;

    /**
     * Flag that indicates whether the connector-wise virtual file system or the
     * operating file system is in use.
     */
    private boolean inMemory;

    /**
     * The locator of the file object.
     */
    private String path;

    /**
     * The compressed archive resolver.
     */
    private ArchiveReader resolver;

    /**
     * Hash code derived from the path.
     */
    @Override
    public int hashCode() {
        // The memory root has a null path and hashes to 0.
        return path == null ? 0: path.hashCode();
    }

    /**
     * Checks if this ResourcePath object is identical with another one.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        
        if (other instanceof PathFile) {
            return EntryBase.namesEqual(this.path, ((PathFile) other).path);
        }

        return false;
    }

    /**
     * Tests if this file lies under the given path.
     */
    public boolean isUnderPath(ResourcePath parent) {
        if (this == parent) {
            return true;
        }
        
        if (parent instanceof PathFile) {
            return EntryBase.startsWithIgnoreCase(((PathFile) parent).getUri(), getUri());
        }

        return false;
    }
    
    /**
     * Provides the text form of the locator.
     */
    public String getUri() {
        // The memory root is "_memory_", an in-memory file is "_memory_/" plus its path, and any
        // other file is "_tmpdir_/" plus its path.
        if (inMemory) {
            return path == null ? "_memory_"
                    : ("_memory_/" + path);
        } else {
            return "_tmpdir_/" + path;
        }
    }

    /**
     * Appends the extension to the name unless it already ends with it.
     * 
     * @param baseName
     *            File name.
     * @param extensionName
     *            File extension.
     */
    private static String appendExtension(String baseName, String extensionName) {
        // Only the name is lowercased, so an extension given in capitals never matches. ("data",
        // "xml") gives "data.xml" and ("data.xml", "xml") stays the same. (".xml", "xml") gives
        // ".xml.xml", because the name is no longer than the dot plus the extension.
        if (baseName != null && extensionName != null
                && !"".equals(extensionName)) { //$NON-NLS-1$
            if (!baseName.toLowerCase().endsWith( //$NON-NLS-1$
                    "." + extensionName) //$NON-NLS-1$
                    || baseName.length() <= (extensionName.length() + 1)) {
                baseName = baseName + "." + extensionName; //$NON-NLS-1$
            }
        }
        return baseName;
    }

    /**
     * Prevents the file from being constructed by clients.
     * 
     * @param inMemory
     * @param location
     * @param baseName
     *            extension of the file.
     * @param config
     */
    private PathFile(boolean inMemory, String location, String baseName,
            StorageConfig config) {
        this.inMemory = inMemory;
        // The baseName argument is the extension here. initPath gets only the last segment of
        // location.
        this.path = appendExtension(location, baseName);
        String base = location;
        if (base != null) {
            int ld = base.lastIndexOf('/');
            if (ld >= 0) {
                base = base.substring(ld + 1);
            }
        }
        initPath(this, base, baseName, config);
    }

    /**
     * Obtains the stream for reading the content of the file.
     */
    protected InputStream openInputStream() throws SQLException {
        FileAccessor storage = ensureStorage();
        return new LobInputStream(storage);
    }

    /**
     * Obtains the output stream for writing all the content of the file.
     */
    protected OutputStream openOutputStream() throws SQLException {
        FileAccessor storage = ensureStorage();
        return new StoreOutputStream(storage);
    }

    /**
     * Obtains the length of the file object. If the file has no storage yet,
     * it just returns 0.
     */
    public long length2() {
        try {
            // Both a missing store and a failed size query report 0.
            return storage == null ? 0 : storage.size();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Returns the last modification time of the file object.
     */
    public long lastModified() {
        return 0;
    }

    /**
     * Checks if the file exists.
     */
    public boolean exists() {
        return true;
    }

    /**
     * Checks the type of this file resource
     * 
     * @return 1 for a file, 2 for a directory, 4 when nothing exists.
     * @throws SQLException
     */
    public int getType() throws SQLException {
        // A cached object or one with storage is a file (1). The memory root, or a registered
        // in-memory path without storage, is a directory (2). Anything else, including an on-disk
        // name without storage, is 4.
        if (isCachedObject()) {
            return 1;
        } else if (storage != null) {
            return 1;
        } else if (inMemory
                && (path == null || registry.entries.contains(path))) {
            return 2;
        } else {
            return 4;
        }
    }

    /**
     * Enlists the names of all the files in the current directory.
     */
    public String[] list() throws SQLException {
        // Only directories give a listing. canDelete relies on the null returned for everything
        // else.
        if ((getType() & 2) != 0) {
            return registry.listEntries(registry.entries, path);
        } else {
            return null;
        }
    }

    /**
     * Opens a file under current abstract path object.
     * 
     * @param childName
     *            Name of the file to be opened.
     * @param suffixName
     *            Suffix name specified for the file.
     * @return The file object that represents the evaluated file.
     */
    public ResourcePath resolveChild(String childName, String suffixName)
            throws SQLException {
        // Prefix kind -1 keeps childName as given. Kind 1 strips "_memory_", so "_memory_/a/b"
        // becomes "a/b" and "_memory_" alone becomes null, the root. Kinds 2 to 6 go to
        // RemoteFile. Other kinds are joined onto this path.
        int prototol = indexOfUrlPrefix(childName);
        switch (prototol) {
        case -1:
            break;

        case 1:
            if (childName.length() >= "_memory_".length()
                    && childName.toLowerCase().startsWith("_memory_")) { //$NON-NLS-1$
                if (childName.length() == "_memory_".length()) {
                    childName = null;
                } else {
                    // The +1 skips the separator after the prefix.
                    childName = childName.substring("_memory_".length() + 1);
                }
            }
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return RemoteFile.openFile(prototol, childName, suffixName,
                    getOptions());

        default:
            if (path != null) {
                childName = path + '/' + childName;
            }
            return makeFile(childName, suffixName);
        }

        // The text before the marker is opened as the archive and the text after it names the
        // entry. A marker with nothing after it returns the archive itself. If the archive is
        // locked, the full name is opened as a plain file.
        int per = findArchiveMarker(childName);
        if (per > 0) {
            String archiveFile = childName.substring(0, per);
            PathFile limb = openFile(inMemory, archiveFile, null, getOptions());
            if (limb.isNotLocked()) {
                if (childName.length() > (per + 1)) {
                    // Opened once and kept on the cached archive object, so later lookups reuse
                    // it.
                    if (limb.resolver == null) {
                        limb.resolver = ArchiveReader.open(limb);
                    }
                    return ArchiveReader.getNamedEntry(limb,
                            childName.substring(per + 1), suffixName);
                } else {
                    return limb;
                }
            }
        } else if (hasFlagMask()) {
            // This file is itself treated as an archive, so childName names an entry inside it.
            if (this.resolver == null) {
                this.resolver = ArchiveReader.open(this);
            }
            return ArchiveReader.getNamedEntry(this, childName, suffixName);
        }

        return openFile(inMemory, childName, suffixName, getOptions());
    }

    /**
     * Obtains the file object representing the parent location of current file
     * object.
     */
    public ResourcePath getParent() throws SQLException {
        if (path != null) {
            int ld = path.lastIndexOf('/');
            // ld > 0, so a top-level name or one starting with '/' resolves to the root.
            if (ld > 0) {
                return makeFile(path.substring(0, ld), null);
            }
        }
        return openFile(inMemory, null, null, getOptions());
    }

    /**
     * Gets the sibling object of current file.
     * 
     * @param siblingName
     *            Name of the sibling.
     * @return Path instance that references the sibling file.
     */
    public ResourcePath resolveWith(String siblingName, String suffix)
            throws SQLException {
        if (path != null) {
            int ld = path.lastIndexOf('/');
            if (ld > 0) {
                return makeFile(path.substring(0, ld) + '/' + siblingName,
                        suffix);
            }
        }

        // A top-level file's sibling is resolved from the root.
        return makeFile(siblingName, suffix);
    }

    /**
     * Creates object that represents the given ResourcePath.
     */
    private ResourcePath makeFile(String limb, String extension)
            throws SQLException {
        if (extension != null && !"".equals(extension)) { //$NON-NLS-1$
            // Same extension rule as appendExtension.
            if (!limb.toLowerCase().endsWith("." + extension) //$NON-NLS-1$
                    || limb.length() <= (extension.length() + 1)) {
                limb = limb + "." + extension; //$NON-NLS-1$
            }
        }

        return openFile(inMemory, limb, extension, getOptions());
    }

    /**
     * Makes a temporary sibling file for current one.
     */
    public ResourcePath createTempChild(String prefix, String extensionName)
            throws SQLException {
        String subName;
        // The name is the prefix, the current time in milliseconds, a dot and the extension.
        prefix = prefix + System.currentTimeMillis()
                + "." + extensionName;
        int ld = path == null ? -1 : path.lastIndexOf('/');
        if (ld > 0) {
            subName = path.substring(0, ld) + '/' + prefix;
        } else {
            subName = prefix;
        }

        return openFile(inMemory, subName, extensionName, getOptions());
    }

    /**
     * Gets the data accessor for the file. Initialize the accessor if not
     * initialized yet.
     * 
     * @return FileAccessor instance that manages the data store of the file.
     */
    public FileAccessor ensureStorage() {
        // Created on first use. In memory, the path is also registered so directory listings
        // include it.
        if (storage == null) {
            storage = FileAccessor.open(getOptions(),
                    getOptions().maxFileSizeInMemory);
            if (inMemory) {
                registry.entries.add(path);
            }
        }

        return storage;
    }

    /**
     * Checks if current file could be deleted physically.
     * 
     * @return Current file might be deleted or not by rough checking.
     */
    protected boolean canDelete() throws SQLException {
        // Any path that yields a listing, that is any directory, is refused.
        if (list() != null) {
            return false;
        }

        if (inMemory) {
            registry.entries.remove(path);
            registry.lock.remove(path);
        }

        if (storage != null) {
            storage.close();
            storage = null;
        }
        return true;
    }

    /**
     * Registers the path and its missing parents when nothing exists at it.
     * 
     * @return false if something already exists at the path.
     */
    public boolean isTemp() throws SQLException {
        // Registers the path and then its ancestors, stopping at one already registered. "a/b/c"
        // with nothing registered adds "a/b/c", "a/b" and "a".
        if ((getType() & 4) == 0) {
            return false;
        } else if (inMemory) {
            String p = path;
            do {
                registry.entries.add(p);
                int ld = p.lastIndexOf('/');
                if (ld <= 0) {
                    break;
                }
                p = p.substring(0, ld);
            } while (!registry.entries.contains(p));
        }

        return true;
    }

    /**
     * Moves current file object to the location of another one.
     */
    public boolean copyFrom(ResourcePath other) throws SQLException {
        if (other instanceof PathFile) {
            // The target must not exist yet, meaning its type is 4.
            if ((other.getType() & 4) == 0) {
                throw SqlErrors.createSqlException("Failed to rename file " + //$NON-NLS-1$
                        this + " to an existent " + //$NON-NLS-1$
                        other + ".", //$NON-NLS-1$
                        393216);
            }
            PathFile file = (PathFile) other;
            // Move the memory registration to the new path.
            if(inMemory){
                registry.entries.remove(path);
                registry.lock.remove(path);
                if (storage != null) {
                    registry.entries.add(file.path);
                }
                // Re-caches this object under the new path, so opening the new name returns it.
                registry.lock.put(file.path, this);
            }
            
            //In non-memory mode just the locator is enough.
            path = file.path;
            return super.copyFrom(other);
        } else {
            throw SqlErrors.createSqlException("Failed to rename file " + //$NON-NLS-1$
                    this + " to " + //$NON-NLS-1$
                    other + ".", //$NON-NLS-1$
                    393216);
        }
    }

    /**
     * Obtains a file object for the given location. In memory mode the cached
     * object is reused.
     * 
     * @param inMemory
     *            Whether current path is connector-wise relative.
     * @param name
     *            Name of the file to be opened.
     * @param extension
     *            Extension specification of the target file.
     * @param config
     *            The storage configuration.
     * @return the placeholder object for the file.
     */
    public static PathFile openFile(boolean inMemory, String name,
            String extension, StorageConfig config) {
        // A null name always gives the shared memory root, whatever inMemory says.
        if (name == null) {
            return memoryRoot;
        } else {
            PathFile file = null;
            if (inMemory) {
                // The extension is appended before the lookup, so "a" and "a.xml" with extension
                // "xml" find the same cached object.
                name = appendExtension(name, extension);
                file = (PathFile) registry.lock.get(name);
            }

            if (file == null) {
                file = new PathFile(inMemory, name, extension, config);
                if (inMemory) {
                    registry.lock.put(file.path, file);
                }
            }

            return file;
        }
    }
}
