/*
 * Wraps a source column as a column of another table at a given query position, keeping the
 * source's name and id and copying its label only when it differs from the name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

class AliasedColumn extends LobTarget {

  protected LobTarget column;

  /**
   * 创建列。base: 产生这个列的表格。tableName: 该列的目标表名。columnIndex:
   * 这个列在query中的索引位置。column: 源列。
   */
  AliasedColumn(TableSource base, TableName tableName, int columnIndex, LobTarget column) {
    super(base, tableName, columnIndex, column.getColumnName(), column, column.getColumnId());
    this.column = column;
    if (!column.getLabel().equals(column.getColumnName())) {
      setLabel(column.getLabel());
    }
  }
}
