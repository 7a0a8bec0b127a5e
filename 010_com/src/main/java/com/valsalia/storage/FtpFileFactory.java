package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the pooled FTP connections of FileCache.
 */
class FtpFileFactory implements ObjectFactory {
    @Override
    public Object create(String key, int blockSize, Object file, int mode, StorageConfig config, Object previous)
            throws SQLException {
        return new PooledFtpFile(key, (FtpFile) file, mode, blockSize, config);
    }
}
