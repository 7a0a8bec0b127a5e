/*
 * Wraps a block-level content control together with the body that holds it, as a container node of
 * type 110. It accepts only the listed child types, including nested type 110. Its text and JSON
 * both come from the control's content text. applyTo(SqlContext) does nothing and reports 0.
 */
package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFSDT;

public class SdtBlockNode extends ChildContainer
{
	XWPFSDT sdt;

	/**
	 * Kept so that copySdtContent can find this control's XML within its body.
	 */
	IBody body;

	@Override
	protected boolean acceptsType(int kind)
	{
		switch (kind)
		{
		case 0:
		case 1:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 110:
			return true;
		}
		return super.acceptsType(kind);
	}

	@Override
	protected Object getElement()
	{
		return this.sdt;
	}

	public SdtBlockNode(DocxNode context, IBody body, XWPFSDT sdt)
	{
		super(context);
		setType(110);
		this.body = body;
		this.sdt = sdt;
	}

	@Override
	public String getText()
	{
		return this.sdt.getContent().getText();
	}

	@Override
	public int applyTo(SqlContext context) throws SQLException
	{
		return 0;
	}

	@Override
	public JsonObject toJson()
	{
		JsonObject json = new JsonObject2();
		json.put("text", this.sdt.getContent().getText());
		return json;
	}
}
