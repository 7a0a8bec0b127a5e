/*
 * Builds an INSERT statement token that holds the optional target column list and the value
 * source, which is kept as a plain Object. When the token's SQL parts are appended, one entry is
 * added per listed column.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

class InsertToken extends ObjectToken
{

    //~ Instance/static variables .............................................................................

    protected ExprList columns;

    protected Object   selectOrParams;

    //~ Constructors ..........................................................................................

    protected InsertToken(Expression parent, ExprList columns,
                               Object selectOrParams)
    {
        super(68, parent);
        this.columns   = columns;
        this.selectOrParams = selectOrParams;
    }

    //~ Methods ...............................................................................................

    protected void appendSql(ExprList buf)
    {
        super.appendSql(buf);

        // With no column list, only the superclass's entries are added. Otherwise each column adds
        // one row of the form {"INSERT", "COLUMN", column, inherited schemaName}, in list order.
        if (columns != null)
        {
            for (int i = 0; i < columns.size(); i++)
            {
                buf.add(new Object[]{ "INSERT", "COLUMN", columns.get(i), schemaName });
            }
        }
    }
}
