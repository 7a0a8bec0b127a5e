package com.valsalia.storage;

import java.sql.SQLException;

class SftpFileFactory implements ObjectFactory {
	public Object create(String path, int access, Object dir, int mode,
			StorageConfig cfg, Object orgin) throws SQLException {
		// dir must be an SftpEntry or null; mode and access are passed in swapped order.
		return new SftpFile(path, (SftpEntry) dir, mode, access, cfg);
	}
}
