package com.valsalia.file;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * Opens and creates the files of a database.
 */
public final class FileFactory {
    /**
     * The open mode that reads only; every other mode reads and writes, creating a missing file.
     */
    public static final int READ_ONLY = 6;

    private FileFactory() {
    }

    public static DataFile open(TablePath path, int mode, int accessMode, Context context) throws SQLException {
        return new DataFile(path, mode == READ_ONLY);
    }

    /**
     * Opens a file that is read in pages of cacheSize bytes.
     */
    public static DataFile openCached(TablePath path, int mode, int accessMode, Context context, int cacheSize)
            throws SQLException {
        return open(path, mode, accessMode, context);
    }

    /**
     * Creates the file, or empties an existing one, and writes header when it is not null.
     */
    public static void reset(TablePath path, byte[] header, int accessMode, Context context) throws SQLException {
        DataFile file = new DataFile(path, false);
        try {
            file.setLength(0L);
            if (header != null)
                file.write(0L, header);
        } finally {
            file.close();
        }
    }

    /**
     * Creates a new file holding header; a nonzero autoCreateDirs creates missing directories.
     */
    public static void create(TablePath path, byte[] header, int autoCreateDirs, Context context) throws SQLException {
        File dir = path.getFile().getAbsoluteFile().getParentFile();
        if (autoCreateDirs != 0 && dir != null && !dir.isDirectory() && !dir.mkdirs())
            throw SQLState.SQLException("Failed to create directory " + dir, 393216);
        reset(path, header, 0, context);
    }
}
