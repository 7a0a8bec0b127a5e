package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.NameIndex;
import com.dorlafen.sql.Column;

/**
 * A table's columns, in order, found by name (case ignored) or by position.
 */
public class SqlCache {
  private Column[] columns = new Column[0];
  private NameIndex names = new NameIndex(0, true);

  /** Takes the columns; their names are compared as text in charset. */
  public synchronized void setColumns(Column[] columns, String charset) {
    this.columns = columns;
    NameIndex index = new NameIndex(columns.length + 1, true);
    // The first column of a name wins, so the names are put last to first.
    for (int i = columns.length - 1; i >= 0; i--) {
      index.put(columns[i].getName(), i);
    }
    this.names = index;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public Column getColumn(int index) {
    return columns[index];
  }

  /** The column named name, or null. */
  public synchronized Column findColumn(String name, ConnectOptions options) {
    int i = names.indexOf(name);
    return i < 0 ? null : columns[i];
  }

  /** The position of column, or -1. */
  public int indexOf(Column column) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i] == column) {
        return i;
      }
    }
    return -1;
  }

  /** Adds column after the others. */
  public synchronized void registerColumn(Column column, String charset) {
    Column[] c = new Column[columns.length + 1];
    System.arraycopy(columns, 0, c, 0, columns.length);
    c[columns.length] = column;
    setColumns(c, charset);
  }

  /** Drops every column. */
  public synchronized void clearColumns() {
    setColumns(new Column[0], null);
  }

  /** Puts column in the place of the column named name. */
  public synchronized void updateColumn(String name, Column column) {
    int i = names.indexOf(name);
    if (i >= 0) {
      Column[] c = columns.clone();
      c[i] = column;
      setColumns(c, null);
    }
  }
}
