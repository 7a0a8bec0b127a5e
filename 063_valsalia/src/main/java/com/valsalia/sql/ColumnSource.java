package com.valsalia.sql;

import com.valsalia.global.Hashtable2;
import com.valsalia.sql.common.QualifiedName;

/**
 * Holds a table name with a column table.
 */
class ColumnSource extends ClauseBase
{
  protected QualifiedName table;
  protected Hashtable2 columns;

  protected ColumnSource(QualifiedName table,Hashtable2 columns)
  {
    type = 6;
    this.table = table;
    this.columns = columns;
  }

}
