/*
 * Parsed UPDATE statement: the first FROM entry must be a StatementInfo, or construction fails
 * with a syntax error. It keeps the FROM list as its buffer, the SET list as assignments and the
 * WHERE part converted by Operators.toList.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.StatementInfo;

import java.sql.SQLException;

class UpdateStatement
   extends  ResultBufferBase
{
  protected UpdateStatement( ObjectArrayList from, ObjectArrayList set
           , Object where
           ) throws SQLException
   {
     if( from.getElement(0) instanceof StatementInfo )
      {
        type = 67;
        buffer = from;
        assignments = set;
        values = Operators.toList( where , 1042 );
      }
     else
        throw ErrorFactory.create( "Syntax Error: Only a updateable table name can be used as first table in Update SQL."
                              , 270336
                              );
   }


  @Override
 protected void emitTo( ObjectArrayList tables )
   {
     super.emitTo( tables );
     // Each assignment is an Object[] whose first element lists the target columns; one
     // UPDATE/COLUMN row is added per column after the base entries.
     for( int i = 0; i < assignments.size(); i++ )
      {
       ObjectArrayList columns = (ObjectArrayList)( (Object[])assignments.getElement( i ) )[0];
       for( int j = 0;j < columns.size(); j++ )
          tables.add( new Object[] { "UPDATE", "COLUMN", columns.getElement( j ), position } );
      }
   }


  protected ObjectArrayList assignments;
  protected ObjectArrayList values;
}
