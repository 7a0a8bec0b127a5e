/*
 * Carries a parsed create-table statement and renders it into an expression list, adding one
 * Object[] entry per column after the superclass output.
 */
package com.valsalia.sql;

import com.dorlafen.parser.ParseItem;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

class CreateTableCommand extends FlagColumn {

    protected boolean primary;
    protected ExprList columns, keys;
    protected Object value3;

    protected CreateTableCommand( ParseItem pb, Boolean ifNotExists,
            Expression columnOrSelect, ExprList columns, ExprList keys, Object table )  {

        super( 2, ifNotExists, columnOrSelect );
        // Only a Number whose int value is non-zero sets primary; 1 gives true, while 0, a null
        // value or a non-number gives false.
        this.primary = ( pb.value instanceof Number && ((Number) pb.value).intValue() != 0 );
        this.columns = columns;
        this.keys = keys;
        this.value3 = table;
    }

    protected void appendSql( ExprList buffer ) {

        super.appendSql( buffer );

        // Null columns add nothing, and each element must be a Column or the cast fails.
        if ( columns != null ) {

            for ( int i = 0; i < columns.size(); i++ ) {

                com.dorlafen.sql.Column c = ( com.dorlafen.sql.Column )
                        columns.get( i );

                buffer.add( new Object[]{
                        "CREATE TABLE", "COLUMN", c, value
                } );
            }
        }
    }
}
