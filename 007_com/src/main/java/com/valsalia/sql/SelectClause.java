/*
 * Holds a parsed SELECT: source, where condition, columns, an optional group-by list or outfile,
 * select list, having, limit and a compound select. bind attaches the remaining parts after
 * construction. It can also hand the clause to a single aggregate or query-cursor table, which
 * returns the clause to use. appendSql writes the clause out as rows of keyword, item kind, value
 * and schema name.
 */
package com.valsalia.sql;

class SelectClause
    extends SqlClause {
  protected Object source;
  protected Object condition;
  protected String outfile;
  protected com.dorlafen.global.ExprList columns;
  protected com.dorlafen.global.ExprList selectList;
  protected CompoundSelect joinClause;

  protected com.dorlafen.global.ExprList groupBy;
  protected com.dorlafen.global.ExprList having;

  protected com.dorlafen.global.ExprList limit;
  protected Boolean distinct;
  protected com.dorlafen.global.ExprList options;
  protected Object[] values;
  protected Object[] params;
  /** The scopes of the subquery parsed last inside this one, when it is a subquery. */
  protected TreeNode outerSelect;
  protected SubqueryValue outerTable;
  /** How the select is used: com.dorlafen.global.QueryMode. */
  protected int mode;

  protected SelectClause(Object query, Object whereClause,
                         com.dorlafen.global.ExprList columns,
                         Object select) {
    super();
    type = 69;

    source = query;
    condition = whereClause;
    this.columns = columns;
    // The fourth argument is taken as a group-by list or an outfile name according to its type;
    // anything else is ignored.
    if (select instanceof com.dorlafen.global.ExprList) {
      groupBy = (com.dorlafen.global.ExprList) select;
    }
    else if (select instanceof String) {
      outfile = (String) select;
    }
  }

  protected SelectClause bind(
      com.dorlafen.global.ExprList params,
      Object vvv, Object[] kkk, com.dorlafen.global.ExprList havingList,
      Boolean rs, Object limitValue) throws java.sql.SQLException {
    this.tables = params;
    selectList = com.valsalia.country.Operators.flattenArgs(vvv, 1042);
    values = kkk;
    having = havingList;
    // distinct is recorded only when a having list is given.
    if (havingList != null) {
      distinct = rs;
    }
    if (limitValue != null) {
      limit = com.valsalia.country.Operators.flattenArgs(limitValue, 1042);
    }
    // When the only table is an AggregateStatement or QueryCursor, that object builds the clause
    // returned; otherwise this clause is returned as bound.
    if (params.size() == 1) {
      Object finder = params.get(0);
      if (finder instanceof AggregateStatement) {
        return ( (AggregateStatement) finder).buildPlan(this);
      }
      if (finder instanceof QueryCursor) {
        return ( (QueryCursor) finder).prepareQuery(this);
      }
    }
    return this;
  }

  protected SelectClause(CompoundSelect union) {
    super();
    type = 69;
    joinClause = union;
  }

  protected void appendSql(com.dorlafen.global.ExprList out) {
    String clause = this.getKeyword();
    super.appendSql(out);
    if (columns != null) {
      for (int i = 0; i < columns.size(); i++) {
        Object cur = columns.get(i);
        // A String[] entry is written as "*" rather than its contents.
        if (cur instanceof String[]) {
          cur = "*";
        }
        out.add(new Object[] {clause, "COLUMN", cur, schemaName});
      }
    }
    if (outfile != null) {
      out.add(new Object[] {clause, "OUTFILE", outfile, schemaName});
    }
    if (joinClause != null) {
      joinClause.appendSql(out, schemaName);
    }

    // The where part is written from selectList, after the columns, the outfile and the compound
    // select.
    appendWhere(out, selectList);
  }

}
