package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * Finds files by path and creates the data storages over them.
 */
public class FileFactory {
    /**
     * The file a path names: a local path (an absolute one as it is, else relative to the working
     * directory), a memory file or an archive entry.
     */
    public static AbstractFile getFile(String path, FileOptions options) throws SQLException {
        return new FileDataSource(new File(path).isAbsolute() ? null : new File("."), options).resolveFile(path, null);
    }

    /** A new temporary file named from prefix, in the options' temporary directory. */
    public static AbstractFile createTemp(String prefix, FileOptions options) throws SQLException {
        return new FileDataSource(
            FileDataSource.createTempFile(prefix, "tmp", options.getTmpDir(), true), options);
    }

    /** A storage over a new temporary file, open for writing. */
    public static AbstractDataFile openTemp(String prefix, FileOptions options) throws SQLException {
        return open(createTemp(prefix, options), 3, 0, options);
    }

    /**
     * The positional storage over file, opened in mode (0 to 3 read-write, others read only); it
     * waits for its access lock up to the options' timeout.
     */
    public static AbstractDataFile open(AbstractFile file, int mode, int blockSize,
                                        FileOptions options) throws SQLException {
        if (file instanceof FileDataSource) {
            return new FileStorage(((FileDataSource) file).getFile(), mode, options.timeout);
        }
        throw SQLState.SQLException("No data storage for " + file, 393216);
    }

    /**
     * An index file's storage, as the index sets open theirs: open's storage, which reads and
     * writes in place, so the block size given for a buffer asks for nothing more.
     */
    public static AbstractDataFile openBuffered(AbstractFile file, int mode, int blockSize,
                                                FileOptions options, int bufferSize) throws SQLException {
        return open(file, mode, blockSize, options);
    }

    /** Creates file (and its directories) where it doesn't exist, starting with header when given. */
    public static void initialize(AbstractFile file, byte[] header, int blockSize,
                                  FileOptions options) throws SQLException {
        if (file.exists()) {
            return;
        }
        file.createParents();
        AbstractDataFile data = open(file, 3, blockSize, options);
        try {
            if (header != null) {
                data.writeRange(0, header, 0, header.length);
            }
        } finally {
            data.release();
        }
    }
}
