/*
 * Picks a BlockTransfer decoder for an encoding name, passing strict to each one. Names in
 * codecMap select one of five built-in decoders. Other names go to a charset table index from
 * StringUtil, and failing that to a StringDecoder built with the name.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.StringUtil;

public class DecoderFactory
{

	private static final int UTF8 = 1;
	private static final int ASCII = 2;
	private static final int LATIN1 = 3;
	private static final int UTF16_LE = 4;
	private static final int UTF16_BE = 5;

	private static ColumnMap codecMap = new ColumnMap(30, true);

	static
	{
		codecMap.put("UTF-8", UTF8);
		codecMap.put("UTF8", UTF8);
		codecMap.put("US-ASCII", ASCII);
		codecMap.put("ASCII", ASCII);
		codecMap.put("ISO-8859-1", LATIN1);
		codecMap.put("ISO8859_1", LATIN1);
		codecMap.put("UnicodeLittle", UTF16_LE);
		codecMap.put("UnicodeLittleUnmarked", UTF16_LE);
		codecMap.put("UTF-16LE", UTF16_LE);
		// Plain UTF-16 and UTF16 are decoded as big-endian.
		codecMap.put("UTF-16", UTF16_BE);
		codecMap.put("UnicodeBig", UTF16_BE);
		codecMap.put("UnicodeBigUnmarked", UTF16_BE);
		codecMap.put("UTF-16BE", UTF16_BE);
		codecMap.put("UTF16", UTF16_BE);
	}

	/**
	 * 创建一个解码器对象
	 * 
	 * @param strict
	 *            boolean, 是否检查非法的XML字符。
	 * @param encoding
	 *            String, 输入的编码格式。
	 * @return BlockTransfer 实例
	 */
	public static BlockTransfer createDecoder(boolean strict, String encoding)
	{
		// Any value other than the five constants falls out of the switch to the fallbacks below.
		switch (codecMap.get(encoding))
		{
		case UTF8:
			return new XmlUtf8Decoder(strict);
		case ASCII:
			return new AsciiDecoder(strict);
		case LATIN1:
			return new ByteCharDecoder(strict);
		case UTF16_LE:
			return new Utf16LeFilter(strict);
		case UTF16_BE:
			return new Utf16BeFilter(strict);
		}
		int index = StringUtil.getCharsetIndex(encoding);
		// A negative index sends the name to StringDecoder unchanged.
		if (index >= 0)
		{
			return new TableCharDecoder(strict, index);
		}
		return new StringDecoder(strict, encoding);
	}
}
