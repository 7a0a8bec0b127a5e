/*
 * Pool factory that builds a SharedXmlDatabase for each pool request. It casts param to the
 * DatabaseFile, passes bType on as the open mode, and ignores additional.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ResourceFactory;

import java.sql.SQLException;

/**
 * Pool factory for SharedXmlDatabase; param must be the database's DatabaseFile.
 */
class DatabaseFactory implements ResourceFactory {
	@Override
	public Object create(String handle, int bType, Object param,
	                       int atm,ExecutionContext ctx,
	                       Object additional) throws SQLException {
		return new SharedXmlDatabase(handle,(DatabaseFile)param, atm, bType, ctx);
	}
}
