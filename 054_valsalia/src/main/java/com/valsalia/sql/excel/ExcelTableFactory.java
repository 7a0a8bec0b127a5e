package com.valsalia.sql.excel;

import java.sql.SQLException;

class ExcelTableFactory implements com.valsalia.db.RecordFactory
{
	@Override
	public Object createRecord( String name, int idx, Object o, int priv, com.valsalia.db.Database dataBase, Object setupData ) throws SQLException
	{
		// o must be a DataFile or the cast throws. Each call opens a new connection.
		com.valsalia.db.DataFile dataFile = (com.valsalia.db.DataFile) o;
		ExcelConnection conn = new ExcelConnection( name, dataFile, priv, idx, dataBase );
		return conn;
	}
}
