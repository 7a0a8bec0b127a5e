package com.valsalia.storage;

import java.sql.SQLException;

/**
 * The scratch storages of the engine: temporary files for sorts and temporary indexes.
 */
public final class HxttStorage {
    private HxttStorage() {
    }

    /** A new temporary storage, open for writing; KIND names what it holds ("TIDX" an index). */
    public static PositionedStorage factory(String kind, StorageConfig config) throws SQLException {
        VfsEntry f = StorageFactory.createTempFile(kind, config);
        return StorageFactory.openStorage(f, 3, 4096, config, 0);
    }
}
