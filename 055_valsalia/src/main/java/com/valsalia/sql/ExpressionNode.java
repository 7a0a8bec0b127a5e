/*
 * Clause of kind 173 that only carries the TableInfo passed to its constructor.
 */
package com.valsalia.sql;

class ExpressionNode extends com.valsalia.sql.Clause
{
    protected com.valsalia.sql.common.TableInfo expression;

    protected ExpressionNode(com.valsalia.sql.common.TableInfo expression)
    {
        this.kind=173;
        this.expression=expression;
    }
}
