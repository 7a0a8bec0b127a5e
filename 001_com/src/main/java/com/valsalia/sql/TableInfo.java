/*
 * Pairs a Table with seven lazily created lists, indexed by relation id, that collect objects for
 * that table while a statement runs. The constructor registers the info with its table, and close
 * unregisters it and drops the lists; closeInfos closes a whole array.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds a table and the lists kept for it while a statement runs.
 */
class TableInfo {

  protected transient com.valsalia.sql.Table table;

  /**
   * Lists indexed by relation id.
   */
  private transient ArrayList[] lists = new ArrayList[7];

  protected TableInfo(com.valsalia.sql.Table table) {
    this.table = table;
    table.registerInfo(this);
  }

  protected void clearList(int relationId) {
    lists[relationId] = null;
  }

  protected void close() throws SQLException {
    if (table != null) {
      table.unregisterInfo(this);
      table = null;
    }

    if (lists != null) {
      for (int i = 0; i < lists.length; i++) {
        lists[i] = null;
      }
      lists = null;
    }
  }

  /**
   * Closes every non-null entry and nulls its slot in the caller's array. It keeps only the first
   * SQLException, and a passed-in exception wins over any caught one; that exception is thrown
   * after all entries have been tried.
   */
  protected static final void closeInfos(TableInfo[] infos,
                                         SQLException exception) throws
      SQLException {
    if (infos != null) {
      for (int i = 0; i < infos.length; i++) {
        if (infos[i] != null) {
          try {
            infos[i].close();
          } catch (SQLException e) {
            if (exception == null)
              exception = e;
          }
          infos[i] = null;
        }
      }
      infos = null;
    }
    if (exception != null)
      throw exception;
  }

  protected void finalize() throws SQLException {
    close();
  }

  protected ArrayList getList(int relationId) {
    return lists[relationId];
  }

  protected void addToList(int relationId, Object object) {
    if (lists[relationId] == null) {
      int capacity = 4;
      // Relation id 4 presizes its list to the table's field count; other ids start with capacity
      // 4.
      switch (relationId) {
        case 4:
          capacity = table.getFieldCount();
          break;
      }
      lists[relationId] = new ArrayList(capacity);
    }
    lists[relationId].add(object);
  }
}
