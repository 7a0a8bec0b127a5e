package com.valsalia.expression;

public class CastExpression {
}
