/*
 * Parsed CREATE TABLE statement that keeps the table's columns, constraints, options and temporary
 * flag, and reports each column as its own entry after the base entries.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser.Symbol;
import com.valsalia.sql.StatementInfo;

class CreateTableStatement
   extends ObjectBase
{
  protected CreateTableStatement( Symbol startTag, java.lang.Boolean temporary, StatementInfo tableName, ObjectArrayList columns, ObjectArrayList constraints, Object option )
  {
    super( 2, tableName );
    // IF NOT EXISTS counts as present whenever the start token's code is nonzero.
    ifNotExists = startTag.type != 0;
    this.temporary = temporary;
    this.columns = columns;
    this.constraints = constraints;
    this.options = option;
  }

  @Override
 protected void emitTo( ObjectArrayList tables )
   {
     super.emitTo( tables );
     // A null column list adds nothing; otherwise each column gets one CREATE TABLE/COLUMN row
     // tagged with this statement's position.
     if( columns != null )
       for( int i = 0; i < columns.size(); i++ )
        {
          Column column = (Column)columns.getElement(i);
          tables.add( new Object[] { "CREATE TABLE", "COLUMN", column, position } );
        }
   }

  protected boolean ifNotExists;
  protected java.lang.Boolean temporary;
  protected ObjectArrayList columns;
  protected ObjectArrayList constraints;
  protected Object options;

}
