/*
 * StatementState that also records an index definition and a column position given to its
 * constructor.
 */
package com.valsalia.sql;

class TableRef extends StatementState {

  protected IndexDefinition indexDef;
  protected int columnPos;

  protected TableRef(BaseStatement owner, com.valsalia.expr.RowBuffer dataSource,
                  IndexDefinition indexDef, int columnPos) {
    super(owner, dataSource);
    this.indexDef = indexDef;
    this.columnPos = columnPos;
  }
}
