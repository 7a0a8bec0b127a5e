package com.valsalia.expr;

public class WrappedExpression {
}
