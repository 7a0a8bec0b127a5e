package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * Stand-in for remote files (sftp://, http://, https://, ftp://, smb://). Their clients are not
 * in the first commit, so a remote path is refused when it is resolved; an OpenParams is never
 * made. options are the remote file's host, port and user, getConnectionInfo the connection it
 * belongs to, writeBack stores written bytes back on the server.
 */
public abstract class OpenParams extends StreamFile {
    public ConnectionOptions options;

    public abstract ConnectionInfo getConnectionInfo();

    public abstract void writeBack() throws SQLException;

    public static VirtualFile open(int protocol, String url, Object owner, ConnectionInfo info) throws SQLException {
        throw ErrorFactory.create("Remote files (" + VirtualFile.PROTOCOL_PREFIXES[protocol] + ") are not available in this build.", 393216);
    }

    public static FileAccess open(String path, OpenParams file, int lockLevel, ConnectionInfo info) throws SQLException {
        throw ErrorFactory.create("Remote files are not available in this build: " + path, 393216);
    }
}
