/*
 * Clause node pairing a table name with a Boolean nullable setting, under type code 68.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class NullableBinding extends ClauseBase
{
  protected QualifiedName table;
  protected Boolean nullable;

  protected NullableBinding(QualifiedName table,Boolean flag)
  {
    type = 68;
    this.table = table;
    nullable = flag;
  }

}
