/*
 * Builds a cursor for one field of a row source, taking its SQL type and, for DBF fields, its
 * index expression.
 */
package com.valsalia.sql.dbf;

import com.valsalia.common.CursorContext;
import com.valsalia.sql.BaseCursor;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.SqlTypes;

import java.sql.SQLException;

final class IndexCursor
    extends BaseCursor {
  protected IndexCursor(RowSource rowSource, CursorContext context, int hashCode,
                        SqlTypes sqlTypes, String sp) {
    super(rowSource, context, hashCode,
          sqlTypes.getSqlType(sp), sqlTypes, sp);
    if (sqlTypes instanceof DbfField) {
      // Only DBF fields carry an expression; a null one leaves the cursor's expression unchanged.
      String exp = ( (DbfField) sqlTypes).getExpression(sp);
      if (exp != null)
        setExpression(exp);
    }
  }

  @Override
  public int getCharPosition(int column) throws SQLException {
    int charPosition = super.getCharPosition(column);
    // Indexable DBF fields report a positive character position one higher than the base cursor.
    if (charPosition > 0 && getField() instanceof DbfField &&
        ( (DbfField) getField()).indexable) {
      ++charPosition;
    }
    return charPosition;
  }

  @Override
  public int getEntryCount() {
    // Cursor types 2 and 3 report one entry more than the field count.
    switch (getCursorType()) {
      case 2:
      case 3:
        return getFieldCount() + 1;
      default:
        return getFieldCount();
    }
  }
}
