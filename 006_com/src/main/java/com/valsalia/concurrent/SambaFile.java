package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file on an SMB share. This release has no SMB client (RemoteFile.open refuses smb paths), so
 * opening one is refused.
 */
class SambaFile extends RemoteFile {
	SambaFile(String path, String extension, ConnectionConfig config) throws SQLException {
		super(6, config);
		location = new Location(6, path);
		throw refused();
	}

	protected String getTypeName() {
		return "SMB";
	}
}
