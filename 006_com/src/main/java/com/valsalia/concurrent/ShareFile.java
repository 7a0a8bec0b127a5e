package com.valsalia.concurrent;

import java.sql.SQLException;

/** A path under an SMB share (FtpFile.openResource). This release has no SMB client: refused. */
class ShareFile {
	private ShareFile() {
	}

	static DatabaseFile resolve(RemoteFile parent, String resource, String cache) throws SQLException {
		throw parent.refused();
	}
}
