/*
 * Gives one row of values to a DataSource consumer by entity id. Column mode looks the id up in
 * indexMap and returns the value at the same position. Wrapped mode holds {row number, node}: ids
 * 10001, 10004 and 10005 read the number, and other ids derive a property from the node, such as
 * text, JSON, a hyperlink URL, a comment author, a file name or a one-based position. clone keeps
 * the same mode; in wrapped mode it copies the array and clones the node.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DataSource;
import com.dorlafen.sql.Column;

public class RowValues implements DataSource
{

	public Object[] values;

	public int[] indexMap;

	/**
	 * Set only by the (Number, CellValue) constructor. It selects wrapped mode, in which indexMap
	 * is null.
	 */
	private boolean wrapsNumber;

    public Object getValue(int fieldType, int entityId)
    {
		if (wrapsNumber)
		{
			switch (entityId)
			{
			// 10001 returns the stored number as is. 10004 narrows NumberUtil.rowOf of it to a
			// Short, and 10005 narrows NumberUtil.columnOf of it to a Byte.
			case 10005:
			case 10004:
			case 10001:
			{
				Number number = (Number) values[0];
				if (entityId == 10004)
					number = new Short((short) NumberUtil.rowOf(number));
				else if (entityId == 10005)
					number = new Byte((byte) NumberUtil.columnOf(number));
				return number;
			}

			}
			// A value that is not a CellValue is returned unchanged whatever the id. 10003 also
			// returns the node itself.
			Object value = values[1];

			if (value instanceof CellValue)
			{
				switch (entityId)
				{
				case 10012:
					if (value instanceof FileNode)
						value = ((FileNode) value).pictureData.getFileName();
					break;
				case 10013:
					value = ((CellValue) value).toJson();
					break;
				case 10002:
					value = ((CellValue) value).getText();
					break;

				case 10008:
					if (value instanceof WordHyperlink)
						value = ((WordHyperlink) value).hyperlink.getURL();

					break;
				case 10009:
					if (value instanceof CommentNode)
						value = ((CommentNode) value).comment.getAuthor();
					break;
				case 10006:
					if (value instanceof PositionNode)
						value = new Short((short) (((PositionNode) value).columnIndex + 1));
					break;
				case 10007:
					if (value instanceof PositionNode)
						value = new Integer((((PositionNode) value).rowIndex + 1));
					break;
                 case 10003:
                 break;
				default:
                     // Ids from 11000 up map to getNode(id - 11000), e.g. 11003 gives node 3.
                     // Lower ids pass unchanged, and a CellValue result becomes its text.
                     if (entityId >= 11000)
						value = ((CellValue) value).getNode(entityId
								- 11000);
                     else
                     {
						value = ((CellValue) value).getNode(entityId);
                        if (value instanceof CellValue)
							value = ((CellValue) value).getText();
                     }
					break;
				}
			}
			switch (fieldType)
			{
			case 9:
			case 10:
			case 11:
				if (!NumberUtil.hasFlag(((Number) values[0]).longValue()))
                {
                    @SuppressWarnings("unused")
                    int flag = 1;
                }
				break;
			default:
				break;
			}
			return value;
		}
        // Column mode: for example, indexMap {7,3} with entityId 3 returns values[1]. An id
        // missing from indexMap gives null.
        int index = ArrayUtil.indexOfInt(indexMap, entityId);
		if (index >= 0)
			return values[index];
		return null;
	}

	public RowValues(Number rowNr, CellValue node)
	{
		this((int[]) null, new Object[]
			{ rowNr, node });
		this.wrapsNumber = true;

	}

	public RowValues(Column[] columns, Object[] values)
	{
		this(Column.getColumnIndexes(columns), values);
	}

	public RowValues(int[] indexMap, Object[] values)
	{
		this.indexMap = indexMap;
		this.values = values;
	}

	@Override
	public Object clone()
	{
		// Column mode shares the values array with the clone. Wrapped mode copies the array and
		// replaces the node with its own clone, so the two rows do not share the node.
		RowValues result = new RowValues(this.indexMap, this.wrapsNumber ? this.values.clone() : this.values);
		result.wrapsNumber = this.wrapsNumber;
		if (this.wrapsNumber)
			result.values[1] = ((DataSource) result.values[1]).clone();
		return result;
	}
}
