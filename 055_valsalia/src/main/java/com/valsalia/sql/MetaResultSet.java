/*
 * Turns one key's values across a list of columns into rows of (value, column name, further
 * fields), one row per non-null column. The constructor builds a request over those columns, and
 * initMeta plans the select and describes the first two result columns. openResultSet runs the
 * plan once, caches the rows in a JdbcResultSet and releases the cursor. Until then,
 * getColumnByName can add a column by re-planning the request.
 */
package com.valsalia.sql;

import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.Query;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

class MetaResultSet extends AbstractCursorResultSet {
  private String tableName;
  private String columnName;
  private String[] columnNames;
  private BetweenNode request;
  private PlanNode cursor;
  /**
   * Descriptors of the result columns: the value and name columns set by initMeta, then any added
   * by getColumnByName.
   */
  private QualifiedName[] columns3;
  private JdbcResultSet cachedRows;

  protected MetaResultSet(Object key, String tableName, String columnName, ObjectArrayList columnList, String contextName)
      throws SQLException {
    super(contextName);
    this.tableName = tableName;
    this.columnName = columnName;
    this.columnNames = new String[columnList.size()];
    columnList.copyInto(this.columnNames);
    ObjectArrayList keys = new ObjectArrayList(1);
    keys.add(key);
    ObjectArrayList refs = new ObjectArrayList(2);
    for (int i = 0; i < columnList.size(); ++i) {
      refs.add(new ColumnRef((String) columnList.get(i)));
    }
    this.request = new BetweenNode(keys, null, null, refs, null, null, null, null);
  }

  /**
   * Adds a column only while rows are not cached and a plan exists, and only for names the plan's
   * first cursor knows. The existing ColumnRef values are cleared, the name is appended to the
   * request, and a new plan replaces the old cursor; the finally installs it even if releasing the
   * old one throws. The new descriptor goes at the end of columns3, for example at index 2 when
   * two columns exist.
   */
  protected Row getColumnByName(String name) throws SQLException {
    Row columnDescriptor = super.getColumnByName(name);
    if (columnDescriptor == null && this.cachedRows == null && this.cursor != null
        && (columnDescriptor = this.cursor.handle.cursors[0].getColumnByName(name)) != null) {
      ResultBuffer req;
      PlanNode planNode;
      for (int i = 0; i < this.request.second.size(); ++i) {
        ((ColumnRef) this.request.second.get(i)).setValue(null);
      }
      this.request.second.add(new ColumnRef(name));
      req = new ResultBuffer(this.cursor.handle.owner, this.cursor.handle.input);
      planNode = SqlExecutor.buildSelectPlan(0, null, this.request, req, req.owner.getFetchSize(), true,
          req.owner.connection.rowLimit, req.owner.connection.getConfig().charSet);
      try {
        this.cursor.release(0);
      } finally {
        this.cursor = planNode;
      }
      this.columns3 = (QualifiedName[]) ArrayUtil.resize(this.columns3, 0, this.columns3.length,
          this.columns3.length + 1);
      this.columns3[this.columns3.length - 1] = new QualifiedName(null, this.columns3.length - 1,
          columnDescriptor.getTypeName(), columnDescriptor.getType(), columnDescriptor.getNullable(),
          columnDescriptor.getDefaultDisplaySize(), columnDescriptor.getSize(), columnDescriptor.getScale(),
          columnDescriptor.getAlias());
      this.addColumn(this.columns3[this.columns3.length - 1]);
      columnDescriptor = this.getColumn(this.columns3.length - 1);
    }
    return columnDescriptor;
  }

  protected void initMeta(SqlStatement statement, Query query, int start, int end, int mode, String contextName)
      throws SQLException {
    ResultBuffer req = new ResultBuffer(statement, query);
    this.cursor = SqlExecutor.buildSelectPlan(0, null, this.request, req, statement.getFetchSize(), true, mode,
        contextName);
    this.columns3 = new QualifiedName[2];
    Row columnDescriptor = (Row) ((ColumnRef) req.charData[0]).getValue();
    this.columns3[0] = new QualifiedName(null, 9, this.tableName, columnDescriptor.getType(), 1,
        columnDescriptor.getDefaultDisplaySize(), columnDescriptor.getSize(), columnDescriptor.getScale(),
        columnDescriptor.getAlias());
    // The name column's display size is the longest type name among the requested columns; lengths
    // 7, 4 and 9 give 9.
    int maxLength = columnDescriptor.getTypeName().length();
    for (int i = 1; i < this.columnNames.length; ++i) {
      int nameLength = ((Row) ((ColumnRef) req.charData[i]).getValue()).getTypeName().length();
      if (nameLength <= maxLength)
        continue;
      maxLength = nameLength;
    }
    this.columns3[1] = new QualifiedName(null, 9, this.columnName, 12, 0, maxLength, 0, 0,
        columnDescriptor.getAlias());
    super.initColumns(this.columns3, contextName);
  }

  protected ResultSet openResultSet() throws SQLException {
    if (this.cachedRows == null) {
      RowReader rowReader = SqlExecutor.executeSelect(false, this.cursor, false,
          this.cursor.handle.owner.connection.rowLimit, this.cursor.handle.owner.connection.getConfig().charSet);
      ObjectArrayList rows = new ObjectArrayList();
      int fieldCount = this.getFieldCount();
      int columnCount = rowReader.getColumnCount();
      Object[] row = new Object[fieldCount];
      Object value = null;
      while (rowReader.next()) {
        // Extra reader columns after the requested ones shift into row[2] onward; with 2 names,
        // reader column 3 goes to row[2].
        for (int i = this.columnNames.length + 1; i <= columnCount; ++i) {
          row[1 + i - this.columnNames.length] = rowReader.getObject(i);
        }
        // Each non-null requested value yields its own output row. Reader row (5, null, x) with
        // names A and B gives one row (5, A, x). After each add the array is copied so the stored
        // row is not overwritten.
        for (int i = 1; i <= this.columnNames.length; ++i) {
          row[0] = rowReader.getObject(i);
          if (row[0] == null)
            continue;
          row[1] = this.columnNames[i - 1];
          rows.add((Object) row);
          row = ArrayUtil.copyOf(row);
        }
      }
      rowReader.close();
      this.cachedRows = new JdbcResultSet(this.columns3, rows, 0,
          this.cursor.handle.owner.connection.getConfig().charSet);
      try {
        // With cachedRows now set, the cursor is no longer needed and getColumnByName adds no more
        // columns.
        this.cursor.release(-1);
      } finally {
        this.cursor = null;
      }
    }
    return this.cachedRows;
  }

  protected void close(int mode) throws SQLException {
    if (this.cursor != null) {
      try {
        this.cursor.release(mode);
      } finally {
        this.cursor = null;
      }
    }
    // A failure closing the cached rows is discarded; the finally still clears the field.
    if (this.cachedRows != null) {
      try {
        this.cachedRows.close();
      } catch (SQLException e) {
        return;
      } finally {
        this.cachedRows = null;
      }
    }
  }
}
