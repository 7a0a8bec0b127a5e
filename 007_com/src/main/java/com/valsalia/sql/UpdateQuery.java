/*
 * Builds an UPDATE clause of type 71. The constructor accepts the statement only when the first
 * table entry is an Expression, and flattens the assigned values through Operators.flattenArgs
 * with code 1042. appendSql adds one UPDATE/COLUMN command per column of each FROM table, after
 * the commands the base clause appends.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.ExprList;
import com.valsalia.country.Operators;

class UpdateQuery extends SqlClause {
  
  protected ExprList fromTables ;
  protected ExprList updateValues ;
  
  protected UpdateQuery(ExprList tables, ExprList fromTables, Object v)throws SQLException {
    
    if(tables.get(0) instanceof Expression) {
      this.type = 71 ;
      this.tables = tables ;
      this.fromTables = fromTables ;
      this.updateValues = Operators.flattenArgs(v, 1042);
    } else {
      throw ExceptionFactory.create("Syntax Error: Only a updateable table name can be used as first table in Update SQL.", 270336);
    }
  }
  
  @Override
  protected void appendSql(ExprList commands) {
    
    super.appendSql(commands) ;
    
    for( int i=0; i<fromTables.size(); i++ ) {
      // Each FROM entry must be an Object[] whose first element is an ExprList of columns. For
      // example, an entry holding two columns adds two commands, each carrying schemaName.
      ExprList table = (ExprList) ((Object[]) fromTables.get(i))[0] ;
      for( int j=0; j<table.size(); j++) {
        commands.add(new Object[] {"UPDATE", "COLUMN", table.get(j), schemaName });
      }
    }
  }
}
