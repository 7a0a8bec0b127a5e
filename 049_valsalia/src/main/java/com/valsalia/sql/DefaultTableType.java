/*
 * Expression node whose constructor only sets opCode to 190.
 */
package com.valsalia.sql;

class DefaultTableType
    extends ExpressionBase
{
    protected DefaultTableType()
    {
        opCode = 190;
    }
}
