/*
 * Builds the data set for a PIVOT clause. The constructor resolves the aggregate and the IN list
 * of pivot values with their aliases. buildPlan rewrites the input select into an inner grouped
 * plan and returns an outer select over this data set. execute builds the inner query and the
 * output columns, and getResultSet folds inner rows into one row per key, placing each aggregate
 * under its pivot value's column. The calls must run in that order, and closeWithState releases
 * whatever execution or result is still held.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.TaskLabel;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Formula;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ValueUtil;
import com.valsalia.country.AggregateFunction;
import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import com.valsalia.country.ValueConverter;
import com.valsalia.country.ValueRef;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data set produced by a PIVOT clause.
 */
class PivotQuery
    extends ResultSetDataSet {
  private Object owner;
  private AggregateFunction aggregate;
  private SqlExpr aggregateExpr;
  private String[] valueNames;
  private String[] aliases;
  private SelectClause plan;
  /**
   * Each entry is {int[]{select position, pivot value index}, ValueRef} for a select column named
   * after a pivot value.
   */
  private ExprList pivotColumns;

  private StatementState execution;
  private com.dorlafen.sql.Column[] columns2;
  private com.dorlafen.sql.ListResultSet resultSet;

  protected PivotQuery(Object owner, String aggregateName,
                       Object aggregateValue,
                       ColumnRef fixedColumn, ExprList values,
                       String name, ConnectOptions properties) throws
      SQLException {
    // Without a name, one is made from "PIVOT" plus the current time in milliseconds.
    super(name == null ? "PIVOT" + System.currentTimeMillis() : name,
          properties);
    this.owner = owner;
    aggregate = AggregateFunction.createByName(aggregateName, false,
                                               new Object[]{aggregateValue});
    if (aggregate == null) {
      throw ExceptionFactory.create(aggregateName + " isn't an aggregate function",
                                    139299);
    }

    Object[] valList = (Object[]) values.getElements();
    aliases = new String[valList.length];
    for (int i = 0; i < valList.length; i++) {
      // A ValueRef carrying a value contributes its alias and is replaced by that value; a bare
      // ValueRef becomes its name, which also serves as alias if none was set.
      if (valList[i] instanceof ValueRef) {
        ValueRef ref = (ValueRef) valList[i];
        if (ref.getValue() != null) {
          aliases[i] = ref.getAlias();
          valList[i] = ref.getValue();
        }
        if (valList[i] instanceof ValueRef) {
          valList[i] = ( (ValueRef) valList[i]).getName();
          if (aliases[i] == null) {
            aliases[i] = (String) valList[i];
          }
        }
      }
    }
    Operators.resolveInto(valList, valList, properties.mode, properties.encoding);
    aggregateExpr = SqlExpr.createIn(new ValueRef(fixedColumn), null, valList);
    valueNames = new String[valList.length];
    for (int i = 0; i < valList.length; i++) {
      valueNames[i] = ValueUtil.toText(valList[i], properties.encoding);
      // A missing alias is the same String object as the value name, which is what the identity
      // checks in execute use to decide on setSourceName.
      if (aliases[i] == null) {
        aliases[i] = valueNames[i];
      }
    }
  }

  protected SelectClause buildPlan(SelectClause input) throws SQLException {
    if (input.having == null) {
      input.having = new ExprList();
    }
    if (input.limit == null) {
      input.limit = new ExprList();
    }

    if (!input.limit.contains(aggregateExpr)) {
      input.limit.add(aggregateExpr);
    }
    if (input.options == null) {
      input.options = new ExprList();
    }
    input.tables.set(0, owner);

    ExprList list = new ExprList(0);
    pivotColumns = new ExprList(16);
    for (int i = 0; i < input.columns.size(); i++) {
      Object o = input.columns.get(i);
      if (o instanceof ValueRef) {
        ValueRef r = (ValueRef) o;

        int j = ArgumentUtil.indexOf(valueNames, r.getName());
        // Columns named after a pivot value are recorded and blanked in the inner select; other
        // names become grouping keys, added to having once. Either way the outer list gets a fresh
        // reference with the same alias.
        if (j >= 0) {
          pivotColumns.add(new Object[]{new int[] {i, j}, o});
          input.columns.set(i, (Object) null);
        }
        else {
          if (input.having.indexOf(o) < 0) {
            input.having.add(o);
          }
        }
        ValueRef ref = new ValueRef(r.getIdentifier());
        ref.setAlias(r.getAlias());
        list.add(ref);
      }
      else if (o != null) {
        // A String[] entry is removed, and i is stepped back so the shifted next column is not
        // skipped; having formulas not yet selected are appended instead.
        if (o instanceof String[]) {
          input.columns.removeAt(i);
          --i;
          for (int k = 0; k < input.having.size(); k++) {
            Object x = input.having.get(k);
            if (x instanceof Formula
                && !input.columns.contains(x)) {
              input.columns.add(x);
            }
          }
        }
        else if (o instanceof Formula) {
          if (input.having.indexOf(o) < 0) {
            input.having.add(o);
          }
          list.add( ( (Formula) o).clone());
        }
      }
    }

    // With no grouping keys, the owning query's having entries that are selected ValueRefs are
    // borrowed by alias or name, except the pivot column itself.
    if (input.having.size() == 0 && owner instanceof QueryResultBase) {
      QueryResultBase base = (QueryResultBase) owner;
      ExprList ex = base.owner.statement.having;
      if (ex != null) {
        for (int i = 0; i < ex.size(); i++) {
          Object x = ex.get(i);
          int j = base.owner.statement.columns.indexOf(x);
          if (j >= 0) {
            Object n = base.owner.statement.columns.get(j);
            if (n instanceof ValueRef) {
              ValueRef niu = (ValueRef) n;
              String nm = niu.getAlias();
              if (nm == null) {
                nm = niu.getName();
              }
              ValueRef w = new ValueRef(nm);
              if (!aggregateExpr.left.equals(w)) {
                list.add(w);
                w = new ValueRef(nm);
                if (input.columns.indexOf(w) < 0) {
                  input.columns.add(w);
                  if (input.having.indexOf(w) < 0) {
                    input.having.add(w);
                  }
                }
              }
            }

          }
        }
      }
    }
    // The pivot column is moved to the end of having, and the aggregate and pivot column end the
    // select list. The last two row values are therefore aggregate then pivot value, which execute
    // and getResultSet rely on.
    while (input.having.contains(aggregateExpr.left)) {
      input.having.remove(aggregateExpr.left);
    }
    input.having.add(aggregateExpr.left);
    input.columns.add(aggregate);
    input.columns.add(aggregateExpr.left);
    while (list.contains(aggregateExpr.left)) {
      list.remove(aggregateExpr.left);
    }
    // With no explicitly named pivot columns, the outer select gets one column per alias.
    if (pivotColumns.size() == 0) {
      for (int i = 0; i < aliases.length; i++) {
        list.add(new ValueRef(aliases[i]));
      }
    }
    plan = input;
    ExprList dep = new ExprList(1);
    dep.add(this);
    SelectClause clause = new SelectClause(null, null, list, null);
    clause.tables = dep;
    return clause;
  }

  protected void execute(QueryState old, QueryState sub, int o,
                         ConnectOptions p) throws SQLException {
    ChildStatement st = new ChildStatement(sub);
    try {
      // The child statement takes over the old blobs, and the old state drops its reference even
      // if building fails.
      if (old.blobs != null) {
        st.blobs = old.blobs;
      }
      execution = CursorUtil.buildQuery(0, null, plan,
                                     st, o, true, p);
    }
    finally {
      if (old.blobs != null) {
        old.blobs = null;
      }
    }

    int t = com.dorlafen.sql.TypeUtil.typeOf(aggregateExpr.left);
    // For fixed-size pivot types, the IN constants are converted to the pivot column's type.
    if (!Operators.isVariableSized(t)) {
      if (aggregateExpr.op == 1081) {
        Object[] li = (Object[]) aggregateExpr.right;
        for (int i = 1; i < li.length; i++) {
          if (com.dorlafen.sql.TypeUtil.typeOf(li[i]) != t) {
            li[i] = ValueConverter.convert(t, li[i],
                                           p.mode, p.encoding);
          }
        }
      }
      else {
        if (com.dorlafen.sql.TypeUtil.typeOf(aggregateExpr.right) != t) {
          aggregateExpr.right = ValueConverter.convert(t,
              aggregateExpr.right, p.mode, p.encoding);
        }
      }
    }

    // Key columns plus, when no pivot columns were named, one per alias. Example: 5 row values (3
    // keys, aggregate, pivot) and 2 aliases give 5 columns.
    columns2 = new com.dorlafen.sql.Column[st.rowValues.length - 2 + (pivotColumns.size() > 0 ? 0 : aliases.length)];
    for (int i = 0; i < st.rowValues.length - 2; i++) {
      columns2[i] = ResultValue.toColumn(st.rowValues[i], p.encoding);
    }
    com.dorlafen.sql.Column patt = ResultValue.toColumn(st.rowValues[st.rowValues.length -
        2], p.encoding);
    if (pivotColumns.size() > 0) {
      for (int i = 0; i < pivotColumns.size(); i++) {
        Object[] pair = (Object[]) pivotColumns.get(i);
        int a = ( (int[]) pair[0])[0];
        int w = ( (int[]) pair[0])[1];
        ValueRef ref = (ValueRef) pair[1];
        columns2[a] = new com.dorlafen.sql.Column(null, w,
            ref.getName(), aggregate.getJdbcType(), 1,
            patt.getPrecision(),
            patt.getScale(),
            patt.getDisplaySize(),
            patt.getTableName());
        if (ref.getAlias() != null) {
          columns2[a].setLabel(ref.getAlias());
        }
        if (aliases[w] != valueNames[w]) {
          columns2[a].setSourceName(valueNames[w]);
        }
      }
    }
    else {
      for (int i = 0; i < aliases.length; i++) {
        int j = st.rowValues.length - 2 + i;
        columns2[j] = new com.dorlafen.sql.Column(null, i, aliases[i],
            aggregate.getJdbcType(), 1, patt.getPrecision(),
            patt.getScale(),
            patt.getDisplaySize(),
            patt.getTableName());
        if (aliases[i] != valueNames[i]) {
          columns2[j].setSourceName(valueNames[i]);
        }
      }
    }
    super.setColumns(columns2, false,
                     p.encoding);

  }

  protected ResultSet getResultSet() throws SQLException {
    if (resultSet == null) {
      com.dorlafen.sql.BaseResultSet set = CursorUtil.openCursor(false,
          execution,
          new TaskLabel(""), null,
          0, 0, false, false,
          execution.resource.connection.connectionHandle);
      ExprList rows = new ExprList();
      int cnt = getColumnCount();
      Object[] row = new Object[cnt];
      Object[] lastRow = null;
      Object[] objs = ( (ChildStatement) execution.resource).rowValues;

      // Output keys are the non-null inner row positions before the last two, minus slots that
      // hold named pivot columns.
      IntList keyCols = new IntList(objs.length - 2);
      int index = objs.length - 1;
      int colindex = objs.length - 2;
      for (int i = 0; i < objs.length - 2; i++) {
        if (objs[i] != null) {
          keyCols.add(i);
        }
      }
      if (pivotColumns.size() > 0) {
        for (int i = 0; i < pivotColumns.size(); i++) {
          Object[] pair = (Object[]) pivotColumns.get(i);
          int a = ( (int[]) pair[0])[0];
          keyCols.removeValue(a);
        }
      }
      int[] keys = keyCols.toIntArray();
      try {
      while (set.next()) {
        String s = set.getString(index + 1);
        // findValue maps the pivot text to an output column; rows with a null or unmatched pivot
        // value are skipped.
        ResultValue cpt = s == null ? null : findValue(s);
        if (cpt != null) {
          for (int i = 0; i < keys.length; i++) {
            row[keys[i]] = set.getObject(keys[i] + 1);
          }
          // Compares keys only with the previous emitted row. Example with key region: (East, Q1,
          // 10), (East, Q2, 20), (West, Q1, 5) give [East, 10, 20] and [West, 5, null]; equal keys
          // that are not adjacent give separate rows.
          boolean need = false;
          if (lastRow != null) {
            for (int i = 0; i < keys.length; i++) {
              if (!ValueUtil.valuesEqual(row[keys[i]], lastRow[keys[i]],
                              false)) {
                need = true;
                break;
              }
            }
          }
          else {
            need = true;
          }

          if (need) {
            row[cpt.getIndex()] = set.getObject(colindex + 1);
            rows.add(row);
            lastRow = row;
            row = new Object[cnt];
          }
          else {
            lastRow[cpt.getIndex()] = set.getObject(colindex + 1);
          }
        }

      }
      }
      finally {
        set.close();
      }
      resultSet = new com.dorlafen.sql.ListResultSet(columns2, rows,
          execution.resource.connection.connectionHandle.encoding);
      try {
        // Once rows are materialized, the execution is released and cleared, so later calls return
        // the cached result.
        execution.release(-1);
      }
      finally {
        execution = null;
      }
    }
    return resultSet;
  }

  protected void closeWithState(int i) throws SQLException {
    super.closeWithState(i);
    // execution is still set here only when getResultSet never ran; errors closing the result are
    // ignored.
    if (execution != null) {
      try {
        execution.release(i);
      }
      finally {
        execution = null;
      }
    }
    if (resultSet != null) {
      try {
        resultSet.close();
      }
      catch (SQLException sqle) {
      }
      finally {
        resultSet = null;
      }
    }
  }

}
