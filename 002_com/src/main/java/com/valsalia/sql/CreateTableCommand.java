package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.parser.Holder;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.ColumnBase;

class CreateTableCommand extends BaseSqlCommand
{
  protected ColumnDef tableName;
  protected boolean temporary;
  protected Boolean ifNotExists;
  protected ObjectList columns;
  protected ObjectList constraints;
  protected Object comment;

  protected CreateTableCommand(Holder holder, ColumnDef tableName, Boolean ifNotExists, ObjectList columns, ObjectList constraints, Object comment)
  {
    commandType = 79;
    // Any non-zero flag value in holder makes the table temporary.
    this.temporary = holder.flags != 0;
    this.tableName = tableName;
    this.ifNotExists = ifNotExists;
    this.columns = columns;
    this.constraints = constraints;
    this.comment = comment;
  }

  protected void writeSql(ObjectList sql)
  {
    // One entry goes in for the table, then one per column spec, each carrying the statement text; the
    // base class appends its entries last.
    sql.add(new Object[] {"CREATE TABLE", "TABLE", tableName, sqlText});

    if (columns != null) {
      for(int i = 0; i < columns.size(); i++) {
        ColumnBase cs = (ColumnBase)columns.get(i);
        sql.add(new Object[] {"CREATE TABLE", "COLUMN", cs, sqlText});
      }
    }

    super.writeSql(sql);
  }
}
