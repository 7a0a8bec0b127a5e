package com.valsalia.concurrent;

import java.sql.SQLException;

/** Opens the connection a SessionCache keeps for a remote file's server: an SSH session (SftpFile). */
class SessionFactory {
	RemoteFile create(int flag, RemoteFile request, int retries, ConnectionConfig config) throws SQLException {
		return new SftpFile(request.getDisplayPath(), request, flag, retries, config);
	}
}
