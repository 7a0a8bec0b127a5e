/*
 * Holds the inputs of a record-set expression node with op code 73: a column meta source, a keyed
 * flag, a bound object and one or two ObjectList key stores.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

class RecordSetSource extends ExpressionBase
{
  protected ColumnMeta source;
  protected Boolean keyed;
  protected ObjectList primaryStore;
  protected ObjectList secondaryStore;
  protected Object bound;

  protected RecordSetSource(ColumnMeta source, Boolean keyed, Object keys,
                    Object bound)
  {
    opCode = 73;
    this.source = source;
    this.keyed = keyed;
    this.bound = bound;
    // keys may be one ObjectList or an Object[] whose first two elements are the primary and
    // secondary stores; any other value leaves both stores null.
    if (keys instanceof ObjectList)
      primaryStore = (ObjectList) keys;
    else if (keys instanceof Object[])
    {
      Object[] array = (Object[]) keys;
      primaryStore = (ObjectList) array[0];
      secondaryStore = (ObjectList) array[1];
    }
  }
}
