package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * For DECLARE statement
 */
class DeclareVariableStatement
    extends BaseSqlCommand {

  /**
   * The variables of this DECLARE VARIABLE command.
   */
  protected ObjectList names;
  /**
   * The type of the declared variables.
   */
  protected ColumnDef type;
  /**
   * The initial value.
   */
  protected Object initialValue;

  protected DeclareVariableStatement(ObjectList names,
                                     ColumnDef type, Object initialValue) {
    this.commandType = 194;
    this.names = names;
    this.type = type;
    this.initialValue = initialValue;
  }

  /**
   * Adds one row per declared name, holding "DECLARE", "VARIABLE", the name and this command's
   * text, before the base class rows.
   */
  protected void writeSql(ObjectList var) {
    if (this.names != null) {
      for (int i = 0; i < this.names.size(); ++i) {
        var.add(new Object[] {
            "DECLARE",
            "VARIABLE",
            this.names.get(i), this.sqlText});
      }
    }
    super.writeSql(var);
  }
}
