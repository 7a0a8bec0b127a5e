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

	/** The text of len bytes from off in the charset; the platform's when charset is null. */
	public static String decode(byte[] buf,int off,int len,String charset) throws SQLException
	{
		if(charset==null) return new String(buf,off,len);
		try
		{
			return new String(buf,off,len,charset);
		}
		catch(UnsupportedEncodingException e)
		{
			throw SQLState.SQLException("Unsupported charset: "+charset,e,139264);
		}
	}
}
