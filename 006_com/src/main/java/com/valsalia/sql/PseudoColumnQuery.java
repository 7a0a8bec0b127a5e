/*
 * Turns chosen columns of a source query into rows: each listed column gives one output row with
 * its value in a value column and its name in a name column, while the other selected columns
 * repeat. buildPlan splits the caller's plan into an inner plan over the owner table that also
 * selects the listed columns, and an outer plan that reads from this row set. executeAndPrepare
 * must run after buildPlan, because it compiles the stored inner plan and builds the output
 * columns from the indexes buildPlan recorded. openResultSet runs the inner query once and caches
 * the rows, and closeCursor releases whatever is still held.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.DbValue;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Select pseudo column query
 */
class PseudoColumnQuery extends AbstractRowSet
{
  /**
   * Table source that buildPlan inserts as the first table of the inner plan.
   */
  private Object owner;
  /**
   * firstColumn names the value column and secondColumn the name column; both are matched
   * case-insensitively against the sources of the selected columns.
   */
  private com.dorlafen.global.KeyWrapper firstColumn;
  private com.dorlafen.global.KeyWrapper secondColumn;
  /**
   * Source columns that become rows; each name is also the text placed in the name column.
   */
  private String[] columnNames;

  private SelectBuilder plan;
  private PlanExecutor executor2;
  private Column[] columns3;
  private CachedResultSet cachedResult;
  /**
   * For each kept column, in the order the inner query returns it, its position in the output row.
   */
  private int[] sourceIndexes;
  /**
   * Output positions of the value and name columns; -1 until buildPlan places them.
   */
  private int firstIndex = -1, secondIndex = -1;

  protected PseudoColumnQuery(Object owner, com.dorlafen.global.KeyWrapper first, com.dorlafen.global.KeyWrapper second, com.dorlafen.global.ObjectArrayList names,
      String alias, ConnectionConfig config) throws SQLException
  {
    super(alias, config);
    this.owner = owner;
    this.firstColumn = first;
    this.secondColumn = second;
    this.columnNames = new String[names.size()];
    names.toArray(columnNames);
  }

  protected SelectBuilder buildPlan(SelectBuilder plan) throws SQLException
  {
    com.dorlafen.global.ObjectArrayList outputExpresions = new com.dorlafen.global.ObjectArrayList(0);
    com.dorlafen.global.IntList findArray = new com.dorlafen.global.IntList();
    // Each DbValue column is copied into the outer output, a non-DbValue cell becomes a DbValue
    // built from its text, and a null cell is skipped.
    for(int i = 0; i < plan.columns.size(); ++i)
    {
      Object cell = plan.columns.get(i);
      if(cell instanceof DbValue)
      {
        DbValue left = (DbValue)cell;
        DbValue wrapper = new DbValue(left.getSource());
        wrapper.setLabel(left.getLabel());
        outputExpresions.add(wrapper);
        // A column that is neither the value nor the name column stays in the inner plan, and its
        // output position is recorded.
        if(!this.firstColumn.equalsIgnoreCase2(left.getSource()) && !this.secondColumn.equalsIgnoreCase2(left.getSource()))
        {
          findArray.add(outputExpresions.size() - 1);
        }
        else
        {
          if(this.firstColumn.equalsIgnoreCase2(left.getSource())) this.firstIndex = outputExpresions.size() - 1;
          else this.secondIndex = outputExpresions.size() - 1;
          // The value or name column exists only in the output, so it leaves the inner plan; i is
          // decremented because removeAt shifts the next column into slot i.
          plan.columns.removeAt(i);
          --i;
        }
      }
      else if(cell != null)
      {
        outputExpresions.add(new DbValue(cell.toString()));
        findArray.add(outputExpresions.size() - 1);
      }
    }
    // If the plan did not select them, the value and name columns are appended to the end of the
    // output.
    if(this.firstIndex < 0)
    {
      outputExpresions.add(new DbValue(this.firstColumn));
      this.firstIndex = outputExpresions.size() - 1;
    }
    if(this.secondIndex < 0)
    {
      outputExpresions.add(new DbValue(this.secondColumn));
      this.secondIndex = outputExpresions.size() - 1;
    }
    // Example: plan columns a, v, b with v as the value column give outputs a, v, b, name;
    // sourceIndexes is {0, 2}, firstIndex 1, secondIndex 3, and the inner plan keeps a and b.
    this.sourceIndexes = findArray.toArray();
    //新的投影别名
    for(int i = 0; i < columnNames.length; ++i)
    	plan.columns.add(new DbValue(this.columnNames[i]));
    plan.tables.insertAt(0, owner);
    this.plan = plan;
    //构建外层查询计划
    com.dorlafen.global.ObjectArrayList fts = new com.dorlafen.global.ObjectArrayList(1);
    fts.add(this);
    SelectBuilder outerPlan = new SelectBuilder(null, null, outputExpresions, null);
    outerPlan.tables = fts;
    return outerPlan;
  }

  protected void executeAndPrepare(ResourceHolder source, ResourceHolder dependents, int scrollType,
      ConnectionConfig ctl) throws SQLException
  {
    QueryState queryState = new QueryState(dependents);
    try
    {
      // The child resources go to the query state for compiling and are cleared from source
      // afterwards, even on failure, so they are handed over only once.
      if(source.children != null)
        queryState.children = source.children;
      executor2 = ColumnKeys.buildSelectPlan(0, null, plan, queryState, scrollType, true, ctl);
    }
    finally
    {
      if(source.children != null)
        source.children = null;
    }

    // One slot for each kept column plus one each for the value and name columns.
    columns3 = new Column[sourceIndexes.length + 2];
    // cells[i] describes the i-th kept column and is placed at that column's output position.
    for(int i = 0; i < sourceIndexes.length; ++i)
    {
      //Source column
      columns3[sourceIndexes[i]] = ColumnFactory.createColumn(queryState.cells[i], ctl.charSet);
    }

    // The name column's width is the longest listed column name; for example, Q1, Q2 and Total
    // give 5.
    int columnNameMaxLength = 0;
    for(int i = sourceIndexes.length; i < queryState.cells.length; ++i)
    {
      int len = ((ColumnFactory)((DbValue)queryState.cells[i]).getValue()).getName().length();
      columnNameMaxLength = (len > columnNameMaxLength ? len : columnNameMaxLength);
    }
    // The value column takes its type, precision, scale, attributes and collation from the first
    // listed column.
    ColumnFactory columnInfo = (ColumnFactory)((DbValue)queryState.cells[sourceIndexes.length]).getValue();

    columns3[firstIndex] = new Column(null,
        9,
        firstColumn.asString(),
        columnInfo.getSqlType(),
        1,
        columnInfo.getPrecision(),
        columnInfo.getScale(),
        columnInfo.getAttributes(),
        columnInfo.getCollation());
    // The name column gets type code 12, the longest name as its precision, and the first listed
    // column's collation.
    columns3[secondIndex] = new Column(null,
        9,
        secondColumn.asString(),
        12,
        0,
        columnNameMaxLength,
        0,
        0,
        columnInfo.getCollation());

    super.setColumns(columns3, false, ctl.charSet);
  }

  protected ResultSet openResultSet() throws SQLException
  {
    // The first call runs the inner query and caches every produced row; later calls return the
    // same cached set.
    if(cachedResult == null)
    {//Not opend yet
      com.valsalia.sql.common.BaseResultSet rs = ColumnKeys.executeSelect(false, executor2, new com.valsalia.concurrent.ScheduledTask(""), null, 0, 0, false, false, executor2.root.handle.config);
      com.dorlafen.global.ObjectArrayList rows = new com.dorlafen.global.ObjectArrayList();
      int columnCount = this.getColumnCount(), rsColumnCount = rs.getColumnCount();
      Object values[] = new Object[columnCount];
      while(rs.next())
      {
        for(int i = 0; i < sourceIndexes.length; ++i)
          values[sourceIndexes[i]] = rs.getObject(i + 1);
        for(int i = 0; i < columnNames.length; ++i)
        {
          // The listed columns are the last columnNames.length columns of the inner result.
          // Example: the inner row (a=1, Q1=5, Q2=null, Total=5) yields (1, 5, "Q1") and (1, 5,
          // "Total"), and the null value yields no row.
          values[firstIndex] = rs.getObject(rsColumnCount - columnNames.length + i + 1);
          if(values[firstIndex] != null)
          {
            values[secondIndex] = columnNames[i];
            rows.add(values);
            // The added array now belongs to rows, so work goes on with a copy; writing into the
            // same array would change rows already stored.
            values = com.dorlafen.global.ByteArrayUtil.copy(values);
          }
        }
      }
      rs.close();
      this.cachedResult = new CachedResultSet(this.columns3, rows, this.executor2.root.handle.config.charSet);
      try
      {
        // The executor is released once the results are cached, and the field is nulled in finally
        // so closeCursor does not release it again.
        this.executor2.release(-1);
      }
      finally
      {
        this.executor2 = null;
      }

    }
    return this.cachedResult;
  }

  protected void closeCursor(int tickTime) throws SQLException
  {
    super.closeCursor(tickTime);
    // The executor is still set only when openResultSet never ran or failed before releasing it.
    if(this.executor2 != null)
    {
      try
      {
        this.executor2.release(tickTime);
      }
      finally
      {
        this.executor2 = null;
      }
    }
    // Failures while closing the cached set are ignored, and the field is cleared either way.
    if(this.cachedResult != null)
    {
      try
      {
        this.cachedResult.close();
      }
      catch(SQLException ex)
      {
        // Ignore close failures
      }
      finally
      {
        this.cachedResult = null;
      }
    }
  }

}
