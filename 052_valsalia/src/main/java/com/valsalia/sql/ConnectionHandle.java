/*
 * Holds a qualified name and an operand list built from the initial contexts, and sets the
 * inherited type field to 64.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * expression object that holds some objects at runtime.
 */
class ConnectionHandle
    extends CursorBase {
  protected QualifiedName connection;

  protected ObjectList context;

  protected ConnectionHandle(QualifiedName connection, Object initialContexts) {
    type = 64;
    this.connection = connection;
    context = ValueOps.toOperandList(initialContexts, 58);
  }

}
