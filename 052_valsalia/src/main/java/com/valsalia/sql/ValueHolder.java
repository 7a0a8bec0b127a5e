/*
 * A runtime expression object, with its type field set to 61, that keeps the qualified name,
 * object list and single value given to its constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.QualifiedName;

/**
 * expression object that holds some objects at runtime.
 */
class ValueHolder
    extends CursorBase {
  protected QualifiedName connection;

  protected ObjectList context;

  protected Object value;

  protected ValueHolder(QualifiedName connection, ObjectList context,
                        Object value) {
    type = 61;
    this.connection = connection;
    this.context = context;
    this.value = value;
  }

}
