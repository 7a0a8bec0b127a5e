package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQL exceptions: a message with the driver's own error code.
 */
public class SQLState
{
	public static SQLException SQLException(String message,int code)
	{
		return new SQLException(message,null,code);
	}

	public static SQLException SQLException(String message,Throwable cause,int code)
	{
		return new SQLException(message,null,code,cause);
	}

	/** The evaluation limit of a function was reached. */
	public static SQLException limitedFunction(String product)
	{
		return new SQLException("The evaluation version of "+product+" has reached its limit.",null,0x10000);
	}

	/**
	 * The crypt method a cryptType names; 0 for none. This part holds no cipher, so any named
	 * type is refused.
	 */
	public static int getCryptMethod(String cryptType) throws SQLException
	{
		if(cryptType==null) return 0;
		throw SQLException("Unsupported cryptType: "+cryptType,139264);
	}
}
