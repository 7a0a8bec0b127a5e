package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

/**
 * A text node of an XML tree, written with the characters that markup gives a meaning escaped.
 */
public class XmlText extends CharacterData implements XmlWritable
{
	public XmlText(String text)
	{
		super(text);
	}

	@Override
	public void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException
	{
		if (this.data != null)
		{
			XmlUtil.appendEscaped(out, this.data, false);
		}
	}

	@Override
	public String toString()
	{
		return data;
	}
}
