package com.valsalia.expression;

/**
 * A range condition; its operands are the lower and the upper bound.
 */
public class BetweenCondition extends Condition {
}
