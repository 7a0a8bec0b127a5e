package com.valsalia.expression;

public class ParenthesisExpression {
}
