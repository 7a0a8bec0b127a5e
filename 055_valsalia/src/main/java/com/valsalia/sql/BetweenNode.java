/*
 * Holds the operands of a kind-62 clause. The full constructor stores the left and right operand
 * lists and values as given, and turns each pattern argument into an operand list through
 * ExprOperators.flattenOperands with code 58.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ObjectArrayList;

/**
 * Clause of kind 62. The SetOperation constructor sets only the type and leaves every operand null.
 */
class BetweenNode extends Clause
{
    protected ObjectArrayList first;
    protected Object firstValue;
    protected Object secondValue;
    protected ObjectArrayList second;
    protected ObjectArrayList firstPattern;
    protected Object thirdValue;
    protected ObjectArrayList secondPattern;
    protected ObjectArrayList escape;
    protected ObjectArrayList thirdPattern;
    protected ObjectArrayList upperBound;
    protected SetOperation type;
    protected boolean negated;

    protected BetweenNode(ObjectArrayList leftExpr, Object escapeOrFirstValue,
	    Object valueOrOneMore, ObjectArrayList rightExpr,
	    Object pattern, Object[] secondValues, ObjectArrayList escapeExpr, Object escapeValue)
    {
	this.kind=62;
	this.first=leftExpr;
	this.firstValue=escapeOrFirstValue;
	this.secondValue=valueOrOneMore;
	this.second=rightExpr;
	this.firstPattern=ExprOperators.flattenOperands(pattern,58);
	// When secondValues is given it needs at least two elements: element 0 becomes thirdValue and
	// element 1 is flattened into secondPattern; when it is null, both fields stay null.
	if (secondValues!=null)
	{
	    this.thirdValue=secondValues[0];
	    this.secondPattern=ExprOperators.flattenOperands(secondValues[1],58);
	}
	this.escape=escapeExpr;
	// escapeValue is flattened the same way as pattern, whether or not secondValues was supplied.
	this.thirdPattern=ExprOperators.flattenOperands(escapeValue,58);
    }
    protected BetweenNode(SetOperation target)
    {
	this.kind=62;
	this.type=target;
    }
}
