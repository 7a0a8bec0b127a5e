package com.valsalia.expr;

public interface Expression {
}
