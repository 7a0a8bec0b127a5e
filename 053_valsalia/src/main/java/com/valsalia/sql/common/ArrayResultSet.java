package com.valsalia.sql.common;

import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Result set backed by an in-memory list of rows, each row an array of
 * objects. It can be written and read with java serialization.
 */
public class ArrayResultSet extends AbstractResultSet implements Serializable
{
	/** Row list holding the data for this result set. */
	private ColumnIndexList rows = null;

	/** Saved SQL statement. */
	private String sql = null;

	private static final long SERIAL_VERSION = 2L;

	/**
	 * Set the statement associated with this result set.
	 */
	public void setStatement(Statement stmt)
	{
		this.statement = stmt;
	}

	@Override
	public int getRowCount(boolean expandIfNeeded) throws SQLException
	{
		// All rows are held in memory, so the count is the list size and expandIfNeeded has no
		// effect.
		return rows.size();
	}

	/** {@inheritDoc} */
	@Override
	public int getFetchSize() throws SQLException
	{
		// The fetch size is the whole row count because every row is already loaded.
		return rows.size();
	}

	/** {@inheritDoc} */
	@Override
	public String getSql()
	{
		return sql;
	}

	/**
	 * Create an ArrayResultSet with the input meta-data and rows. The cursor
	 * is positioned before the first row.
	 * 
	 * @param columns
	 *            The meta-data for this ResultSet.
	 * @param rows
	 *            data for this ResultSet
	 */
	public ArrayResultSet(Column[] columns,
			ColumnIndexList rows, String sql)
	{
		this.columns = columns;
		metaColumns = columns;
		this.rows = rows;
		this.sql = sql;
		// -1 is before the first row, so the first advance(1) lands on index 0.
		this.rowPosition = -1;
		this.columnLookup = Column.buildLookup(columns);
	}

	@Override
	public Object clone()
	{
		// The clone shares the same column array and row list. It gets its own cursor, which the
		// constructor puts before the first row.
		ArrayResultSet newArrs = new ArrayResultSet(columns, rows, sql);
		// This replaces the lookup the constructor just built, so both result sets share one
		// lookup map.
		newArrs.columnLookup = columnLookup;
		return newArrs;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * ArrayResultSets also release the reference to the row data.
	 */
	@Override
	public void close() throws SQLException
	{
		// The statement and the SQL text are kept. Later advance calls fail in checkOpen.
		closed = true;

		// null out objects related to the row data
		metaColumns = null;
		rows = null;
		columns = null;
		columnLookup = null;
		cachedValues = null;
	}

	@Override
	protected void resetCursor() throws SQLException
	{
		rowPosition = -1;
		currentRow = null;
	}

	@Override
	protected void positionAtEnd() throws SQLException
	{
		// This puts the cursor one past the last row, so advance(-1) from here lands on the last
		// row.
		rowPosition = rows.size();
		currentRow = null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		try
		{
			switch (getType())
			{
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				// A scroll-sensitive type is written as scroll-insensitive, because the stream
				// holds a fixed copy of the rows.
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				out.writeInt(getType());
				break;
			}
			out.writeObject(getSql());

			// write out the column meta-data
			int rmdl = (columns == null) ? 0 : columns.length;
			// Stream layout: type, SQL, column count, the columns, row count, then exactly (row
			// count × column count) values. readObject reads back in this same order.
			out.writeInt(rmdl);
			for (int i = 0; i < rmdl; i++)
				out.writeObject(columns[i]);

			// write out the number of rows
			int rdl = (rows == null) ? 0 : rows.size();
			out.writeInt(rdl);
			for (int row = 0; row < rdl; row++)
			{
				Object[] thisRow = (Object[]) rows.get(row);

				// a missing row is written as a set of null columns
				if (thisRow == null)
				{
					// Every row must give exactly rmdl values, because readObject reads a fixed
					// number per row. Missing rows and short rows are padded with nulls.
					for (int i = 0; i < rmdl; i++)
						out.writeObject(null);
				} else
				{
					if (thisRow.length < rmdl)
					{
						for (int i = 0; i < thisRow.length; i++)
							out.writeObject(thisRow[i]);

						// write out nulls for the rest
						for (int i = thisRow.length; i < rmdl; i++)
							out.writeObject(null);
					} else
					{
						// Values past rmdl in a longer row are not written.
						for (int i = 0; i < rmdl; i++)
							out.writeObject(thisRow[i]);
					}
				}
			}
		} catch (NullPointerException e)
		{
			// Java serialization lets writeObject throw only IOException, so other failures are
			// wrapped. Only the message is kept.
			throw new IOException(e.getMessage());
		} catch (SQLException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// read the stored result set type
		setResultSetType(in.readInt());

		// then replace it with scroll-insensitive
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

		sql = (String) in.readObject();
		// read in the column descriptors
		int cdl = in.readInt();
		// columns and metaColumns refer to the same array after reading.
		metaColumns = columns = new Column[cdl];
		for (int col = 0; col < cdl; col++)
			columns[col] = (Column) in.readObject();

		// read in the result set data
		int rdl = in.readInt();
		rows = new ObjectList(rdl);

		for (int row = 0; row < rdl; row++)
		{
			Object[] thisRow = new Object[cdl];
			for (int col = 0; col < cdl; col++)
				thisRow[col] = in.readObject();
			// Every row read back has exactly cdl entries, whatever length it had when written.
			rows.add((Object) thisRow);
		}
		// initialize the rest of the result set's runtime data
		fetchDirection = ResultSet.FETCH_FORWARD;
		rowPosition = -1;
		columnLookup = Column.buildLookup(columns);
	}

	/**
	 * Move the row cursor by n rows. Returns true if it then stands on a row,
	 * false otherwise.
	 */
	@Override
	protected synchronized boolean advance(int n) throws SQLException
	{

		checkOpen();

		// Example with 3 rows: at index 2, advance(1) gives 3, which is past the end. The cursor
		// is then parked after the last row and the call returns false.
		rowPosition += n;

		if (rowPosition < 0 || rowPosition >= rows.size())
		{
			// the position is outside any row
			if (rowPosition < 0)
				resetCursor();
			else
				positionAtEnd();
			return false;
		}

		currentRow = (Object[]) rows.get(rowPosition);
		return true;
	}

}
