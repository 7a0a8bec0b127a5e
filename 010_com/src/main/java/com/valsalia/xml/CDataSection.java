/*
 * Writes the character data as a CDATA section, followed by the line end.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

public class CDataSection extends CharacterData implements XmlWritable
{
	public CDataSection(String text)
	{
		super(text);
	}

	@Override
	public void writeXml(OutputContext context, TextBuffer out, String lineEnd) throws SQLException
	{
		out.append("<![CDATA[");
		if (this.data != null)
		{
			// Each "]]>" is split across two sections so it cannot end the first one early:
			// "a]]>b" is written as <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b.
			out.append(this.data.replace("]]>", "]]]]><![CDATA[>"));
		}

		out.append("]]>");
		XmlUtil.writeLineEnd(context, out, lineEnd);
	}
}
