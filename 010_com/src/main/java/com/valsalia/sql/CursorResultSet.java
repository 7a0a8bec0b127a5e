package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;
import com.valsalia.util.BlockWriter;
import com.valsalia.filter.FilterCondition;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Close-to-the-table database format ResultSet implementation.
 */
public class CursorResultSet extends AbstractCursor {
  // Buffered record object.
  protected transient LongColumn cursor = null;

  protected CursorResultSet(BlockTableAccess tab,String po)
  {
    super(tab, po);
  }

  /**
   * Current row.
   */
  @Override
  protected ResultTable getRow()
  {
    return cursor;
  }

  /**
   * Buffers cursor object
   */
  protected void fetchCursor(int ks) throws SQLException
  {
    // cursor is the buffered row used by every positioning, read and update method here, so
    // fetchCursor must run before them.
    cursor = (LongColumn)database.getTableHandle().getCursor(database, ks);

  }

  /**
   * locks cursor object for updates.
   */
  @Override
  public void rewind() throws SQLException
  {
    ( (BlockTableAccess)database).rewind(cursor);
  }

  @Override
  public void moveAfterLast() throws SQLException
  {
    ( (BlockTableAccess)database).moveToEnd(cursor);
  }

  //move to specified position
  @Override
  public boolean moveRelative(long pos) throws SQLException
  {
   return ( (BlockTableAccess)database).advance(cursor, pos);
  }

  //locate for row
  @Override
  public boolean seekByKey(Object obj) throws SQLException
  {
    // The key is converted to a long row position and located with mode 1, the same as
    // acceptsFilter(FilterCondition).
    return this.locateRow(ValueUtil.toLongValue(obj), 1);
  }

  //locate for row
  @Override
  public boolean acceptsFilter(FilterCondition pos) throws SQLException
  {
    return this.locateRow(pos.getRecordNumber(), 1);
  }

  //locate for row
  private boolean locateRow(long pos, int mode) throws SQLException
  {
    return ( (BlockTableAccess)database).fetchRow(pos, cursor, mode);
  }

  /**
   * Fills the given columns from a result set.
   */
  @Override
  protected int bindResult(Column[] columns, ResultSet source) throws SQLException
  {
    return ( (BlockTableAccess)database).fillFromResultSet(columns, source);
  }

  /**
   * Inserts a row and returns its boxed position.
   */
  @Override
  protected Object evaluate(Column[] columns, Object[] values, ResultHolder generatedLongId) throws SQLException
  {
    // insertRow returns a long, which is boxed so callers get an Object position.
    return ObjectUtil.boxValue
        (( (BlockTableAccess)database).insertRow(columns, values, generatedLongId));
  }

  @Override
  protected Object processRow(Object savePoint, Object dirty, Object[] oldValues, Object[] writeBackValues, int[] column, boolean strictUpdate) throws SQLException
  {
    try
    {
      // savePoint is read as a long row position. A returned position of 0 or less gives null
      // rather than a boxed position.
      long position = ( (BlockTableAccess)database).updateRow(ValueUtil.toLongValue(savePoint),dirty, oldValues,
          writeBackValues, column, strictUpdate);
      return position > 0 ? ObjectUtil.boxValue(position) : null;
    }
    finally
    {
      // Runs in finally, so the rows held are dropped after an update whether or not updateRow
      // throws, and the next move reads from the table again.
      cursor.state = 0;
    }
  }

  /**
   * Reads a column value from the current cursor.
   */
  @Override
  public Object fetch(ColumnValue column, int index, String encoding)
      throws SQLException
  {
    return ( (BlockTableAccess)database).getValue(cursor, (HandledElement)column, index, encoding);
  }

  /**
   * Write field to stream.
   */
  @Override
  protected void writeBlock(BlockWriter writer, byte[] buffer, int offset) throws SQLException
  {
    // Writes the current row's long value, taken through getRow, which is cursor.
    writer.write(this.getRow().currentLong(), buffer, offset);
  }

}
