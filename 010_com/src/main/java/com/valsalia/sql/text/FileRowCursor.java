/*
 * Walks the rows of a LargeFileTable one position at a time and hands out per-column cells that
 * read their values from the row it currently points at. Positions are 1-based: 0 stands before
 * the first row and the row count plus one after the last, and setRowPosition is the one place
 * that clamps a requested row into that range. Cells are built lazily through the table and cached
 * per column, and fetch and fetchRow read from the table at the current position. The header and
 * trailer objects are borrowed from the table at construction and handed back when releaseIndex
 * detaches the cursor.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.filter.FilterCondition;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.BaseStatement;
import com.valsalia.sql.Column;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.HandledElement;
import com.valsalia.sql.ValueUtil;
import com.valsalia.sql.ValuesTable;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

class FileRowCursor extends BaseStatement
{
  private LargeFileTable reader;
  /**
   * Current 1-based row; 0 means before the first row and getRowCount()+1 means past the last.
   */
  private long currentRow = 0;
  /**
   * One cell per column, created on first request and reused on every later lookup of that column.
   */
  private EncodingMap cellCache = new EncodingMap();
  private int cursorId;
  private String encoding;

  @Override
  protected int getColumnCount() throws SQLException
  {
    return reader.tableState.rowCount;
  }

  @Override
  protected ColumnValue getColumn(int index, Column col)
  {
    ColumnValue cell = null;
    try
    {
      // A null column means the caller only knows the position, so the column is taken from the
      // table's column map.
      if ( col==null ) {
        col=reader.getColumnByIndex(index);
      }
      if ( col!=null ) {
        cell = (ColumnValue) cellCache.get(col);
        if (cell == null)
        {
          // Integer.MIN_VALUE is the marker findColumn passes when it knows the column but not its
          // position, so the index is looked up only here on a cache miss.
          if ( index == Integer.MIN_VALUE ) {
            index = reader.getColumnIndex(col);
          }
          cell = reader.createCell(this, this, index, col, encoding);
          cellCache.put(col, cell);
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException ae) { }
    catch (SQLException ex)
    {
    }
    return cell;
  }

  @Override
  protected ColumnValue findColumn(ColumnRef ref) throws SQLException
  {
    // Lookup order: the reference as given, then the _rowid_ and _values_ pseudo-columns, then the
    // name resolved with the table's charset, then with this cursor's encoding when the two
    // charsets differ.
    Column col = reader.findColumn(ref);
    if ( col==null ) {
      if (ref.isNamed("_rowid_"))
      {
        return getRowIdColumn();
      }
      else if (ref.isNamed("_values_"))
      {
        return new ValuesTable(this);
      }
      if (encoding != null)
      {
        col = reader.findColumn(ref.resolve(null, reader.charset));
      }
      if (col == null &&
          !ObjectUtil.isSameCharset(reader.charset, encoding, true))
      {
        col = reader.findColumn(ref.resolve(encoding, reader.charset));
      }
    }
    if ( col!=null ) {
      return getColumn(Integer.MIN_VALUE, col);
    }
    // A single-part name with a leading or trailing blank that matched no column becomes a
    // constant, e.g. " abc" yields a cell that always reads "abc".
    if ( ref.getPartCount()==1 && ref.getRawName().length()>0 &&
         (ref.getRawName().charAt(0) == ' ' ||
          ref.getRawName().charAt(ref.getRawName().length() - 1) == ' ') )
    {
      return createConstantCell(ref.getRawName().trim());
    }
    return null;
  }

  /** A column that reads TEXT on every row: the constant that a blank-padded name stands for. */
  private ColumnValue createConstantCell(final String text) throws SQLException
  {
    return new ColumnValue(this, this, -1, text, java.sql.Types.VARCHAR, 1,
                           text.length(), 0, text.length(), null) {
      @Override
      public Object evaluate(int mode, String cat)
      {
        return text;
      }
    };
  }

  protected FileRowCursor(StatementInfo info, LargeFileTable reader, int cursorId,
                          StorageConfig config)
      throws SQLException
  {
    super(info.getSql(),config);
    setRowPosition(info.getStartRow());
    this.reader = reader;
    this.cursorId = cursorId;
    // Each cell decodes text with this charset unless the table found a byte-order mark, in which
    // case the table's own charset wins.
    this.encoding = config.charset;
    // Session and row cache are borrowed from the table and written back to it in releaseIndex.
    setHeader(reader.session);
    setTrailer(reader.rowCache);
  }

  @Override
  public long getRowCount()
  {
    return reader.countRows();
  }

  @Override
  public long getRowCount(boolean noIndex) throws SQLException
  {
    return getRowCount();
  }

  protected boolean hasRowAt(long row) throws SQLException
  {
    return reader.hasRow(row);
  }

  @Override
  public void moveAfterLast() throws SQLException
  {
    currentRow = getRowCount() + 1;
  }

  @Override
  public void rewind() throws SQLException
  {
    currentRow = 0;
  }

  @Override
  public long getNextValue() throws SQLException
  {
    return currentRow;
  }

  @Override
  public boolean seekByKey(Object value) throws SQLException
  {
    return setRowPosition(ValueUtil.toLongValue(value));
  }

  @Override
  public boolean acceptsFilter(FilterCondition source) throws SQLException
  {
    return setRowPosition(source.getRecordNumber());
  }

  @Override
  public boolean moveRelative(long offset) throws SQLException
  {
    return setRowPosition(currentRow + offset);
  }

  protected boolean setRowPosition(long row) throws SQLException
  {
    // With 5 rows, moveRelative(3) from row 4 asks for row 7; hasRow waits for the loader, finds
    // no such row and leaves the cursor at 6, past the end.
    if (row < 1)
    {
      rewind();
      return false;
    }
    if (!reader.hasRow(row))
    {
      moveAfterLast();
      return false;
    }
    currentRow = row;
    return true;
  }

  @Override
  public Object fetch(ColumnValue cell, int fetchMode, String encoding) throws
      SQLException
  {
    return reader.readCell(currentRow, ( (HandledElement) cell).getColumn(),
                           encoding);
  }

  @Override
  protected void releaseIndex(int step) throws SQLException
  {
    LargeFileTable readerToClose = null;
    // Detaching under the lock makes only one caller see a non-null reader, so the table is
    // released once; the release call itself runs outside the lock.
    synchronized (this)
    {
      if (reader != null)
      {
        reader.session = getHeader();
        reader.rowCache = getTrailer();
        readerToClose = reader;
        reader = null;
      }
    }
    if (readerToClose != null)
    {
      readerToClose.release(cursorId, step);
    }
  }

  @Override
  public Object[] fetchRow(int fetchMode, String encoding) throws SQLException
  {
    return reader.readRow(currentRow, 0, encoding);
  }
}
