/*
 * Clause of kind 174 holding one TableInfo given at construction.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class OperandNode extends Clause
{
    protected TableInfo operand;

    protected OperandNode(TableInfo operand)
    {
        this.kind=174;
        this.operand=operand;
    }
}
