/*
 * Represents a SELECT command and lists what it touches as description rows. One constructor takes
 * the target table, alias, columns and a source that is either a list or an output file name;
 * prepare then fills in the select list, start row, parameters and grouping, and may hand the node
 * to a pivot or transform that builds the result. The other constructor holds only a trailing
 * clause. describe emits rows for selected tables, columns, the output file and the trailing
 * clause.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

class SelectNode extends SqlCommand {
  protected ObjectArrayList/* <Object> */selectList;
  protected Object table;
  protected Object alias;
  protected ObjectArrayList columns;
  protected ObjectArrayList/* <Object> */sourceList;
  protected String outFile;
  protected ObjectArrayList startRow;
  protected Object[] params;
  protected ObjectArrayList/* <Object> */groupList;
  protected Boolean distinct;
  protected ObjectArrayList limitValue;
  protected ObjectArrayList sortList;
  protected Object[] values;
  protected TrailingClause tail;

  protected SelectNode(Object table, Object alias,
      ObjectArrayList columns, Object source) {
    commandType = 0x3f;
    this.table = table;
    this.alias = alias;
    this.columns = columns;
    // the source is either a list of source items or an output file name
    if (source instanceof ObjectArrayList) {
      this.sourceList = (ObjectArrayList) source;
    } else if (source instanceof String) {
      this.outFile = (String) source;
    }
  }

  protected SelectNode prepare(ObjectArrayList/* <Object> */selectList,
      Object start, Object[] params, ObjectArrayList groupings, Boolean distinct, Object limit)
      throws SQLException {
    this.selectList = selectList;
    // start becomes a list through ExprUtil.toList; distinct and limit are kept only when a
    // grouping list is given, so without one they stay null.
    this.startRow = ExprUtil.toList(start, 1042);
    this.params = params;
    this.groupList = groupings;
    if (groupings != null) {
      this.distinct = distinct;
      this.limitValue = ExprUtil.toList(limit, 1042);
    }

    // A select list with exactly one pivot or transform lets that object build the returned node;
    // any other list returns this node unchanged.
    if (selectList.size() == 1) {
      Object first = selectList.getElement(0);
      if (first instanceof PivotQuery) {
        return ((PivotQuery) first).applyPivot(this);
      }
      if (first instanceof QueryTransform) {
        return ((QueryTransform) first).transform(this);
      }
    }
    return this;
  }

  protected SelectNode(TrailingClause tail) {
    commandType = 63;
    this.tail = tail;
  }

  /**
   * Writes a TABLE row per reference. A JoinTable with no name of its own writes its source table
   * as the table; otherwise it writes its own name with the source table as the last field. A
   * TableSource writes its own rows, and any other object is written as is.
   */
  protected static void emitTableRef(ObjectArrayList/* <Object[]> */out, SqlCommand sourceList, String prefix, Object object,
      String ref, String alias) {
    if (object instanceof JoinTable) {
      JoinTable jTable = (JoinTable) object;
      SourceEntry fc = sourceList.sources[jTable.sourceIndex];
      if (jTable.getTableName() == null) {
        out.add(new Object[] { prefix, "TABLE", fc.table.name, ref, alias });
      } else {
        out.add(new Object[] { prefix, "TABLE", jTable.getTableName(), ref, fc.table.name });
      }
    } else if (object instanceof ViewTable) {
      out.add(new Object[] { prefix, "TABLE", ((ViewTable) object).getTableName(), ref, alias });
    } else if (object instanceof TableSource) {
      ((TableSource) object).emitTables(out, sourceList, prefix, ref);
    } else if (object instanceof PivotQuery) {
      out.add(new Object[] { prefix, "TABLE", ((PivotQuery) object).getTableName(), ref, alias });
    } else if (object instanceof QueryTransform) {
      out.add(new Object[] { prefix, "TABLE", ((QueryTransform) object).getTableName(), ref, alias });
    } else {
      out.add(new Object[] { prefix, "TABLE", object, ref, alias });
    }
  }

  @Override
  protected void describe(ObjectArrayList/* <Object[]> */out) {
    if (this.selectList != null) {
      for (int i = 0; i < selectList.size(); i++) {
        Object o = selectList.getElement(i);
        SelectNode.emitTableRef(out, this, "SELECT", o, this.detail, null);
      }
    }
    if (this.columns != null) {
      for (int i = 0; i < columns.size(); i++) {
        Object o = columns.getElement(i);
        // A String[] column entry is shown as the wildcard *.
        if (o instanceof String[]) {
          o = "*";
        }
        out.add(new Object[] { "SELECT", "COLUMN", o, this.detail });
      }
    }
    if (this.outFile != null) {
      out.add(new Object[] { "SELECT", "OUTFILE", this.outFile, this.detail });
    }
    if (this.tail != null) {
      this.tail.emit(out, this.detail);
    }
    super.describe(out);
  }
}
