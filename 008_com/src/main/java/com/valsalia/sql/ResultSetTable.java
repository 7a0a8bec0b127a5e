/*
 * Presents a JDBC result set as a table cursor. openResultSet, asked again by each operation,
 * supplies the result set. currentRow tracks the position 0-based, with -1 before the first row
 * and the row count after the last, and getRowId reports it 1-based. Columns are SourceColumn
 * objects found by name through a lazily built index. Moves go through moveToAbsolute and
 * skipRows, which clamp to before-first or after-last. Inserts, updates and deletes need the
 * updatable flag and an updatable result set, and they report each change to the evaluator when
 * one is set.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
** ResultSetTable wraps a {@link java.sql.ResultSet} and delegates most operations to it.
*/
abstract class ResultSetTable extends ReadOnlyTable
{
	/**
	 * Column descriptors in result-set order; position i reads JDBC column i + 1.
	 */
	private SourceColumn[]							  columns;
	/**
	 * Name-to-position index, built by findColumn on first use and dropped when the column list is
	 * replaced.
	 */
	private transient com.dorlafen.global.ObjectIntHashMap	  rowIndex				= null;
	private transient long								  currentRow			= -1;
	private			  boolean							  updatable;

	protected abstract ResultSet					  openResultSet			() throws SQLException;

	protected					SourceColumn[]		  getColumns			() { return columns; }

	protected											  ResultSetTable		(String name, com.dorlafen.io.ConnectionSettings settings)
	{
		super (name, settings);
		setIndexes (new NamedValueStore ());
		getIndexes ().putIndex ("RECNO()", -2);
		getIndexes ().putIndex ("__rowid__", -1);
	}

	@Override
	protected void										  release				(int mode) throws SQLException
	{
		if (getEvaluator () != null)
		{
			getEvaluator ().close ();
			setEvaluator (null);
		}
		setIndexes (null);
	}

	protected void										  addColumn				(com.dorlafen.sql.ResultColumn column)
	{
		// A new column takes the current array length as its position, so positions stay 0..n-1
		// and match getColumnExpression. With 3 columns, the new one gets position 3.
		SourceColumn newColumn = new SourceColumn (this, this, columns == null ? 0 : columns.length, column.asString (), column, column.getCatalogName ());
		newColumn.setName (column.getName ());
		if (columns == null)
			columns = new SourceColumn[] { newColumn };
		else
			columns = (SourceColumn[]) com.dorlafen.global.ArrayUtil.appendElement (columns, newColumn);
		rowIndex = null;
	}

	protected void										  setColumns			(final Object [] values, boolean useName, String location)
	{
		rowIndex = null;
		columns = new SourceColumn[values.length];
		for (int i = 0; i < columns.length; ++i)
			setColumn (i, values[i], useName, location);
	}

	/**
	 * Needs columns to be set already, since it reads columns.length; the new column takes the
	 * next position.
	 */
	protected void										  appendColumn			(Object value, boolean useName, String location)
	{
		final int length = columns.length;
		columns = (SourceColumn[]) com.dorlafen.global.ArrayUtil.copyAnyArrayRange (columns, 0, length, length + 1);
		setColumn (length, value, useName, location);
	}

	/**
	 * The column's display name is its own name when useName is set and it has one, else its
	 * string form; setName then always gets c.getName ().
	 */
	private void										  setColumn				(int i, Object value, boolean useName, String location)
	{
		com.dorlafen.sql.ResultColumn	c = SourceColumn.toResultColumn (value, location);
		String				name = null;
		if (useName)
			name = c.getName ();
		if (name == null)
			name = c.asString ();
		columns[i] = new SourceColumn (this, this, i, name, c, c.getCatalogName ());
		columns[i].setName (c.getName ());
	}

	@Override
	protected SourceColumn								  findColumn			(com.dorlafen.global.CompoundName name) throws SQLException
	{
		if (columns == null)
			return null;

		if (rowIndex == null)
			rowIndex = SourceColumn.buildIndex (columns);
		
		// A name missing from the index resolves only when it names the row id column, which is
		// then created fresh; any other miss returns null.
		int					pos = rowIndex.get (name);
		SourceColumn p = null;
		if (pos < 0)
		{
			if (com.dorlafen.sql.Column.hasRowIdColumn (name))
				p = createRowIdColumn ();
		}
		else
			p = getColumnExpression (pos, null);

		return					p;
	}

	@Override
	protected SourceColumn								  getColumnExpression		(int index, com.dorlafen.sql.Column column)
	{
		return					columns[index];
	}

	@Override
	protected int										  getColumnCount		()
	{
		return					columns == null ? 0 : columns.length;
	}

	@Override
	public long											  getRowCount			()
	{
		// Count errors are reported as 0 rows, so moveAfterLast and skipRows treat a failing
		// count as an empty table.
		try
		{
			return				countRows (false);
		}
		catch (SQLException e)
		{
			return				0;
		}
	}

	@Override
	public long											  countRows				(boolean exactly) throws SQLException
	{
		// The result set must be a BaseResultSet for the cast below; a null result set yields
		// 10000000 rows.
		ResultSet			resultSet = openResultSet ();
		if (resultSet == null)
			return				10000000;
		return ((com.dorlafen.sql.BaseResultSet) resultSet).resolveRowCount (exactly);
	}

	@Override
	public void											  rewind				() throws SQLException
	{
		// The result set is moved only when a row was reached. A failure to move is ignored, and
		// the position is reset either way.
		if (currentRow >= 0)
		{
			try
			{
				openResultSet ().beforeFirst ();
			}
			catch (SQLException e)
			{}
		}
		
		currentRow = -1;
	}
	
	@Override
	public void											  moveAfterLast			() throws SQLException
	{
		// Both getRowCount calls open the result set again; the position ends at the row count,
		// one past the last row.
		if (currentRow < getRowCount ())
		{
			try
			{
				openResultSet ().afterLast ();
			}
			catch (SQLException e)
			{}
		}
		
		currentRow = getRowCount ();
	}

	@Override
	public long											  getRowId			() throws SQLException
	{
		return				currentRow + 1;
	}

	@Override
	public boolean										  moveToKey				(Object key) throws SQLException
	{
		return				moveToAbsolute (ByteConverter.toLong (key));
	}

	@Override
	public boolean										  moveToRecord			(com.valsalia.data.RecordSet rowset) throws SQLException
	{
		return moveToAbsolute (rowset.getCurrentLong ());
	}

	private boolean										  moveToAbsolute		(long rowid) throws SQLException
	{
		// rowid is 1-based. From row id 5, target 2 rewinds to row id 0 and then skips 2, while
		// target 7 just skips 2 forward.
		if (rowid < getRowId ())
		{
			rewind ();
		}
		return				skipRows (rowid - getRowId ());
	}

	@Override
	public boolean										  skipRows				(long offset) throws SQLException
	{
		// When one step lands on the last row the current count holds, an exact count is asked for
		// first; its result is not kept here.
		if (offset == 1 && getRowId () + 1 == getRowCount ())
			countRows (true);

		// With 10 rows and currentRow 8, an offset of 3 gives 11, so the cursor goes after the
		// last row and false is returned. An offset of 1 gives 9 and moves the result set with
		// relative.
		final long			newRow = currentRow + offset;
		if (newRow >= 0 && newRow < getRowCount ())
		{
			currentRow = newRow;
			return				openResultSet ().relative ((int) offset);
		}

		if (newRow < 0)
			rewind ();
		else
			moveAfterLast ();
		
		return				false;
	}

	@Override
	public Object										  fetchValue			(SourceColumn expr, int recordType, String ld) throws SQLException
	{
		// Before the first row there is nothing to read; the 0-based column index becomes JDBC's
		// 1-based one.
		if (currentRow < 0)
			return			null;
		
		return				openResultSet ().getObject (expr.getColumnIndex () + 1);
	}

	protected boolean								  isUpdatable			()
	{
		return				updatable;
	}

	protected void 										  setUpdatable			(boolean newUpdatable)
	{
		updatable = newUpdatable;
	}

	@Override
	protected Object									  insertRow				(com.dorlafen.sql.Column [] updatedColumns, Object [] newValues, ResultHolder results) throws SQLException
	{
		if (!isUpdatable () || !(openResultSet () instanceof com.dorlafen.sql.BaseUpdatableResultSet))
			throw com.dorlafen.global.SqlErrors.create("Can not insert row for read-only table.", 40960);

		com.dorlafen.sql.BaseUpdatableResultSet ur = (com.dorlafen.sql.BaseUpdatableResultSet) openResultSet ();

		ur.moveToInsertRow ();
		for (int i = 0; i < updatedColumns.length; ++i)
			ur.updateObject (updatedColumns[i].getColumnIndex () + 1, newValues[i]);

		Object [] o = null;
		// The set values are copied before insertRow so the evaluator gets them as they were set
		// for this row.
		if (getEvaluator () != null)
			o = com.dorlafen.global.ArrayUtil.copyObjects (ur.getUpdatedValues ());

		ur.insertRow ();
		// The new row's id is taken as the exact row count after the insert.
		long rowid = ur.resolveRowCount (true);

		if (getEvaluator () != null)
			getEvaluator ().recordInserted (rowid, o, getSettings ().charsetName);

		if (ResultHolder.isPresent (results))
		{
			// The first insert with a holder sets up its single __rowid__ column and its list;
			// each insert then adds a one-value row holding the new id.
			if (results.rows == null)
			{
				results.column = new com.dorlafen.sql.ResultColumn(null, 0, "__rowid__", java.sql.Types.BIGINT, 0, 11, 0, 0, null);
				results.rows = new com.dorlafen.global.ObjectArrayList (1);
			}
			results.rows.append (new Object [] { com.dorlafen.global.ValueConverter.boxLong (rowid) });
		}

		return				com.dorlafen.global.ValueConverter.boxLong (rowid);
	}

	@Override
	protected int										  insertRows				(com.dorlafen.sql.Column [] updatedColumns, ResultSet newValues) throws SQLException
	{
		if (!isUpdatable () || !(openResultSet () instanceof com.dorlafen.sql.BaseUpdatableResultSet))
			throw com.dorlafen.global.SqlErrors.create("Can not insert rows for read-only table.", 40960);

		com.dorlafen.sql.BaseUpdatableResultSet ur = (com.dorlafen.sql.BaseUpdatableResultSet) openResultSet ();
		int count = 0;

		Evaluator e = getEvaluator ();
		Object [] o = null;

		// The cursor goes to the insert row once. Each source row fills the same columns from its
		// own columns 1 to n and is inserted; an empty source inserts nothing and returns 0.
		ur.moveToInsertRow ();
		while (newValues.next ())
		{
			for (int i = 0; i < updatedColumns.length; ++i)
				ur.updateObject (updatedColumns[i].getColumnIndex () + 1, newValues.getObject (i + 1));

			if (e != null)
				o = com.dorlafen.global.ArrayUtil.copyObjects (ur.getUpdatedValues ());

			ur.insertRow ();

			if (e != null)
				e.recordInserted (ur.resolveRowCount (true), o, getSettings ().charsetName);

			++count;
		}

		return				count;
	}

	@Override
	protected Object									  updateRow				(Object key, Object updatedColumns, Object [] updatedValues, Object [] orignalValues, int [] evaluatingFieldsIndex, boolean computedOnly) throws SQLException
	{
		if (!isUpdatable () || !(openResultSet () instanceof com.dorlafen.sql.BaseUpdatableResultSet))
			throw com.dorlafen.global.SqlErrors.create("Can not update row for read-only table.", 40960);

		com.dorlafen.sql.BaseUpdatableResultSet ur = (com.dorlafen.sql.BaseUpdatableResultSet) openResultSet ();
		long rowid = ByteConverter.toLong (key);

		com.dorlafen.sql.Column [] columns;
		int i;
		// A flat Column [] lines up with updatedValues one to one. The fields listed in
		// evaluatingFieldsIndex are first worked out again from their original values.
		if (updatedColumns instanceof com.dorlafen.sql.Column [])
		{
			columns = (com.dorlafen.sql.Column []) updatedColumns;
			if (evaluatingFieldsIndex != null)
			{
				for (i = 0; i < evaluatingFieldsIndex.length; ++i)
					updatedValues[evaluatingFieldsIndex[i]] = com.valsalia.expression.ExpressionUtil.evaluate (orignalValues[evaluatingFieldsIndex[i]], getSettings ().pageCacheSize, getSettings ().charsetName);
			}
		}
		else
		{
			// Each entry of a Column [][] is one column, or a column list that takes an Object []
			// of the same length. All are flattened, so {{a}, {b, c}} with {1, [2, 3]} sets a = 1,
			// b = 2 and c = 3. cols must not be empty, since cols[0] sizes the lists.
			com.dorlafen.sql.Column [][] cols = (com.dorlafen.sql.Column [][]) updatedColumns;
			ExprNode x;
			if (evaluatingFieldsIndex != null)
			{
				for (i = 0; i < evaluatingFieldsIndex.length; ++i)
				{
					if (orignalValues[evaluatingFieldsIndex[i]] instanceof ExprNode)
					{
						x = (ExprNode) orignalValues[evaluatingFieldsIndex[i]];
						updatedValues[evaluatingFieldsIndex[i]] = x.evaluate (cols[evaluatingFieldsIndex[i]].length, getSettings ().pageCacheSize, getSettings ().charsetName);
					}
					else
						updatedValues[evaluatingFieldsIndex[i]] = com.valsalia.expression.ExpressionUtil.evaluate (orignalValues[evaluatingFieldsIndex[i]], getSettings ().pageCacheSize, getSettings ().charsetName);
				}
			}

			com.dorlafen.global.ObjectArrayList vs = new com.dorlafen.global.ObjectArrayList (cols.length * cols[0].length);
			com.dorlafen.global.ObjectArrayList ks = new com.dorlafen.global.ObjectArrayList (cols.length * cols[0].length);
			for (i = 0; i < cols.length; ++i)
			{
				if (cols[i].length == 1)
				{
					ks.append (cols[i][0]);
					vs.append (updatedValues[i]);
				}
				else
				{
					if (!(updatedValues[i] instanceof Object [])) throw com.dorlafen.global.SqlErrors.create ("Update batch column list need " + cols[i].length + " values", 139299);
					Object [] vv = (Object []) updatedValues[i];
					if (vv.length != cols[i].length) throw com.dorlafen.global.SqlErrors.create ("The value count of update batch column list should be " + cols[i].length + ", not " + vv.length, 139299);
					for (int k = 0; k < cols[i].length; ++k)
					{
						ks.append (cols[i][k]);
						vs.append (vv[k]);
					}
				}
			}
			columns = new com.dorlafen.sql.Column [ks.size ()];
			ks.fillArray (columns);
			updatedValues = vs.toArray ();
		}

		// The 1-based row id matches JDBC absolute positions; a row that cannot be reached is left
		// alone and null is returned.
		if (!ur.absolute ((int) rowid))
			return				null;

		for (i = 0; i < columns.length; ++i)
			ur.updateObject (columns[i].getColumnIndex () + 1, updatedValues[i]);

		Object [] o = null;
		Object [] n = null;
		// Old and new values are copied before updateRow so the evaluator sees both sides of the
		// change.
		if (getEvaluator () != null)
		{
			o = com.dorlafen.global.ArrayUtil.copyObjects (ur.getOldValues ());
			n = com.dorlafen.global.ArrayUtil.copyObjects (ur.getUpdatedValues ());
		}
		ur.updateRow ();

		if (getEvaluator () != null)
			getEvaluator ().recordReplaced (rowid, o, n, getSettings ().charsetName);

		return				key;
	}

	@Override
	protected boolean									  deleteRow				(Object key, boolean deleteInSequence) throws SQLException
	{
		if (!isUpdatable () || !(openResultSet () instanceof com.dorlafen.sql.BaseUpdatableResultSet))
			throw com.dorlafen.global.SqlErrors.create("Can not delete row for read-only table.", 40960);

		com.dorlafen.sql.BaseUpdatableResultSet ur = (com.dorlafen.sql.BaseUpdatableResultSet) openResultSet ();
		long rowid = ByteConverter.toLong (key);
		if (!ur.absolute ((int) rowid))
			return				false;
			
		// The old values are handed to the evaluator before the row is deleted.
		if (getEvaluator () != null)
			getEvaluator ().recordDeleted (rowid, ur.getOldValues (), getSettings ().charsetName);
		ur.deleteRow ();
		return				true;
	}
}
