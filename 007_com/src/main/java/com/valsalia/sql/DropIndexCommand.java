/*
 * Emits the parts of a DROP INDEX command after the base output: one entry for an optional index
 * file, then one per listed index.
 */
package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;

class DropIndexCommand extends BooleanValue
{
  protected String indexFile;
  protected ExprList indexList;

  protected DropIndexCommand(Boolean ifExists, Expression table, String file,
      ExprList index)
  {
    super(24, ifExists, table);
    this.indexFile = file;
    this.indexList = index;
  }

  protected void appendSql(ExprList l)
  {
    super.appendSql(l);
    if (this.indexFile != null) {
      l.add(new Object[] { "DROP INDEX", "INDEX_FILE", this.indexFile, value});
    }
    // indexList has no null check, so callers must pass a list, even an empty one.
    for (int i = 0; i < this.indexList.size(); i++)
      l.add(new Object[] { "DROP INDEX", "INDEX", this.indexList.get(i), value });
  }
}
