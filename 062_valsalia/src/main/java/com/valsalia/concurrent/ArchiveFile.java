package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file inside an archive that opens itself (the archive layer gives its bytes); FileOpener
 * hands such files their own open.
 */
public abstract class ArchiveFile extends StreamFile {
    public abstract FileAccess open(int lockLevel, int timeout) throws SQLException;
}
