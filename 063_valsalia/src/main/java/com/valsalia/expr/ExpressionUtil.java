package com.valsalia.expr;

public class ExpressionUtil {
}
