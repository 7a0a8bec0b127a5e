/*
 * Query node with command type 69, the same type SqlStatement.executeQuery passes. It is built
 * either from fields, an alias, a list and a tail, or from a set operation stored as the subquery.
 * bindArgs attaches conditions and flattened operand lists, and it may hand the node to a lone
 * aggregate or lazy result set for preparation. collectRows adds rows describing the node's
 * columns, output file, subquery and where operands.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class QueryNode
    extends BufferedBase {

  protected Object value;

  protected Object key;

  protected com.dorlafen.global.ObjectList keys;

  protected com.dorlafen.global.ObjectList values;

  protected String outFile;

  protected com.dorlafen.global.ObjectList keyArgs;

  protected Object[] args;

  protected com.dorlafen.global.ObjectList extras;

  protected Boolean distinct;

  protected com.dorlafen.global.ObjectList extraArgs;

  protected com.dorlafen.global.ObjectList extraValues;

  protected Object[] extraObjects;

  protected SetOperation subquery;

  protected QueryNode(Object fields, Object alias, com.dorlafen.global.ObjectList dbs,
                      Object tails) {
    this.commandType = 69;
    this.value = fields;
    this.key = alias;
    this.keys = dbs;
    // A list tail becomes values and a String tail becomes outFile; any other tail, including
    // null, sets neither.
    if (tails instanceof com.dorlafen.global.ObjectList) {
      this.values = (com.dorlafen.global.ObjectList) tails;
    }
    else if (tails instanceof String) {
      this.outFile = (String) tails;
    }
  }

  protected QueryNode(SetOperation select) {
    this.commandType = 69;
    this.subquery = select;
  }

  protected QueryNode bindArgs(com.dorlafen.global.ObjectList conditions, Object keySource,
                               Object[] argList,
                               com.dorlafen.global.ObjectList types,
                               Boolean distinctFlag,
                               Object extraSource) throws SQLException {
    this.buffer = conditions;
    this.keyArgs = com.valsalia.value.ExpressionOps.flattenOperands(keySource, 1042);
    this.args = argList;
    this.extras = types;
    // distinct and extraArgs are set only when types is non-null; otherwise they stay null.
    if (types != null)
    {
      this.distinct = distinctFlag;
      this.extraArgs = com.valsalia.value.ExpressionOps.flattenOperands(extraSource, 1042);
    }
    // conditions must not be null. When it holds exactly one aggregate function or lazy result
    // set, that object's prepareQuery result is returned in place of this node.
    if (conditions.size() == 1) {
      Object topObj = conditions.get(0);
      if (topObj instanceof AggregateFunction) {
        return ( (AggregateFunction) topObj).prepareQuery(this);
      }
      else if (topObj instanceof LazyResultSet) {
        return ( (LazyResultSet) topObj).prepareQuery(this);
      }
    }
    return this;
  }

  protected void collectRows(com.dorlafen.global.ObjectList addTo) {
    final String name = commandName();
    // The parent's rows come first. Then each key adds one row of the form [command name,
    // "COLUMN", item, alias].
    super.collectRows(addTo);
    if (this.keys != null) {
      for (int i = 0; i < this.keys.size(); i++) {
        Object item = this.keys.get(i);
        if (item instanceof String[]) {
          // A String[] key entry is reported as "*".
          item = "*";
        }
        addTo.add(new Object[] {
                  name, "COLUMN", item, this.alias});
      }
    }
    if (this.outFile != null) {
      addTo.add(new Object[] {
                name, "OUTFILE", this.outFile, this.alias});
    }
    if (this.subquery != null) {
      this.subquery.appendSql(addTo, this.alias);
    }
    // The where rows built from keyArgs are added last.
    emitWhere(addTo, this.keyArgs);
  }
}
