/*
 * Unpivots the rows of an inner select: every non-null value among the listed columns becomes its
 * own output row. That row holds the value in the first column and the source column's name in the
 * second, followed by any extra columns resolved later. The constructor builds a request that
 * selects each listed column, with the key column bound as its dimension, and prepare compiles the
 * plan and the output descriptors. resolveColumn may append pass-through columns while the plan is
 * still open. openResultSet runs the plan once, caches the rows and releases the plan, and
 * closeCursor frees whatever remains.
 */
package com.valsalia.sql;

import com.valsalia.expr.Wrapper;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.storage.DatabaseConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

class PivotResultSet extends AbstractResult
{
  private String keyName;
  private String valueName;
  private String[] columnNames;
  private ExecuteRequest index;
  private QueryPlan queryPlan;
  private ColumnDescriptor[] outputColumns;
  private CachedRows resultRows;

  protected PivotResultSet(Object keyColumn, String keyName, String valueName, ObjectArrayList pivotClasses, String encoding)
    throws SQLException
  {
    super(encoding);
    this.keyName = keyName;
    this.valueName = valueName;
    this.columnNames = new String[pivotClasses.size()];
    pivotClasses.copyTo(this.columnNames);
    ObjectArrayList dim = new ObjectArrayList(1);
    dim.add(keyColumn);
    ObjectArrayList columns = new ObjectArrayList(2);
    for (int j = 0; j < pivotClasses.size(); j++) {
      columns.add(new Wrapper((String)pivotClasses.get2(j)));
    }
    this.index = new ExecuteRequest(null, null, columns, null);

    this.index.bindParams(dim, null, null, null, null, null);
  }

  /**
   * Only while the plan exists and rows are not yet cached, a column unknown to this result is
   * looked up in the plan's first source. It is then added everywhere it must appear: a new
   * request parameter, a new context value (plus a nulls slot when that array exists), a
   * columnMaps[0] entry pointing at that value, and a new output descriptor. Example: with two
   * output columns the new descriptor gets index 2.
   */
  protected ColumnDef resolveColumn(String colName)
    throws SQLException
  {
    ColumnDef col = super.resolveColumn(colName);
    if ((col == null) && (this.resultRows == null) && (this.queryPlan != null)) {
      col = this.queryPlan.context.rows[0].resolveColumn(colName);
      if (col != null) {
        Wrapper b = new Wrapper(colName);
        b.setValue(col);
        this.index.paramIndexes.add(b);
        StatementState context = (StatementState)this.queryPlan.context;
        context.values = ArrayUtil.resize(context.values, 0, context.values.length, context.values.length + 1);

        context.values[(context.values.length - 1)] = b;
        if (context.nulls != null) {
          context.nulls = ((boolean[])ArrayUtil.resize(context.nulls, 0, context.nulls.length, context.nulls.length + 1));
        }

        this.queryPlan.columnMaps[0] = ArrayUtil.resize(this.queryPlan.columnMaps[0], 0, this.queryPlan.columnMaps[0].length, this.queryPlan.columnMaps[0].length + 1);

        this.queryPlan.columnMaps[0][(this.queryPlan.columnMaps[0].length - 1)] = (context.values.length - 1);

        this.outputColumns = ((ColumnDescriptor[])ArrayUtil.resize(this.outputColumns, 0, this.outputColumns.length, this.outputColumns.length + 1));

        this.outputColumns[(this.outputColumns.length - 1)] = new ColumnDescriptor(null, this.outputColumns.length - 1, col.getName(), col.getSqlType(), col.getNullable(), col.getPrecision(), col.getDisplaySize(), col.getScale(), null);

        addColumn(this.outputColumns[(this.outputColumns.length - 1)]);
        col = getColumn(this.outputColumns.length - 1);
      }
    }

    return col;
  }

  /**
   * Borrowed parameters are cleared from the caller's context even if building the plan fails.
   * Column 0 takes the first pivot column's type. The longest pivot column name length goes into
   * column 1's descriptor.
   */
  protected void prepare(StatementState context, BaseStatement stat, com.valsalia.expr.RowSource policy, DatabaseConfig cfg)
    throws SQLException
  {
    StatementState localContext = new StatementState(stat, policy);
    try {
      if (context.parameters != null) {
        localContext.parameters = context.parameters;
        localContext.parameterTypes = context.parameterTypes;
      }

      this.queryPlan = ResultFactory.buildSelectPlan(0, null, this.index, localContext, stat.getFetchSize(), true, cfg);
    }
    finally
    {
      if (context.parameters != null) {
        context.parameters = null;
        context.parameterTypes = null;
      }
    }
    this.outputColumns = new ColumnDescriptor[2];
    // values[0] holds the ColumnDef resolved for the first listed column; the loop starts at 1
    // because that name's length is the starting maximum.
    ColumnDef keyCol = (ColumnDef)((Wrapper)localContext.values[0]).getValue();
    this.outputColumns[0] = new ColumnDescriptor(null, 9, this.keyName, keyCol.getSqlType(), keyCol.getNullable(), keyCol.getPrecision(), keyCol.getDisplaySize(), keyCol.getScale(), null);

    int size = keyCol.getName().length();
    for (int j = 1; j < this.columnNames.length; j++) {
      int colSize = ((ColumnDef)((Wrapper)localContext.values[j]).getValue()).getName().length();

      if (colSize > size)
        size = colSize;
    }
    this.outputColumns[1] = new ColumnDescriptor(null, 9, this.valueName, 12, keyCol.getNullable(), size, size, 0, null);

    super.setColumns(this.outputColumns, false, cfg.encoding);
  }

  protected ResultSet openResultSet() throws SQLException {
    if (this.resultRows == null) {
      AbstractResultSet rs = ResultFactory.executeSelect(false, this.queryPlan, false, this.queryPlan.context.owner.connection.getConfig());
      ObjectArrayList values = new ObjectArrayList();
      try {

      int count = getColumnCount();
      int total = rs.getColumnCount();
      Object[] vec = new Object[count];
      Object value = null;

      // Example: listed columns A and B plus one extra X, with a row A=3, B=null, X=7, first set
      // vec[2]=7; then A yields {3,"A",7} and B is skipped.
      while (rs.next()) {
        for (int j = this.columnNames.length + 1; j <= total; j++) {
          vec[(1 + j - this.columnNames.length)] = rs.getObject(j);
        }

        // one output row per non-null pivoted column
        for (int j = 1; j <= this.columnNames.length; j++) {
          vec[0] = rs.getObject(j);
          if (vec[0] != null) {
            vec[1] = this.columnNames[(j - 1)];
            values.add(vec);
            // Each stored row is kept by reference, so a copy is taken before reuse; the copy
            // carries the extra column values over.
            vec = ArrayUtil.copyOf(vec);
          }
        }
      }

      } finally {
        rs.close();
      }

      this.resultRows = new CachedRows(this.outputColumns, values, this.queryPlan.context.owner.connection.getConfig().encoding);

      try
      {
        // queryPlan is cleared even if release throws, and later calls return the cached rows.
        this.queryPlan.release(-1);
      } finally {
        this.queryPlan = null;
      }
    }

    return this.resultRows;
  }

  protected void closeCursor(int policy) throws SQLException {
    if (this.queryPlan != null) {
      try {
        this.queryPlan.release(policy);
      } finally {
        this.queryPlan = null;
      }
    }
    // Errors from closing the cached rows are ignored, while a failing plan release propagates;
    // both references are cleared either way.
    if (this.resultRows != null)
      try {
        this.resultRows.close();
      } catch (SQLException ex) {
      }
      finally {
        this.resultRows = null;
      }
  }
}
