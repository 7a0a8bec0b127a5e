/*
 * Object factory that opens an ExcelSession on the given file with the domain, modes and
 * connection info.
 */
package com.valsalia.sql.excel;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.ObjectFactory;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

/**
 * Factory creating {@link ExcelSession} instances.
 */
class SqlResultFactory implements ObjectFactory {

	public Object create(String domain, int mode, Object file, int fileMode, ConnectionInfo connInfo, Object extras)
			throws SQLException {
		// Any file object that is not a VirtualFile makes this cast throw ClassCastException.
		VirtualFile virtualFile = ((VirtualFile) file);
		return new ExcelSession(domain, virtualFile, fileMode, mode, connInfo);
	}

}
