/*
 * Builds Storage objects for a storage location. createBase picks the backing storage from the
 * location's type, and the open methods then may wrap it. A DelegatingStorage is returned
 * unwrapped. A storage that needs a filter gets a FilterStorage, and the base is released if that
 * constructor fails. Otherwise, when fileMode bit 0x1000 is set, a buffering or block-caching
 * wrapper is added. writeInitial uses these methods to write an optional filter header and then
 * the initial content.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class StorageFactory {

    public static Storage open(StorageLocation uri, int mode, int fileMode, OpenOptions arg) throws SQLException {
        // open uses 2048-byte blocks for the BufferedStorage cache.
        return openBuffered(uri, mode, fileMode, arg, 2048);
    }

    public static Storage openBuffered(StorageLocation uri, int mode, int fileMode, OpenOptions arg, int bufSize) throws SQLException {
        Storage ret = createBase(uri, mode, fileMode, arg, bufSize);
        if (ret instanceof DelegatingStorage) {
            // delegating storage is used as is
        } else if (FilterStorage.requiresFilter(ret)) {
            try {
                ret = new FilterStorage(ret, arg.filter == null ? null : arg.filter.settings);
            } catch (SQLException e) {
                ret.release();
                throw e;
            }
        } else if ((fileMode & 0x1000) != 0) {
            // On VM version 14 or later a MappedFileStorage is returned as is. On older VMs it
            // still gets a BufferedStorage.
            if (SQLState.currentVMVersion >= 14 && ret instanceof MappedFileStorage) {
                // mapped storage is used as is
            } else {
                ret = new BufferedStorage(ret, bufSize);
            }
        }
        return ret;
    }

    public static Storage openCached(StorageLocation uri, int mode, int fileMode, OpenOptions arg, int bufSize) throws SQLException {
        Storage ret = createBase(uri, mode, fileMode, arg, -1);
        if (ret instanceof DelegatingStorage) {
            // delegating storage is used as is
        } else if (FilterStorage.requiresFilter(ret)) {
            try {
                ret = new FilterStorage(ret, arg.filter == null ? null : arg.filter.settings);
            } catch (SQLException e) {
                ret.release();
                throw e;
            }
        } else if ((fileMode & 0x1000) != 0) {
            // Here bufSize sizes a BlockCachingWrapper instead of a BufferedStorage.
            ret = new BlockCachingWrapper(ret, bufSize);
        }
        return ret;
    }

    protected static Storage createBase(StorageLocation uri, int mode, int fileMode, OpenOptions arg, int bufSize) throws SQLException {
        if (uri instanceof SourceLocation) {
            return new DelegatingStorage(uri.getName(), ((SourceLocation)uri).getSource(), mode, arg.timeout);
        } else if (uri instanceof CustomLocation) {
            return CustomLocation.open((CustomLocation)uri, mode, arg);
        } else if (uri instanceof FileLocation) {
            return new FileStorage(((FileLocation)uri).getFile(), mode, arg.timeout);
        } else {
            // Any location not matched above is cast to DefaultLocation, so any other
            // StorageLocation type throws ClassCastException.
            return new FileStorage(((DefaultLocation)uri).toFile(), mode, arg.timeout);
        }
    }

    /**
     * Write initial content to a not previously existing storage.
     *
     * @param uri the storage location
     * @param content Some byte array
     * @param fileMode file open mode
     * @param args the open options
     */
    public static final void writeInitial(StorageLocation uri, byte[] content, int fileMode, OpenOptions args) throws SQLException {
        // Write the filter header first when a filter is configured for a default location
        if ((args.filter != null) && (uri instanceof DefaultLocation)) {
            // The header is written through the unwrapped base storage, so it lands at raw offset
            // 0 of the file. The open call below then reopens that file with its wrappers.
            Storage headerStore = createBase(uri, 0, fileMode, args, 2048);
            try {
                headerStore.writeAt(
                        0,
                        FilterStorage.headerOf(args.filter)
                );
            } finally {
                headerStore.release();
            }
        }

        // Opens the storage in mode 1 with the usual wrappers. The finally block releases it even
        // if the write throws.
        Storage st = open(uri, 1, fileMode, args);
        try {
            // With null or empty content, the storage is opened and released without any write.
            if (content != null && content.length != 0) {
                st.writeAt(0, content);
            }
        } finally {
            st.release();
        }
    }
}
