/*
 * Chooses and wraps ChunkReader objects for DataSource objects, and creates the sources
 * themselves. selectStream dispatches on the source's concrete class to a raw reader.
 * openStreamBuffered and openStreamPaged call it, then wrap a reader that is not a
 * LockedFileHandle in EncryptedFile when it is a crypt file, or otherwise in a buffering layer
 * when flag bit 4096 is set. createTempFile picks memory or disk by size, writeAll writes a
 * complete image, and openByName parses a name into a memory, remote, archive-entry or plain file
 * source.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.Platform;
import com.dorlafen.global.ThreadPool;
import java.io.File;
import java.sql.SQLException;

public class StreamFactory {
    public static ChunkReader openStreamDefault(DataSource src, int mode, int flags, StoreConfig cfg) throws SQLException {
        return openStreamBuffered(src, mode, flags, cfg, 2048);
    }

    public static ChunkReader openStreamBuffered(DataSource src, int mode, int flags, StoreConfig cfg, int bs) throws SQLException {
        boolean wrap;
        ChunkReader r = selectStream(src.getName(), src, mode, flags, cfg, bs);
        // LockedFileHandle readers, which come from memory sources and kind-2 temp sources, are
        // returned unwrapped.
        if (!(r instanceof LockedFileHandle)) {
            if (EncryptedFile.isCryptFile(r)) {
                try {
                    r = new EncryptedFile(r, cfg.cryptConfig == null ? null : cfg.cryptConfig.bytes);
                } catch (SQLException e) {
                    // The raw reader is released before rethrowing, since the caller never
                    // receives it and could not release it.
                    r.release();
                    throw e;
                }
            } else if ((flags & 4096) != 0) {
                // Before Java 14 every reader is wrapped; from 14 on, a SelfBufferedStorage reader
                // is left as is.
                if (Platform.javaVersion < 14) {
                    wrap = true;
                } else {
                    wrap = !(r instanceof SelfBufferedStorage);
                }
                if (wrap) {
                    r = new SingleBufferStream(r, bs);
                }
            }
        }
        return r;
    }

    public static ChunkReader openStreamPaged(DataSource src, int mode, int flags, StoreConfig cfg) throws SQLException {
        ChunkReader r = selectStream(src.getName(), src, mode, flags, cfg, -1);
        if (!(r instanceof LockedFileHandle)) {
            if (EncryptedFile.isCryptFile(r)) {
                try {
                    r = new EncryptedFile(r, cfg.cryptConfig == null ? null : cfg.cryptConfig.bytes);
                } catch (SQLException e) {
                    r.release();
                    throw e;
                }
            } else if ((flags & 4096) != 0) {
                int scale = 1;
                // Block size grows with the cache size: 1048576 gives 16 blocks and stays at
                // 65536; 2097152 gives 32, which is above 16 but not above 32, so 131072; 4194304
                // gives 64 and 262144.
                int maxBlocks = cfg.maxCacheSize / 65536;
                if (maxBlocks > 32) {
                    scale = 4;
                } else if (maxBlocks > 16) {
                    scale = 2;
                }
                r = new BlockCachedStream(r, 65536 * scale);
            }
        }
        return r;
    }

    public static final DataSource openTemp(String prefix, StoreConfig cfg) throws SQLException {
        return createTempFile(prefix, cfg, -1);
    }

    protected static final DataSource createTempFile(String prefix, StoreConfig cfg, long size) throws SQLException {
        DataSource fNode;
        // Known sizes from 0 to 262144 bytes stay in memory, as does everything under an in-memory
        // config; openTemp's size of -1 skips the size test.
        if (cfg.isInMemory() || (size >= 0 && size <= 262144)) {
            fNode = MemorySource.create(false, new StringBuffer().append("MEM").append(System.currentTimeMillis()).toString(), "TMP", cfg);
        } else {
            fNode = new FileSource(FileSource.createTemp(prefix, "TMP", cfg.getTempDir(), true), cfg);
        }
        // Every temp source, memory or file, has flag bit 1024 added to its existing flags.
        fNode.setFlags(fNode.getFlags() | 1024);
        return fNode;
    }

    public static final ChunkReader openTempStream(String mode, StoreConfig cfg) throws SQLException {
        // The mode argument is used as the temp-file prefix; the stream itself opens with mode 3,
        // flag 4096 and a 2048-byte buffer.
        DataSource src = openTemp(mode, cfg);
        return selectStream(src.getName(), src, 3, 4096, cfg, 2048);
    }

    /**
     * The tests run in this order; CountingResolver extends FileSource, so it must be tested
     * before the last branch, which casts every remaining source to FileSource.
     */
    protected static ChunkReader selectStream(String name, DataSource src, int mode, int flags, StoreConfig cfg, int bs) throws SQLException {
        if (src instanceof MemorySource) {
            return new LockedFileHandle(name, (TempSource) null, ((MemorySource) src).getBlocks(mode), mode, cfg.timeout);
        }
        if (src instanceof RemoteSource) {
            if (src instanceof SambaFile) {
                return ((SambaFile) src).createBuffer(mode, cfg.timeout);
            }
            // Every RemoteSource other than SambaFile is cast to TempSource; kind 2 reads its
            // blocks through a LockedFileHandle, and other kinds go to TempSource.openWith.
            TempSource tapeTmp = (TempSource) src;
            if (tapeTmp.getKind() == 2) {
                return new LockedFileHandle(name, tapeTmp, ((TempSource) src).getBlocks(mode), mode, cfg.timeout);
            }
            return TempSource.openWith(name, tapeTmp, mode, cfg);
        } else if (src instanceof CachedEntry) {
            // A cached entry is resolved first; for a ByteSource, the reader over its base source
            // is wrapped in ByteSourceReader unless the ByteSource is direct.
            DataSource node2 = ((CachedEntry) src).getSource(true);
            if (!(node2 instanceof ByteSource)) {
                return selectStream(name, node2, mode, flags, cfg, bs);
            }
            DataSource node = ((ByteSource) node2).baseSource;
            ChunkReader r = selectStream(name, node, mode, flags, cfg, bs);
            return ((ByteSource) node2).isDirect() ? r : new ByteSourceReader(r, (ByteSource) node2, cfg);
        } else if (src instanceof CountingResolver) {
            return new LockableFileAccess(name, (CountingResolver) src, mode, cfg.timeout);
        } else {
            // Flag 4096 picks BufferedFileStorage on any Java version.
            if ((flags & 4096) != 0) {
                return new BufferedFileStorage(name, ((FileSource) src).getFile(), mode, cfg.timeout);
            }
            // Without flag 4096, javaVersion below 14, or exactly 14 with legacy file I/O
            // preferred, uses FileStorage. Every other case uses ChannelFileStorage.
            if (Platform.javaVersion < 15 && (!(Platform.javaVersion >= 14) || Platform.preferLegacyFileIo())) {
                return new FileStorage(name, ((FileSource) src).getFile(), mode, cfg.timeout);
            }
            return new ChannelFileStorage(name, ((FileSource) src).getFile(), mode, cfg.timeout);
        }
    }

    public static final void writeAll(DataSource src, byte[] data, int size, StoreConfig cfg) throws SQLException {
        // With encryption configured, a file source first gets the crypt header at offset 0
        // through a raw reader, which is released before openStreamDefault opens the file again.
        if (cfg.cryptConfig != null && (src instanceof FileSource)) {
            ChunkReader r0 = selectStream(src.getName(), src, 0, size, cfg, 2048);
            try {
                r0.write(0, EncryptedFile.createHeader(cfg.cryptConfig));
            } finally {
                r0.release();
            }
        }
        ChunkReader r = openStreamDefault(src, 0, size, cfg);
        try {
            // Null or empty data writes nothing through a file-backed reader; only a
            // LockedFileHandle gets DEFAULT_CONTENT.
            if (data == null || data.length == 0) {
                if (r instanceof LockedFileHandle) {
                    r.write(0, ByteArrays.DEFAULT_CONTENT);
                }
            } else {
                r.write(0, data);
            }
        } finally {
            r.release();
        }
        Object obj = null;
    }

    public static DataSource openByName(String fileName, ThreadPool tp, StoreConfig cfg) throws SQLException {
        int archiveIndex;
        DataSource fNode;
        int urlType = DataSource.detectType(fileName);
        switch (urlType) {
            case 1:
                // The memory name is the text after _memory_ and one more character; a name no
                // longer than that gives a null name.
                fNode = MemorySource.create(true, fileName.length() > "_memory_".length() + 1 ? fileName.substring("_memory_".length() + 1) : null, (String) null, cfg);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Finds the '@' (char 64) that ends the user part: normally the last one, but if a
                // '/' after the prefix comes before it, the last '@' before that slash. Example:
                // prefix then u@h/a@b picks the '@' before h, so base becomes h/a@b.
                int idx = fileName.lastIndexOf(64);
                if (idx > 0) {
                    int slashIdx = fileName.indexOf(47, DataSource.prefixes[urlType].length());
                    if (slashIdx >= 0 && slashIdx < idx) {
                        idx = fileName.lastIndexOf(64, slashIdx);
                    }
                }
                if (idx > 0) {
                    String base = fileName.substring(idx + 1);
                    String uu = fileName.substring(DataSource.prefixes[urlType].length(), idx);
                    String auth = null;
                    String uid = null;
                    // The user part reads uid;user:auth, split at ':' (char 58) first and then at
                    // ';' (char 59). Example: d;u:p gives auth p, uid d and user u.
                    int idx2 = uu.indexOf(58);
                    if (idx2 >= 0) {
                        auth = uu.substring(idx2 + 1);
                        uu = uu.substring(0, idx2);
                    }
                    int idx3 = uu.indexOf(59);
                    if (idx3 >= 0) {
                        uid = uu.substring(0, idx3);
                        uu = uu.substring(idx3 + 1);
                    }
                    // A part that already holds '%' (char 37) is left as is rather than encoded
                    // again.
                    if (!(uu == null || uu.indexOf(37) >= 0)) {
                        uu = FtpUrl.encode(uu, urlType);
                    }
                    if (!(auth == null || auth.indexOf(37) >= 0)) {
                        auth = FtpUrl.encode(auth, urlType);
                    }
                    // Rebuilds the name as prefix, optional uid;, user, optional :auth, '@' and
                    // base; when no '@' is found, the name goes on unchanged.
                    StringBuffer sb = new StringBuffer();
                    sb.append(DataSource.prefixes[urlType]);
                    if (uid != null) {
                        sb.append(uid).append(';');
                    }
                    sb.append(uu);
                    if (auth != null) {
                        sb.append(':').append(auth);
                    }
                    sb.append('@');
                    sb.append(base);
                    fileName = sb.toString();
                }
                fNode = TempSource.open(urlType, fileName, null, tp, cfg);
                break;
            default:
                File tempFile = new File(fileName);
                try {
                    // If canonicalization fails, the original File is kept.
                    tempFile = tempFile.getCanonicalFile();
                } catch (Exception e) {
                }
                // A path that does not exist but has an archive separator is tried as an entry
                // inside the archive before the separator; with nothing after the separator, the
                // archive itself is returned. All other cases become a plain FileSource.
                if (!tempFile.exists() && (archiveIndex = FileSource.findArchiveSeparator(fileName)) > 0) {
                    FileSource base2 = new FileSource(new File(fileName.substring(0, archiveIndex)), cfg);
                    if (base2.isArchive()) {
                        return fileName.length() > archiveIndex + 1 ? base2.getEntry(fileName.substring(archiveIndex + 1)) : base2;
                    }
                }
                fNode = new FileSource(tempFile, cfg);
                break;
        }
        return fNode;
    }
}
