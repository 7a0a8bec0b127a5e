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

  /**
   * select is either a group-by list or, as a String, an output file name. Any other type is
   * ignored.
   */
  protected SelectClause(Object query, Object whereClause,
                         com.dorlafen.global.ExprList columns,
                         Object select) {
    super();
    clauseType = 69;

    source = query;
    condition = whereClause;
    this.columns = columns;
    if (select instanceof com.dorlafen.global.ExprList) {
      groupBy = (com.dorlafen.global.ExprList) select;
    }
    else if (select instanceof String) {
      outfile = (String) select;
    }
  }

  /**
   * distinct is kept only when a having list is given. If the from-list has a single aggregate
   * statement or query cursor, that entry builds the clause and its result replaces this one.
   */
  protected SelectClause bind(
      com.dorlafen.global.ExprList params,
      Object vvv, Object[] kkk, com.dorlafen.global.ExprList havingList,
      Boolean rs, Object limitValue) throws java.sql.SQLException {
    this.fromList = params;
    selectList = com.valsalia.country.Operators.toList(vvv, 1042);
    values = kkk;
    having = havingList;
    if (havingList != null) {
      distinct = rs;
    }
    if (limitValue != null) {
      limit = com.valsalia.country.Operators.toList(limitValue, 1042);
    }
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
    clauseType = 69;
    joinClause = union;
  }

  protected void appendTo(com.dorlafen.global.ExprList out) {
    String clause = this.getName();
    super.appendTo(out);
    if (columns != null) {
      for (int i = 0; i < columns.size(); i++) {
        Object cur = columns.get(i);
        // String[] column entries are written out as "*".
        if (cur instanceof String[]) {
          cur = "*";
        }
        out.add(new Object[] {clause, "COLUMN", cur, location});
      }
    }
    if (outfile != null) {
      out.add(new Object[] {clause, "OUTFILE", outfile, location});
    }
    if (joinClause != null) {
      joinClause.appendSql(out, location);
    }

    appendList(out, selectList);
  }

}
