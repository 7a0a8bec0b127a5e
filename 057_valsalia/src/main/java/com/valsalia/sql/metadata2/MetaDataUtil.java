package com.valsalia.sql.metadata2;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.WeakHashMap;

public class MetaDataUtil 
{
	private static int version = 2;
	private static WeakHashMap cache = new WeakHashMap();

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
	 * metadata instance. An entry is dropped once its metadata object is no longer referenced elsewhere.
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
