/*
 * A clause of kind 64 that keeps its source table and the clause flattened by
 * ExprOperators.flattenOperands with code 58.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableInfo;

class DataRequest
    extends Clause
    {

  protected TableInfo source;
  protected ObjectArrayList converted;

  protected DataRequest(TableInfo source, Object clause) {
    kind = 64;
    this.source = source;
    converted = ExprOperators.flattenOperands(clause, 58);
  }
}
