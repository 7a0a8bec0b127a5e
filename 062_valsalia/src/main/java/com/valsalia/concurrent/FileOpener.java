package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Constants;

import java.io.File;
import java.sql.SQLException;

/**
 * Implements the functionality to open various type of files.
 */
public class FileOpener {
    /**
     * Open the file submitted with the <code>lockLevel</code>.
     */
    public static FileAccess open(VirtualFile vf, int lockLevel, int timeout, ConnectionInfo connInfo)
        throws SQLException {
        // Uses a default buffer size of 2048.
        return openFile(vf, lockLevel, timeout, connInfo, 2048);
    }

    /**
     * Open the file with an additional buffer size, wrapping it for filtering or buffering when needed.
     */
    public static FileAccess openFile(VirtualFile vFile, int lLevel, int tOut, ConnectionInfo settings, int bufSize)
        throws SQLException {
        FileAccess file = openByType(vFile.getPath(), vFile, lLevel, tOut, settings, bufSize);

        // A LockedFile is never wrapped. Filtering takes priority over the bit 0x1000 buffering
        // wrapper.
        if (!(file instanceof LockedFile)) {
            if (FilterFile.needsFilter(file)) {
                try {
                    // The key is null when the connection has no options.
                    file = new FilterFile(file, settings.options == null ? null : settings.options.key);
                }
                catch (SQLException ex) {
                    // The opened file is released before rethrowing, so a failed wrapper does not
                    // leave it held.
                    file.release();
                    throw ex;
                }
            }
            else if ((tOut & 0x1000) != 0) {
                // From version 14 on, a RandomFileAccess is returned without the cache wrapper.
                if (ErrorFactory.version >= 14 && file instanceof RandomFileAccess) {
                    return file;
                }
                file = new CachedFile(file, bufSize);
            }
        }
        return file;
    }

    /**
     * Open the file, wrapping it for filtering or buffering when needed.
     */
    public static FileAccess openFileAlt(VirtualFile vFile, int lLevel, int tOut, ConnectionInfo settings, int bufSize)
        throws SQLException {
        // Passes -1 as the buffer size to openByType, and uses CachedFile as the buffering
        // wrapper without any version check.
        FileAccess file = openByType(vFile.getPath(), vFile, lLevel, tOut, settings, -1);

        if (!(file instanceof LockedFile)) {
            if (FilterFile.needsFilter(file)) {
                try {
                    file = new FilterFile(file, settings.options == null ? null : settings.options.key);
                }
                catch (SQLException ex) {
                    file.release();
                    throw ex;
                }
            }
            else if ((tOut & 0x1000) != 0) {
                file = new CachedFile(file, bufSize);
            }
        }
        return file;
    }

    /**
     * Resolve a temporary file of unknown size.
     *
     * @param name
     * @param cInfo
     * @return the temporary file.
     */
    public final static VirtualFile resolveFile(String name, ConnectionInfo cInfo)
        throws SQLException {
        return resolveFileWithSize(name, cInfo, -1);
    }

    // Small or memory-only temporary files are kept in memory, others on disk.
    protected final static VirtualFile resolveFileWithSize(String name, ConnectionInfo cInfo, long size)
        throws SQLException {
        // Memory is used for memory connections or when the size is known and at most 32768 bytes.
        // So 32768 stays in memory and 32769 goes to disk, while -1 (unknown) goes to disk unless
        // the connection is memory-only.
        VirtualFile vFile = cInfo.isMemory() || (size >= 0 && size <= 32768) ? null : new DiskFile(
            DiskFile.create(name, VirtualFile.TEMP_TYPE, cInfo.getTempDirectory(), true), cInfo);

        if (vFile == null) {
            vFile = MemoryFile.create(false, VirtualFile.MEMORY_TYPE, VirtualFile.TEMP_TYPE, cInfo);
        }
        return vFile;
    }

    /**
     * Resolve a temporary file for the path and open it.
     *
     * @param path     path String.
     * @param settings settings for the jdbc driver.
     */
    public final static FileAccess openPath(String path, ConnectionInfo settings)
        throws SQLException {
        VirtualFile vFile = resolveFile(path, settings);
        // Goes straight to openByType, so no filter or buffer wrapper is added. Flags 4096
        // (0x1000) open disk files as RandomFileAccess.
        return openByType(vFile.getPath(), vFile, 3, 4096, settings, 2048);
    }

    /**
     * The order of checks matters: ArchiveFile and OpenParams are tested before the PlainFile
     * cast. Anything not matched earlier is cast to DiskFile. The lock wait always uses
     * settings.timeout; tOut serves only as flags.
     */
    protected static FileAccess openByType(String path, VirtualFile vFile, int lLevel, int tOut, ConnectionInfo settings, int bufSize)
        throws SQLException {
        if (vFile instanceof MemoryFile) {
            RandomAccessIo io = ((MemoryFile) vFile).getIo();
            return new LockedFile(path, null, io, lLevel, settings.timeout);
        }
        else if (vFile instanceof StreamFile) {
            if (vFile instanceof ArchiveFile) {
                return ((ArchiveFile) vFile).open(lLevel, settings.timeout);
            }
            else if (vFile instanceof OpenParams) {
                return OpenParams.open(path, (OpenParams) vFile, lLevel, settings);
            }
            else {
                RandomAccessIo io = ((PlainFile) vFile).openStream(lLevel);
                return new LockedFile(path, (PlainFile) vFile, io, lLevel, settings.timeout);
            }
        }
        else if (vFile instanceof IndirectFile) {
            IndirectFile indirect = (IndirectFile) vFile;
            // The indirect file is resolved first, then opened again through this method. An alias
            // opens its target under the caller's path, and a plain alias is returned without an
            // AliasAccess wrapper.
            vFile = indirect.resolve(true);

            if (vFile instanceof AliasFile) {
                AliasFile alias = (AliasFile) vFile;
                FileAccess base = openByType(path, alias.target, lLevel, tOut, settings, bufSize);
                return alias.isPlain() ? base : new AliasAccess(base, alias);
            }
            else {
                return openByType(path, vFile, lLevel, tOut, settings, bufSize);
            }
        }
        else if (vFile instanceof CloneFile) {
            return new CloneFileAccess(path, (CloneFile) vFile, lLevel, settings.timeout);
        }
        else {
            // Without bit 0x1000, the version picks RandomFileAccess or NativeFile; with it,
            // RandomFileAccess is used.
            if ((tOut & 0x1000) == 0) {
                return ErrorFactory.version >= 15 || (ErrorFactory.version >= 14 &&
                    !ErrorFactory.isLegacy()) ?
                    new RandomFileAccess(path, ((DiskFile) vFile).getNativeHandle(),
                        lLevel, settings.timeout) : new NativeFile(path, ((DiskFile) vFile).getNativeHandle(), lLevel, settings.timeout);
            }
            else {
                return new RandomFileAccess(path, ((DiskFile) vFile).getNativeHandle(), lLevel, settings.timeout);
            }
        }
    }

    public final static void writeInitialBytes(VirtualFile vFile, byte[] bytes, int lockLevel,
        ConnectionInfo connInfo)
        throws SQLException {

        FileAccess file;
        // Key bytes are written at offset 0 through openByType, which adds no FilterFile. The
        // later open may then wrap the file in a filter that uses those bytes.
        if (connInfo.options != null && vFile instanceof DiskFile) {
            file = openByType(vFile.getPath(), vFile, 0,
                lockLevel, connInfo, 2048);
            try {
                file.write(0L, FilterFile.keyBytes(connInfo.options));
            }
            finally {
                file.release();
            }
        }
        file = open(vFile, 0, lockLevel, connInfo);

        try {
            if (bytes != null && bytes.length != 0) {
                file.write(0L, bytes);
            }
            else if (file instanceof LockedFile) {
                file.write(0L, Constants.EMPTY_BYTES);
            }
        }
        finally {
            file.release();
        }
        file = null;
    }

    /**
     * Resolve a path to a virtual file.
     *
     * @param path A <code>_memory_/</code>, <code>sftp://</code>, <code>http://</code>,
     *             <code>https://</code>, <code>ftp://</code>, <code>smb://</code> or local file reference.
     * @return <code>VirtualFile</code> object.
     */
    public static VirtualFile resolvePath(String path, final ConnectionInfo notNull)
        throws SQLException {
        VirtualFile vFile;
        int index = VirtualFile.getProtocolIndex(path);
        switch (index) {
            case VirtualFile.PROTOCOL_MEMORY:
                // "_memory_/" alone gives a null name; "_memory_/t" gives "t".
                vFile = MemoryFile.create(true,
                    path.length() > "_memory_".length() + 1 ? path.substring("_memory_".length() + 1) : null,
                    null, notNull);
                break;

            case VirtualFile.PROTOCOL_SFTP:
            case VirtualFile.PROTOCOL_HTTP:
            case VirtualFile.PROTOCOL_HTTPS:
            case VirtualFile.PROTOCOL_FTP:
            case VirtualFile.PROTOCOL_SMB:
            {
                int idx = path.lastIndexOf('@');
                if (idx > 0) {
                    int slashIndex = path.indexOf('/', VirtualFile.PROTOCOL_PREFIXES[index].length());
                    if (slashIndex >= 0 && slashIndex < idx) {
                        // the last '@' lies in the path part, look for one before the first '/'.
                        idx = path.lastIndexOf('@', slashIndex);
                    }
                }

                if (idx > 0) {
                    // The host part keeps everything after the '@', including the remote path.
                    String host = path.substring(idx + 1);
                    path = path.substring(VirtualFile.PROTOCOL_PREFIXES[index].length(), idx);

                    // Optional "domain;" prefix and ":password" suffix around the user name.
                    String domain = null;
                    String pass = null;

                    // The password is split off at the first ':' before the domain is split at the
                    // first ';'. So "dom;bob:pw" gives domain "dom", user "bob" and password "pw".
                    idx = path.indexOf(':');
                    if (idx >= 0) {
                        pass = path.substring(idx + 1);
                        path = path.substring(0, idx);
                    }

                    idx = path.indexOf(';');
                    if (idx >= 0) {
                        domain = path.substring(0, idx);
                        path = path.substring(idx + 1);
                    }

                    // Encode user name and password.
                    path = ConnectionOptions.encode(path);
                    pass = ConnectionOptions.encode(pass);

                    StringBuffer fullURL = new StringBuffer();
                    fullURL.append(VirtualFile.PROTOCOL_PREFIXES[index]);
                    if (domain != null) {
                        fullURL.append(domain);
                        fullURL.append(';');
                    }
                    fullURL.append(path);
                    if (pass != null) {
                        fullURL.append(':');
                        fullURL.append(pass);
                    }
                    fullURL.append('@');
                    fullURL.append(host);
                    path = fullURL.toString();
                }

                // The rebuilt URL carries the encoded user name and password.
                vFile = OpenParams.open(index, path, null, notNull);
                break;
            }

            default:
                // PROTOCOL_FILE and unmatched paths both land here, and the path is used as given.
                File file = new File(path);

                try {
                    // If canonicalization fails, the non-canonical file is kept.
                    file = file.getCanonicalFile();
                }
                catch (Exception ignore) {
                    // keep the non-canonical file.
                }

                // A missing path may point into an archive.
                if (!file.exists()) {
                    // Searches the original path, not the canonical one. The archive is used only
                    // when isNotCompressed() holds. For example, "d/x.zip/t.dbf" gives child
                    // "t.dbf" of "d/x.zip", and "d/x.zip/" gives the archive itself.
                    int archiveEnd = DiskFile.findArchiveEnd(path);
                    if (archiveEnd > 0 && (vFile = new DiskFile(new File(path.substring(0, archiveEnd)), notNull)).isNotCompressed()) {
                        return archiveEnd + 1 < path.length() ? vFile.getChild(path.substring(archiveEnd + 1)) : vFile;
                    }
                }
                vFile = new DiskFile(file, notNull);
                break;
        }
        return vFile;
    }
}
