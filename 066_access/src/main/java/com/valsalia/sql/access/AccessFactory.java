package com.valsalia.sql.access;

import com.valsalia.concurrent.RecordSource;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.concurrent.ValueFactory;

import java.sql.SQLException;

class AccessFactory implements ValueFactory
{
	@Override
	public Object create(String src,int sharingMode,Object nullSymbol,int readRecordLength,UrlInfo connection,Object defaultCharsetName)throws SQLException
	{
		// The nullSymbol argument is passed on as the record source, and defaultCharsetName is not
		// used.
		return new AccessDatabaseFile(src,(RecordSource)nullSymbol,readRecordLength,sharingMode,connection);
	}
}
