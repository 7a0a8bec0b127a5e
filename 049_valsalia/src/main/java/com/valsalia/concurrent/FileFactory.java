package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Creates the files and the data storages over them.
 */
public class FileFactory {
    /** A new temporary file named from prefix, in the options' temporary directory. */
    public static AbstractFile createTemp(String prefix, FileOptions options) throws SQLException {
        return new FileDataSource(
            FileDataSource.createTempFile(prefix, "tmp", options.getTmpDir(), true), options);
    }

    /** The positional storage over file, opened in mode; waits for its access lock up to the options' timeout. */
    public static AbstractDataFile create(AbstractFile file, int mode, int blockSize,
                                          FileOptions options, int cacheSize) throws SQLException {
        if (file instanceof FileDataSource) {
            return new FileStorage(((FileDataSource) file).getFile(), mode, (int) options.timeout);
        }
        throw SQLState.SQLException("No data storage for " + file, 393216);
    }
}
