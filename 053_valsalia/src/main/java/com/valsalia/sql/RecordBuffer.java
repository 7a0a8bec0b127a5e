package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.dbf.BinaryColumnInfo;
import com.valsalia.sql.dbf.DbfTable;

/**
 * The record of a table that DBFIndex evaluates its keys over: the columns its key expressions
 * are bound to (ExpressionBinder records them here) take their values from each record loaded.
 */
public class RecordBuffer
{
	protected final DbfTable table;
	private final ObjectList columns = new ObjectList();
	protected int recordPosition;

	public RecordBuffer(DbfTable table)
	{
		this.table = table;
	}

	/** The column of this buffer with column's name; column itself is recorded when none is yet. */
	BinaryColumnInfo record(BinaryColumnInfo column)
	{
		for (int i = 0; i < columns.size(); i++)
			if (((BinaryColumnInfo) columns.get(i)).getName().equals(column.getName()))
				return (BinaryColumnInfo) columns.get(i);
		columns.add(column);
		return column;
	}

	/** The record at recordPosition, its bytes from offset in data, sets the recorded columns' values. */
	public void load(int recordPosition, byte[] data, int offset, int length)
	{
		this.recordPosition = recordPosition;
		for (int i = 0; i < columns.size(); i++)
		{
			BinaryColumnInfo column = (BinaryColumnInfo) columns.get(i);
			column.setValue(column.decode(data, offset));
		}
	}
}
