package com.valsalia.sql.excel;

import java.sql.SQLException;

class ExcelTableFactory implements com.valsalia.db.RecordFactory
{
	@Override
	public Object createRecord( String name, int idx, Object o, int priv, com.valsalia.data.ConnectionUrl dataBase, Object setupData ) throws SQLException
	{
		// o must be a VirtualFile or the cast throws. Each call opens a new connection.
		com.valsalia.io.VirtualFile dataFile = (com.valsalia.io.VirtualFile) o;
		ExcelConnection conn = new ExcelConnection( name, dataFile, priv, idx, dataBase );
		return conn;
	}
}
