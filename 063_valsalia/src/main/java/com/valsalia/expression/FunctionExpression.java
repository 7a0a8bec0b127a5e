package com.valsalia.expression;

public class FunctionExpression {
}
