package com.valsalia.expression;

public class NotExpression {
}
