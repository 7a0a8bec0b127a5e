package com.valsalia.sql.metadata2;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class MetaDataUtil 
{
	private static int version = 2;
	private static HashMap cache = new HashMap();

	/**
	 * Always uses double quotes, whatever the metadata says.
	 */
	public static String quote(DatabaseMetaData metadata, String str) 
	{
		return "\"" + str + "\"";
	}

	/**
	 * Joins driver name, driver version and product name with no separator. On SQLException it
	 * returns the parts read so far.
	 */
	public static String driverInfo(DatabaseMetaData metadata) 
	{
		String str = "";
        try
        {
	      str = str + metadata.getDriverName();
	      str = str + metadata.getDriverVersion();
	      str = str + metadata.getDatabaseProductName();
        }catch(SQLException sqle) {sqle.printStackTrace();}
		return str;
	}

	/**
	 * The result is cached per DatabaseMetaData object, so getTypeInfo is read only once for each
	 * metadata instance. The static map keeps every entry.
	 */
	public static final List cachedColumns(DatabaseMetaData metadata)throws SQLException 
	{
		Object obj = metadata;
		obj = cache.get(obj);
		if(obj != null)
			return (List)obj;
		obj = ColumnInfo.loadAll(metadata);
		cache.put(metadata, obj);
		return (List)obj;
	}
}
