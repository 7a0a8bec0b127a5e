/*
 * Builds the store for a VirtualFile in two steps: createBase picks a base store from the file's
 * class, and openBuffered or openSimple may wrap it. Memory and URL files share CachedFileStorage
 * over their in-memory buffer and are never wrapped. Other stores are wrapped in CryptFile when
 * CryptFile.isCryptFile accepts them, and otherwise in a block cache when option bit 0x1000 is
 * set.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Opens storage objects for virtual files.
 */

public class StorageFactory {

    public static AbstractStorage open(VirtualFile file, int accessMode, int option, CacheConfig cc)
            throws SQLException {
        // open always uses a 2048-byte block.
        return openBuffered(file, accessMode, option, cc, 2048);
    }

    public static AbstractStorage openBuffered(VirtualFile file, int accessMode, int option, CacheConfig cc, int blockSize)
            throws SQLException {
        AbstractStorage store = createBase(file, accessMode, option, cc, blockSize);

        if (!(store instanceof CachedFileStorage)) {
            if (CryptFile.isCryptFile(store)) {
                try {
                    store = new CryptFile(store, cc.cryptor == null ? null : cc.cryptor.cryptKey);
                } catch (SQLException se) {
                    // The base store is closed before rethrowing, so a failed CryptFile setup
                    // leaves no file open.
                    store.close();
                    throw se;
                }
            } else {
                if ((option & 0x1000) != 0) {
                    // With a MappedFile base and SQLState.currentVMVersion at least 14, no block
                    // cache is added.
                    if (SQLState.currentVMVersion >= 14
                        && (store instanceof MappedFile)) {
                        ;
                    } else {
                        store = new BlockCachedStorage(store, blockSize);
                    }
                }
            }
        }

        return store;
    }

    public static AbstractStorage openSimple(VirtualFile file, int accessMode, int option, CacheConfig cc, int blockSize)
            throws SQLException {
        AbstractStorage store = createBase(file, accessMode, option, cc, -1);

        if (!(store instanceof CachedFileStorage)) {
            if (CryptFile.isCryptFile(store)) {
                try {
                    store = new CryptFile(store, cc.cryptor == null ? null : cc.cryptor.cryptKey);
                } catch (SQLException se) {
                    store.close();
                    throw se;
                }
            } else {
                if ((option & 0x1000) != 0) {
                    store = new BlockCachedFile(store, blockSize);
                }
            }
        }

        return store;
    }

    protected static AbstractStorage createBase(VirtualFile file, int accessMode, int option, CacheConfig cc, int blockSize)
            throws SQLException {
        if (file instanceof MemoryFile)
            return new CachedFileStorage(file.getName(),
                    ((MemoryFile) file).getData(),
                    accessMode,
                    cc.lockTimeout);

        if (file instanceof UrlFile)
            return new CachedFileStorage(file.getName(),
                    ((UrlFile) file).getBuffer(),
                    accessMode,
                    cc.lockTimeout);

        if (file instanceof BoundFile)
            return new ProxyFileAccess((BoundFile) file, accessMode, cc.lockTimeout);

        // For a disk file, option bit 0x1000 selects LocalFile2; otherwise
        // SQLState.currentVMVersion chooses between RandomAccessFileStorage and LocalFile. The
        // blockSize argument is not used in this method.
        if (0 == (option & 0x1000))
            if (SQLState.currentVMVersion >= 14)
                return new RandomAccessFileStorage(file.getFile(), accessMode, cc.lockTimeout);
            else
                return new LocalFile(file.getFile(), accessMode, cc.lockTimeout);
        else
            return new LocalFile2(file.getFile(), accessMode, cc.lockTimeout);
    }

    public static final void writeContents(VirtualFile file, byte[] buf, int option, CacheConfig cc)
            throws SQLException {
        if (cc.cryptor != null && file instanceof DiskFile) {
            // With a cryptor on a DiskFile, the CryptFile header is first written at 0 through a
            // bare base store, which is then closed. Only after that is the file reopened through
            // open, where CryptFile.isCryptFile runs on the new base store.
            AbstractStorage store = createBase(file, 0, option, cc, 2048);
            try {
                store.writeAt(0, CryptFile.createHeader(cc.cryptor));
            } finally {
                store.close();
            }
        }

        AbstractStorage store = open(file, 1, option, cc);
        try {
            // Null or empty content writes nothing, though the file is still opened and closed.
            if (buf != null && buf.length != 0)
                store.writeAt(0, buf);
        } finally {
            store.close();
        }

        store = null;
    }

}
