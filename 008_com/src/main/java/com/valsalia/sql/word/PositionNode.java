package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * A cell of a Word table (DocxNode wraps an XWPFTableCell in it; a row, ChartNode, gives its cells as these):
 * its body holds paragraphs and tables, and it knows its row and column in its table, which RowValues reports.
 */
public class PositionNode extends ChildContainer
{
	XWPFTableCell cell;

	/** Its row's place in the table, from 0. */
	int rowIndex;

	/** Its place in its row, from 0. */
	int columnIndex;

	public PositionNode(DocxNode context, XWPFTableCell cell)
	{
		super(context);
		setType(1);
		this.cell = cell;
		XWPFTableRow row = cell.getTableRow();
		this.columnIndex = row.getTableCells().indexOf(cell);
		this.rowIndex = row.getTable().getRows().indexOf(row);
	}

	/** A table alignment as the table takes it (LEFT, CENTER or RIGHT, in any case); null for any other text. */
	public static String parseAlignment(String alignment)
	{
		String value = alignment.trim().toUpperCase();
		return value.equals("LEFT") || value.equals("CENTER") || value.equals("RIGHT") ? value : null;
	}

	@Override
	protected boolean acceptsType(int kind)
	{
		return kind == 0 || kind == 1;
	}

	@Override
	protected Object getElement()
	{
		return this.cell;
	}

	@Override
	public String getText()
	{
		return this.cell.getText();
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
		json.put("text", this.cell.getText());
		return json;
	}
}
