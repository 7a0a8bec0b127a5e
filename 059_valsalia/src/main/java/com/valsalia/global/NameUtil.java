package com.valsalia.global;

import java.sql.SQLException;

/**
 * Names as a table written in another charset reads them: a name is turned into its bytes in one
 * charset and read back in another.
 */
public class NameUtil
{
	/** The name's bytes in encoding; the platform's charset when encoding is null. */
	public static byte[] stripQualifier(String name,String encoding) throws SQLException
	{
		return encoding==null ? name.getBytes() : ExpressionCodec.getBytes(name,encoding);
	}

	/** The bytes read as text in charset; the platform's charset when charset is null. */
	public static String convert(byte[] bytes,String charset) throws SQLException
	{
		return ExpressionCodec.decode(bytes,0,bytes.length,charset);
	}

	/** Both null, or equal. */
	public static boolean isEqual(Object a,Object b)
	{
		return a==null ? b==null : a.equals(b);
	}
}
