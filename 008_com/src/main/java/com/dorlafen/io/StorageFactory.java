/*
 * Picks and wraps the stream used to read or write an `ArchiveNode`, and turns names into nodes.
 * `openWithType` chooses a base stream by node type, recursing into an archive entry's target.
 * `openWithBuffer` and `openDefault` return `FileStorage` results as they are, wrap encrypted
 * content in `CryptFile`, and add a window or block cache when flag 0x1000 is set. Temp storage
 * lives in memory when configured or small, and otherwise in a local temp file. `openByName` maps
 * a name to a node by its protocol index.
 */
package com.dorlafen.io;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.Platform;
import com.dorlafen.global.ThreadPool;
import java.io.File;
import java.sql.SQLException;

public class StorageFactory {
    public static AbstractLobStream openForRead(ArchiveNode entry, int mode, int flags, ConnectionSettings cfg) throws
            SQLException {
        // Same as `openWithBuffer` with a 2048-byte buffer.
        return openWithBuffer(entry, mode, flags, cfg, 2048);
    }

    public static AbstractLobStream openWithBuffer(ArchiveNode entry, int mode, int flags, ConnectionSettings cfg,
                                                   int bufferSize) throws SQLException {
        AbstractLobStream result = openWithType(entry.getFullName(), entry, mode, flags, cfg, bufferSize);

        // A `FileStorage` is returned before the crypt check and is never wrapped.
        if (result instanceof FileStorage) {
            return result;
        } else if (CryptFile.isCryptFile(result)) {
            try {
                // The key data is null when the settings carry no crypt parameters.
                result = new CryptFile(result, (cfg.cryptParams == null) ? null : cfg.cryptParams.data);
            } catch (SQLException sqlE) {
                // The base stream is closed if the `CryptFile` wrap fails, so it is not left open.
                result.close();
                throw sqlE;
            }
            return result;
        } else if ((flags & 0x1000) != 0) {
            // With a version id of 14 or more, a `MappedFile` is returned without a second cache
            // layer.
            if (Platform.javaVersionId >= 14 && result instanceof MappedFile) {
                return result;
            }

            return new WindowCachedStorage(result, bufferSize);
        } else {
            return result;
        }
    }

    public static AbstractLobStream openDefault(ArchiveNode item, int mode, int flags, ConnectionSettings conn) throws
            SQLException {
        // -1 is passed on as the buffer size for the base stream.
        final int bufferSize = -1;
        AbstractLobStream result = openWithType(item.getFullName(), item, mode, flags, conn, bufferSize);

        if (result instanceof FileStorage) {
            return result;
        } else if (CryptFile.isCryptFile(result)) {
            try {
                result = new CryptFile(result, (conn.cryptParams == null) ? null : conn.cryptParams.data);
            } catch (SQLException sqlE) {
                result.close();
                throw sqlE;
            }
            return result;
        } else if ((flags & 0x1000) != 0) {
            final int BLOCK_SIZE = 64 * 1024;
            int multiple = 1;
            // Block size grows with `maxCacheBytes` in 64 KB units: 3 MB gives 48 blocks, so 256
            // KB; 1.5 MB gives 24, so 128 KB; 1 MB gives 16, which is not over 16, so 64 KB.
            int blocks = conn.maxCacheBytes / BLOCK_SIZE;
            if (blocks > 32) {
                multiple = 4;
            } else if (blocks > 16) {
                multiple = 2;
            }

            return new BlockCachedFile(result, multiple * BLOCK_SIZE);
        } else {
            return result;
        }
    }

    public static final ArchiveNode createTempStorage(String key, ConnectionSettings conn) throws SQLException {
        return createTempStorageWithSize(key, conn, -1);
    }

    protected static final ArchiveNode createTempStorageWithSize(String key, ConnectionSettings conn, long size) throws
            SQLException {
        // A size of -1 means unknown, so only the in-memory setting decides; a known size of up to
        // 256 KB always goes to memory.
        if (conn.isTempInMemory() || (size >= 0 && size <= 256 * 1024)) {
            return DbFile.open(false, "MEM" + System.currentTimeMillis(), "TMP", conn);
        }
        // Otherwise a local temp file is made in the configured temp directory with `key` and
        // "TMP" in its name.
        return new LocalFile(LocalFile.createTempFile(key, "TMP", conn.getTempDirectory(), true), conn);
    }

    public static final AbstractLobStream openTempFile(String key, ConnectionSettings conn) throws SQLException {
        ArchiveNode tempFile = createTempStorage(key, conn);
        // Calls `openWithType` directly, so temp streams get no crypt or cache wrapper; they use
        // mode 3, flag 0x1000 and a 2 KB buffer.
        return openWithType(tempFile.getFullName(), tempFile, 3,
                0x1000, conn, 2 * 1024);
    }

    protected static AbstractLobStream openWithType(String entryName, ArchiveNode entry, int mode, int flags,
                                                    ConnectionSettings cfg, int bufsize) throws SQLException {
        AbstractLobStream link = null;
        if (entry instanceof DbFile) {
            // `DbFile` nodes are served by a `FileStorage` over the node's store.
            link = new FileStorage(entryName, null, ((DbFile) entry).getStore(), mode, cfg.timeout);
            return link;
        } else if (entry instanceof CachedFile) {
            // A `CachedFile` that is not a `SambaFile` is cast to `UrlFileObject`, so it must be
            // one. Type 2 gets a `FileStorage` over the opened stream, and other types get a
            // session wrapper.
            if (entry instanceof SambaFile) {
                link = ((SambaFile) entry).createFileStore(mode, cfg.timeout);
            } else if (((UrlFileObject) entry).getType2() == 2) {
                link = new FileStorage(entryName, (UrlFileObject) entry, ((UrlFileObject) entry).open(mode), mode,
                        cfg.timeout);
            } else {
                link = UrlFileObject.wrapSession(entryName, (UrlFileObject) entry, mode, cfg);
            }

            return link;
        } else if (entry instanceof ArchiveEntry) {
            // The entry is resolved to its target first. A `CachedFileObject` target is read
            // through its temp file, with a `CachedObjectStream` added until the object reports
            // itself cached.
            ArchiveNode file = ((ArchiveEntry) entry).resolveTarget(true);
            if (file instanceof CachedFileObject) {
                CachedFileObject ent = (CachedFileObject) file;
                link = openWithType(entryName, ent.tempFile, mode, flags, cfg, bufsize);
                if (ent.isCached()) {
                    return link;
                }
                return new CachedObjectStream(link, ent, cfg);
            }
            return openWithType(entryName, file, mode, flags, cfg, bufsize);
        } else if (entry instanceof FileCloneWrapper) {
            // Clone wrappers are read through a `StoredFile`.
            return new StoredFile(entryName, (FileCloneWrapper) entry, mode, cfg.timeout);
        } else if ((flags & 0x1000) == 0 &&
                   (Platform.javaVersionId >= 15 ||
                    Platform.javaVersionId >= 14 && !Platform.isModernJava())) {
            return new FileDataStore(entryName, ((LocalFile) entry).getFile(), mode, cfg.timeout);
        } else {
            return new LocalFileStorage(entryName, ((LocalFile) entry).getFile(), mode, cfg.timeout);
        }
    }

    public static final void writeAll(ArchiveNode entry, byte[] data, int flags, ConnectionSettings conn) throws
            SQLException {
        // With crypt settings on a local file, the header built from them is written at offset 0
        // through a bare stream before the data is written through the stream from `openForRead`.
        if (conn.cryptParams != null && entry instanceof LocalFile) {
            AbstractLobStream fileStorage = openWithType(entry.getFullName(), entry, 0, flags, conn, 2048);
            try {
                fileStorage.writeBytesAt(0, CryptFile.createHeader(conn.cryptParams));
            } finally {
                fileStorage.close();
            }
        }

        AbstractLobStream fileStorage = openForRead(entry, 0, flags, conn);

        try {
            // For null or empty data, only a `FileStorage` gets an explicit empty write; other
            // streams are just opened and closed.
            if (data == null || data.length == 0) {
                if (fileStorage instanceof FileStorage) {
                    fileStorage.writeBytesAt(0, JdbcTypes.EMPTY_BYTES);
                }
            } else {
                fileStorage.writeBytesAt(0, data);
            }
        } finally {
            fileStorage.close();
            fileStorage = null;
        }
    }

    public static ArchiveNode openByName(String map, ThreadPool pool, ConnectionSettings cfg) throws SQLException {
        ArchiveNode file;
        int vuri = ArchiveNode.getProtocolIndex(map);

        switch (vuri) {
            case 1: {
                // The name after "_memory_" and one separator char becomes the node name;
                // "_memory_" alone or with only the separator gives null.
                file = DbFile.open(true, map.length() > "_memory_".length() + 1 ?
                        map.substring("_memory_".length() + 1) : null, null, cfg);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // The last '@' splits the host part from the directory. If a '/' after the prefix
                // comes before it, the last '@' before that '/' is used instead, so prefix +
                // "h@a/b@c" gives host "h" and directory "a/b@c".
                int at = map.lastIndexOf('@');
                if (at > 0) {
                    int pos = map.indexOf('/',
                            ArchiveNode.PROTOCOL_PREFIXES[vuri].length());
                    if (pos >= 0 && pos < at) {
                        at = map.lastIndexOf('@', pos); //find last @.
                    }
                }

                if (at > 0) {
                    String dir = map.substring(at + 1);
                    String ip = map.substring(ArchiveNode.PROTOCOL_PREFIXES[vuri].length(), at);
                    String passwd = null;
                    String port = null;
                    // The host part reads "passwd;ip:port": "pw;host:21" gives port "21", then
                    // password "pw" and ip "host".
                    int i0 = ip.indexOf(':');
                    if (i0 >= 0) {
                        port = ip.substring(i0 + 1);
                        ip = ip.substring(0, i0);
                    }

                    i0 = ip.indexOf(';');
                    if (i0 >= 0) {
                        passwd = ip.substring(0, i0);
                        ip = ip.substring(i0 + 1);
                    }

                    // Segments that already contain '%' are left as they are; the others are
                    // encoded for this protocol.
                    if (ip != null && ip.indexOf('%') < 0) {
                        ip = Uri.encodeSegment(ip, vuri);
                    }
                    if (port != null && port.indexOf('%') < 0) {
                        port = Uri.encodeSegment(port, vuri);
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append(ArchiveNode.PROTOCOL_PREFIXES[vuri]);
                    if (passwd != null) {
                        sb.append(passwd).append(';');
                    }

                    sb.append(ip);
                    if (port != null) {
                        sb.append(':').append(port);
                    }
                    sb.append('@').append(dir);
                    file = UrlFileObject.openFile(vuri, sb.toString(), null, pool, cfg);
                } else {
                    // Without a usable '@', the name is passed on unchanged.
                    file = UrlFileObject.openFile(vuri, map, null, pool, cfg);
                }
                break;
            }
            default: {
                File localFile = new File(map);
                try {
                    // If canonicalizing fails, the path is kept as given.
                    localFile = localFile.getCanonicalFile(); //canonical disk name
                } catch (Exception ex) {}

                // A path that does not exist may point inside an archive. The part before the
                // archive end becomes the parent, and the rest, if any, names a child of it, used
                // only when the parent is writable.
                if (!localFile.exists()) {
                    int pos = LocalFile.indexOfArchiveEnd(map);
                    if (pos > 0) {
                        LocalFile parent = new LocalFile(new File(map.substring(0, pos)), cfg);
                        if (parent.isWritable()) {
                            return map.length() > pos + 1 ?
                                    parent.getChild(map.substring(pos + 1)) : parent;
                        }
                    }
                }

                file = new LocalFile(localFile, cfg);
            }
        }

        return file;
    }
}
