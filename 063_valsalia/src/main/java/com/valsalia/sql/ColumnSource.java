/*
 * Clause node pairing a table name with an IntHashTable of columns; its constructor sets type code
 * 6.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashTable;
import com.valsalia.sql.common.QualifiedName;

class ColumnSource extends ClauseBase
{
  protected QualifiedName table;
  protected IntHashTable columns;

  protected ColumnSource(QualifiedName table,IntHashTable columns)
  {
    type = 6;
    this.table = table;
    this.columns = columns;
  }

}
