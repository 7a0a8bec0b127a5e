package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Text to bytes and back in a named charset.
 */
public class ExpressionCodec
{
	public static byte[] getBytes(String s,String charset) throws SQLException
	{
		try
		{
			return s.getBytes(charset);
		}
		catch(UnsupportedEncodingException e)
		{
			throw SQLState.SQLException("Unsupported charset: "+charset,e,139264);
		}
	}
}
