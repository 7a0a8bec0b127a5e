package com.valsalia.sql.access;

import com.valsalia.concurrent.RecordSource;
import com.valsalia.concurrent.UrlInfo;
import com.valsalia.concurrent.ValueFactory;

import java.sql.SQLException;

class AccessFactory implements ValueFactory
{
	@Override
	public Object create(String key,int openMode,Object source,int mode,UrlInfo url,Object defaultCharsetName)throws SQLException
	{
		// The source argument is passed on as the record source, and defaultCharsetName is not
		// used.
		return new AccessDatabaseFile(key,(RecordSource)source,mode,openMode,url);
	}
}
