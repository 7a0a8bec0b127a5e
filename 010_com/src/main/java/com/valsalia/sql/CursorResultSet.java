package com.valsalia.sql;

import com.dorlafen.global.ObjectUtil;
import com.valsalia.aggregate.RowWriter;
import com.valsalia.paradox.RowLocator;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Close-to-the-table database format ResultSet implementation.
 */
public class CursorResultSet extends AbstractCursor {
  // Buffered record object.
  protected transient LongColumn cursor = null;

  protected CursorResultSet(CursorTable tab,String po)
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
  public void lockCursor() throws SQLException
  {
    ( (CursorTable)database).rewind(cursor);
  }

  @Override
  public void unlockCursor() throws SQLException
  {
    ( (CursorTable)database).moveToEnd(cursor);
  }

  //move to specified position
  @Override
  public boolean seekRow(long pos) throws SQLException
  {
   return ( (CursorTable)database).advance(cursor, pos);
  }

  //locate for row
  @Override
  public boolean locateKey(Object obj) throws SQLException
  {
    // The key is converted to a long row position and located with mode 1, the same as
    // locate(RowLocator).
    return this.locateRow(ValueUtil.toLongValue(obj), 1);
  }

  //locate for row
  @Override
  public boolean locate(RowLocator pos) throws SQLException
  {
    return this.locateRow(pos.getPosition(), 1);
  }

  //locate for row
  private boolean locateRow(long pos, int mode) throws SQLException
  {
    return ( (CursorTable)database).fetchRow(pos, cursor, mode);
  }

  /**
   * Fills the given columns from a result set.
   */
  @Override
  protected int bindResult(Column[] columns, ResultSet source) throws SQLException
  {
    return ( (CursorTable)database).fillFromResultSet(columns, source);
  }

  /**
   * Inserts a row and returns its boxed position.
   */
  @Override
  protected Object evaluate(Column[] columns, Object[] values, ResultHolder generatedLongId) throws SQLException
  {
    // insertRow returns a long, which is boxed so callers get an Object position.
    return ObjectUtil.boxValue
        (( (CursorTable)database).insertRow(columns, values, generatedLongId));
  }

  @Override
  protected Object processRow(Object savePoint, Object dirty, Object[] oldValues, Object[] writeBackValues, int[] column, boolean strictUpdate) throws SQLException
  {
    try
    {
      // savePoint is read as a long row position. A returned position of 0 or less gives null
      // rather than a boxed position.
      long position = ( (CursorTable)database).updateRow(ValueUtil.toLongValue(savePoint),dirty, oldValues,
          writeBackValues, column, strictUpdate);
      return position > 0 ? ObjectUtil.boxValue(position) : null;
    }
    finally
    {
      // Runs in finally, so currentIndex is 0 after an update whether or not updateRow throws.
      cursor.currentIndex = 0;
    }
  }

  /**
   * Reads a column value from the current cursor.
   */
  @Override
  public Object fetch(ColumnValue column, int index, String encoding)
      throws SQLException
  {
    return ( (CursorTable)database).getValue(cursor, (TableColumnValue)column, index, encoding);
  }

  /**
   * Write field to stream.
   */
  @Override
  protected void writeRow(RowWriter writer, byte[] buffer, int offset) throws SQLException
  {
    // Writes the current row's long value, taken through getRow, which is cursor.
    writer.writeBytes(this.getRow().currentLong(), buffer, offset);
  }

}
