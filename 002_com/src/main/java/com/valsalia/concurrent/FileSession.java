package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The open archive of an archive file, shared by the callers that read its entries: of opens it
 * or hands on the open one, closeSession ends a caller's use.
 */
class FileSession {
    private static final Map<FileNode, FileSession> OPEN = new HashMap<>();

    final FileNode base;
    ArchiveFile archive;
    private int users;

    private FileSession(FileNode node, ArchiveFile archive) {
        this.base = node;
        this.archive = archive;
    }

    static FileSession of(FileNode node) throws SQLException {
        synchronized (OPEN) {
            FileSession session = OPEN.get(node);
            if (session == null) {
                session = new FileSession(node, ArchiveFile.open(node));
                OPEN.put(node, session);
            }
            session.users++;
            return session;
        }
    }

    /** The last user closes the archive. A null session (open failed) is ignored. */
    static void closeSession(FileSession session, OpenOptions options) throws SQLException {
        if (session == null)
            return;
        synchronized (OPEN) {
            if (--session.users > 0)
                return;
            OPEN.remove(session.base);
        }
        session.archive.release();
    }
}
