package com.valsalia.storage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * Creates and opens the files of a table (data, blob and index files) as RandomFiles over a
 * FileStorage. The lock mode is the table's record lock type, which the file itself doesn't use.
 */
public final class FileFactory {

    private FileFactory() {
    }

    /**
     * Opens file in mode (as FileStorage: 0 to 3 read and write, others read only), waiting for
     * its locks at most the connection's lock timeout.
     */
    public static RandomFile open(VirtualFile file, int mode, int lockMode, ConnectionConfig config)
            throws SQLException {
        return new RandomFile(new FileStorage(file.file, mode, config.lockTimeout));
    }

    /** As open(file, mode, lockMode, config), its reads going through cached blocks of blockSize bytes. */
    public static RandomFile open(VirtualFile file, int mode, int lockMode, ConnectionConfig config, int blockSize)
            throws SQLException {
        return new RandomFile(new BlockCachingWrapper(new FileStorage(file.file, mode, config.lockTimeout), blockSize));
    }

    /** Creates file holding header, empty when header is null; a file already there is replaced. */
    public static void create(VirtualFile file, byte[] header, int lockMode, ConnectionConfig config)
            throws SQLException {
        try (FileOutputStream out = new FileOutputStream(file.file)) {
            if (header != null)
                out.write(header);
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to create " + file, e, 393216);
        }
    }
}
