package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Text from bytes kept in a file's own charset.
 */
public class StringCodec
{
	private StringCodec()
	{
	}

	/** The bytes as text in the named charset (the platform's when the name is null or unknown); null stays null. */
	public static String decode(byte[] bytes, String charsetName)
	{
		if (bytes == null)
			return null;
		if (charsetName != null)
		{
			try
			{
				return new String(bytes, charsetName);
			}
			catch (UnsupportedEncodingException e)
			{
				// falls back to the platform's charset
			}
		}
		return new String(bytes);
	}
}
