/*
 * Base for statement nodes that carry a numeric type and expose their owning StatementInfo as the
 * target.
 */
package com.valsalia.sql;

import com.valsalia.sql.StatementInfo;

abstract class ObjectBase extends SqlStatement {
  protected final StatementInfo owner;

  @Override
  final protected Object getTarget() {
    return owner;
  }

  public  ObjectBase(int  type, StatementInfo owner) {
    this.type = type;
    this.owner = owner;
  }
}
