package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A PIVOT source, as the grammar makes it: source PIVOT (function(argument) FOR column IN (values))
 * alias. Its select runs as an inner grouped select over the source, filtered by the IN condition,
 * grouped by the other selected columns and then the pivot column, whose rows are folded into one
 * row a group with one column a listed value, as the sibling release pivots (007
 * AggregateStatement); the mirror of the UNPIVOT source PseudoColumnQuery.
 */
class SequenceQuery extends AbstractRowSet
{
  private Object owner;
  private Object aggregate;
  private RowSource condition;
  private DbValue pivotColumn;
  private String[] labels;
  private Object[] keys;
  /** Per output column: the pass-through column it takes (0 up), or -1 - the listed value's index. */
  private int[] slots;
  private int passCount;

  private SelectBuilder plan;
  private PlanExecutor executor2;
  private Column[] columns3;
  private CachedResultSet cachedResult;

  protected SequenceQuery(Object owner, String function, Object argument, Object condition, String alias,
      ConnectionConfig config) throws SQLException
  {
    super(alias, config);
    this.owner = owner;
    this.aggregate = RowUtil.makeCall(function, new Object[]{argument});
    this.condition = (RowSource) condition;
    this.pivotColumn = (DbValue) this.condition.column;
    Object[] items = this.condition.operand instanceof Object[] ? (Object[]) this.condition.operand
        : new Object[]{this.condition.operand};
    this.keys = new Object[items.length];
    this.labels = new String[items.length];
    for(int i = 0; i < items.length; i++)
    {
      keys[i] = RowUtil.convert(items[i], config.flags, config.charSet);
      labels[i] = String.valueOf(keys[i]);
    }
  }

  private int findLabel(String name)
  {
    for(int i = 0; i < labels.length; i++)
      if(labels[i].equalsIgnoreCase(name))
        return i;
    return -1;
  }

  /**
   * The inner select keeps the pass-through columns, then the function and the pivot column, and
   * groups by them in that order; the outer select reads this source's columns in the select's
   * order, every listed value at the end when the select names none.
   */
  protected SelectBuilder plan(SelectBuilder plan) throws SQLException
  {
    ObjectArrayList outer = new ObjectArrayList(0);
    ObjectArrayList groups = new ObjectArrayList(0);
    int[] order = new int[plan.columns.size() + labels.length];
    int n = 0;
    boolean named = false;
    for(int i = 0; i < plan.columns.size(); ++i)
    {
      Object cell = plan.columns.get(i);
      int label = cell instanceof DbValue && ((DbValue) cell).getSource() != null
          ? findLabel(((DbValue) cell).getSource().asString()) : -1;
      if(label >= 0)
      {
        named = true;
        order[n++] = -1 - label;
        outer.add(cell);
        plan.columns.removeAt(i--);
      }
      else if(cell != null)
      {
        DbValue copy = new DbValue(cell instanceof DbValue && ((DbValue) cell).getSource() != null
            ? new KeyWrapper(((DbValue) cell).getSource()) : new KeyWrapper(cell.toString()));
        if(cell instanceof DbValue)
          copy.setLabel(((DbValue) cell).getLabel());
        order[n++] = groups.size();
        outer.add(copy);
        groups.add(cell);
      }
    }
    if(!named)
    {
      for(int i = 0; i < labels.length; i++)
      {
        order[n++] = -1 - i;
        outer.add(new DbValue(labels[i]));
      }
    }
    this.slots = Arrays.copyOf(order, n);
    this.passCount = groups.size();
    groups.add(pivotColumn);
    plan.columns.add(aggregate);
    plan.columns.add(pivotColumn);
    plan.groupColumns = groups;
    if(plan.conditions == null)
      plan.conditions = new ObjectArrayList(1);
    plan.conditions.add(condition);
    plan.tables.set(0, owner);
    this.plan = plan;
    ObjectArrayList fts = new ObjectArrayList(1);
    fts.add(this);
    SelectBuilder outerPlan = new SelectBuilder(null, null, outer, null);
    outerPlan.tables = fts;
    return outerPlan;
  }

  /** Plans the inner select, and takes the pass-through columns and the function's type from it. */
  protected void bind(ResourceHolder source, ResourceHolder dependents, int scrollType, ConnectionConfig ctl)
      throws SQLException
  {
    QueryState queryState = new QueryState(dependents);
    try
    {
      if(source.children != null)
        queryState.children = source.children;
      executor2 = ColumnKeys.buildSelectPlan(0, null, plan, queryState, scrollType, true, ctl);
    }
    finally
    {
      if(source.children != null)
        source.children = null;
    }
    columns3 = new Column[slots.length];
    for(int i = 0; i < slots.length; i++)
    {
      if(slots[i] >= 0)
      {
        columns3[i] = ColumnFactory.createColumn(queryState.cells[slots[i]], ctl.charSet);
      }
      else
      {
        columns3[i] = ColumnFactory.createColumn(queryState.cells[passCount], ctl.charSet);
        columns3[i].setName(labels[-1 - slots[i]]);
        columns3[i].setLabel(labels[-1 - slots[i]]);
      }
    }
    super.setColumns(columns3, false, ctl.charSet);
  }

  private int findKey(Object key)
  {
    for(int i = 0; i < keys.length; i++)
    {
      if(key == null ? keys[i] == null
          : key instanceof Number && keys[i] instanceof Number
              ? ((Number) key).doubleValue() == ((Number) keys[i]).doubleValue()
              : String.valueOf(key).equals(labels[i]))
        return i;
    }
    return -1;
  }

  /** Runs the inner select once and folds its rows, one row for each group of pass-through values. */
  protected ResultSet openResultSet() throws SQLException
  {
    if(cachedResult == null)
    {
      com.valsalia.sql.common.BaseResultSet rs = ColumnKeys.executeSelect(false, executor2,
          new com.valsalia.concurrent.ScheduledTask(""), null, 0, 0, false, false, executor2.root.handle.config);
      LinkedHashMap<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
      try
      {
      while(rs.next())
      {
        Object[] group = new Object[passCount];
        for(int i = 0; i < passCount; i++)
          group[i] = rs.getObject(i + 1);
        Object[] row = groups.get(Arrays.asList(group));
        if(row == null)
        {
          row = new Object[slots.length];
          for(int i = 0; i < slots.length; i++)
            if(slots[i] >= 0)
              row[i] = group[slots[i]];
          groups.put(Arrays.asList(group), row);
        }
        int key = findKey(rs.getObject(passCount + 2));
        for(int i = 0; i < slots.length && key >= 0; i++)
          if(slots[i] == -1 - key)
            row[i] = rs.getObject(passCount + 1);
      }
      }
      finally
      {
        rs.close();
      }
      ObjectArrayList rows = new ObjectArrayList(groups.size());
      for(Object[] row : groups.values())
        rows.add(row);
      this.cachedResult = new CachedResultSet(this.columns3, rows, this.executor2.root.handle.config.charSet);
      try
      {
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
    if(this.cachedResult != null)
    {
      try
      {
        this.cachedResult.close();
      }
      finally
      {
        this.cachedResult = null;
      }
    }
  }
}
