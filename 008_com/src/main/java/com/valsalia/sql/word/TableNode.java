package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonObject2;

import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * A table of a Word document (type 1): its children are its rows, ChartNode. The document also lists its
 * tables by the way they hold values (DocxNode.getNode at depths 9, 10 and 11), each through a view of the
 * table as the cells that hold them: 9 the cells of the first row, 10 the first cell of each row, 11 every
 * cell row by row (a value in an even cell, its comment in the next).
 */
public class TableNode extends CellValue
{
	DocxNode context;

	XWPFTable table;

	/** 0 for the table itself, else the depth it is viewed at. */
	private int depth;

	public TableNode(DocxNode context, XWPFTable table)
	{
		setType(1);
		this.context = context;
		this.table = table;
	}

	public TableNode(DocxNode context, int depth, TableNode table)
	{
		this(context, table.table);
		setType(depth);
		this.depth = depth;
	}

	/** Aligns the table on its page: LEFT, CENTER or RIGHT, as PositionNode.parseAlignment gives it. */
	public static void setAlignment(XWPFTable table, String alignment)
	{
		table.setTableAlignment(TableRowAlign.valueOf(alignment));
	}

	private int rowCount()
	{
		return this.table.getRows().size();
	}

	@Override
	public int getChildCount()
	{
		switch (this.depth)
		{
		case 9:
			return rowCount() == 0 ? 0 : this.table.getRow(0).getTableCells().size();
		case 10:
			return rowCount();
		case 11:
			int count = 0;
			for (int i = 0; i < rowCount(); i++)
				count += this.table.getRow(i).getTableCells().size();
			return count;
		default:
			return rowCount();
		}
	}

	@Override
	public CellValue getChild(int index)
	{
		switch (this.depth)
		{
		case 9:
			return new PositionNode(this.context, this.table.getRow(0).getCell(index));
		case 10:
			return new PositionNode(this.context, this.table.getRow(index).getCell(0));
		case 11:
			for (int i = 0; i < rowCount(); i++)
			{
				XWPFTableRow row = this.table.getRow(i);
				if (index < row.getTableCells().size())
					return new PositionNode(this.context, row.getCell(index));
				index -= row.getTableCells().size();
			}
			throw new IndexOutOfBoundsException("No cell " + index + " in the table");
		default:
			return new ChartNode(this.context, this.table.getRow(index));
		}
	}

	@Override
	protected Object getElement()
	{
		return this.table;
	}

	@Override
	public String getText()
	{
		return this.table.getText();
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
		json.put("text", this.table.getText());
		return json;
	}
}
