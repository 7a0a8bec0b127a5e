package com.valsalia.sql;

import com.valsalia.index.IndexTree;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An index kept in memory over one column of a table, made when a search needs it.
 */
public class MemoryIndexEntry {
  protected final String name;
  protected final int column;
  protected final ColumnDefinition definition;
  protected final IndexTree tree = new IndexTree();

  public MemoryIndexEntry(String name, int column, ColumnDefinition definition) {
    this.name = name;
    this.column = column;
    this.definition = definition;
  }

  /** The keys of search values, taken in the column's type so they match the stored ones. */
  public byte[][] toKeys(Object values, String charset) throws SQLException {
    Object[] list = values instanceof Object[] ? (Object[]) values : new Object[] { values };
    byte[][] keys = new byte[list.length][];
    for (int i = 0; i < list.length; i++) {
      keys[i] = IndexTree.toKey(keyValue(list[i], charset), charset);
    }
    return keys;
  }

  private Object keyValue(Object value, String charset) throws SQLException {
    if (value instanceof String) {
      switch (definition.getType()) {
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.SMALLINT:
        case Types.TINYINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
          return new BigDecimal(((String) value).trim());
        default:
          break;
      }
    }
    return ColumnDefinition.convertValue(value, definition, charset);
  }
}
