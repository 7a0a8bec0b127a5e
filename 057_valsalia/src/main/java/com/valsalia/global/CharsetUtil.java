package com.valsalia.global;

import java.io.UnsupportedEncodingException;

public class CharsetUtil
{
	/** The text's bytes in the named charset, or in the platform's when that charset is unknown. */
	public static byte[] encode(String text, String charsetName)
	{
		try
		{
			return text.getBytes(charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
			return text.getBytes();
		}
	}
}
