/*
 * Builds a ParameterMetaData by loading a class by name and calling its first public constructor
 * with the parameter array and count. An SQLException thrown inside that constructor is rethrown
 * unchanged. Any other failure, reflective or not, is wrapped by ErrorFactory with a fixed code.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.sql.common.Column;

import java.lang.reflect.InvocationTargetException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * 通过反射创建HxttParameterMetaData。
 */
class ParameterMetaDataFactory
{
	int marker=-80298029;
	Column columnInfo=null;
	String columnName;
	int count=1;
	public static ParameterMetaData createParameterMetaData(ParamDef[] params,int count) throws SQLException
	{
		try
		{
			return (ParameterMetaData)Class.forName("com.valsalia.sql.HxttParameterMetaData").getConstructors()[0]
				.newInstance(new Object[]{params, new Integer(count)});
		}
		catch (InvocationTargetException ex)
		{
			Throwable ex1 = ex.getTargetException();
			if(ex1 instanceof SQLException)
				throw (SQLException)ex1;
			else
				throw ErrorFactory.create(ex1,384<<10);
		}
		catch(Exception  ex) {throw ErrorFactory.create(ex,384<<10);}
	}
}
