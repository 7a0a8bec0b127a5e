/*
 * A SqlCommand node that also carries a nullable Boolean flag.
 */
package com.valsalia.sql;

import com.valsalia.expr.Operand;

abstract class FlaggedNode extends SqlCommand
{
    protected Boolean flag;

    protected FlaggedNode(int op, Boolean flag, Operand operand)
    {
        super(op, operand);
        this.flag = flag;
    }
}
