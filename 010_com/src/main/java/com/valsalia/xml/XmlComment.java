/*
 * Represents an XML comment as a CharacterData node and renders it as <!--data--> followed by the
 * line end that XmlUtil.writeLineEnd chooses for the given context.
 */
package com.valsalia.xml;

import java.sql.SQLException;

import com.dorlafen.global.OutputContext;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.XmlWritable;

/**
 *注释数据节点。
 */
public class XmlComment extends CharacterData implements XmlWritable 
{
	/**
	 * 使用指定数据创建注释节点。
	 *
	 * @param data 数据
	 */
	public XmlComment(String data)
	{
		super(data);
	}

	/**
	 * 将此注释显示为字符串。
	 * @return 此注释的字符串表示形式。
	 */
	@Override
	public String toString()
	{
		TextBuffer sb = new TextBuffer();
		try
		{
			// Written with no context or encoding; a SQLException from writing is rethrown as an
			// Error, so toString itself declares none.
			writeXml(null, sb, null);
		}
		catch (SQLException e)
		{
			throw new Error(e.getMessage());
		}

		return sb.toString();
	}

	/**
	 * 将此注释的XML文本写入给定缓冲区。
	 *
	 * @exception SQLException 出现错误时。
	 * @param out 接收输出的字符缓冲区。
	 */
	@Override
	public void writeXml(OutputContext ctx, TextBuffer out, String withEnc) throws SQLException
	{
		out.appendString("<!--");
		// A null data value yields an empty comment, <!---->.
		if (data != null)
		{
			out.appendString(data);
		}
		out.appendString("-->");

		XmlUtil.writeLineEnd(ctx, out, withEnc);
	}
}
