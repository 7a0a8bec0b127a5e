package com.valsalia.expr;

public class ExpressionCall {
}
