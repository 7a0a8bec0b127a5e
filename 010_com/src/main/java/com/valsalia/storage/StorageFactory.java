package com.valsalia.storage;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * Opens entries and their storages: local files, the in-memory file system, archive members
 * and remote files. A mode of 0 to 3 opens for writing, any other for reading.
 */
public final class StorageFactory {
    private StorageFactory() {
    }

    /** The entry a path names. */
    public static VfsEntry openPath(String path, StorageConfig config) throws SQLException {
        int protocol = VfsEntry.protocolOf(path);
        switch (protocol) {
        case VfsEntry.PROTO_MEMORY: {
            String rest = path.length() > "_memory_/".length() ? path.substring("_memory_/".length()) : null;
            return MemoryAwareFile.obtain(true, rest, null, config);
        }
        case VfsEntry.PROTO_SFTP:
        case VfsEntry.PROTO_HTTP:
        case VfsEntry.PROTO_HTTPS:
        case VfsEntry.PROTO_FTP:
        case VfsEntry.PROTO_SMB:
            return FtpFile.open(protocol, path, null, config);
        default: {
            int end = VfsEntry.findArchiveEnd(path);
            if (end > 0 && !new File(path).exists()) {
                DiskFile archive = new DiskFile(path.substring(0, end), config);
                return archive.child(path.substring(end + 1), null);
            }
            return new DiskFile(path, config);
        }
        }
    }

    /** A new temporary file whose name starts with PREFIX, in the settings' temporary folder. */
    public static VfsEntry createTempFile(String prefix, StorageConfig config) throws SQLException {
        if (config != null && config.isMemoryOnly()) {
            return MemoryAwareFile.obtain(true, prefix + System.nanoTime() + ".tmp", null, config);
        }
        try {
            File dir = config == null ? new File(System.getProperty("java.io.tmpdir")) : config.getTempDirectory();
            File f = File.createTempFile(prefix, ".tmp", dir);
            f.deleteOnExit();
            return new DiskFile(f, config);
        } catch (IOException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    /** Opens ENTRY's storage in MODE. */
    public static PositionedStorage openStorage(VfsEntry entry, int mode, int bufferSize, StorageConfig config, int flags)
            throws SQLException {
        int timeout = config == null ? 5000 : Math.max(1000, config.delayedCloseMillis);
        String name = entry.getFullPath();
        PositionedStorage storage;
        if (entry instanceof DiskFile) {
            File f = ((DiskFile) entry).getFile();
            if (mode > 3 && !f.isFile()) {
                throw ErrorFactory.create("Failed to open " + f + " because it doesn't exist or isn't a file.", 0x33000);
            }
            // The lock type (TextDatabase.parseLockType): 8192 (MultiJVM) locks regions of the file
            // itself, any other keeps the region locks in this process.
            storage = bufferSize == 8192 ? new FileStorage(name, f, mode, timeout) : new RandomAccessFileStorage(name, f, mode, timeout);
        } else if (entry instanceof SmbEntry) {
            storage = ((SmbEntry) entry).openStorage(mode, timeout);
        } else if (entry instanceof RemoteEntry) {
            RemoteEntry remote = (RemoteEntry) entry;
            storage = new LockedStorage(name, remote, remote.getHandle(mode <= 3 ? 4 : 3), mode, 0);
        } else if (entry instanceof MemoryAwareFile) {
            storage = new LockedStorage(name, null, ((MemoryAwareFile) entry).getOrCreateStore(), mode, 0);
        } else if (entry instanceof ArchiveEntry) {
            VfsEntry target = ((ArchiveEntry) entry).resolve(mode <= 3);
            return openStorage(target, mode, bufferSize, config, flags);
        } else if (entry instanceof IndexedStorage) {
            IndexedStorage member = (IndexedStorage) entry;
            storage = new PositionTrackingFile(openStorage(member.getTempFile(), mode, bufferSize, config, flags), member);
        } else {
            throw ErrorFactory.create("Can't open " + entry + " as a file.", 0x0A000);
        }
        if (config != null && config.cryptConfig != null && CryptFile.isCryptFile(storage)) {
            storage = new CryptFile(storage, config.cryptConfig.data);
        }
        return storage;
    }

    public static PositionedStorage openStorage(String path, StorageConfig config) throws SQLException {
        return openStorage(createTempFile(path, config), 3, 4096, config, 0);
    }

    /** Opens ENTRY's storage in MODE; BUFFERSIZE is the caller's block size. */
    public static PositionedStorage open(VfsEntry entry, int mode, int bufferSize, StorageConfig config) throws SQLException {
        return openStorage(entry, mode, bufferSize, config, 0);
    }

    public static PositionedStorage openWithDefaultBuffer(VfsEntry entry, int mode, int bufferSize, StorageConfig config)
            throws SQLException {
        return openStorage(entry, mode, bufferSize, config, 0);
    }

    /** Makes ENTRY a file holding DATA (a byte[]), or an empty file when DATA is null. */
    public static void writeAll(VfsEntry entry, Object data, int bufferSize, StorageConfig config) throws SQLException {
        if (entry instanceof DiskFile) {
            File f = ((DiskFile) entry).getFile();
            File parent = f.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
        }
        entry.createNewFile();
        PositionedStorage out = openStorage(entry, 1, bufferSize, config, 0);
        try {
            out.setLength(0);
            if (data != null) {
                byte[] bytes = (byte[]) data;
                out.writeAt(0, bytes, 0, bytes.length);
            }
        } finally {
            out.close();
        }
    }
}
