package com.valsalia.sql.text;

import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.TableContext;

import java.sql.SQLException;

/**
 * A column of a text table as a cursor shows it. Its value comes from the cursor's current row;
 * its display size, when the column declares none, is measured over the file by the table's
 * IndexMapper.
 */
class TextCell extends ColumnAccessor {
  final ColumnValue column;
  private final IndexMapper mapper;
  private final TableCursor source;
  private final int index;
  private final String charset;

  TextCell(IndexMapper mapper, TableCursor source, int index, TableContext context, ColumnValue column, String charset) {
    setDefinition(column);
    this.column = column;
    this.mapper = mapper;
    this.source = source;
    this.index = index;
    this.charset = charset;
  }

  @Override
  public String getName() {
    return column.getName();
  }

  @Override
  public Object getValue() throws SQLException {
    return source.getValue(this, index, charset);
  }

  /** The widest value in the file for a column with no width of its own. */
  @Override
  public int getDisplaySize() throws SQLException {
    if (column.precision < 0 && mapper != null) {
      return mapper.mapIndex(column.digits);
    }
    return column.precision > 0 ? column.precision : super.getDisplaySize();
  }
}
