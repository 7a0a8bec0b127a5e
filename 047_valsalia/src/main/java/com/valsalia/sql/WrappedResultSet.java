/*
 * Exposes an already materialised result set as a result table. One constructor wraps a
 * MemoryResultSet directly, optionally relabelling its leading columns with aliases, and keeps the
 * statement that produced it; the other reads a clone of a cached table's result. openResultSet
 * hands back the held set, and releaseResources frees the owner, the result and the statement in
 * that order.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class WrappedResultSet extends AbstractResultTable {

  private ResultSet result;
  private CachedTable owner;

  private BaseStatement resource;

  public WrappedResultSet(TableName sourceName, ObjectArrayList/* <String> */aliases,
      MemoryResultSet result, BaseStatement resource, SessionOptions service, String opt)
      throws SQLException {
    super(sourceName.getTableName(), service);
    this.setSchema(sourceName.getSchemaName());
    Object[] columns = result.getColumns();
    // Aliases relabel columns by position, one per alias, so columns must have at least as many
    // entries as aliases; later columns keep their labels.
    if (aliases != null) {
      for (int i = 0; i < aliases.size(); i++) {
        ColumnInfo column = LobTarget.createColumn(columns[i], opt);
        column.setLabel((String) aliases.getElement(i));
        columns[i] = column;
      }
    }
    super.initColumns(columns, true, opt);
    this.result = result;
    this.resource = resource;
  }

  /**
   * owner.getOwner() must be a MemoryResultSet. This set reads from a clone of it rather than from
   * the owner's instance.
   */
  protected WrappedResultSet(TableName name, CachedTable owner, SessionOptions executor, String options) throws SQLException {
    super(name.getTableName(), executor);
    this.setSchema(name.getSchemaName());
    this.owner = owner;
    MemoryResultSet copy = (MemoryResultSet) (((MemoryResultSet) owner.getOwner()).clone());
    super.initColumns(copy.getColumns(), true, options);
    this.result = copy;
  }

  @Override
  protected ResultSet openResultSet() throws SQLException {
    return this.result;
  }

  @Override
  protected void releaseResources(int code) throws SQLException {
    // Each resource is nulled in finally, so a second release skips it; close errors on the result
    // and statement are ignored, while a failing owner release still propagates.
    super.releaseResources(code);
    if (this.owner != null) {
      try {
        this.owner.release(6, 0);
      } finally {
        this.owner = null;
      }
    }
    if (this.result != null) {
      try {
        this.result.close();
      } catch (SQLException ignored) {
      } finally {
        this.result = null;
      }
    }
    if (this.resource != null) {
      try {
        this.resource.close();
      } catch (SQLException ignored) {
      } finally {
        this.resource = null;
      }
    }
  }

}
