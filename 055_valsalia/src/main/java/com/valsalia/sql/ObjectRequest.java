/*
 * A clause of kind 61 that holds a target table, an object list and a value exactly as passed in.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableInfo;

class ObjectRequest
    extends Clause
    {

  protected TableInfo target;
  protected ObjectArrayList list;
  protected Object value;

  protected ObjectRequest(TableInfo target, ObjectArrayList list, Object value) {
    kind = 61;
    this.target = target;
    this.list = list;
    this.value = value;
  }

}
