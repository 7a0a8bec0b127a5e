package com.valsalia.expr;

public class ExpressionWriter {
}
