/*
 * Builds a statement token with its own kind code whose args list is made by Operators.flattenArgs
 * from the raw value passed in, using a fixed flattening code.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.valsalia.country.Operators;

class Assignment extends ObjectToken
{

    //~ Instance/static variables .............................................................................

    protected ExprList args;

    //~ Constructors ..........................................................................................

    protected Assignment(Expression parent, Object s)
    {
        super(72, parent);
        this.args = Operators.flattenArgs(s,
                1042);
    }
}
