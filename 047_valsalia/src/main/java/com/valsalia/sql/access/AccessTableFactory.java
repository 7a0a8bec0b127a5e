package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.EntryFactory;
import com.valsalia.concurrent.AbstractFile;

import java.sql.SQLException;

class AccessTableFactory implements EntryFactory {

	@Override
	public Object create(String tableKey, int mode, Object source, int flag, ConnectionInfo c, Object extra) throws SQLException {
		// source must be a AbstractFile. The constructor takes flag before mode, and extra is not used.
		return new SharedAccessDatabase(tableKey, (AbstractFile)source, flag, mode, c);
	}
}
