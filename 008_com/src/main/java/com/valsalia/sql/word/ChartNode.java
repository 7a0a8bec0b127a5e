package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * A row of a Word table (DocxNode wraps an XWPFTableRow in it; TableNode gives its rows as these): its
 * children are its cells, PositionNode.
 */
public class ChartNode extends CellValue
{
	DocxNode context;

	XWPFTableRow row;

	public ChartNode(DocxNode context, XWPFTableRow row)
	{
		setType(1);
		this.context = context;
		this.row = row;
	}

	@Override
	public int getChildCount()
	{
		return this.row.getTableCells().size();
	}

	@Override
	public CellValue getChild(int index)
	{
		return new PositionNode(this.context, this.row.getCell(index));
	}

	/** A list of values goes to the cells in order, as far as the row has cells; the number of changes made. */
	@Override
	public int applyTo(Object value, SqlContext context, String path) throws SQLException
	{
		if (!(value instanceof JsonArray))
			return super.applyTo(value, context, path);
		JsonArray values = (JsonArray) value;
		int n = 0;
		for (int i = 0; i < values.size() && i < getChildCount(); i++)
			n += getChild(i).applyTo(values.getValue(i), context, path);
		return n;
	}

	@Override
	protected Object getElement()
	{
		return this.row;
	}

	@Override
	public String getText()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < getChildCount(); i++)
			text.append(i == 0 ? "" : "\t").append(this.row.getCell(i).getText());
		return text.toString();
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
		json.put("text", getText());
		return json;
	}
}
