/*
 * Clause node pairing a table name with a list of rows; its constructor sets type code 134.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.QualifiedName;

class ColumnBinding extends ClauseBase
{
  protected QualifiedName table;
  protected ObjectArrayList rows;

  protected ColumnBinding(QualifiedName table,ObjectArrayList rows)
  {
    type = 134;
    this.table = table;
    this.rows = rows;
  }

}
