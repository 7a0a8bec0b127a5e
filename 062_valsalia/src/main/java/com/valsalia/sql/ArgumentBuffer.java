package com.valsalia.sql;

/**
 * A base class holding two parameter arrays.
 */
abstract class ArgumentBuffer extends StatementNode {
    /**
     * Both arrays stay null until assigned.
     */
    public Object[] paramsA;
    public Object[] paramsB;

}
