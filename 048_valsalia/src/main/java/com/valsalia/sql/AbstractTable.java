package com.valsalia.sql;

import com.valsalia.util.ObjectIntHashtable;

import java.sql.SQLException;

/**
 * The table base a file driver's table view extends, written from DbfTable's calls: the open
 * table file (its handle), the access mode and open flags, the charset, the record buffer of
 * bufferPages records with a per-column, per-slot value cache, the columns by position and by
 * name, and the extension of the table file. Its catalog, schema and alias are those of the
 * table reference (FileInfo) it is opened for.
 */
public abstract class AbstractTable extends AbstractQuery
{
  /** The open table file of the driver (a DbfTableFile for DBF tables). */
  protected Object table;

  protected int accessMode;

  protected int flags;

  protected String charset;

  /** Number of records the buffer holds. */
  protected int bufferPages;

  /** The record buffer: bufferPages records one after another. */
  protected byte[] buffer;

  /** The buffer slot of the current record. */
  protected int currentSlot;

  /** The current row, 1-based; 0 before the first row and past the last one after it. */
  protected int position;

  /** Per column and buffer slot: whether the value is read, and the value read. */
  protected boolean[][] loaded;

  protected Object[][] values;

  protected ColumnInfo[] columns;

  /** Column slot by original and by long name, letter case ignored. */
  protected ObjectIntHashtable columnIndex;

  private String extension;

  protected AbstractTable(final String tableName)
  {
    super(tableName);
  }

  protected void setExtension(final String extension)
  {
    this.extension = extension;
  }

  /** The table file's name with its extension. */
  protected String getFilePath()
  {
    return extension == null || extension.length() == 0 ? getTableName()
        : getTableName() + "." + extension;
  }

  public Object getHandle()
  {
    return table;
  }

  /** Offset of the current record in the buffer. */
  protected int currentRow()
  {
    return currentSlot * (buffer.length / bufferPages);
  }

  protected int getColumnCount()
  {
    return columns.length;
  }

  protected ColumnInfo getColumn(final int index)
  {
    return columns[index];
  }

  protected ColumnInfo getColumnByName(final String name) throws SQLException
  {
    final int slot = columnIndex.get(name);
    return slot == Integer.MIN_VALUE ? null : columns[slot];
  }
}
