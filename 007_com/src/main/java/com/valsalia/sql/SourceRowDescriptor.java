/*
 * A FlagColumn that also carries an expression describing its source, and writes that expression
 * out as an extra SQL row.
 */
package com.valsalia.sql;

class SourceRowDescriptor
    extends FlagColumn {
  com.dorlafen.global.Expression sourceInfo;
  protected SourceRowDescriptor(final int i, Boolean rowid,
                                final com.dorlafen.global.Expression rs,
                                final com.dorlafen.global.Expression av) {
    super(i, rowid, rs);
    sourceInfo = av;
  }

  protected void appendSql(final com.dorlafen.global.ExprList av) {
    super.appendSql(av);
    // After the parent's rows, one more row is added with the kind "SOURCE_" plus the object type,
    // followed by the source expression and the value.
    av.add(new Object[] {
             this.getKeyword(),
             "SOURCE_" + this.getObjectType(), sourceInfo, value
    });
  }

}
