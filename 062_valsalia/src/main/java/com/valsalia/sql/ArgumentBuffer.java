package com.valsalia.sql;

/**
 * A base class holding two parameter arrays.
 */
abstract class ArgumentBuffer extends PendingOp {
    /**
     * Both arrays stay null until assigned.
     */
    public Object[] values;
    public Object[] oldValues;

}
