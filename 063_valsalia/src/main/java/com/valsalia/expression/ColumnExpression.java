package com.valsalia.expression;

public class ColumnExpression {
}
