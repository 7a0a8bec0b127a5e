/*
 * Holds a query's column descriptions and a list of row arrays in memory, and serves them through
 * the scrolling cursor of ResultSetBase. The cursor starts at -1, before the first row. moveCursor
 * steps the cursor and loads the row at its index, or parks it before the first or after the last
 * row when it leaves the range. Custom serialization writes the type, the SQL text, the column
 * count, the columns, the row count and then exactly that many values per row, and readObject
 * reads them back in the same order.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ParseList;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ResultSetBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A result set whose rows are held in memory.
 */
public class CachedResultSet extends ResultSetBase implements Serializable
{
	/**
	 * Each element is an Object[] of column values, as moveCursor and writeObject cast them.
	 */
	private ParseList rows = null;
	private String sqlText = null;

	private final static long VERSION = 2L;

	public void setStatement(Statement statement)
	{
		this.statement = statement;
	}

	public int getRowCount(boolean willRequery) throws SQLException
	{
		return rows.size();
	}

	public int getFetchSize() throws SQLException
	{
		return rows.size();
	}

	public String getSqlText()
	{
		return sqlText;
	}

	public CachedResultSet(ColumnInfo[] columns, ParseList rows, String sqlText)
	{
		super();
		this.columns = columns;
		this.metaColumns = columns;
		this.rows = rows;
		this.sqlText = sqlText;
		cursor = -1;
		columnWidth = ColumnInfo.totalWidth(columns);
	}

	public Object clone()
	{
		// The copy shares this column array and row list, but the constructor gives it its own
		// cursor at -1.
		CachedResultSet result =
				new CachedResultSet(columns, rows, sqlText);
		result.columnWidth = this.columnWidth;
		return result;
	}

	public void close() throws SQLException
	{
		closed = true;
		metaColumns = null;
		rows = null;
		columns = null;
		columnWidth = null;
		warnings = null;
	}

	//  Implementation of a scrollable result set
	protected void moveBeforeFirst() throws SQLException
	{
		cursor = -1;
		currentRow = null;
	}

	protected void moveAfterLast() throws SQLException
	{
		cursor = rows.size();
		currentRow = null;
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		try
		{
			switch (getType())
			{
				case ResultSet.TYPE_SCROLL_SENSITIVE:
					s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
					break;
				default:
					s.writeInt(getType());
			}
			s.writeObject(getSqlText());
			int i, j;
			int columnCount = (columns == null) ? 0 : columns.length;
			s.writeInt(columnCount);
			for (i = 0; i < columnCount; i++)
			{
				s.writeObject(columns[i]);
			}
			int rowCount = (rows == null) ? 0 : rows.size();
			s.writeInt(rowCount);
			Object[] rowData;
			for (i = 0; i < rowCount; i++)
			{
				rowData = (Object[]) rows.get(i);
				// Every row is written as exactly columnCount values, because readObject reads
				// that many per row. A null row becomes all nulls, and a short row is padded: a
				// 2-value row in a 3-column set writes both values and then one null. Values
				// beyond columnCount in a longer row are not written.
				if (rowData == null)
				{
					for (j = 0; j < columnCount; j++)
					{
						s.writeObject(null);
					}
				}
				else
				{
					if (rowData.length < columnCount)
					{
						for (j = 0; j < rowData.length; j++)
						{
							s.writeObject(rowData[j]);
						}
						for (j = rowData.length; j < columnCount; j++)
						{
							s.writeObject(null);
						}
					}
					else
					{
						for (j = 0; j < columnCount; j++)
						{
							s.writeObject(rowData[j]);
						}
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			// A private writeObject may only throw IOException, so null-reference and SQL failures
			// are rewrapped with their message.
			throw new IOException(e.getMessage());
		}
		catch (SQLException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		int i, j;

		// The stored type is read to keep the stream in step and then replaced, so a restored set
		// is always scroll-insensitive.
		setType(s.readInt());
		setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

		sqlText = (String)s.readObject();

		int columnCount = s.readInt();
		columns = new ColumnInfo[columnCount];
		metaColumns = columns;
		for (i = 0; i < columnCount; i++)
		{
			columns[i] = (ColumnInfo) s.readObject();
		}
		int rowCount = s.readInt();
		rows = new ParseList(rowCount);
		Object[] rowData;
		for (i = 0; i < rowCount; i++)
		{
			rowData = new Object[columnCount];
			for (j = 0; j < columnCount; j++)
			{
				rowData[j] = s.readObject();
			}
			rows.add(rowData);
		}
		resultType = 1000;
		cursor = -1;
		columnWidth = ColumnInfo.totalWidth(columns);
	}

	protected synchronized boolean moveCursor(int direction) throws SQLException
	{
		checkOpen();
		// With 5 rows and the cursor at 4, a step of +1 gives 5, which is out of range, so
		// moveAfterLast leaves the cursor at 5 and false is returned. Any step that goes below 0
		// resets the cursor to -1.
		cursor += direction;
		if (cursor >= 0 && cursor < rows.size())
		{
			currentRow = (Object[]) rows.get(cursor);
			return true;
		}
		else if (cursor < 0)
		{
			moveBeforeFirst();
		}
		else
		{
			moveAfterLast();
		}
		return false;
	}

}
