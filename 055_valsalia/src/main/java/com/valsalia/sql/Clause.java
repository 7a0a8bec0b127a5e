/*
 * Base data holder for parsed clauses: a kind code, expression nodes, subquery arguments and a
 * name.
 */
package com.valsalia.sql;

import com.valsalia.cache.Expression;

abstract class Clause {
    protected int kind;
    protected Expression[] nodes;
    protected ScalarSubquery[] args;
    protected String name;
}
