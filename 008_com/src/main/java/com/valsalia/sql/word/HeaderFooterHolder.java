package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

/**
 * Node whose children are the body elements of a page header or footer (FooterNode); ChildContainer
 * removes a paragraph or table through its headerFooter.
 */
public abstract class HeaderFooterHolder extends ChildContainer
{
	XWPFHeaderFooter headerFooter;

	protected HeaderFooterHolder(DocxNode context, XWPFHeaderFooter headerFooter)
	{
		super(context);
		this.headerFooter = headerFooter;
	}

	@Override
	protected Object getElement()
	{
		return this.headerFooter;
	}

	@Override
	public String getText()
	{
		return this.headerFooter.getText();
	}

	@Override
	public int applyTo(SqlContext context) throws SQLException
	{
		// Like an SDT block, a header or footer takes no settings of its own.
		return 0;
	}

	@Override
	public JsonObject toJson()
	{
		JsonObject json = new JsonObject2();
		json.put("text", this.headerFooter.getText());
		return json;
	}
}
