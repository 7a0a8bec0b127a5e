package com.valsalia.expr;

public class OperatorExpression {
}
